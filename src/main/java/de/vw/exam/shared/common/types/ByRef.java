/*
 * A mutable box around one value, possibly null, that every holder of the same instance can read
 * and replace.
 */
package de.vw.exam.shared.common.types;

/**
 * A holder of one value that can be replaced, for sharing a changing value between users.
 */
public class ByRef<T> {
    private T value;

    public ByRef(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
