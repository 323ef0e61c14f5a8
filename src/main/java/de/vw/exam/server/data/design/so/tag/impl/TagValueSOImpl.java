/*
 * Implements a tag value with the two string attributes tagDefId and value, read and written
 * through SOObjectImpl by the names TagMeta defines. TagMeta passes an empty string for value but
 * not for tagDefId.
 */
package de.vw.exam.server.data.design.so.tag.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.tag.TagValueSO;

/**
 * Implementation of {@link TagValueSO}.
 */
public class TagValueSOImpl extends SOObjectImpl implements TagValueSO {

    public TagValueSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getTagDefId() {
        return get("tagDefId");
    }

    @Override
    public void setTagDefId(String value) {
        set("tagDefId", value);
    }

    @Override
    public String getValue() {
        return get("value");
    }

    @Override
    public void setValue(String value) {
        set("value", value);
    }
}
