package com.veltazo.totalcollage.spraybrush;

import java.io.Serializable;

// one sprayed particle; kept in the spray history that is saved with the collage
public class Particle implements Serializable {

	// position relative to the work area, 0..1
	public float x;
	public float y;
	/**
	 * These fields make up the serialized form of saved spray histories; renaming or retyping them
	 * changes it.
	 */
	public float scale;
	public int rotation;
	public int alpha;
	public int color;
	// drawable resource name
	public String drawableName;
}
