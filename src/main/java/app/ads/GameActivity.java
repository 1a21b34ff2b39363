package app.ads;

import android.media.MediaPlayer;

import com.blogspot.fentaro.targetnumber.App;
import com.blogspot.fentaro.targetnumber.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import g6.ParticleSystemUpdateListener;
import nl.dionsegijn.konfetti.xml.KonfettiView;

public abstract class GameActivity extends BaseAdActivity {
    public KonfettiView konfettiView;
    public boolean muted;
    public c6.c_2 confettiLeft;
    public c6.c_2 confettiRight;
    public MediaPlayer player;

    public void initViews() {
        konfettiView = findViewById(R.id.vKonfetti);
        muted = prefs.getBoolean("is_mute", false);
        // player is assigned inside the App.execute task, so startConfetti and onDestroy must
        // handle it still being null.
        App.execute(() -> player = MediaPlayer.create(GameActivity.this, R.raw.win));
    }

    public void startConfetti() {
        if (isFinishing() || konfettiView == null) return;

        // Both emitters start from this one party and differ only in the a(...) value and the
        // c6.g_2.b_2 pair; 225 = 180 - (-45) mirrors the left side.
        d6.d_2 party = new d6.c_2(5L, TimeUnit.SECONDS).c(34);
        List<Integer> colors = Arrays.asList(0xFCEF55, 0x00BB08, 0xBC1410, 0x4488FF, 0xDD0000);
        List<e6.a_2> shapes = Arrays.asList(new e6.a_2[]{e6.a_2.b_2.a, e6.a_2.a_3.a});
        List<e6.b_2> sizes = Arrays.asList(new e6.b_2[]{e6.b_2.d.a()});

        konfettiView.setOnParticleSystemUpdateListener(new ParticleSystemUpdateListener() {
            @Override
            public void onParticleSystemStarted(KonfettiView view, c6.c_2 system, int activeSystems) { }

            @Override
            public void onParticleSystemEnded(KonfettiView view, c6.c_2 system, int activeSystems) { }
        });

        // emitting from left
        confettiLeft = new c6.d_2(party).a(-45).h(66).i(2789L).g(sizes)
                .f(shapes).c(colors).e(5f, 35f).d(new c6.g_2.b_2(0.0, 0.4)).b();

        // emitting from right
        confettiRight = new c6.d_2(party).a(225).h(66).i(2789L).g(sizes)
                .f(shapes).c(colors).e(5f, 35f).d(new c6.g_2.b_2(1.0, 0.4)).b();

        konfettiView.b(confettiLeft, confettiRight);

        // Sound plays only when the player exists and mute was false when initViews ran; muted is
        // not read again here.
        if (player != null && !muted) {
            player.start();
        }
    }

    /**
     * Does nothing for emitters never started; both references are kept after stopping, so a
     * second call passes them again.
     */
    public void stopConfetti() {
        if (konfettiView == null) return;
        if (confettiLeft != null) {
            konfettiView.c(confettiLeft);
        }
        if (confettiRight != null) {
            konfettiView.c(confettiRight);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after release makes the null check in startConfetti skip playback.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
