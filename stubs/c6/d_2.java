/* Stand-in for the konfetti party builder: each setter returns the builder, b() the party. */
package c6;

import java.util.List;

public class d_2 {
    private final c_2 party = new c_2();

    public d_2(d6.d_2 emitter) {
        party.emitter = emitter;
    }

    /** Angle. */
    public d_2 a(int angle) {
        party.angle = angle;
        return this;
    }

    /** Spread. */
    public d_2 h(int spread) {
        party.spread = spread;
        return this;
    }

    /** Time to live, in milliseconds. */
    public d_2 i(long timeToLive) {
        party.timeToLive = timeToLive;
        return this;
    }

    /** Sizes. */
    public d_2 g(List<e6.b_2> sizes) {
        party.sizes = sizes;
        return this;
    }

    /** Shapes. */
    public d_2 f(List<e6.a_2> shapes) {
        party.shapes = shapes;
        return this;
    }

    /** Colours. */
    public d_2 c(List<Integer> colors) {
        party.colors = colors;
        return this;
    }

    /** Speed range. */
    public d_2 e(float minSpeed, float maxSpeed) {
        party.minSpeed = minSpeed;
        party.maxSpeed = maxSpeed;
        return this;
    }

    /** Position. */
    public d_2 d(g_2 position) {
        party.position = position;
        return this;
    }

    /** Builds the party. */
    public c_2 b() {
        return party;
    }
}
