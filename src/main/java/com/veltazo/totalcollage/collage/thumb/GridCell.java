/*
 * A public row and column pair; the constructor takes the column first.
 */
package com.veltazo.totalcollage.collage.thumb;

public class GridCell {
	public int row;
	public int column;

	public GridCell(int column, int row) {
		this.column = column;
		this.row = row;
	}
}
