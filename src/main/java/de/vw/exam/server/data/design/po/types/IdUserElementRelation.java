/*
 * Embeddable composite key of a right granted on an element, with userOrGroupId mapped to the
 * column userId. The constructor routes the right through setAuthority, so both paths store only
 * the first character of the AuthRight literal, and getAuthority turns it back through
 * AuthRight.get.
 */
package de.vw.exam.server.data.design.po.types;

import de.vw.exam.shared.ws1.basetypes.AuthRight;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Id of a right on an element: the user, group or circle that holds it, the element and the right.
 * The right is stored as the one-letter literal of its {@link AuthRight} in the authRight column;
 * queries compare that column (attribute authority) with characters.
 */
@Embeddable
public class IdUserElementRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    private int userOrGroupId;
    private long elementId;
    @Column(name = "authRight")
    private char authority;

    public IdUserElementRelation() {
    }

    public IdUserElementRelation(int userOrGroupId, long elementId, AuthRight authority) {
        this.userOrGroupId = userOrGroupId;
        this.elementId = elementId;
        // Shares setAuthority, so the constructor and later updates encode the right the same way;
        // a null right throws a NullPointerException.
        setAuthority(authority);
    }

    public int getUserOrGroupId() {
        return userOrGroupId;
    }

    public void setUserOrGroupId(int userOrGroupId) {
        this.userOrGroupId = userOrGroupId;
    }

    public long getElementId() {
        return elementId;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    /** @return the right, or null if the stored code is no right's literal */
    public AuthRight getAuthority() {
        // String.valueOf turns the stored char into a one-letter string for the literal lookup.
        return AuthRight.get(String.valueOf(authority));
    }

    public void setAuthority(AuthRight authority) {
        this.authority = authority.getLiteral().charAt(0);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdUserElementRelation)) {
            return false;
        }
        IdUserElementRelation other = (IdUserElementRelation) obj;
        // Compares the stored character, so two keys are equal even when that character matches no
        // AuthRight.
        return userOrGroupId == other.userOrGroupId && elementId == other.elementId
                && authority == other.authority;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userOrGroupId, elementId, authority);
    }

    @Override
    public String toString() {
        return "IdUserElementRelation" + Arrays.asList(userOrGroupId, elementId, authority);
    }
}
