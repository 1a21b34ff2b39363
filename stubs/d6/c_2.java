/* Stand-in for a konfetti emitter: it emits for the given time; c(n) gives its config. */
package d6;

import java.util.concurrent.TimeUnit;

public class c_2 {
    public final long durationMillis;

    public c_2(long duration, TimeUnit unit) {
        durationMillis = unit.toMillis(duration);
    }

    /** The config that emits count particles over the emitter's time. */
    public d_2 c(int count) {
        return new d_2(durationMillis, count);
    }
}
