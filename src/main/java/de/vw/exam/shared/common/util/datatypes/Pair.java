/*
 * A value pair with public final fields whose equality and hash combine both fields through
 * Objects, so pairs with null parts compare and hash without extra checks and can serve as map
 * keys.
 */
package de.vw.exam.shared.common.util.datatypes;

import java.util.Objects;

/**
 * Two values, either of which may be null.
 */
public class Pair<T1, T2> {
    public final T1 t1;
    public final T2 t2;

    public Pair(T1 t1, T2 t2) {
        this.t1 = t1;
        this.t2 = t2;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null; type arguments are not compared, so two pairs
        // with equal parts are equal whatever their declared types.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(t1, other.t1) && Objects.equals(t2, other.t2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(t1, t2);
    }

    @Override
    public String toString() {
        return "(" + t1 + ", " + t2 + ")";
    }
}
