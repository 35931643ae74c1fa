/*
 * Adds nothing to FilterNode; its subclasses blend onto a parent only when opacity is not 255,
 * unlike GradientBase.
 */
package com.veltazo.totalcollage.effect;

public abstract class SimpleFilter extends FilterNode {


}
