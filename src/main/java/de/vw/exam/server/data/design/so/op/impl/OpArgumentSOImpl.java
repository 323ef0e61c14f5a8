/*
 * Maps each OpArgumentSO accessor onto the inherited get or set by a feature name that OpMeta
 * registers, so the strings here and there must stay equal.
 */
package de.vw.exam.server.data.design.so.op.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.shared.ws1.basetypes.PythonType;

/**
 * Implementation of {@link OpArgumentSO}.
 */
public class OpArgumentSOImpl extends SOObjectImpl implements OpArgumentSO {

    public OpArgumentSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getLocalId() {
        // The local id is the part that IdUtilSO appends after the colon, and the part that
        // createNextLocalId parses as a number.
        return get("localId");
    }

    @Override
    public void setLocalId(String value) {
        set("localId", value);
    }

    @Override
    public String getName() {
        return get("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    public String getDescription() {
        return get("description");
    }

    @Override
    public void setDescription(String value) {
        set("description", value);
    }

    @Override
    public PythonType getPyType() {
        // pyType comes back as the PythonType enum that OpMeta registers through addEnum.
        return get("pyType");
    }

    @Override
    public void setPyType(PythonType value) {
        set("pyType", value);
    }

    @Override
    public String getEnumType() {
        return get("enumType");
    }

    @Override
    public void setEnumType(String value) {
        set("enumType", value);
    }

    @Override
    public String getDefaultLiteral() {
        return get("defaultLiteral");
    }

    @Override
    public void setDefaultLiteral(String value) {
        set("defaultLiteral", value);
    }

    @Override
    public String getDefaultValue() {
        return get("defaultValue");
    }

    @Override
    public void setDefaultValue(String value) {
        set("defaultValue", value);
    }

    @Override
    public String getMechanism() {
        return get("mechanism");
    }

    @Override
    public void setMechanism(String value) {
        set("mechanism", value);
    }

    @Override
    public boolean isDeprecated() {
        // The type witness makes get yield a Boolean, which is then unboxed into the primitive
        // result.
        return this.<Boolean>get("deprecated");
    }

    /**
     * The primitive is boxed on its way to set, matching the boolean feature registered with
     * addBoolean.
     */
    @Override
    public void setDeprecated(boolean value) {
        set("deprecated", value);
    }
}
