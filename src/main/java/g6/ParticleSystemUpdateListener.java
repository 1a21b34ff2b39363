package g6;

import c6.c_2;

import nl.dionsegijn.konfetti.xml.KonfettiView;

/**
 * Each callback receives the view, the party and the activeSystems value at that event.
 */
public interface ParticleSystemUpdateListener {

    void onParticleSystemStarted(KonfettiView konfettiView, c_2 party, int activeSystems);

    void onParticleSystemEnded(KonfettiView konfettiView, c_2 party, int activeSystems);
}
