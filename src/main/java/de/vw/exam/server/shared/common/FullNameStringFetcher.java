/*
 * Holds a full name for messages and builds it lazily. fullName() calls the overridable
 * buildFullName() once, and that method stores its result through setFullName. Without an
 * override, the constructor's value is returned.
 */
package de.vw.exam.server.shared.common;

/**
 * {@link IFullNameFetcher} holding the full name as a string. Subclasses compute it in
 * {@link #buildFullName()}, which runs once, on the first call of {@link #fullName()}.
 */
public class FullNameStringFetcher implements IFullNameFetcher {
    private String fullName;
    private boolean built;

    /**
     * @param fullName the full name, or null when a subclass builds it
     */
    public FullNameStringFetcher(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String fullName() {
        if (!built) {
            // The flag is set before building, so a fullName() call made from inside buildFullName
            // returns the current value instead of recursing. A build that throws is not retried.
            built = true;
            buildFullName();
        }
        return fullName;
    }

    /**
     * Computes the full name and hands it to {@link #setFullName(String, String)}. This one keeps the
     * name given to the constructor.
     */
    public void buildFullName() {
    }

    /**
     * @param name the full name
     * @param extendedBy a name part appended below the full name, or null
     */
    protected void setFullName(String name, String extendedBy) {
        // For example, ("A.B", "C") gives "A.B.C", and a null extendedBy keeps the name unchanged.
        this.fullName = extendedBy == null ? name : name + SEPARATOR + extendedBy;
    }
}
