package com.veltazo.totalcollage.effect;

/// Base class for filters that generate a gradient. When it has a parent, its output is always blended with the result of the parent filter.
public abstract class GradientBase extends FilterNode {

}
