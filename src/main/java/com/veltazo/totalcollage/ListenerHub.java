/*
 * Forwards each rectangle it receives to every added RectFListener, in the order they were added.
 * ParticleEditor creates it and passes particle areas to it.
 */
package com.veltazo.totalcollage;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListenerHub implements RectFListener {

	ListenerHub(ParticleEditor editor) {
		this.editor = editor;
		listeners = new ArrayList();
	}

	public void addListener(RectFListener listener) {
		listeners.add(listener);
	}

	public void onRect(RectF rect) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((RectFListener) iterator.next()).onRect(rect))
			;
	}

	final ParticleEditor editor;

	private List listeners;
}
