/*
 * Shared conventions between the generators and the model. Generated Python sources are encoded in
 * UTF-8, and a missing cause is replaced by a fixed non-null value.
 */
package de.vw.exam.shared.common.gc.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Conventions that the generators and the model share.
 */
public final class GeneratorCommonConventions {
    /**
     * Stands for a missing cause where a value is needed. A real cause is never empty, so the
     * empty text cannot be taken for one.
     */
    private static final String NO_CAUSE = "";

    private GeneratorCommonConventions() {
    }

    /** @return the encoding of generated Python sources */
    public static Charset getPythonSourceEncoding() {
        return StandardCharsets.UTF_8;
    }

    /** @return the cause, or the empty text for a missing cause */
    public static String convertToNonNullCause(String cause) {
        // Only null is replaced, so callers always get a non-null cause. Any other input comes
        // back exactly as given.
        return cause == null ? NO_CAUSE : cause;
    }
}
