/*
 * Carries out structural refactorings on model elements: rename, copy, move, delete, and the
 * conversion of test flows, operations, classes, domains and parameter containers. Move, delete
 * and copyTestCaseTo look elements up through the ModelElement `me`, load their parent chains into
 * the shared ParentHierarchy that AuthAccess was built with, and check rights. They then pass the
 * version POs to a dedicated helper (relocator, liquidator, copier). Rename and copyElementsTo
 * hand their arguments to a helper created per call. Every operation records its changes in a
 * SaveContext and returns it.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import static de.vw.exam.server.bo.modelling.modelapi.refactoring.CopyDeleteKind.DEFAULT;
import static de.vw.exam.server.common.modelling.util.PreparePOModification.prepare;
import static de.vw.exam.shared.ecore.util.CollectionUtil.newList;
import static de.vw.exam.shared.ecore.util.CollectionUtil.newSet;
import static de.vw.exam.shared.ws1.basetypes.ElementKind.IMPLEMENTATION_CLASS;
import static de.vw.exam.shared.ws1.basetypes.ElementKind.INTERFACE;
import static de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil.ELEMENT_ALL;
import static de.vw.exam.shared.ws1.basetypes.devel.IdUtil.NULLID_PO;
import static de.vw.exam.shared.ws1.basetypes.devel.IdUtil.asPO;
import static de.vw.exam.shared.ws1.basetypes.devel.IdUtil.xmlAsPOList0;
import static de.vw.exam.shared.ws1.basetypes.devel.IdUtil.xmlAsPOSet0;
import static java.util.Arrays.asList;
import static java.util.Collections.singleton;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.IModelAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.job.NullProgressMonitor;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.XmArgumentVersionPO;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.convert.ClassConverter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.convert.OperationConverter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.convert.ParameterContainerConverter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.convert.TestFlowConverter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.ElementDuplicator;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.POCopier;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.ElementLiquidator;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.ImpactCalculator;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.move.ElementRelocator;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.rename.ElementBaptizer;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCompositionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmInterfacePO;
import de.vw.exam.server.shared.common.IJobProgressMonitor;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.exception.IllegalOperationException;
import de.vw.exam.server.shared.common.exception.IllegalParameterException;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.server.shared.common.exception.ServerFaultException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.ElementType;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class RefactorModelElement extends AbstractPOAccessor implements IRefactorModelElement {
  /**
   * Single lookup service shared by every operation and passed into each helper, so all helpers
   * read elements through the same instance.
   */
  private final ModelElement        me;
  private final AuthAccess          auth;
  private final ClassConverter      classConverter;
  private final OperationConverter  operationConverter;

  private final TestFlowConverter   testFlowConverter;

  private final IVersionConfigAPI   vcAPI;
  /**
   * Filled by me.addParentHierarchy before each rights check; auth reads it, which is why both use
   * this one instance.
   */
  private final ParentHierarchy     parentHierarchy;

  /** Almost simple version, not recommended to use, just for convenience. */
  public RefactorModelElement(String sessionId, IVersionConfigAPI vcAPI) {
    this(sessionId, vcAPI, (IModelAPI) null);
  }

  public RefactorModelElement(String sessionId, IVersionConfigAPI vcAPI, IModelAPI modelAPI) {
    super(sessionId);

    this.me = new ModelElement(sessionId);

    // Created before auth because AuthAccess takes it as a constructor argument.
    this.parentHierarchy = new ParentHierarchy();
    this.auth = new AuthAccess(this.sessionId, parentHierarchy, vcAPI);

    // One OperationConverter is shared: the class and test-flow converters both wrap it, so all
    // three convert operations the same way.
    this.operationConverter = new OperationConverter(this.sessionId, this.me, vcAPI);
    this.classConverter = new ClassConverter(operationConverter);
    this.testFlowConverter = new TestFlowConverter(operationConverter);

    this.vcAPI = vcAPI;
  }

  @Override
  public SaveContext rename(SaveContext ctx, Map<String, String> idsToName) {
    // A new baptizer per call; the caller's SaveContext is passed through, so renames add to
    // changes already collected there.
    ElementBaptizer john = new ElementBaptizer(sessionId, me, vcAPI);
    return john.rename(ctx, idsToName);
  }

  @Override
  public SaveContext copyElementsTo(String newParent, List<String> toCopy, IJobProgressMonitor monitor) {
    ElementDuplicator dup = new ElementDuplicator(sessionId, me, vcAPI);
    return dup.copy(newParent, toCopy, monitor);
  }

  // TODO: maybe move to Me?
  @Override
  public SaveContext copyTestCaseTo(Long parentId, Long testCaseId) {
    SaveContext ctx = new SaveContext();
    // One batched lookup for both ids; the test case and the target parent are then picked out of
    // the returned map.
    Map<Long, IElement> map = me.getElementById(asList(testCaseId, parentId), null, false);
    IElement testCase = map.get(testCaseId);
    IElement parent = map.get(parentId);

    List<Long> toCheckRights = newList(2);
    toCheckRights.add(testCaseId);
    toCheckRights.add(parentId);
    // Parent chains of both ids must be loaded before the checks below. The source only needs to
    // be readable, but the target parent must be writable.
    me.addParentHierarchy(toCheckRights, parentHierarchy, false);
    auth.checkReadable(testCaseId);
    auth.checkWritableWithoutSoftLock(parentId);

    IJobProgressMonitor mon = new NullProgressMonitor();
    // The copy runs with a NullProgressMonitor, so no progress is reported for this call.
    POCopier copier = new POCopier(sessionId, me, auth, ctx, DEFAULT, mon);
    Long domainId = parent.getDomainId();
    // The target branch comes from the version picker of the parent's domain, so the copy lands in
    // the branch chosen for that domain.
    VersionPicker versionPicker = CallerContext.getVersionPickerForDomain(domainId);
    Map<Long, IElementVersionPO> copiedElements = copier.copyElementsRecursively(asList(testCase.getVersion()),
        parentId, domainId, versionPicker.getTargetBranchId(), false);
    // After copying, relations recorded as new in ctx are redirected to the copies. Then the name
    // and ordinal of the copy are made unique under the new parent.
    copier.bendRelations(copiedElements, ctx.getUnmodifiableNewRelations());
    copier.setUniqueNamesAndOrdinals(singleton(testCaseId), parentId);
    return ctx;

  }

  @Override
  public SaveContext moveElementsTo(String newParent, List<String> toMove, boolean tssMove, boolean keepUuids,
      boolean refactorOthers, IJobProgressMonitor monitor) {

    // Runs before any lookup, so an id encoding an argument, diagram, artificial operation or
    // parameter table fails before any lookup or rights check.
    checkArtificalElementsToMove(toMove, monitor);

    // Sized for all ids plus the parent; e.g. toMove ["a","b"] with parent "p" gives {p,a,b}. A
    // repeated id collapses here but stays repeated in elementIds.
    Set<Long> ids = newSet(toMove.size() + 1);
    Long parentId = asPO(newParent);
    ids.add(parentId);
    List<Long> elementIds = xmlAsPOList0(toMove);
    ids.addAll(elementIds);

    Map<Long, IElement> map;
    try {
      map = me.getElementById(ids, null, false);
    } catch (ServerFaultException e) {
      monitor.start(-1);
      throw e;
    }

    // The map also holds the target parent, so moving into a test composition is rejected as well
    // as moving one.
    for (IElement elem : map.values()) {
      if (elem.getElementKind() == ElementKind.TEST_COMPOSITION) {
        throw new IllegalOperationException(RejectedOperation.MOVE, ElementKind.TEST_COMPOSITION);
      }
    }

    // Built from elementIds rather than from the map, so the order of toMove is kept for the
    // relocator.
    List<IElementVersionPO> elementsToMove = newList(toMove.size());
    for (Long id : elementIds) {
      elementsToMove.add(map.get(id).getVersion());
    }
    // Parent chains are loaded only after the lookup and the kind checks, right before the
    // relocator that receives auth.
    me.addParentHierarchy(ids, parentHierarchy, false);
    ElementRelocator rel = new ElementRelocator(sessionId, me, auth, vcAPI, refactorOthers);
    return rel.move(map.get(parentId).getVersion(), elementsToMove, tssMove, keepUuids, monitor);
  }

  /**
   * ArtificialElements are not allowed to be moved, so an Exception is thrown if any of them is given.
   */
  private static void checkArtificalElementsToMove(List<String> toMove, IJobProgressMonitor monitor)
      throws IllegalOperationException {
    ElementKind elementKind;
    for (String id : toMove) {
      // Ids that carry no element kind yield null and are let through; only the listed artificial
      // kinds stop the move.
      elementKind = IdUtil.getElementKind(id);
      if (elementKind == null) {
        continue;
      }
      switch (elementKind) {
        case ARGUMENT:
        case ACTIVITY_DIAGRAM:
        case ARTIFICIAL_OPERATION:
        case SEQUENCE_DIAGRAM:
        case PARAMETER_TABLE:
          // The monitor is started before the throw.
          monitor.start(1);
          throw new IllegalOperationException(RejectedOperation.MOVE, elementKind);
        default:
          continue;
      }
    }
  }

  @Override
  public int calculateDeleteImpact(List<String> elements) {
    // Only the PO part of each id is used for the count, which is done under the session's
    // authorization.
    List<Long> poIds = xmlAsPOList0(elements);
    return new ImpactCalculator().getNumberOfImplementations(sessionId, poIds, auth);
  }

  @Override
  public SaveContext deleteElements(List<String> toDelete, IJobProgressMonitor monitor) {

    List<IElementVersionPO> elements = newList(toDelete.size());
    List<String> poIds = newList(toDelete.size());
    for (String id : toDelete) {
      ElementType t = ElementType.getFromId(id);
      // Ids are sorted by type. Plain PO ids are collected for a batch lookup. An argument id is
      // resolved to its operation and wrapped as an XmArgumentVersionPO. Diagrams, artificial
      // operations and their arguments, and parameter tables are rejected. Any other type is
      // ignored.
      switch (t) {
        case PO:
          poIds.add(id);
          break;
        case ARGUMENT: {
          Long opId = asPO(id);
          XmElementVersionPO operation = me.getElementVersionPOById(opId);
          XmArgumentVersionPO arg = new XmArgumentVersionPO(operation, id);
          elements.add(arg);
          break;
        }
        case ACTIVITY_DIAGRAM:
          throw new IllegalOperationException(RejectedOperation.DELETE, ElementKind.ACTIVITY_DIAGRAM);
        case ARTIFICIAL_OPERATION:
          throw new IllegalOperationException(RejectedOperation.DELETE, ElementKind.ARTIFICIAL_OPERATION);
        case ARTIFICIAL_OPERATION_ARGUMENT:
          // An argument of an artificial operation is reported with the ARGUMENT kind.
          throw new IllegalOperationException(RejectedOperation.DELETE, ElementKind.ARGUMENT);
        case SEQUENCE_DIAGRAM:
          throw new IllegalOperationException(RejectedOperation.DELETE, ElementKind.SEQUENCE_DIAGRAM);
        case PARAMETER_TABLE:
          throw new IllegalOperationException(RejectedOperation.DELETE, ElementKind.PARAMETER_TABLE);
        default:
          break;
      }
    }

    List<Long> elementIds = xmlAsPOList0(poIds);
    // Built from all of toDelete, not just the PO ids, so for an argument the owning operation is
    // checked for write access too.
    Set<Long> toCheckIds = xmlAsPOSet0(toDelete);

    me.addParentHierarchy(toCheckIds, parentHierarchy, false);
    auth.checkWritableWithoutSoftLock(toCheckIds);

    // Elements without a version are skipped, so only versioned elements are appended after any
    // argument wrappers already in the list.
    Map<Long, IElement> elementsToDelete = me.getElementById(elementIds, ELEMENT_ALL, false);
    for (IElement elem : elementsToDelete.values()) {
      if (elem instanceof XmTestCompositionPO) {
        throw new IllegalOperationException(RejectedOperation.DELETE, ElementKind.TEST_COMPOSITION);
      }
      if (elem.hasVersion()) {
        elements.add(elem.getVersion());
      }
    }
    ElementLiquidator el = new ElementLiquidator(sessionId, me, auth, DEFAULT);
    return el.delete(elements, monitor);
  }

  @Override
  public SaveContext convertTestFlows(ElementKind elementType, ImplementationDiagramType diagramType, List<Long> flowIds) {
    SaveContext saveContext = new SaveContext();
    testFlowConverter.convertTestFlowType(elementType, diagramType, flowIds, saveContext);
    return saveContext;
  }

  @Override
  public SaveContext convertOperationImplType(List<Long> operationIds, ImplementationType implType) {
    SaveContext saveContext = new SaveContext();
    operationConverter.convertOperationImplType(operationIds, implType, saveContext);
    return saveContext;
  }

  @Override
  public int[] calculateConvertClassImpact(ElementKind elementType, Long element) {
    int sc = classConverter.getNumberOfSysConfigs(element);
    int rel = classConverter.getNumberOfRelations(element);
    return new int[] { sc, rel };
  }

  @Override
  public SaveContext convertClass(ElementKind elementType, Long id) {
    SaveContext saveContext = new SaveContext();
    // elementType is the target kind: INTERFACE converts an implementation class to an interface,
    // IMPLEMENTATION_CLASS the reverse. Any other kind returns an empty SaveContext.
    if (INTERFACE.equals(elementType)) {
      IElement classPO = me.getElementById(id, ElementKind.IMPLEMENTATION_CLASS.getSingleton(), false);
      // A class without a version is left unchanged and yields an empty context.
      if (classPO.hasVersion()) {
        classConverter.convertClassToInterface(classPO.getVersion(), saveContext);
      }
    } else if (IMPLEMENTATION_CLASS.equals(elementType)) {
      XmElementDetailPO interfacePO = me.getElementDetailPOById(id, ElementKind.INTERFACE);
      classConverter.convertInterfaceToClass((XmInterfacePO) (Object) interfacePO, saveContext);
    }
    return saveContext;
  }

  @Override
  public SaveContext convertDomain(ElementKind elementType, Long id) {
    IElement domainPO = me.getElementById(id, ElementKindUtil.MODEL_DOMAINS, false);

    // Prevent the conversion if it invalidates relations
    if (ElementKind.LIBRARY.equals(elementType)) {
      Map<Long, XmElementVersionPO> relsToTestLogic = me.findElementVersionRelatedFrom(
          Collections.singletonList(domainPO.getPOId()), RelationKind.DOMAIN_TO_DOMAIN, ElementKind.TEST_LOGIC);
      if (!relsToTestLogic.isEmpty()) {
        throw new OperationNotPossibleException(RejectedOperation.CONVERT, domainPO.getName(),
            "Cannot convert ModelDomain to Library, because there is at least on relation to a ModelDomain of type"
                + " TestLogic. References from Library to TestLogic are not allowed");
      }
    } else if (ElementKind.TEST_LOGIC.equals(elementType)) {
      Map<Long, XmElementVersionPO> relsToTestLogic = me.findElementVersionRelatedTo(
          Collections.singletonList(domainPO.getPOId()), RelationKind.DOMAIN_TO_DOMAIN, ElementKind.LIBRARY);
      if (!relsToTestLogic.isEmpty()) {
        throw new OperationNotPossibleException(RejectedOperation.CONVERT, domainPO.getName(),
            "Cannot convert ModelDomain to TestLogic, because at least one ModelDomain of type Library refers it."
                + " References from Library to TestLogic are not allowed");
      }
    }

    IElementVersionPO domainVersionPO = domainPO.getVersion();
    // The version PO is prepared for modification before its kind is changed. The change is only
    // recorded in the returned context.
    prepare(sessionId, domainVersionPO);
    domainVersionPO.setElementKind(elementType);
    SaveContext saveContext = new SaveContext();
    saveContext.addModifyElement(domainVersionPO);

    return saveContext;
  }

  @Override
  public SaveContext convertParameterContainer(ElementKind elementType, List<Long> ids, boolean forced) {
    Map<Long, IElement> elements = me.getElementById(ids, ElementKindUtil.PARAMETER_CONTAINER, false);

    // Check for inheritance related to the given ids
    RelationKind inheritance = RelationKind.PARAMETER_CLASS_INHERITANCE;
    // out covers inheritance relations leaving the given ids and in covers those arriving at them.
    // The source ids of out and the target ids of in together mark every container that takes part
    // in an inheritance.
    List<XmElementRelationPO> out = me.findRelation(ids, NULLID_PO, inheritance);
    List<XmElementRelationPO> in = me.findRelation(NULLID_PO, ids, inheritance);
    Set<Long> badIds = IdUtilPO.fromIdAsPOSet1(out);
    badIds.addAll(IdUtilPO.toAsPOSet1(in));

    // With forced set, containers in an inheritance are converted anyway; otherwise the call fails
    // and lists their names.
    if (!forced && !badIds.isEmpty()) {
      // Build a readable list of names of bad ids
      List<String> names = badIds.stream().map(id -> elements.get(id).getName()).collect(Collectors.toList());
      // The message is singular for exactly one offending container and plural for two or more.
      String msg = (badIds.size() > 1) ? "ParameterClasses are part of an inheritance hierarchy"
          : "ParameterClass is part of an inheritance hierarchy";

      throw new IllegalParameterException(RejectedOperation.CONVERT, msg, names);
    }

    SaveContext saveContext = new SaveContext();
    ParameterContainerConverter converter = new ParameterContainerConverter(sessionId, me, vcAPI);
    for (Long id : ids) {
      IElement element = elements.get(id);
      // Containers without a version, or already of the target kind, are skipped, so repeated
      // calls leave them unchanged.
      if (!element.hasVersion() || element.getElementKind() == elementType) {
        continue;
      }

      XmElementVersionPO po = element.getVersion();
      converter.convert(po, elementType, saveContext);
    }

    return saveContext;
  }
}
