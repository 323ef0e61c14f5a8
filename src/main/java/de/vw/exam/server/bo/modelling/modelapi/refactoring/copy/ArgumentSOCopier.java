/*
 * Copies operation arguments, given by their string ids, into a target operation's SO. The target
 * SO is read once. Each source argument is resolved through an OperationTemplate, built either
 * from a persistent operation or from an element carrying an artificial operation. A new argument
 * with a local id from the target and a name not yet used there is then appended. The additions
 * are reported to the SaveContext at the end as one SO modification plus the list of new argument
 * ids.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.OperationTemplate;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IdUtilElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.common.modelling.util.NameCreatorUtil;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.devel.IdUtilSO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpMeta;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.IJobProgressMonitor;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.ElementType;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Copies arguments from one operation to another operation.
 */
public class ArgumentSOCopier {

	/** The session id from the current client */
    private final String sessionID;

    /** some Model information */
    private final IModelElement modelElement;

    /**
     * Passed to InvisibleRefChecker when the target operation's SO is checked.
     */
    private final AuthAccess authAccess;

    /**
     * Main constructor
     * @param sessionId current session id
     */
    public ArgumentSOCopier(final String sessionId, final IModelElement modelElement, AuthAccess authAccess) {
        this.sessionID = sessionId;
        this.modelElement = modelElement;
        this.authAccess = authAccess;
    }

    /**
     * Copies the arguments with the given ids to another operation.
     *
     * @param argumentIds    the ids of the arguments to copy
     * @param newParentOperationId    the target operation
     * @param ctx       the SaveContext to which modifications are reported
     * @param monitor   progress monitor
     */
    public void copyArgumentsTo(final List<String> argumentIds, final Long newParentOperationId, final SaveContext ctx, final IJobProgressMonitor monitor) {

        // The target is looked up by PO id among persistent operations; its detail PO is prepared
        // before its SO is read and changed.
        final IElement targetOperation = modelElement.getElementById(newParentOperationId, ElementKindUtil.ELEMENT_OPERATION_PERSISTENT, true);
        final IFullNameFetcher fullNameParentOp = new FullNameModelElementFetcher(modelElement, newParentOperationId);
        final XmElementDetailPO targetOperationPO = targetOperation.getDetail();
        PreparePOModification.prepare(sessionID, targetOperationPO);
        final Long targetOpId = IdUtilElement.asPO(targetOperation);
        final OpOperationSO targetOperationSO = SOGetterSetter.getOperationSO(fullNameParentOp, targetOperationPO);
        InvisibleRefChecker.doCheck(targetOperationSO, modelElement, authAccess);
        // Names already on the target seed the set, and each name chosen in the loop is added too.
        // So two copied arguments both named x, going into an operation that already has x, get
        // two different free names.
        final Set<String> names = new HashSet<>();
        for (final OpArgumentSO argument : targetOperationSO.getArgs()) {
            names.add(argument.getName());
        }
        final List<String> newArgIds = new ArrayList<>();

        for (final String argumentId : argumentIds) {
            monitor.beginTask("Copy argument with ID " + argumentId);
            OperationTemplate opTemplate = null;
            // The PO part of the argument id identifies the owning element: for ARGUMENT it is
            // looked up as an operation, and for ARTIFICIAL_OPERATION_ARGUMENT as an element with
            // an artificial operation.
            final Long originalPOId = IdUtil.asPO(argumentId);
            final IFullNameFetcher fullNameOriginalPo = new FullNameModelElementFetcher(modelElement, originalPOId);
            switch (ElementType.getFromId(argumentId)) {
                case ARGUMENT:
                    final IElement operationToCopy = modelElement.getElementById(originalPOId,
                                                                                 ElementKindUtil.ELEMENT_OPERATION_PERSISTENT,
                                                                                 true);
                    opTemplate = OperationTemplate.getOperationTemplate(fullNameOriginalPo, operationToCopy);
                    break;

                case ARTIFICIAL_OPERATION_ARGUMENT:
                    final IElement attributeToCopy = modelElement.getElementById(originalPOId,
                                                                                 ElementKindUtil.ELEMENT_WITH_ARTIFICIALOPERATION,
                                                                                 true);
                    opTemplate = OperationTemplate.getOperationTemplate(argumentId, attributeToCopy, null);
                    break;
                default:
                    // Ids of any other element type are skipped, without a monitor.worked call.
                    continue;
            }
            final String localId = IdUtil.getLocalId(argumentId);
            // The local id selects the argument within the source template.
            final OpArgumentSO argumentToCopySO = opTemplate.getArgument(localId);
            final OpArgumentSO newArgument = OpMeta.FACTORY.createOpArgumentSO();
            
            // The local id is drawn from the target SO, not copied from the source.
            newArgument.setLocalId(targetOperationSO.createNextLocalId());
            final String newName = NameCreatorUtil.calculateFreeName(argumentToCopySO.getName(), names);
            newArgument.setName(newName);
            names.add(newName);
            // Name and local id are already set; copyArgument carries over the remaining
            // properties.
            copyArgument(argumentToCopySO, newArgument);
            targetOperationSO.getArgs().add(newArgument);
            // The new id combines the target operation's id with the new argument, which addresses
            // the copy in its new place.
            newArgIds.add(IdUtilSO.convertArgumentId2XML(IdUtil.asVAL(targetOpId), newArgument));
            monitor.worked(1);
        }
        // One modification covers the whole batch and carries the target PO's lock version; with
        // an empty argumentIds list, the unchanged SO is still reported.
        ctx.addModifySOData(new ModifySOData(targetOpId, targetOperationSO, targetOperationPO.getLockv2()));
        ctx.addArgumentIds(newArgIds);
    }

    /**
     * Leaves name and local id to the caller, which sets them for the target operation.
     */
    private static void copyArgument(final OpArgumentSO original, final OpArgumentSO copy) {
        copy.setDefaultLiteral(original.getDefaultLiteral());
        copy.setDefaultValue(original.getDefaultValue());
        copy.setDeprecated(original.isDeprecated());
        copy.setDescription(original.getDescription());
        copy.setEnumType(original.getEnumType());
        copy.setMechanism(original.getMechanism());
        copy.setPyType(original.getPyType());
    }

}
