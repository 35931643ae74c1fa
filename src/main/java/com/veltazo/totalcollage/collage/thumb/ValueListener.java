package com.veltazo.totalcollage.collage.thumb;

public abstract interface ValueListener {
	public abstract void onValueChanged(int setting, float newValue);
}
