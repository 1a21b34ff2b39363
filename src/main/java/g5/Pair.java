/*
 * Immutable two-value holder with value equality. component1 and component2 return the same fields
 * as the getters, and PairKt.to builds one.
 */
package g5;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object component1() {
        return this.first;
    }

    public final Object component2() {
        return this.second;
    }

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        // areEqual compares with equals while letting either side be null.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.first, pair.first)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.second, pair.second);
    }


    public int hashCode() {
        int secondHash = 0;
        // The hash is 31 times the first hash plus the second, with null counting as 0, so hashes
        // 1 and 2 give 33.
        int hashCode = (this.first != null ? this.first.hashCode() : 0) * 31;
        if (this.second != null) {
            secondHash = this.second.hashCode();
        }
        return hashCode + secondHash;
    }

    public String toString() {
        // Both values print in parentheses, so 3 and "x" give (3, x).
        return "(" + this.first + ", " + this.second + ")";
    }
}
