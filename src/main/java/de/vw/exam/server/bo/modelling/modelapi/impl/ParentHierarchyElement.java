package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.exception.NonExistentVersionException;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import org.eclipse.jdt.annotation.Checks;

/**
 * This implementation of {@link IElement} is a wrapper for parent elements. It maintains an instance of
 * {@link XmElementVersionPO} only and is able to respond correctly to
 * {@link IElement#getId()}, {@link IElement#getName()}, {@link IElement#getParentId()},
 * {@link IElement#getElementKind()}.
 * 
 */
public class ParentHierarchyElement implements IElement {
  /**
   * The element id is kept in the PO form from IdUtil.asPO, and getId and getPOId both return it.
   */
  private Long                  elementId;
  private XmElementVersionPO    elmtVersionPO;

  /**
   * The constructor fills the wrapped {@link XmElementVersionPO} with the given data. NB: The ID of the element and the
   * version are both set to the given elementId.
   */
  public ParentHierarchyElement(long elementId, int branchId, int versionId, String name, Long parentId, short elementKindImpl) {
    // Only this field and the wrapped version PO hold state, so only the accessors named in the
    // class comment answer; the other members throw UnsupportedOperationException.
    this.elementId = IdUtil.asPO(elementId);
    XmElementPO ePo = new XmElementPO();
    ePo.setId(elementId);

    // The version id reuses elementId for its object part, so the version and the wrapped element
    // share one id within the given branch and version.
    IdObjBranchVersion id = new IdObjBranchVersion(elementId, branchId, versionId);
    XmElementVersionPO vPo = new XmElementVersionPO();
    vPo.setElement(ePo);
    vPo.setId(id);
    vPo.setName(name);
    vPo.setParentId(parentId);
    vPo.setElementKindImpl(elementKindImpl);

    // getVersion hands out this same instance, so changes made through it show up in every later
    // call on this wrapper.
    this.elmtVersionPO = vPo;
  }

  @Override
  public Long getPOId() {
    return elementId;
  }

  @Override
  public long getId() {
    return elementId;
  }

  public String getUuid() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getName() {
    // This throws if the constructor was given a null name, because the wrapped PO keeps whatever
    // name it was handed.
    return Checks.requireNonNull(elmtVersionPO.getName());
  }

  @Override
  public Long getParentId() {
    return elmtVersionPO.getParentId();
  }

  @Override
  public ElementKind getElementKind() {
    ElementKind kind = elmtVersionPO.getElementKind();
    // A null kind is reported as PACKAGE, so callers never receive null from this method.
    return kind == null ? ElementKind.PACKAGE : kind;
  }

  public boolean isDeprecated() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Long getDomainId() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasVersion() {
    // This is always true because the constructor always builds a version PO.
    return true;
  }

  @Override
  public boolean hasVersionDetail() {
    // No detail PO is ever built, and getDetail throws accordingly.
    return false;
  }

  @Override
  public IElementVersionPO getIElementVersionPO() throws NonExistentVersionException {
    throw new UnsupportedOperationException();
  }

  @Override
  public XmElementVersionPO getVersion() throws NonExistentVersionException {
    return elmtVersionPO;
  }

  @Override
  public XmElementDetailPO getDetail() throws NonExistentVersionException, ServerInternalErrorException {
    throw new UnsupportedOperationException();
  }

  public XmElementPO getElement() {
    throw new UnsupportedOperationException();
  }
}
