/*
 * Immutable pair of two primitive longs, so neither value can ever be null.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.generator;

import java.io.Serializable;

/**
 * The id of a generator object with its transaction timestamp.
 */
public class IdAndTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final long time;

    public IdAndTime(long id, long time) {
        this.id = id;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Renders as id@time; for example, id 42 and time 1000 give "42@1000".
        return id + "@" + time;
    }
}
