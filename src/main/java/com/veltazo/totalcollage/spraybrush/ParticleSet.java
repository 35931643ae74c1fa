package com.veltazo.totalcollage.spraybrush;

import java.util.ArrayList;
import java.util.List;

// one particle set of particles.xml
public class ParticleSet {

	public String name;
	// "random" gives every particle a random alpha
	public String alphaMode;
	// emit period in ms
	public int interval;
	public int iconId;
	public BrushSettings baseSettings;
	public BrushSettings settings;
	// drawable names of the particles
	public List<String> files = new ArrayList<String>();
	/**
	 * Unlike files, null until assigned.
	 */
	public List<Integer> colorChoices;
}
