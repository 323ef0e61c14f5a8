/*
 * Keeps one shared instance, reached through get, whose randomUUID returns a java.util.UUID random
 * UUID as text.
 */
package de.vw.exam.server.data.core.idgenerator;

import java.util.UUID;

/**
 * Generates the UUIDs of new elements, branches and pickers: random (version 4) UUIDs in their
 * usual text form.
 */
public final class RandomIDGenerator {
    private static final RandomIDGenerator INSTANCE = new RandomIDGenerator();

    private RandomIDGenerator() {
    }

    public static RandomIDGenerator get() {
        return INSTANCE;
    }

    /** @return a new random UUID, such as "3f0c9a4e-6b1d-4c8e-9f2a-1d5e7b3c9a01" */
    public String randomUUID() {
        // UUID.randomUUID draws from a SecureRandom; the text has 36 characters, 32 lower-case hex
        // digits and four hyphens.
        return UUID.randomUUID().toString();
    }
}
