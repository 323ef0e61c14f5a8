package de.vw.exam.server.bo.modelling.modelapi.refactoring;

/**
 * This type distinguishes between different kinds of deletion and creation of
 * elements.
 */
public enum CopyDeleteKind {
    /**
     * Not a move.
     */
    DEFAULT,
    /**
     * Move to another name, but not another type.
     */
    MOVE,
    /**
     * Move from TSS to UUID.
     */
    TSS_MOVE,
    /**
     * Move from UUID to TSS.
     */
    UUID_MOVE;

    /**
     * Everything except DEFAULT counts as a move, including null.
     */
    public static boolean isMove(CopyDeleteKind copyDeleteKind) {
        return DEFAULT != copyDeleteKind;
    }
}
