package de.vw.exam.server.bo.modelling.modelapi.api.model;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.shared.common.exception.NonExistentVersionException;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * An element as the model API hands it out: the element, the version visible to the caller (if
 * any) and, when it was loaded, the detail of that version.
 */
public interface IElement {
    /** @return the element id in the API's PO form */
    Long getPOId();

    /** @return the element id as plain value */
    long getId();

    /** @return the name of the version, or null when the element has no version */
    String getName();

    /** @return the parent id of the version, or null when the element has no version */
    Long getParentId();

    /** @return the kind of the version, or null when the element has no version */
    ElementKind getElementKind();

    /** @return the id of the model domain the element belongs to */
    Long getDomainId();

    /** @return whether a version of the element is visible to the caller */
    boolean hasVersion();

    /** @return whether the detail of the version was loaded */
    boolean hasVersionDetail();

    /**
     * @return the detail of the version if it was loaded, else the version
     * @throws NonExistentVersionException if the element has no version
     */
    IElementVersionPO getIElementVersionPO() throws NonExistentVersionException;

    /**
     * @return the version row
     * @throws NonExistentVersionException if the element has no version
     */
    XmElementVersionPO getVersion() throws NonExistentVersionException;

    /**
     * @return the detail of the version
     * @throws NonExistentVersionException if the element has no version
     * @throws ServerInternalErrorException if the detail was not loaded
     */
    XmElementDetailPO getDetail() throws NonExistentVersionException, ServerInternalErrorException;
}
