/*
 * Reads one system property on each call and converts it to the default's type: Integer or Long,
 * otherwise the raw text. It then checks the value with the given validator. On any failure it
 * logs a warning and returns the default.
 */
package de.vw.exam.server.shared.common;

import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.shared.common.util.datatypes.ComparableValidator;

/**
 * Reads settings from the system properties.
 */
public final class PropertyUtil {
    private PropertyUtil() {
    }

    /**
     * @return the value of the system property, parsed as the type of the default; the default
     *         when the property is not set, and also, with a warning, when it cannot be parsed or
     *         the validator refuses it
     */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable<T>> T getSystemProperty(String key, T defaultValue, ExamLogger logger,
            Enum<?> logCode, ComparableValidator<T> validator) {
        String text = System.getProperty(key);
        if (text == null) {
            return defaultValue;
        }
        T value;
        try {
            // The default's runtime type picks the parser, so a null default takes the text as it
            // is. Numbers are trimmed first, so " 42 " with an Integer default gives 42.
            if (defaultValue instanceof Integer) {
                value = (T) Integer.valueOf(text.trim());
            } else if (defaultValue instanceof Long) {
                value = (T) Long.valueOf(text.trim());
            } else {
                value = (T) text;
            }
        } catch (NumberFormatException e) {
            logger.warn(logCode, "Value '%s' of property %s is not a number, the default %s is used", text, key,
                    defaultValue);
            return defaultValue;
        }
        // The check runs only after parsing succeeds. A refused value is replaced by the default,
        // and the warning shows the validator's own text.
        if (!validator.isValid(value)) {
            logger.warn(logCode, "Value '%s' of property %s is invalid (%s), the default %s is used", text, key,
                    validator, defaultValue);
            return defaultValue;
        }
        return value;
    }
}
