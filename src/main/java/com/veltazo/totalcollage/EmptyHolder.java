/*
 * Declares an empty final class with no fields or methods.
 */
package com.veltazo.totalcollage;

public final class EmptyHolder {
	
}
