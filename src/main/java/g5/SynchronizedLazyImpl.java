package g5;

import java.io.Serializable;

public final class SynchronizedLazyImpl implements e_2, Serializable {
    public q5.a_2 initializer;
    public final Object lock;
    /**
     * Holds m_2.a until initialized; volatile so the unlocked read in getValue sees a fully
     * written value.
     */
    public volatile Object _value;

    public SynchronizedLazyImpl(q5.a_2 initializer, Object obj) {
        r5.i_2.f(initializer, "initializer");
        this.initializer = initializer;
        this._value = m_2.a;
        this.lock = obj == null ? this : obj;
    }

    public boolean isInitialized() {
        return this._value != m_2.a;
    }

    @Override
    public Object getValue() {
        Object obj = this._value;
        m_2 uninitialized = m_2.a;
        if (obj != uninitialized) {
            return obj;
        }
        // Double-checked locking: the initializer runs at most once.
        Object value;
        synchronized (this.lock) {
            value = this._value;
            if (value == uninitialized) {
                q5.a_2 init = this.initializer;
                r5.i_2.c(init);
                value = init.a();
                this._value = value;
                // Dropping the initializer releases what it captured; if init.a() throws, nothing
                // is stored and the next call retries.
                this.initializer = null;
            }
        }
        return value;
    }

    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    public SynchronizedLazyImpl(q5.a_2 initializer, Object obj, int mask, r5.e_2 marker) {
        this(initializer, (mask & 2) != 0 ? null : obj);
    }
}
