/*
 * Runs submitted tasks one at a time, in submission order, on a delegate executor.
 */
package app.resource;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {

    public final ArrayDeque tasks = new ArrayDeque();

    public final Executor delegate;

    public Runnable active;

    public SerialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    public synchronized void scheduleNext() {
        if ((active = (Runnable) this.tasks.poll()) != null) {
            delegate.execute(active);
        }
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        // Each task is wrapped so that, once it finishes or throws, the next queued task is handed
        // to the delegate.
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // The chain starts only when nothing is active; otherwise the running task's wrapper picks
        // this one up.
        if (active == null) {
            scheduleNext();
        }
    }
}
