package com.veltazo.totalcollage;

public interface SizeListener {
	public void onSizeChanged(int width, int height);
}
