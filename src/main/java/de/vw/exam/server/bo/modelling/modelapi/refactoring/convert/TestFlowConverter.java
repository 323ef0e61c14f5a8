/*
 * Changes the element kind or the diagram implementation of test flow elements and reports the
 * affected flow objects to a SaveContext. convertTestFlowType loads the flows and fills in a
 * missing target kind or diagram type from each flow's current state. It then hands each accepted
 * flow to convert. When the kind stays the same, only the diagram type is switched on the existing
 * object. Otherwise a new flow object of the target class is bound to the old element version; it
 * receives stereotypes, diagram content or an empty diagram, step defaults and possibly the
 * duration, and is registered as converted. The modelElement and sessionId used throughout are
 * inherited from AbstractConverter.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.convert;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractFlowPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractMainFlowPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractTestCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmAdminCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyAdminCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyTestCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmTestActivityPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmTestSequencePO;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.data.design.so.common.EmptySOFactory;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.List;
import java.util.Map;

public class TestFlowConverter extends AbstractConverter {

    public TestFlowConverter(final AbstractConverter other) {
        super(other);
    }

    /**
     * Converts the kind and implementation type of the given flow elements.
     *
     * @param elementType   optional new element type
     * @param diagramType   optional new implementation type
     * @param flowIds       ids of flowPOs to convert
     * @param saveContext   gets filled with modified objects
     */
    public void convertTestFlowType(final ElementKind elementType,
                                    final ImplementationDiagramType diagramType,
                                    final List<Long> flowIds,
                                    final SaveContext saveContext) {
        // The lookup is restricted to TEST_FLOW_KINDS and returns details keyed by id; each detail
        // is treated as an XmAbstractFlowPO below.
        final Map<Long, IElement> testFlowPOs = modelElement.getElementById(flowIds, ElementKindUtil.TEST_FLOW_KINDS, true);
        for (final IElement detail : testFlowPOs.values()) {
            final XmAbstractFlowPO abstractFlow = (XmAbstractFlowPO) detail.getDetail();
            // These are per-flow copies of the arguments: a null argument means keep what this
            // flow already has, so each flow in the batch resolves its own defaults without
            // affecting the next one.
            ElementKind elementTypeNonNull = elementType;
            ImplementationDiagramType diagramTypeNotNull = diagramType;
            if (elementTypeNonNull == null) {
                elementTypeNonNull = abstractFlow.getElementKind();
            }
            if (diagramTypeNotNull == null) {
                // Anything other than an activity diagram is treated as SD, including a flow not
                // implemented here. Example: a NOT_IMPLEMENTED_HERE flow converted to TEST_CASE
                // with no diagram type given resolves to SD and becomes a sequence-diagram test
                // case.
                diagramTypeNotNull = abstractFlow.getImplementedAs() == XmImplementedAsKind.ACTIVITY_DIAGRAM
                                                                        ? ImplementationDiagramType.AD
                                                                        : ImplementationDiagramType.SD;
            }
            // The null check matters only when the flow itself reports no kind; a kind outside
            // TEST_FLOW_KINDS, whether passed in or read from the flow, falls to the else branch.
            if ((elementTypeNonNull != null) && ElementKindUtil.TEST_FLOW_KINDS.contains(elementTypeNonNull)) {
                // These two checks use the caller's diagramType, not the derived one. Only an
                // explicit SD for a test activity, or an explicit AD for a test sequence, matches.
                // Such a flow is skipped, and the flows after this one are still converted.
                if ((ElementKind.TEST_ACTIVITY == elementTypeNonNull) && (ImplementationDiagramType.SD == diagramType)) {
                    continue;
                }
                if ((ElementKind.TEST_SEQUENCE == elementTypeNonNull) && (ImplementationDiagramType.AD == diagramType)) {
                    continue;
                }
                // diagramTypeNotNull is either the caller's non-null value or the derived AD or
                // SD, so the switch in copyToMainFlow never receives null from this path.
                convert(abstractFlow, elementTypeNonNull, diagramTypeNotNull, saveContext);
            }
            else {
            // This ends the whole method, not just this iteration.
            return;
            }
        }
    }

    /**
     * Applies one resolved conversion to one flow. With the same kind, only the diagram type may
     * change, and that happens on the old object. With a different kind, a fresh PO of the target
     * class is bound to the old element version and then filled in steps. The order matters
     * because copyDiagramIfPossible and addEmptyDiagram read the new PO's implementedAs, which
     * copyToMainFlow sets for main-flow targets.
     */
    private void convert(final XmAbstractFlowPO oldDetail, final ElementKind newKind,
                         final ImplementationDiagramType diagramType, final SaveContext saveContext) {
        XmAbstractFlowPO newDetail = null;
        boolean implDeleted = false;
        // Passed to the stereotype and diagram SO writes below, which all take a full name
        // fetcher.
        final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, oldDetail);
        if (oldDetail.getElementKind() == newKind) {
            // convertDiagramType registers a changed flow with saveContext itself.
            convertDiagramType(oldDetail, diagramType, saveContext, fullName);
        } else {
            switch (newKind) {
                case ADMIN_CASE:
                    newDetail = copyToMainFlow(oldDetail, diagramType, new XmAdminCasePO(), newKind);
                    break;
                case LEGACY_ADMIN_CASE:
                    newDetail = copyToMainFlow(oldDetail, diagramType, new XmLegacyAdminCasePO(), newKind);
                    break;
                case LEGACY_TEST_CASE:
                    newDetail = copyToTestCase(oldDetail, diagramType, new XmLegacyTestCasePO(), newKind);
                    break;
                case TEST_ACTIVITY:
                    // No implementedAs or test case fields are set for these two targets; they
                    // only take over the element version.
                    newDetail = convertElementVersion(oldDetail, new XmTestActivityPO(), newKind);
                    break;
                case TEST_CASE:
                    newDetail = copyToTestCase(oldDetail, diagramType, new XmTestCasePO(), newKind);
                    break;
                case TEST_SEQUENCE:
                    newDetail = convertElementVersion(oldDetail, new XmTestSequencePO(), newKind);
                    break;
                default:
                    break;
                // Other cases do nothing.

            }
            // newDetail stays null for kinds the switch does not handle, and the flow is then left
            // untouched.
            if (newDetail != null) {
                // converting flows to different types use not necessary stereotypes
                deleteNotApplicableStereotypes(fullName, newDetail);
                setFlowStereotype(fullName, newDetail, newKind);
                saveContext.addConvertedElement(newDetail);
                // implDeleted is true when the old diagram content could not be carried over; the
                // new flow then gets an empty diagram that matches its implementedAs. Example: a
                // TEST_CASE implemented as AD and converted to ADMIN_CASE with SD fails the copy,
                // so an empty sequence diagram is set.
                implDeleted = !copyDiagramIfPossible(oldDetail, newDetail);
                if (implDeleted) {
                    addEmptyDiagram(fullName, newDetail);
                }
                // Step defaults are copied for every kind change handled above, whether or not the
                // diagram was kept.
                newDetail.setDefaultDocumentStepInReport(oldDetail.isDefaultDocumentStepInReport());
                newDetail.setDefaultStepText(oldDetail.getDefaultStepText());
                // Duration is carried over only between two main flows and only when the diagram
                // content survived; after an empty diagram was set, the new flow's duration is
                // left as constructed.
                if ((!implDeleted) && (newDetail instanceof XmAbstractMainFlowPO)
                        && (oldDetail instanceof XmAbstractMainFlowPO)) {
                    ((XmAbstractMainFlowPO) newDetail).setDuration(((XmAbstractMainFlowPO) oldDetail).getDuration());
                }
            }
        }
    }

    /**
     * @param oldDetail     old PO
     * @param diagramType   the diagram type of the flow (may be null)
     * @param saveContext   the SaveContext holding infos about changed objects
     * @param fullName      full name fetcher
     * @return              the modified flow, or null if it was not converted
     */
    private XmAbstractFlowPO convertDiagramType(final XmAbstractFlowPO oldDetail,
                                                final ImplementationDiagramType diagramType,
                                                final SaveContext saveContext,
                                                final IFullNameFetcher fullName) {
        // Switches only between the two diagram kinds, and only when the caller asked for the
        // other one. The old diagram content is replaced by an empty SO, not translated. Any other
        // combination returns null with nothing modified, including a null diagramType or a flow
        // not implemented as a diagram.
        switch (oldDetail.getImplementedAs()) {
            case ACTIVITY_DIAGRAM:
                    if (ImplementationDiagramType.SD == diagramType) {
                        // Called before any field of oldDetail changes, the same order used in
                        // convertElementVersion.
                        PreparePOModification.prepare(sessionId, oldDetail);
                        ((XmAbstractMainFlowPO)oldDetail).setImplementedAs(XmImplementedAsKind.SEQUENCE_DIAGRAM);
                        SOGetterSetter.setSequenceDiagramSO(fullName, oldDetail, EmptySOFactory.getEmptySDSequenceDiagramSO());
                        // The same object is reported as modified rather than converted, since its
                        // kind and identity stay the same.
                        saveContext.addModifyElement(oldDetail);
                        return oldDetail;
                    }
                    break;
            case SEQUENCE_DIAGRAM:
                    if (ImplementationDiagramType.AD == diagramType) {
                        PreparePOModification.prepare(sessionId, oldDetail);
                        ((XmAbstractMainFlowPO)oldDetail).setImplementedAs(XmImplementedAsKind.ACTIVITY_DIAGRAM);
                        SOGetterSetter.setActivityDiagramSO(fullName, oldDetail, EmptySOFactory.getEmptyADActivityDiagramSO());
                        saveContext.addModifyElement(oldDetail);
                        return oldDetail;
                    }
                    break;
            default: break;
        }
        return null;
    }

    /**
     *
     * @param oldDetail     old PO
     * @param newDetail     instance of new PO
     * @param newKind       the new element kind
     * @return              the new PO
     */
    private <T extends XmAbstractFlowPO> T convertElementVersion(final XmAbstractFlowPO oldDetail, final T newDetail,
                                                                 final ElementKind newKind) {
        // The new PO takes over the old one's element version and that version's id, so the
        // element keeps its identity and only its detail class changes. The new kind is then
        // written on the shared version. oldDetail is prepared before the version it references is
        // altered.
        final XmElementVersionPO elementVersion = oldDetail.getElementVersion();
        PreparePOModification.prepare(sessionId, oldDetail);
        newDetail.setElementVersion(elementVersion);
        newDetail.setId(elementVersion.getId());
        elementVersion.setElementKind(newKind);
        return newDetail;
    }

    private <T extends XmAbstractMainFlowPO> T copyToMainFlow(final XmAbstractFlowPO poToConvert,
                                                              final ImplementationDiagramType type, final T po,
                                                              final ElementKind newKind) {
        // Sets implementedAs from the requested diagram type before the element version is moved
        // over; any value other than AD or SD marks the flow NOT_IMPLEMENTED_HERE.
        switch (type) {
            case AD:
                po.setImplementedAs(XmImplementedAsKind.ACTIVITY_DIAGRAM);
                break;
            case SD:
                po.setImplementedAs(XmImplementedAsKind.SEQUENCE_DIAGRAM);
                break;
            default:
                po.setImplementedAs(XmImplementedAsKind.NOT_IMPLEMENTED_HERE);
                break;
        }
        return convertElementVersion(poToConvert, po, newKind);
    }

    private <T extends XmAbstractTestCasePO> T copyToTestCase(final XmAbstractFlowPO poToConvert,
                                                              final ImplementationDiagramType type, final T po,
                                                              final ElementKind newKind) {
        // Test case fields start from fixed initial texts, and the old flow's UUID becomes the
        // test case id; the flow then continues as any main flow.
        po.setImplementationPriority("not yet defined");
        po.setRiskEvaluation("latent");
        po.setTestCaseState("not yet specified");
        po.setTestCaseId(poToConvert.getUuid());
        return copyToMainFlow(poToConvert, type, po, newKind);
    }

    private static boolean copyDiagramIfPossible(final XmAbstractFlowPO source, final XmAbstractFlowPO target) {
        // Because && binds tighter than ||, this reads: the source is a test activity, or the
        // source is a main flow implemented as an activity diagram; the else branch mirrors it for
        // sequences. A source that matches this first condition never reaches the sequence branch,
        // even when the target does not fit.
        if ((source instanceof XmTestActivityPO)
                || (source instanceof XmAbstractMainFlowPO)
                &&
                (XmImplementedAsKind.ACTIVITY_DIAGRAM == source.getImplementedAs())) {

            if (XmImplementedAsKind.ACTIVITY_DIAGRAM == target.getImplementedAs()) {
                // The serialized implementation and its SHA-1 value are copied together, and only
                // when the target uses the same diagram kind.
                target.setImplementationSerialized(source.getImplementationSerialized());
                target.setImplementationSha1(source.getImplementationSha1());
                return true;
            }
        }
        else if ((source instanceof XmTestSequencePO)
                || (source instanceof XmAbstractMainFlowPO)
                   && (XmImplementedAsKind.SEQUENCE_DIAGRAM == source.getImplementedAs())) {
            if (XmImplementedAsKind.SEQUENCE_DIAGRAM == target.getImplementedAs()) {
                target.setImplementationSerialized(source.getImplementationSerialized());
                target.setImplementationSha1(source.getImplementationSha1());
                return true;
            }
        }
        // false tells convert to give the new flow an empty diagram instead.
        return false;
    }

    private static void addEmptyDiagram(final IFullNameFetcher fullname, final XmAbstractFlowPO convertedFlow) {
        // The empty SO is chosen by the converted flow's implementedAs; for NOT_IMPLEMENTED_HERE
        // or any other value, nothing is set.
        final XmImplementedAsKind impl = convertedFlow.getImplementedAs();
        switch (impl) {
            case ACTIVITY_DIAGRAM:
                SOGetterSetter.setActivityDiagramSO(fullname, convertedFlow, EmptySOFactory.getEmptyADActivityDiagramSO());
                break;
            case SEQUENCE_DIAGRAM:
                SOGetterSetter.setSequenceDiagramSO(fullname, convertedFlow, EmptySOFactory.getEmptySDSequenceDiagramSO());
                break;
            default: break;
        }
    }
}
