package com.veltazo.totalcollage;

// observer interface
public interface ParticleObserver {



}
