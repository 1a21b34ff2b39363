/*
 * Stand-in for the konfetti-xml KonfettiView (konfetti-core is not served). No renderer: it keeps
 * the parties it runs and tells the listener when one starts and when one stops.
 */
package nl.dionsegijn.konfetti.xml;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import c6.c_2;
import g6.ParticleSystemUpdateListener;

public class KonfettiView extends View {
    public final List<c_2> running = new ArrayList<>();
    private ParticleSystemUpdateListener listener;

    public KonfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnParticleSystemUpdateListener(ParticleSystemUpdateListener listener) {
        this.listener = listener;
    }

    /** Starts the parties. */
    public void b(c_2... parties) {
        for (c_2 party : parties) {
            running.add(party);
            if (listener != null) {
                listener.onParticleSystemStarted(this, party, running.size());
            }
        }
    }

    /** Stops one party; a party that is not running is passed over. */
    public void c(c_2 party) {
        if (running.remove(party) && listener != null) {
            listener.onParticleSystemEnded(this, party, running.size());
        }
    }
}
