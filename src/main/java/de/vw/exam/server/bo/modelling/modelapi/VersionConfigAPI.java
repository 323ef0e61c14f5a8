/*
 * Serves versioning and configuration data as a stateless local EJB: element versions, branches,
 * version pickers, picked elements, version configurations, config lines, model domains and
 * element relations. Every public method takes a session id first. Most methods build a fresh
 * accessor or modifier bound to that session, make one call on it and return its result unchanged.
 * The save methods and getContainedPOs instead fetch the session's current EntityManager from
 * ExamEntityManagerProvider. The bean has no fields, so calls share nothing except what the
 * session-bound objects reach. Some writes run under REQUIRES_NEW, and the domain, config and
 * branch modifiers get this bean passed in as a collaborator.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import de.vw.exam.server.bo.modelling.modelapi.api.PickedElementComparison;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModelDomainData;
import de.vw.exam.server.bo.modelling.modelapi.api.local.VersionConfigAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.mc.UnallowedReferredElmt;
import de.vw.exam.server.bo.modelling.modelapi.api.mc.VersionConfigData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.ElementRelationPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.PickedElementPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.PickedElementPOModifier;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionBranchPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionBranchPOModifier;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionConfigPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionConfigPOModifier;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionDomainPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionDomainPOModifier;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionElementPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionElementPOModifier;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionPickerPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionPickerPOModifier;
import de.vw.exam.server.bo.modelling.modelapi.util.ModelElementChildren;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigLinePO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranch;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.po.types.IdUserElementRelation;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.Encoding;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;
import de.vw.exam.shared.ws1.basetypes.VersionConfigKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

/**
 * Representation of a general API for retrieving and changing data about, representations and
 * similar that concern versioning/baselining up to concepts like config context or working
 * context.
 */
@Stateless
@Local(VersionConfigAPILocal.class)
@LocalBean
@EJB(name = "java:global/exam/VersionConfigAPILocal", beanInterface = VersionConfigAPILocal.class, beanName = "VersionConfigAPI")
@ExamInterceptors({CreateCurrentEntityManagerInterceptor.class})
public class VersionConfigAPI implements VersionConfigAPILocal {

  /**
   * {@inheritDoc}
   */
  @Override
  public List<XmElementVersionPO> getVersions(final String sessionId, final Long elementId) {
    // A new VersionElementPOAccessor is created for this one call and bound to the session id. The
    // pooled stateless instance holds no accessor field, so concurrent callers never share one.
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.getVersions(elementId);
  }

  public XmElementVersionPO getNewestElementVersion(final String sessionId, final Long elementId)
      throws NonExistentElementException {
    // Uses the same accessor as findNewestElementVersion, but this variant declares
    // NonExistentElementException. A caller choosing between the two decides whether a missing
    // element is reported through that checked exception.
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.getNewestElementVersion(elementId);
  }

  public XmElementVersionPO findNewestElementVersion(final String sessionId, final Long elementId) {
    // Unlike getNewestElementVersion, this single-id form declares no checked exception, and the
    // accessor's return value is passed through as is.
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.findNewestElementVersion(elementId);
  }

  // Batch overload that makes one accessor call for all ids. The result is a List rather than a
  // map keyed by element id, so callers must match versions to ids using the returned POs.
  public List<XmElementVersionPO> findNewestElementVersion(final String sessionId,
                                                           final Collection<Long> elementIds) {
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.findNewestElementVersion(elementIds);
  }

  // Branch ids are primitive ints here, while element ids elsewhere are Long. A null Integer
  // passed by a caller fails with NullPointerException on unboxing before this method runs.
  public XmVersionBranchPO findBranch(final String sessionId, final int id) {
    final VersionBranchPOAccessor vba = new VersionBranchPOAccessor(sessionId);
    return vba.findBranch(id);
  }

  // Same accessor and argument as findBranch. Only the accessor method differs, and it decides how
  // a missing branch is handled.
  public XmVersionBranchPO getBranch(final String sessionId, final int id) {
    final VersionBranchPOAccessor vba = new VersionBranchPOAccessor(sessionId);
    return vba.getBranch(id);
  }

  // Batch branch lookup; the returned map is keyed by the Integer branch id.
  public Map<Integer, XmVersionBranchPO> findBranches(final String sessionId,
                                                      final Collection<Integer> ids) {
    final VersionBranchPOAccessor vba = new VersionBranchPOAccessor(sessionId);
    return vba.findBranches(ids);
  }

  // Returns the branch POs of one model domain, looked up through the branch accessor.
  public List<XmVersionBranchPO> getDomainBranches(final String sessionId, final Long domainId) {
    final VersionBranchPOAccessor vba = new VersionBranchPOAccessor(sessionId);
    return vba.getDomainBranches(domainId);
  }

  // Batch counterpart of getDomainBranches that returns branch ids per domain id rather than the
  // branch POs.
  public Map<Long, List<Integer>> getDomainBranchIds(final String sessionId,
                                                     final Collection<Long> domainIds) {
    final VersionBranchPOAccessor vba = new VersionBranchPOAccessor(sessionId);
    return vba.getDomainBranchIds(domainIds);
  }

  // Uses the element accessor, not the branch accessor, to produce IdObjBranch values for the
  // given element ids.
  public List<IdObjBranch> getIdObjBranch(final String sessionId, final Collection<Long> elementIds) {
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.getIdObjBranch(elementIds);
  }

  // Pickers for one config, filtered by the given picker kinds. Compare
  // getEffectiveVersionPickersForConfigs, which uses a separate accessor method and returns a Set.
  public List<XmVersionPickerPO> getVersionPickersForConfigDirect(final String sessionId,
                                                                  final Long configId,
                                                                  final Collection<VersionPickerKind> pickerKinds) {
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.getVersionPickersForConfigDirect(configId, pickerKinds);
  }

  public Set<XmVersionPickerPO> getEffectiveVersionPickersForConfig(final String sessionId,
                                                                    final Long configId) {
    // Wraps the single id with IdUtil.asPOList0 and reuses the batch method, so both forms share
    // one accessor path. This call on a sibling method is a plain Java call, not a container call.
    return getEffectiveVersionPickersForConfigs(sessionId, IdUtil.asPOList0(configId));
  }

  public Set<XmVersionPickerPO> getEffectiveVersionPickersForConfigs(final String sessionId,
                                                                     final Collection<Long> configIds) {
    // Returns a Set, so a picker found for several of the given configs appears once, as far as
    // the PO's equals allows.
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.getEffectiveVersionPickersForConfigs(configIds);
  }

  public Map<Long, Pair<Encoding, Long>> getEffectiveDefaultEncoding(final String sessionId,
                                                                     final Collection<Long> configIds) {
    // For each config id, the result holds a Pair of an Encoding and a Long, as computed by the
    // config accessor.
    final VersionConfigPOAccessor vpa = new VersionConfigPOAccessor(sessionId);
    return vpa.getEffectiveDefaultEncoding(configIds);
  }

  public VersionConfigData loadVersionConfiguration(final String sessionId, final Long configId) {
    // Both load methods return VersionConfigData from the same accessor. Which parts of the
    // configuration are filled in is decided by the accessor method that is called.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.loadVersionConfiguration(configId);
  }

  public VersionConfigData loadFullVersionConfiguration(final String sessionId,
                                                        final Long configId) {
    // The fuller load variant. Callers pick between this and loadVersionConfiguration; there is no
    // shared flag.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.loadFullVersionConfiguration(configId);
  }

  /** {@inheritDoc} */
  @Override
  public List<XmVersionPickedElementPO> findVersionPickedElements(final String sessionId,
                                                                  final Long elementId,
                                                                  final boolean includeMarkedDeleted) {
    // includeMarkedDeleted is passed through unchanged, so the accessor alone decides how
    // deleted-marked rows are filtered.
    final PickedElementPOAccessor pea = new PickedElementPOAccessor(sessionId);
    return pea.findVersionPickedElements(elementId, includeMarkedDeleted);
  }

  // This overload takes version ids and delegates to findVersionPickedElementsByVersions, which
  // returns one list per IdObjBranchVersion key.
  public Map<IdObjBranchVersion, List<XmVersionPickedElementPO>> findVersionPickedElements(final String sessionId,
                                                                                           final Collection<IdObjBranchVersion> ids,
                                                                                           final boolean includeMarkedDeleted) {
    final PickedElementPOAccessor pea = new PickedElementPOAccessor(sessionId);
    return pea.findVersionPickedElementsByVersions(ids, includeMarkedDeleted);
  }

  public XmVersionPickedElementPO findVersionPickedElement(final String sessionId,
                                                           final Long elementId,
                                                           final Long versionPickerId,
                                                           final boolean includeMarkedDeleted) {
    // The single-element, single-picker lookup goes through VersionElementPOAccessor, while the
    // map form below goes through PickedElementPOAccessor. The two cases are served by different
    // accessor classes.
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.findVersionPickedElement(elementId, versionPickerId, includeMarkedDeleted);
  }

  public Map<Long, XmVersionPickedElementPO> findVersionPickedElementsMap(final String sessionId,
                                                                          final Collection<Long> elementIds,
                                                                          final Long versionPickerId,
                                                                          final boolean includeMarkedDeleted) {
    // Batch form for one picker, keyed by element id.
    final PickedElementPOAccessor pea = new PickedElementPOAccessor(sessionId);
    return pea.findVersionPickedElementsMap(elementIds, versionPickerId, includeMarkedDeleted);
  }

  public Set<Long> getVersionConfigsByElementVersionId(final String sessionId,
                                                       final IdObjBranchVersion elementVersionId) {
    // Returns only the ids of the configurations tied to the given element version, not the config
    // POs.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.getVersionConfigsByElementVersionId(elementVersionId);
  }

  public List<XmVersionConfigPO> getVersionConfigUsingWritablePicker(final String sessionId,
                                                                     final long versionPickerId) {
    // versionPickerId is a primitive long. Passing a null Long from a caller fails with
    // NullPointerException on unboxing at the call site.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.getVersionConfigUsingWritablePicker(versionPickerId);
  }

  public Set<Long> getVersionConfigsContainingPickerIds(final String sessionId,
                                                        final Collection<Long> versionPickerIds,
                                                        final Boolean writable,
                                                        final boolean checkInheritance) {
    // writable is a Boolean object, so callers can pass null as well as true or false. The
    // accessor decides what each of the three values means. checkInheritance is primitive and
    // always set.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.getVersionConfigsContainingPickerIds(versionPickerIds, writable, checkInheritance);
  }

  public Set<Long> getVersionConfigContainingPickerId(final String sessionId,
                                                      final long versionPickerId) {
    // Single-id form: wraps the id with IdUtil.asPOList0 and calls the one-argument accessor
    // overload. Unlike getVersionConfigsContainingPickerIds, it passes no writable or
    // checkInheritance values.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.getVersionConfigsContainingPickerIds(IdUtil.asPOList0(versionPickerId));
  }

  public Set<Long> getVersionConfigContainingPickerIds(final String sessionId,
                                                       final Collection<Long> versionPickerIds) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Same one-argument accessor overload as the single-id form, applied to many picker ids.
    return vca.getVersionConfigsContainingPickerIds(versionPickerIds);
  }

  public List<Long> getVersionConfigByLastWriteBy(final String sessionId,
                                                  final String lastWriteBy) {
    // Config ids are selected by matching the lastWriteBy string given here.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.getVersionConfigByLastWriteBy(lastWriteBy);
  }

  public List<Long> getVersionPickersByElementVersionId(final String sessionId,
                                                        final IdObjBranchVersion elementVersionId) {

    // Maps one element version to the ids of the pickers tied to it.
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.getVersionPickersByElementVersionId(elementVersionId);
  }

  public Map<Long, XmVersionPickerPO> findVersionPickers(final String sessionId,
                                                         final Collection<Long> versionPickerIds) {
    // Batch picker lookup; the result is keyed by picker id.
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.findVersionPickers(versionPickerIds);
  }

  public XmVersionPickerPO getVersionPicker(final String sessionId, final Long versionPickerId)
      throws NonExistentElementException {
    // Declares NonExistentElementException, so a missing picker id is reported as that checked
    // exception.
    final VersionPickerPOAccessor pea = new VersionPickerPOAccessor(sessionId);
    return pea.getVersionPicker(versionPickerId);
  }

  public List<XmVersionPickerPO> getVersionPickers(final String sessionId, final int branchId,
                                                   final Collection<VersionPickerKind> pickerKinds,
                                                   final Boolean visiblePickersOnly) {
    // Overload resolution between the branch and domain variants follows the id's static type. For
    // example, getVersionPickers(sid, 5, kinds, true) lands here, while getVersionPickers(sid, 5L,
    // kinds, true) goes to the Long domain variant, because a long cannot narrow to int.
    // visiblePickersOnly is a Boolean object here, so null is accepted.
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.getVersionPickers(branchId, pickerKinds, visiblePickersOnly);
  }

  // Domain variant: delegates to findVersionPickersByDomain with a primitive boolean visibility
  // flag, unlike the branch variant above.
  @Override
  public List<XmVersionPickerPO> getVersionPickers(final String sessionId, final Long domainId,
                                                   final Collection<VersionPickerKind> pickerKinds,
                                                   final boolean visiblePickersOnly) {
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.findVersionPickersByDomain(domainId, pickerKinds, visiblePickersOnly);
  }

  public List<XmVersionPickerPO> getVersionPickers(final String sessionId,
                                                   final Collection<Long> domainIds,
                                                   final Collection<VersionPickerKind> pickerKinds,
                                                   final boolean visiblePickersOnly) {
    // Multi-domain form of the domain lookup. It uses the same accessor method name with a
    // collection argument.
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.findVersionPickersByDomain(domainIds, pickerKinds, visiblePickersOnly);
  }

  public List<XmVersionPickerPO> findVersionPicker(final String sessionId, final String branchName,
                                                   final VersionPickerKind kind) {
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    // Looks up by branch name and one kind, and returns a List. By contrast,
    // getVersionPicker(branchId, kind) returns a single PO.
    return vpa.findVersionPicker(branchName, kind);
  }

  public XmVersionPickerPO getVersionPicker(final String sessionId, final int branchId,
                                            final VersionPickerKind kind) {
    // Single-result lookup by numeric branch id and picker kind.
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.getVersionPicker(branchId, kind);
  }

  public Map<Long, IElement> getElementsByIdVersions(final String sessionId,
                                                     final Collection<IdObjBranchVersion> ids,
                                                     final Collection<ElementKind> elementKinds,
                                                     final boolean loadDetail) {
    // Unlike most lookups here, this one goes through ModelElement via its IModelElement interface
    // rather than a versionconfig accessor. The result map is keyed by Long, not by
    // IdObjBranchVersion.
    final IModelElement modelElement = new ModelElement(sessionId);
    return modelElement.getElementsByIdBranchVersion(ids, elementKinds, loadDetail);
  }

  public IElement getElementByIdVersion(final String sessionId, final IdObjBranchVersion id,
                                        final Collection<ElementKind> elementKinds,
                                        final boolean loadDetail) throws NonExistentElementException,
      ElementKindMismatchException {
    // Collections.singleton builds an immutable one-element set, so the batch lookup also serves
    // the single-id case.
    final Map<Long, IElement> elements =
            getElementsByIdVersions(sessionId, Collections.singleton(id), elementKinds, loadDetail);
    // Only one id is requested, so the first value is taken as the result. If the lookup returns
    // an empty map, NonExistentElementException is thrown rather than returning null.
    if (elements.isEmpty()) {
      // The exception carries only the element id. The branch and version parts of the requested
      // id are not passed on.
      throw new NonExistentElementException(id.getElementId());
    }
    return elements.values().iterator().next();
  }

  public XmVersionConfigPO findVersionConfig(final String sessionId, final Long id) {
    // The find and get config lookups share the accessor and the argument. Only the accessor
    // method differs.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.findVersionConfig(id);
  }

  public XmVersionConfigPO getVersionConfig(final String sessionId, final Long id) {
    // Counterpart of findVersionConfig. Any difference in how a missing id is handled lies in the
    // accessor's getVersionConfig.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.getVersionConfig(id);
  }

  public List<XmVersionConfigPO> getVersionConfigs(final String sessionId,
                                                   final Collection<Long> ids) {
    // Returns a List of config POs; findVersionConfigs below returns a Map keyed by id.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.getVersionConfigs(ids);
  }

  public Map<Long, XmVersionConfigPO> findVersionConfigs(final String sessionId,
                                                         final Collection<Long> ids) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Map form of the batch config lookup, keyed by config id.
    return vca.findVersionConfigs(ids);
  }

  public List<Long> getVersionConfigIDs(final String sessionId,
                                        final Collection<VersionConfigKind> versionConfigKinds) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Returns ids only, filtered by the given configuration kinds.
    return vca.getVersionConfigIDs(versionConfigKinds);
  }

  public Map<String, Long> findVersionConfigIdsByNames(final String sessionId, final Collection<String> versionConfigNames) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // The result maps each found name to its config id.
    return vca.findVersionConfigIdsByNames(versionConfigNames);
  }

  public Map<String, Long> findVersionConfigIdsByUuids(final String sessionId, final Collection<String> versionConfigUuids) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Same shape as the name lookup, but keyed by UUID string.
    return vca.findVersionConfigIdsByUuids(versionConfigUuids);
  }

  public Map<String, Long> findVersionPickerIdsByUuids(final String sessionId, final Collection<String> versionPickerUuids) {
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    // Picker UUIDs are resolved through the picker accessor, not the config accessor used for
    // config UUIDs.
    return vpa.findVersionPickerIdsByUuids(versionPickerUuids);
  }

  public List<XmVersionConfigLinePO> getConfigLinesForConfig(final String sessionId,
                                                             final Long configId) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Returns the config line POs that belong to one configuration.
    return vca.getConfigLinesForConfig(configId);
  }

  public Map<IdObjBranchVersion, IElement> findElementsByIdVersions(final String sessionId,
                                                                    final Collection<IdObjBranchVersion> ids,
                                                                    final Collection<ElementKind> elementKinds,
                                                                    final boolean loadDetail) throws ElementKindMismatchException {

    // Unlike getElementsByIdVersions, this goes through VersionElementPOAccessor and keys the
    // result by the full IdObjBranchVersion. It declares ElementKindMismatchException but not
    // NonExistentElementException.
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.findElementsByIdVersions(ids, elementKinds, loadDetail);
  }

  public IElement findElementByIdVersion(final String sessionId, final IdObjBranchVersion id,
                                         final Collection<ElementKind> elementKinds,
                                         final boolean loadDetail) throws ElementKindMismatchException {
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    // Single-id counterpart handled directly by the accessor. Unlike getElementByIdVersion, it
    // does not throw NonExistentElementException here.
    return vea.findElementByIdVersion(id, elementKinds, loadDetail);
  }

  public Map<IdObjBranchVersion, XmElementVersionPO> findElementVersionPOByIdVersions(final String sessionId,
                                                                                      final Collection<IdObjBranchVersion> ids,
                                                                                      final Collection<ElementKind> elementKinds) throws ElementKindMismatchException {

    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    // Returns raw XmElementVersionPO entities keyed by version id instead of IElement views.
    return vea.findElementVersionPOByIdVersions(ids, elementKinds);
  }

  public XmElementVersionPO findElementVersionPOByIdVersion(final String sessionId,
                                                             final IdObjBranchVersion id,
                                                             final Collection<ElementKind> elementKinds) throws ElementKindMismatchException {
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    // Single-id form of the PO lookup, filtered by element kind.
    return vea.findElementVersionPOByIdVersion(id, elementKinds);
  }

  public XmElementVersionPO findElementVersionPOByVersionPicker(final String sessionId, final Long elementId, final Long versionPickerId, final Collection<ElementKind> elementKinds, final boolean includeMarkedDeleted) throws ElementKindMismatchException {
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    // Resolves an element's version through a picker rather than an explicit version id.
    // includeMarkedDeleted is passed through.
    return vea.findElementVersionPOByVersionPicker(elementId, versionPickerId, elementKinds, includeMarkedDeleted);
  }

  public List<IdObjBranchVersion> getVersionIdsByVersionPicker(final String sessionId, final Collection<Long> pickerIds, final Collection<ElementKind> elementKinds) {
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    // Collects the version ids selected by the given pickers, restricted to the given element
    // kinds.
    return vea.getVersionIdsByVersionPicker(pickerIds, elementKinds);
  }

  public XmElementVersionPO findContainingElementVersionPO(final String sessionId,
                                                           final XmElementVersionPO containee,
                                                           final Long versionPickerId, final boolean includeMarkedDeleted) {
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    // Finds the containing element version for a given containee PO, as seen through one picker.
    return vea.findContainingElementVersionPO(containee, versionPickerId, includeMarkedDeleted);
  }

  public XmElementVersionPO findContainingElementVersionPO(final String sessionId,
                                                           final ElementKind containeeElementKind,
                                                           final Long parentId,
                                                           final Long versionPickerId, final boolean includeMarkedDeleted) {
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    // Overload that identifies the containee by its kind and parent id instead of a PO.
    return vea.findContainingElementVersionPO(containeeElementKind, parentId,
                                              versionPickerId, includeMarkedDeleted);
  }

  public List<XmElementVersionPO> findHistoricChildren(final String sessionId,
                                                       final Long parentId,
                                                       final Collection<ElementKind> includedTypes) {
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    // Historic children of a parent, filtered to the included element types.
    return vea.findHistoricChildren(parentId, includedTypes);
  }

  /** {@inheritDoc} */
  @Override
  public void saveVersionControlObjects(final String sessionId, final Collection<?> elements) {
    // Takes the session's current EntityManager directly instead of going through an accessor.
    final EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
    for (final Object elem : elements) {
      // Under JPA, persist on an object that is not an entity throws IllegalArgumentException.
      // persist on an entity already managed in this context is ignored.
      em.persist(elem);
    }
    // One flush after all persists sends the inserts now, inside the current transaction.
    // Constraint violations therefore surface from this call rather than at commit. An empty
    // collection still flushes, and a null collection fails in the loop with NullPointerException.
    em.flush();
  }

  // Java picks a non-varargs overload first, so a call with a single Collection argument binds to
  // the Collection overload above. This one receives mixed argument lists.
  public void saveVersionControlObjects(final String sessionId, final Object... elements) {
    final EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
    for (final Object elem : elements) {
      // Collections are unpacked one level only. For example, (a, List.of(b, c)) persists a, b and
      // c. A collection nested inside a collection reaches persist as a plain object.
      if (elem instanceof Collection) {
        // Unchecked cast. The elements are only handed to persist, so their actual type is never
        // relied on here.
        final Collection<Object> elems = (Collection<Object>) elem;
        for (final Object element : elems) {
          em.persist(element);
        }
      } else {
        em.persist(elem);
      }
    }

    // Same single flush as the Collection overload, after every argument has been persisted.
    em.flush();
  }

  public void saveVersionControlBases(final String sessionId, final Long versionConfigId,
                                      final Collection<Long> toDelete,
                                      final Collection<Long> toCreate) {
    // The ids to delete and the ids to create are both passed to the modifier for one version
    // configuration.
    final VersionConfigPOModifier vcm = new VersionConfigPOModifier(sessionId);
    vcm.saveVersionControlBases(versionConfigId, toDelete, toCreate);
  }

  // With REQUIRES_NEW, the container suspends any caller transaction and runs this method in its
  // own, committed on return even if the caller later rolls back. This only holds when the call
  // goes through the container. The modifier receives this bean, and its calls back on it are
  // plain Java calls that skip transaction attributes and interceptors.
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public List<IElement> saveModelDomains(final String sessionId,
                                         final Collection<ModelDomainData> modelDomainData,
                                         final ParentHierarchy parentHierarchy) {
    final VersionDomainPOModifier vdm = new VersionDomainPOModifier(sessionId);
    return vdm.saveModelDomains(modelDomainData, parentHierarchy, this);
  }

  public List<IElement> saveModelDomainsOnImport(final String sessionId,
                                         final Collection<ModelDomainData> modelDomainData,
                                         final ParentHierarchy parentHierarchy) {
    // Import variant without a transaction annotation, so it uses the EJB default REQUIRED and
    // joins the caller's transaction. This differs from saveModelDomains.
    final VersionDomainPOModifier vdm = new VersionDomainPOModifier(sessionId);
    return vdm.saveModelDomainsOnImport(modelDomainData, parentHierarchy, this);
  }

  // Runs in its own transaction, like saveModelDomains. The modifier again receives this bean as a
  // direct-call collaborator.
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void deleteModelDomains(final String sessionId,
                                 final Collection<Long> modelDomainIds) {
    final VersionDomainPOModifier vdm = new VersionDomainPOModifier(sessionId);
    vdm.deleteModelDomains(modelDomainIds, this);
  }

  public Set<Long> findReferencedModelDomainIds(final String sessionId, final Map<Long,
                                                Long> sourceDomains) {
    // The source-domain map is passed through, and the accessor returns the set of referenced
    // domain ids.
    final VersionDomainPOAccessor vda = new VersionDomainPOAccessor(sessionId);
    return vda.findReferencedModelDomainIds(sourceDomains);
  }

  public boolean isVisibleConfig(final String sessionId, final Long configId,
                                 final boolean adminRequired) {
    // adminRequired is forwarded, so one accessor check covers both plain visibility and
    // admin-level visibility.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.isVisibleConfig(configId, adminRequired);
  }

  public void deleteModelConfiguration(final String sessionId,
                                       final XmVersionConfigPO config) {
    // Runs in the caller's transaction, since this method has no annotation. The modifier receives
    // the config PO and this bean.
    final VersionConfigPOModifier vcm = new VersionConfigPOModifier(sessionId);
    vcm.deleteModelConfiguration(config, this);
  }

  // Branch deletion commits on its own under REQUIRES_NEW. The modifier can call back on this bean
  // directly.
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void deleteBranch(final String sessionId, final int branchId) {
    final VersionBranchPOModifier vbm = new VersionBranchPOModifier(sessionId);
    vbm.deleteBranch(branchId, this);
  }

  public void deleteBaseline(final String sessionId, final XmVersionPickerPO baseline) {
    // Takes the picker PO itself rather than an id, so the caller loads it first.
    final VersionPickerPOModifier vpm = new VersionPickerPOModifier(sessionId);
    vpm.deleteBaseline(baseline);
  }

  public void deleteElementVersionWithRelations(final String sessionId,
                                                final IdObjBranchVersion elementVersion,
                                                final ElementKind kind) {
    // This removal goes through ElementRelationPOAccessor, not a modifier class.
    final ElementRelationPOAccessor era = new ElementRelationPOAccessor(sessionId);
    era.deleteElementVersionWithRelations(elementVersion, kind);
  }

  public XmElementVersionPO duplicateElementVersionWithRelations(final String sessionId,
                                                                 final IdObjBranchVersion elementVersionToDuplicate,
                                                                 final ElementKind kind,
                                                                 final int newVersionId,
                                                                 final int branchId) {
    // The new version id and branch id are given by the caller, not generated here. The duplicated
    // PO is returned.
    final ElementRelationPOAccessor era = new ElementRelationPOAccessor(sessionId);
    return era.duplicateElementVersionWithRelations(elementVersionToDuplicate, kind, newVersionId, branchId);
  }

  public Map<XmVersionConfigPO, Boolean> findVersionConfigs(final String sessionId,
                                                            final Collection<Integer> associatedSubjectIds,
                                                            final Collection<Integer> currentUserSubjectIds) {
    // Overload by subject ids. The Boolean stored per config comes from the accessor's use of the
    // current user's subject ids.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.findVersionConfigs(associatedSubjectIds, currentUserSubjectIds);
  }

  public List<XmVersionConfigPO> findReleaseConfigs(final String sessionId,
                                                    final String testSuiteId) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Release configs are looked up by a test suite id passed as a String.
    return vca.findReleaseConfigs(testSuiteId);
  }

  @Override
  public List<XmVersionConfigPO> findDeletableVersionConfigsOlderThan(final String sessionId,
                                                                      final Collection<VersionConfigKind> versionConfigKinds,
                                                                      final long creationDate) {
    // creationDate is a primitive long cutoff, and the kind filter narrows which configs are
    // considered.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.findDeletableVersionConfigsOlderThan(versionConfigKinds, creationDate);
  }

  @Override
  public List<Long> findBaseVersionConfigIds(final String sessionId,
                                             final Long childConfigId) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Base (parent) config ids of one child config. findAncestorVersionConfigIds takes a
    // collection instead.
    return vca.findBaseVersionConfigIds(childConfigId);
  }

  public List<Long> findDerivedVersionConfigIds(final String sessionId,
                                                final Long parentConfigId) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Derived (child) config ids of one parent config.
    return vca.findDerivedVersionConfigIds(parentConfigId);
  }

  public Set<Long> findAncestorVersionConfigIds(final String sessionId,
                                                final Collection<Long> childrenIds) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Multi-child ancestor lookup returning a Set.
    return vca.findAncestorVersionConfigIds(childrenIds);
  }

  public Set<Long> findDescendantVersionConfigIds(final String sessionId,
                                                  final Long parentConfigId) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // Descendant lookup for a single parent, returning a Set.
    return vca.findDescendantVersionConfigIds(parentConfigId);
  }

  public List<Long> findVersionConfigIdsUsingBranch(final String sessionId, final Integer branchId,
                                                    final boolean includeReleaseConfigs) {
    // includeReleaseConfigs controls whether release configurations count as users of the branch.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    return vca.findVersionConfigIdsUsingBranch(branchId, includeReleaseConfigs);
  }

  public Map<Integer, Boolean> findVersionConfigSubjectIds(final String sessionId,
                                                           final Long modelConfigId,
                                                           final ElementKind subjectType,
                                                           final boolean adminOnly) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    // The result maps a subject id to a Boolean computed by the accessor. subjectType and
    // adminOnly narrow which subjects are returned.
    return vca.findVersionConfigSubjectIds(modelConfigId, subjectType, adminOnly);
  }

  public List<UnallowedReferredElmt> findUnallowedRelations(final String sessionId,
                                                            final Long srcDomainId,
                                                            final Collection<Long> allowedDomainIds,
                                                            final int maxResultSize) {
    // maxResultSize is forwarded, so the accessor decides how the list is capped.
    final VersionDomainPOAccessor vda = new VersionDomainPOAccessor(sessionId);
    return vda.findUnallowedRelations(srcDomainId, allowedDomainIds, maxResultSize);
  }

  public Map<Long, Long> findUnallowedRelations(final String sessionId,
                                                final IdObjBranchVersion id,
                                                final Collection<Long> domainIds) {
    // Overload for one element version that returns a Long-to-Long map instead of
    // UnallowedReferredElmt entries.
    final VersionDomainPOAccessor vda = new VersionDomainPOAccessor(sessionId);
    return vda.findUnallowedRelations(id, domainIds);
  }

  public void copyPickedElementVersions(final String sessionId, final long fromPickerId,
                                        final long toPickerId, final Collection<Long> elementIds) {
    // Picker ids are primitive longs, and only the listed element ids are copied from one picker
    // to the other.
    final PickedElementPOModifier pem = new PickedElementPOModifier(sessionId);
    pem.copyPickedElementVersions(fromPickerId, toPickerId, elementIds);
  }

  public PickedElementComparison comparePickedElementVersions(final String sessionId,
                                                              final Long pickerId1,
                                                              final Long pickerId2,
                                                              final Collection<Long> ids) {
    // The comparison of the two pickers is restricted to the given ids and returned as a
    // PickedElementComparison.
    final PickedElementPOAccessor pea = new PickedElementPOAccessor(sessionId);
    return pea.comparePickedElementVersions(pickerId1, pickerId2, ids);
  }

  public XmModelDomainRelationPO createPickerSpecificDomRelation(final String sessionId,
                                                                 final long pickerId,
                                                                 final XmModelDomainRelationPO defaultDomRelation) {
    // Derives a picker-specific domain relation from the default one and returns the created PO.
    final VersionDomainPOModifier vdm = new VersionDomainPOModifier(sessionId);
    return vdm.createPickerSpecificDomRelation(pickerId, defaultDomRelation);
  }

  public void createConfigLines(final String sessionId,
                                final Collection<XmVersionConfigLinePO> configLines) {
    // Creates config lines through the config modifier, in the caller's transaction.
    final VersionConfigPOModifier vcm = new VersionConfigPOModifier(sessionId);
    vcm.createConfigLines(configLines);
  }

  public void deleteConfigLines(final String sessionId,
                                final Long modelConfigId,
                                final Collection<Long> pickerIds) {
    // Removes a config's lines for the listed picker ids.
    final VersionConfigPOModifier vcm = new VersionConfigPOModifier(sessionId);
    vcm.deleteConfigLines(modelConfigId, pickerIds);
  }

  // Grants and revocations are handed to the modifier together and committed in a new transaction,
  // separate from the caller's.
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void updateModelConfigurationRights(final String sessionId,
                                             final Collection<XmAuthRelUser2ElementPO> rightsToGrant,
                                             final Collection<IdUserElementRelation> rightsToRevoke) {
    final VersionConfigPOModifier vcm = new VersionConfigPOModifier(sessionId);
    vcm.updateModelConfigurationRights(rightsToGrant, rightsToRevoke);
  }

  public List<IdObjBranchVersion> findTestCampaignByCalledTestSuite(final String sessionId,
                                                                    final Long testSuiteId,
                                                                    final Long modelConfigId) {
    // Finds test campaign version ids that call the given test suite within one model
    // configuration.
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.findTestCampaignByCalledTestSuite(testSuiteId, modelConfigId);
  }

  public Map<Long, Long> findCurrentPickerIds(final String sessionId,
                                              final Collection<Long> elementIds) {
    // Maps each element id to its current picker id, as resolved by the picker accessor.
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.findCurrentPickerIds(elementIds);
  }

  public Set<Long> compareLatest(final String sessionId,
                                 final Collection<? extends IElementVersionPO> elements) {
    // Compares element versions with the latest ones and returns a set of Long ids.
    final PickedElementPOAccessor pea = new PickedElementPOAccessor(sessionId);
    return pea.compareLatest(elements);
  }

  public Set<Long> compareLatest(final String sessionId,
                                 final Map<Long, List<Long>> domainMap,
                                 final Map<Long, Integer> branchMap) {
    // Overload that works from a domain map and a branch map instead of element POs.
    final PickedElementPOAccessor pea = new PickedElementPOAccessor(sessionId);
    return pea.compareLatest(domainMap, branchMap);
  }

  public List<IdObjBranchVersion> getContainedPOs(final String sessionId,
                                                  final Collection<Long> rootIds,
                                                  final Collection<ElementKind> includedTypes,
                                                  final boolean includeDeletedElements,
                                                  final Collection<Long> pickerIds) {
    // Uses the session's current EntityManager, the same lookup as the save methods, and builds a
    // new ModelElementChildren for the recursive search by picker.
    final EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
    return new ModelElementChildren(em, sessionId).findChildrenRecursivelyByPicker(rootIds, includedTypes,
                                                                                   includeDeletedElements, pickerIds);
  }

  public List<XmElementRelationPO> findRelationsFrom(final String sessionId,
                                                     final IdObjBranchVersion id,
                                                     final Collection<RelationKind> relationKinds) {
    // Outgoing relations of one element version, limited to the given relation kinds.
    final ElementRelationPOAccessor era = new ElementRelationPOAccessor(sessionId);
    return era.findRelationsFrom(id, relationKinds);
  }

  // Prepares the relation change in a transaction of its own. excludeList is passed through to the
  // accessor.
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void prepareElementRelationChange(final String sessionId,
                                           final IElement element,
                                           final Collection<XmElementRelationPO> relations,
                                           final Collection<IdRelation> excludeList) {
    final ElementRelationPOAccessor era = new ElementRelationPOAccessor(sessionId);
    era.prepareElementRelationChange(element, relations, excludeList);
  }

  public void cloneCurrentProblems(final String sessionId, final Long releaseConfigId,
                                   final Collection<Long> releaseElementIds) {
    // Clones problems for the given release elements into the release config.
    final VersionConfigPOModifier vcm = new VersionConfigPOModifier(sessionId);
    vcm.cloneCurrentProblems(releaseConfigId, releaseElementIds);
  }


  // Triggers the rebuild inside a new transaction, even though it goes through an accessor class.
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void triggerRebuildAll(final String sessionId, final Long configId) {
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    vca.triggerRebuildAll(configId);
  }

  public void checkVersionConfigRelations(final String sessionId, final Long configId,
                                          final Collection<Long> parentConfigIds) throws CheckFailedException {
    // Returns nothing: success means no CheckFailedException was thrown.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    vca.checkVersionConfigRelations(configId, parentConfigIds);
  }

  public void checkBaseConfigForLatestPickers(final String sessionId, final String configName,
                                              final Collection<Long> parentConfigIds) throws CheckFailedException {
    // Checks the base configs for latest pickers by config name, not id, and signals failure with
    // CheckFailedException.
    final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
    vca.checkBaseConfigForLatestPickers(configName, parentConfigIds);
  }

  public Long getDomainPickerId(final String sessionId, final Long domainId, final Long configId) {
    // Resolves the picker id for a domain within a config.
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.getDomainPickerId(domainId, configId);
  }

  public Long getReleaseElementPickerId(final String sessionId, final Long elementId,
                                        final Long configId) {
    // Resolves the picker id for a release element within a config.
    final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
    return vpa.getReleaseElementPickerId(elementId, configId);
  }

  public Collection<IElement> findTestSuitesWithReleaseConfigs(final String sessionId,
                                                               final Long domainId,
                                                               final boolean loadDetail) {
    // Returns IElement views of test suites in the domain; loadDetail is forwarded.
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.findTestSuitesWithReleaseConfigs(domainId, loadDetail);
  }

  public void setTestCaseState(final String sessionId, final List<IElementVersionPO> elements,
                               final TestCaseState newState) {
    // Sets the given state on every listed element through the element modifier.
    final VersionElementPOModifier vem = new VersionElementPOModifier(sessionId);
    vem.setTestCaseState(elements, newState);
  }

  public List<IdObjBranchVersion> findAllIdsByKind(final String sessionId,
                                                   final Collection<ElementKind> elementKinds) {
    // Returns the version ids of all elements of the given kinds.
    final VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
    return vea.findAllIdsByKind(elementKinds);
  }

}
