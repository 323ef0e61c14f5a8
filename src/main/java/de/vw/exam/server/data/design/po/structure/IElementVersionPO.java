/*
 * Common view that lets the data layer treat a version row and a kind's detail row alike: key,
 * element, shared fields and change recording. XmElementVersionPO holds the shared fields itself,
 * while XmElementDetailPO forwards them to its version row. A shared-field setter called through
 * this interface therefore always changes the version row. getChangedFeatures differs: a version
 * reports its own features, a detail only the detail's.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collection;

/**
 * A version of an element, as its version row ({@link XmElementVersionPO}) or as the detail row of
 * its kind ({@link XmElementDetailPO}), which stands for the version row it belongs to.
 */
public interface IElementVersionPO extends IWithElementPO {
    /**
     * Both implementations store the key themselves, so setId on a detail leaves its version row's
     * key as it was.
     */
    IdObjBranchVersion getId();

    void setId(IdObjBranchVersion id);

    XmElementVersionPO getElementVersion();

    @Override
    XmElementPO getElement();

    String getUuid();

    Long getDomainId();

    ElementKind getElementKind();

    void setElementKind(ElementKind kind);

    String getName();

    void setName(String name);

    Long getParentId();

    void setParentId(Long parentId);

    /**
     * The version row's lockv, also when called on a detail, which keeps its own separate lockv2.
     */
    short getLockv();

    void setLockv(short lockv);

    void setLastWriteBy(String lastWriteBy);

    void setLastWriteDate(long lastWriteDate);

    Long getIconStereotypeId();

    void setIconStereotypeId(Long iconStereotypeId);

    void setGeneric(boolean generic);

    /** @return whether changes are recorded */
    boolean isRecording();

    /** @return the ids of the features changed while changes were recorded */
    Collection<Integer> getChangedFeatures();

    /** Switches the recording of changes on or off. */
    void setEnableRecordChanges(boolean recording);
}
