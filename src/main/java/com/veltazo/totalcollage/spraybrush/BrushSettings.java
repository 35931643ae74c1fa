package com.veltazo.totalcollage.spraybrush;

// brush of a particle set: size 0.2..1.5, the others 0..1
public class BrushSettings {

	public float size;
	public float sizeVariation;
	public float rotationVariation;
	public float spread;

	/**
	 * Copies the values, so later edits to either object leave the other alone.
	 */
	public void set(BrushSettings settings) {
		size = settings.size;
		sizeVariation = settings.sizeVariation;
		rotationVariation = settings.rotationVariation;
		spread = settings.spread;
	}
}
