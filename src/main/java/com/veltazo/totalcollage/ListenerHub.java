package com.veltazo.totalcollage;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListenerHub implements RectFListener {

	ListenerHub(ParticleEditor particleeditor) {
		editor = particleeditor;
		listeners = new ArrayList();
	}

	public void addListener(RectFListener dirtylistener) {
		listeners.add(dirtylistener);
	}

	public void onRect(RectF rectf) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((RectFListener) iterator.next()).onRect(rectf))
			;
	}

	final ParticleEditor editor;

	private List listeners;
}
