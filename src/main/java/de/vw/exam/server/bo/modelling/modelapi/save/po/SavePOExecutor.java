/*
 * Base save step shared by the element executors. It checks the optimistic lock, registers which
 * relation kinds must be rebuilt, rebuilds them, and finally writes the relations through
 * SaveExecutorData. The subclasses shown override collectAffectedRelations and doSave and call the
 * super versions first, so documentation, tag assignments and the name are handled before their
 * own parts. Both passes share one SaveExecutorData: the first fills its RelatedPOs with relation
 * kinds, and the second runs only the sub-executors whose kinds are registered there. Any runtime
 * failure other than a ServerFaultException is logged with the element's full name and rethrown as
 * an internal server error.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.po;

import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveStringWithRelationsExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveDocSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveTagAssignmentsSOExecutor;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.so.doc.DocSO;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.ServerFaultException;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Map;

import org.eclipse.jdt.annotation.Checks;

/**
 * Speichert allgemeine Informationen von Design-Objekten: Tags, Doku und Name.
 *
 * @param <T> Typ des zu speichernden PO-Objekts
 */
public class SavePOExecutor<T extends IElementVersionPO> extends SaveExecutor {
    /*
     * Id der changedFeatures
     */
    private static final Integer NAME_FEATURE_ID = 4;

    /**
     * These ids are matched against the changed features of the element version. NAME_FEATURE_ID
     * above follows the same scheme.
     */
    private static final Integer STEREO_VALUES_FEATURE_ID = 16;
    private static final Integer DESCRIPTION_FEATURE_ID = 17;

    /**
     * Sub-executors are created once per executor and reused across saves. Each one reports its
     * relation kinds through getAffectedRelationTypes.
     */
    private final SaveDocSOExecutor saveDocSOExecutor = new SaveDocSOExecutor(this);

    private final SaveTagAssignmentsSOExecutor saveTagAssignmentsSOExecutor =
        new SaveTagAssignmentsSOExecutor(this);

    /**
     * Collects the relations found in the element name. It is built with null as the first
     * relation kind and the name placeholder kind as the second.
     */
    private final SaveStringWithRelationsExecutor saveNameExecutor =
        new SaveStringWithRelationsExecutor(null, RelationKind.NAME_REFERS_PLACE_HOLDER);

    public SavePOExecutor(SaveExecutorContext seCtxt) {
        super(seCtxt);
    }

    /** Erzeuge eine neue Version mit den upgedateten Relationen */
    public final void save(T po, Map<Long, IElementVersionPO> allPOsById) {
        // The full name fetcher is built before the try block so the error handler can name the
        // element that failed.
        IFullNameFetcher fullName = new FullNameModelElementFetcher(getME(), po);
        try {
            {
                // Element versions keep their lock counter in lockv and detail POs in lockv2. Any
                // other PO type fails the cast, and the RuntimeException handler then wraps that
                // failure.
                short lockv =
                    po instanceof XmElementVersionPO ? ((XmElementVersionPO) po).getLockv()
                        : ((XmElementDetailPO) po).getLockv2();
                // Runs before any part is saved, so a rejected lock check stops the save before
                // relations are collected or written.
                checkOptimisticLock(fullName, po, lockv);
            }
            // One data object per save carries the registered kinds from collectAffectedRelations
            // into doSave and into the final update.
            SaveExecutorData seData = new SaveExecutorData(this);
            collectAffectedRelations(po, seData);
            doSave(fullName, po, allPOsById, seData);
            // Writes the collected relations only after every sub-executor has added its part.
            seData.updateRelationsAndGeneric(po, null);
            postSavePO(po);
        } catch (ServerFaultException e) {
            throw e;
        } catch (RuntimeException e) {
            // Any other runtime error is logged with its message and the element's full name, then
            // rethrown as an internal error that carries both plus the cause.
            String fn = fullName.fullName();
            ExamLogger.getLogger(SavePOExecutor.class)
                .error(LogCode.ERR_MODELAPI_MODIFY_INTERNAL, e, "Internal Error: %s at %s",
                    new Object[] {e.getMessage(), fn});
            throw new ServerInternalErrorException(e.getMessage(), fn, e);
        }
    }

    /**
     * Reads the recording state and changed features of the element version, not of the PO itself.
     * The base parts of a detail PO therefore follow its owning version.
     */
    public void collectAffectedRelations(T po, SaveExecutorData seData) {
        RelatedPOs relatedPOs = seData.getRelatedPOs();
        @SuppressWarnings("null")
        XmElementVersionPO element = po.getElementVersion();
        /* documentation */
        if ((!element.isRecording() || isFeatureAffected(element, DESCRIPTION_FEATURE_ID))) {
            // An element that is not recording has every base part rebuilt. Recording limits the
            // rebuild to the features listed as changed.
            relatedPOs.addRelationKinds(this.saveDocSOExecutor.getAffectedRelationTypes());
        }
        /* stereotypes */
        if ((!element.isRecording() || isFeatureAffected(element, STEREO_VALUES_FEATURE_ID))) {
            relatedPOs.addRelationKinds(this.saveTagAssignmentsSOExecutor
                .getAffectedRelationTypes());
        }
        /* name */
        if ((!element.isRecording() || isFeatureAffected(element, NAME_FEATURE_ID))) {
            relatedPOs.addRelationKinds(this.saveNameExecutor.getAffectedRelationTypes());
        }
    }

    /**
     * Returns true only when featureId is contained in getChangedFeatures. An empty set yields
     * false for every id.
     */
    public static boolean isFeatureAffected(IElementVersionPO po, Integer featureId) {
        if (po.getChangedFeatures().contains(featureId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * allPOsById is not used here but is passed through to overrides; the parameter executor uses
     * it.
     */
    public void doSave(IFullNameFetcher fullName,
            T po,
            @SuppressWarnings("unused") Map<Long, IElementVersionPO> allPOsById,
            SaveExecutorData seData) {
        // Doc, tags and name are saved on the element version. For a detail PO, that version is
        // taken from the PO.
        XmElementVersionPO evPO = null;
        if (po instanceof XmElementVersionPO) {
            evPO = (XmElementVersionPO) po;
        } else {
            evPO = ((XmElementDetailPO) po).getElementVersion();
            evPO.getId();
        }
        /* Doc */
        if (seData.isAffected(this.saveDocSOExecutor.getAffectedRelationTypes())) {
            // Only reached when collectAffectedRelations registered the doc kinds for this save.
            DocSO docSO = SOGetterSetter.getDocSO(fullName, evPO);
            this.saveDocSOExecutor.doSave(fullName, evPO, docSO, seData);
        }
        /* Stereotypes */
        if (seData.isAffected(this.saveTagAssignmentsSOExecutor.getAffectedRelationTypes())) {
            TagAssignmentsSO taSO = SOGetterSetter.getTagAssignmentsSO(fullName, evPO);
            this.saveTagAssignmentsSOExecutor.doSave(fullName, evPO, taSO, seData);
        }
        /* Name */
        if (seData.isAffected(this.saveNameExecutor.getAffectedRelationTypes())) {
            // Without a name change, the PO's current name is scanned as it is.
            String finalName = po.getName();
            // On a name change, the new name is first made unique and written back, so the
            // relations come from the stored name. If makeNameUnique returns a different string,
            // that string is both saved and scanned.
            if (isFeatureAffected(evPO, NAME_FEATURE_ID)) {
                // Throws if the changed name is null, before uniqueness is checked.
                String newName = Checks.requireNonNull(evPO.getName());
                finalName = getME().makeNameUnique(newName, evPO);
                evPO.setName(finalName);
            }
            this.saveNameExecutor.collectRelations(finalName, seData);
        }
    }

}
