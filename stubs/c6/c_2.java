/* Stand-in for a konfetti party: one emitter's settings, as c6.d_2 builds them. */
package c6;

import java.util.List;

public class c_2 {
    public d6.d_2 emitter;
    public int angle;
    public int spread;
    public long timeToLive;
    public List<e6.b_2> sizes;
    public List<e6.a_2> shapes;
    public List<Integer> colors;
    public float minSpeed;
    public float maxSpeed;
    public g_2 position;
}
