/* Stand-in for a konfetti emitter config: how long it emits and how many particles. */
package d6;

public class d_2 {
    public final long durationMillis;
    public final int count;

    public d_2(long durationMillis, int count) {
        this.durationMillis = durationMillis;
        this.count = count;
    }
}
