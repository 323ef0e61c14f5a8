/*
 * Embeddable composite key of a sub-generator's state for one configuration or picker and one
 * action scope. The scope is kept as the first character of its XmActionScope literal, so a key
 * for VERSION_PICKER stores 'P'. getActionScopeImpl and setActionScopeImpl expose that raw
 * character, not the enum.
 */
package de.vw.exam.server.data.design.po.types;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Id of a sub-generator state: the sub-generator, the configuration or picker, and the action
 * scope (the one-letter literal of an {@link XmActionScope}).
 */
@Embeddable
public class IdSubGenerator implements Serializable {
    private static final long serialVersionUID = 1L;

    private short subGeneratorId;
    private long configOrPickerId;
    private char actionScope;

    public IdSubGenerator() {
    }

    public IdSubGenerator(short subGeneratorId, long configOrPickerId, XmActionScope actionScope) {
        this.subGeneratorId = subGeneratorId;
        this.configOrPickerId = configOrPickerId;
        // Takes only charAt(0) of the literal; a null scope throws a NullPointerException here.
        this.actionScope = actionScope.getLiteral().charAt(0);
    }

    public short getSubGeneratorID() {
        return subGeneratorId;
    }

    public void setSubGeneratorID(short subGeneratorId) {
        this.subGeneratorId = subGeneratorId;
    }

    public long getConfigOrPickerId() {
        return configOrPickerId;
    }

    public void setConfigOrPickerId(long configOrPickerId) {
        this.configOrPickerId = configOrPickerId;
    }

    public Character getActionScopeImpl() {
        return actionScope;
    }

    /**
     * Unboxes the argument, so a null Character throws a NullPointerException; any character is
     * accepted, even one that is no scope literal.
     */
    public void setActionScopeImpl(Character actionScope) {
        this.actionScope = actionScope;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdSubGenerator)) {
            return false;
        }
        IdSubGenerator other = (IdSubGenerator) obj;
        // Compares the raw scope character, so the same sub-generator and configuration under 'C'
        // and under 'P' are different keys.
        return subGeneratorId == other.subGeneratorId && configOrPickerId == other.configOrPickerId
                && actionScope == other.actionScope;
    }

    @Override
    public int hashCode() {
        return Objects.hash(subGeneratorId, configOrPickerId, actionScope);
    }

    @Override
    public String toString() {
        return "IdSubGenerator" + Arrays.asList(subGeneratorId, configOrPickerId, actionScope);
    }
}
