/*
 * Passes each accessor to the inherited get or set under the feature names that GenMeta registers,
 * so any rename there must be repeated here.
 */
package de.vw.exam.server.data.design.so.gen.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.gen.ChangeLogEntrySO;
import de.vw.exam.server.data.design.so.gen.RelationSO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * Implementation of {@link ChangeLogEntrySO}.
 */
public class ChangeLogEntrySOImpl extends SOObjectImpl implements ChangeLogEntrySO {

    public ChangeLogEntrySOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public void setElementKind(ElementKind value) {
        set("elementKind", value);
    }

    @Override
    public void setElementUUID(String value) {
        set("elementUUID", value);
    }

    @Override
    public void setOriginalName(String value) {
        set("originalName", value);
    }

    @Override
    public void setVersionPickerId(String value) {
        set("versionPickerId", value);
    }

    @Override
    public void setParentElementId(String value) {
        set("parentElementId", value);
    }

    @Override
    public String getChangedElementVersionFeatures() {
        // The changed features come back as the single string that was set; nothing here splits or
        // parses it.
        return get("changedElementVersionFeatures");
    }

    @Override
    public void setChangedElementVersionFeatures(String value) {
        set("changedElementVersionFeatures", value);
    }

    @Override
    public String getChangedElementDetailFeatures() {
        return get("changedElementDetailFeatures");
    }

    @Override
    public void setChangedElementDetailFeatures(String value) {
        set("changedElementDetailFeatures", value);
    }

    @Override
    public EList<RelationSO> getCreatedRelations() {
        // Both relation lists are containments of RelationSO with no setters, so callers add the
        // relations to the returned lists directly.
        return get("createdRelations");
    }

    @Override
    public EList<RelationSO> getDeletedRelations() {
        return get("deletedRelations");
    }
}
