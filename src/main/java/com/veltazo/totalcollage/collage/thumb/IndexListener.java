package com.veltazo.totalcollage.collage.thumb;

public abstract interface IndexListener {
	public abstract void onIndexChanged(int paramInt);
}
