/*
 * One shared instance stands for "no value"; it prints as kotlin.Unit.
 */
package g5;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    public String toString() {
        return "kotlin.Unit";
    }
}
