/*
 * Adds a win celebration to the ad-enabled activity. initViews finds the confetti view, reads the
 * mute flag from prefs and loads the win sound. startConfetti then fires two mirrored confetti
 * bursts from the left and right edges and plays the sound unless muted. stopConfetti halts those
 * two bursts, and onDestroy releases the media player. initViews must run before startConfetti,
 * which returns early while konfettiView is null.
 */
package app.ads;

import android.media.MediaPlayer;

import com.blogspot.fentaro.targetnumber.App;
import com.blogspot.fentaro.targetnumber.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.Position;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;
import nl.dionsegijn.konfetti.xml.listeners.OnParticleSystemUpdateListener;

public abstract class GameActivity extends BaseAdActivity {
    public KonfettiView konfettiView;
    public boolean muted;
    public Party confettiLeft;
    public Party confettiRight;
    public MediaPlayer player;

    public void initViews() {
        konfettiView = findViewById(R.id.vKonfetti);
        // The mute flag is read only here, so a later change to is_mute is not seen until
        // initViews runs again.
        muted = prefs.getBoolean("is_mute", false);
        // player stays null until this task assigns it; startConfetti checks for null and skips
        // the sound in that case.
        App.execute(() -> player = MediaPlayer.create(GameActivity.this, R.raw.win));
    }

    public void startConfetti() {
        if (isFinishing() || konfettiView == null) return;

        // Both emitters start from this one emitter config and differ only in the angle and the
        // position; 225 = 180 - (-45) mirrors the left side.
        EmitterConfig emitterConfig = new Emitter(5L, TimeUnit.SECONDS).perSecond(34);
        List<Integer> colors = Arrays.asList(0xFCEF55, 0x00BB08, 0xBC1410, 0x4488FF, 0xDD0000);
        List<Shape> shapes = Arrays.asList(Shape.Square.INSTANCE, Shape.Circle.INSTANCE);
        List<Size> sizes = Arrays.asList(Size.Companion.getLARGE());

        konfettiView.setOnParticleSystemUpdateListener(new OnParticleSystemUpdateListener() {
            @Override
            public void onParticleSystemStarted(KonfettiView view, Party system, int activeSystems) { }

            @Override
            public void onParticleSystemEnded(KonfettiView view, Party system, int activeSystems) { }
        });

        // emitting from left
        confettiLeft = new PartyFactory(emitterConfig).angle(-45).spread(66).timeToLive(2789L).sizes(sizes)
                .shapes(shapes).colors(colors).setSpeedBetween(5f, 35f)
                .position(new Position.Relative(0.0, 0.4)).build();

        // emitting from right
        confettiRight = new PartyFactory(emitterConfig).angle(225).spread(66).timeToLive(2789L).sizes(sizes)
                .shapes(shapes).colors(colors).setSpeedBetween(5f, 35f)
                .position(new Position.Relative(1.0, 0.4)).build();

        // Both parties are kept in fields so that stopConfetti can stop exactly these two.
        konfettiView.start(confettiLeft, confettiRight);

        if (player != null && !muted) {
            player.start();
        }
    }

    public void stopConfetti() {
        if (konfettiView == null) return;
        if (confettiLeft != null) {
            konfettiView.stop(confettiLeft);
        }
        if (confettiRight != null) {
            konfettiView.stop(confettiRight);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
