/*
 * Adapts loaded element rows to IElement. Built from a version or detail row, it answers from the
 * version and keeps the detail; built from an element row alone, it answers from the element and
 * treats every version access as missing. Accessors that need a version then throw
 * NonExistentVersionException, while those that can fall back to the element row do so.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.model;

import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.shared.common.exception.NonExistentVersionException;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link IElement} built from a loaded version or detail, or from an element row alone when no
 * version of the element is visible.
 */
public class ElementImpl implements IElement {
    private final XmElementPO element;
    private final XmElementVersionPO version;
    private final XmElementDetailPO detail;

    /**
     * @param po the version row, or the detail row that stands for its version
     */
    public ElementImpl(IElementVersionPO po) {
        // A detail row is also kept as the detail, while any other row only yields its version;
        // the element is read from that version, so the row must lead to a version.
        this.detail = po instanceof XmElementDetailPO ? (XmElementDetailPO) po : null;
        this.version = po.getElementVersion();
        this.element = version.getElement();
    }

    /**
     * @param element an element without a visible version
     */
    public ElementImpl(XmElementPO element) {
        this.element = element;
        this.version = null;
        this.detail = null;
    }

    /**
     * @return one element for each given version or detail, in the same order
     */
    public static List<IElement> convert(Collection<? extends IElementVersionPO> pos) {
        // Sized to the input; each row gets its own wrapper, in iteration order.
        List<IElement> result = new ArrayList<>(pos.size());
        for (IElementVersionPO po : pos) {
            result.add(new ElementImpl(po));
        }
        return result;
    }

    @Override
    public Long getPOId() {
        // With a version the PO id is derived from the version row, and without one from the
        // element's own id.
        return version != null ? IdUtilPO.asPO(version) : IdUtil.asPO(element.getId().longValue());
    }

    @Override
    public long getId() {
        return version != null ? version.getId().getElementId() : element.getId().longValue();
    }

    @Override
    public String getName() {
        return version != null ? version.getName() : null;
    }

    @Override
    public Long getParentId() {
        return version != null ? version.getParentId() : null;
    }

    @Override
    public ElementKind getElementKind() {
        // The kind falls back to the element row, so it is set even when no version is visible.
        return version != null ? version.getElementKind() : element.getElementKind();
    }

    @Override
    public Long getDomainId() {
        return element != null ? element.getDomainId() : null;
    }

    @Override
    public boolean hasVersion() {
        return version != null;
    }

    @Override
    public boolean hasVersionDetail() {
        return detail != null;
    }

    @Override
    public IElementVersionPO getIElementVersionPO() throws NonExistentVersionException {
        // Prefers the loaded detail, which also stands for its version; without one it defers to
        // getVersion, which throws when there is no version either.
        return detail != null ? detail : getVersion();
    }

    @Override
    public XmElementVersionPO getVersion() throws NonExistentVersionException {
        if (version == null) {
            // The exception carries getPOId, which here is built from the element id.
            throw new NonExistentVersionException(getPOId());
        }
        return version;
    }

    @Override
    public XmElementDetailPO getDetail() throws NonExistentVersionException, ServerInternalErrorException {
        if (detail == null) {
            // The version is fetched first, so a missing version throws
            // NonExistentVersionException rather than the internal error; the version's name goes
            // into the message.
            XmElementVersionPO v = getVersion();
            throw new ServerInternalErrorException("Detail of element not loaded", v.getName(), null);
        }
        return detail;
    }

    @Override
    public String toString() {
        // Version id and name are printed only when there is a version.
        return "ElementImpl[" + getId() + (version != null ? ", " + version.getId() + ", " + version.getName() : "")
                + "]";
    }
}
