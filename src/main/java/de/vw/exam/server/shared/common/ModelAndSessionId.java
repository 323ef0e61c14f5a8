/*
 * Static helpers that join a session id and a model name with '@' and split the result again at
 * the last '@'.
 */
package de.vw.exam.server.shared.common;

/**
 * Composes and splits the id that names a session together with its model:
 * {@code <sessionId>@<modelName>}. A text without the separator names a model only.
 */
public final class ModelAndSessionId {
    private static final char SEPARATOR = '@';

    private ModelAndSessionId() {
    }

    public static String compose(String sessionId, String modelName) {
        return sessionId + SEPARATOR + modelName;
    }

    /** @return the model named by the id */
    public static String getModelName(String sessionAndModelId) {
        // The last '@' is the split point, so "s@1@m" gives model "m" and session "s@1". A text
        // without '@', such as "m", gives model "m" and session null.
        int at = sessionAndModelId.lastIndexOf(SEPARATOR);
        return at < 0 ? sessionAndModelId : sessionAndModelId.substring(at + 1);
    }

    /** @return the session named by the id, or null when it names a model only */
    public static String getSessionId(String sessionAndModelId) {
        int at = sessionAndModelId.lastIndexOf(SEPARATOR);
        return at < 0 ? null : sessionAndModelId.substring(0, at);
    }
}
