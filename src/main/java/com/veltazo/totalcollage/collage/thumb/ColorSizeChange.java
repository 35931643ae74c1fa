/*
 * An immutable pair of a colour and a size, both set once in the constructor.
 */
package com.veltazo.totalcollage.collage.thumb;

public class ColorSizeChange {
	private final int color;
	private final int size;

	public ColorSizeChange(int color, int size) {
		this.color = color;
		this.size = size;
	}

	public int getColor() {
		return this.color;
	}

	public int getSize() {
		return this.size;
	}
}
