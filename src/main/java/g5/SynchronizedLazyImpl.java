package g5;

import java.io.Serializable;

public final class SynchronizedLazyImpl implements kotlin.Lazy, Serializable {
    public kotlin.jvm.functions.Function0 initializer;
    public final Object lock;
    /**
     * Holds kotlin.UNINITIALIZED_VALUE.INSTANCE until initialized; volatile so the unlocked read in
     * getValue sees a fully written value.
     */
    public volatile Object _value;

    public SynchronizedLazyImpl(kotlin.jvm.functions.Function0 initializer, Object lock) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this._value = kotlin.UNINITIALIZED_VALUE.INSTANCE;
        this.lock = lock == null ? this : lock;
    }

    public boolean isInitialized() {
        return this._value != kotlin.UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public Object getValue() {
        Object current = this._value;
        kotlin.UNINITIALIZED_VALUE uninitialized = kotlin.UNINITIALIZED_VALUE.INSTANCE;
        if (current != uninitialized) {
            return current;
        }
        // Double-checked locking: the initializer runs at most once.
        Object value;
        synchronized (this.lock) {
            value = this._value;
            if (value == uninitialized) {
                kotlin.jvm.functions.Function0 init = this.initializer;
                kotlin.jvm.internal.Intrinsics.checkNotNull(init);
                value = init.invoke();
                this._value = value;
                // Dropping the initializer releases what it captured; if init.invoke() throws, nothing
                // is stored and the next call retries.
                this.initializer = null;
            }
        }
        return value;
    }

    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    public SynchronizedLazyImpl(kotlin.jvm.functions.Function0 initializer, Object lock, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }
}
