/*
 * Maps model object types to the executor that saves them, using two static lookup tables: one
 * from save-object (SO) types to SO executor constructors, and one from persistence-object (PO)
 * classes to PO executor constructors. Both tables are filled once in static initializers and only
 * read afterwards. Each call therefore builds a fresh executor bound to the SaveExecutorContext it
 * is given. SO lookup keys on the first interface directly declared by the object's runtime class
 * and yields null for an unmapped type. PO lookup keys on the exact class passed in and falls back
 * to the base SavePOExecutor.
 */
package de.vw.exam.server.bo.modelling.modelapi.save;

import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveAbstractCasePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveAbstractFlowPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveAdminCasePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveAttributePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveCompositionPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveEventMappingPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveLegacyTestCasePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveOperationDeclarationPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveOperationPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SavePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SavePackagePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveParameterPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveParameterSetPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveParameterTablePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveRelationDiagramPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveSyncConfigPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveSystemConfigPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveTestCampaignPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveTestCasePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveTestCompositionPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveTestGroupPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SaveVariableMappingPOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveActivityDiagramSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveAttributeMappingSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveCompositionSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveDocSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveEventMappingSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveMetaDataSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveOperationSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveParameterManagerSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveParameterTableSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveRelationDiagramSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSequenceDiagramSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSyncContextSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSystemConfigSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveTagAssignmentsSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveTestCampaignSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveTestGroupSOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveVariableMappingSOExecutor;
import de.vw.exam.server.data.design.po.mappings.XmEventMappingPO;
import de.vw.exam.server.data.design.po.mappings.XmVariableMappingPO;
import de.vw.exam.server.data.design.po.modeldoc.XmRelationDiagramPO;
import de.vw.exam.server.data.design.po.modeldoc.XmSynchronizationConfigurationPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmPackagePO;
import de.vw.exam.server.data.design.po.testdesign.XmAdminCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmCompositionPO;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyAdminCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyTestCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterSetPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterTablePO;
import de.vw.exam.server.data.design.po.testdesign.XmTestActivityPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCompositionPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestSequencePO;
import de.vw.exam.server.data.design.po.testexecution.XmTestCampaignPO;
import de.vw.exam.server.data.design.po.testexecution.XmTestGroupPO;
import de.vw.exam.server.data.design.po.testlibrary.XmAttributePO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationDeclarationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmSystemConfigurationPO;
import de.vw.exam.server.data.design.so.ad.ADActivityDiagramSO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.so.doc.DocSO;
import de.vw.exam.server.data.design.so.em.EMEventMappingSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.so.pm.PMParameterSetSO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.so.rd.RDRelationshipDiagramSO;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingsSO;
import de.vw.exam.server.data.design.so.rq.RQSynchronizationContextSO;
import de.vw.exam.server.data.design.so.sc.SCSystemConfigSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tg.TGGroupSO;
import de.vw.exam.server.data.design.so.tp.TPTestCampaignSO;
import de.vw.exam.server.data.design.so.tu.TUMetaDataSO;
import de.vw.exam.server.data.design.so.vm.VMVariableMappingSO;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.emf.ecore.EObject;

/**
 * Holds no instance state; all behaviour lives in the two static getters and the tables behind
 * them.
 */
public class SaveExecutorFactory {

	/**
	 * Private so the class cannot be instantiated; callers use the static getters.
	 */
	private SaveExecutorFactory() {
		// NOP
	}

	// SO executors for all save-ables
	private static final Map<Class<?>, Function<SaveExecutorContext, SaveSOExecutor<?>>> SO_MAP = new HashMap<>();
	static {
		// Each entry stores a constructor reference that takes the context, so the map holds
		// factories rather than executor instances. If a key were put twice, HashMap would keep
		// only the later value.
		SO_MAP.put(ADActivityDiagramSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveActivityDiagramSOExecutor::new);
		SO_MAP.put(CPCompositionSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveCompositionSOExecutor::new);
		SO_MAP.put(DocSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveDocSOExecutor::new);
		SO_MAP.put(EMEventMappingSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveEventMappingSOExecutor::new);
		SO_MAP.put(OpOperationSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveOperationSOExecutor::new);
		// Parameter-set SOs are saved by SaveParameterManagerSOExecutor, so searching by the SO's
		// name alone will not find this pairing.
		SO_MAP.put(PMParameterSetSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveParameterManagerSOExecutor::new);
		SO_MAP.put(PTParameterTableSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveParameterTableSOExecutor::new);
		SO_MAP.put(RDRelationshipDiagramSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveRelationDiagramSOExecutor::new);
		// The two RQ types map to separate executors, so attribute mappings and synchronization
		// contexts are saved by different classes.
		SO_MAP.put(RQAttributeMappingsSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveAttributeMappingSOExecutor::new);
		SO_MAP.put(RQSynchronizationContextSO.class,
			(Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveSyncContextSOExecutor::new);
		SO_MAP.put(SCSystemConfigSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveSystemConfigSOExecutor::new);
		SO_MAP.put(SDSequenceDiagramSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveSequenceDiagramSOExecutor::new);
		SO_MAP.put(TagAssignmentsSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveTagAssignmentsSOExecutor::new);
		SO_MAP.put(TGGroupSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveTestGroupSOExecutor::new);
		SO_MAP.put(TPTestCampaignSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveTestCampaignSOExecutor::new);
		SO_MAP.put(TUMetaDataSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveMetaDataSOExecutor::new);
		// These are the only registered SO types; any other type reaching getSaveSOExecutor
		// returns null.
		SO_MAP.put(VMVariableMappingSO.class, (Function<SaveExecutorContext, SaveSOExecutor<?>>) SaveVariableMappingSOExecutor::new);
	}

	// PO executors for all save-ables
	private static final Map<Class<?>, Function<SaveExecutorContext, SavePOExecutor<?>>> PO_MAP = new HashMap<>();
	static {
		// Keys are matched with HashMap equality on Class objects, so only the exact class passed
		// to getSavePOExecutor hits an entry; a subclass of a registered PO class gets the base
		// executor instead.
		PO_MAP.put(XmAdminCasePO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveAdminCasePOExecutor::new);
		PO_MAP.put(XmAttributePO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveAttributePOExecutor::new);
		PO_MAP.put(XmCompositionPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveCompositionPOExecutor::new);
		PO_MAP.put(XmEventMappingPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveEventMappingPOExecutor::new);
		// Legacy admin cases have no dedicated executor and use the generic
		// SaveAbstractCasePOExecutor bound to XmLegacyAdminCasePO, whereas legacy test cases get
		// their own SaveLegacyTestCasePOExecutor.
		PO_MAP.put(XmLegacyAdminCasePO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveAbstractCasePOExecutor<XmLegacyAdminCasePO>::new);
		PO_MAP.put(XmLegacyTestCasePO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveLegacyTestCasePOExecutor::new);
		PO_MAP.put(XmOperationDeclarationPO.class,
			(Function<SaveExecutorContext, SavePOExecutor<?>>) SaveOperationDeclarationPOExecutor::new);
		PO_MAP.put(XmOperationPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveOperationPOExecutor::new);
		PO_MAP.put(XmPackagePO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SavePackagePOExecutor::new);
		PO_MAP.put(XmParameterPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveParameterPOExecutor::new);
		PO_MAP.put(XmParameterSetPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveParameterSetPOExecutor::new);
		PO_MAP.put(XmParameterTablePO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveParameterTablePOExecutor::new);
		PO_MAP.put(XmRelationDiagramPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveRelationDiagramPOExecutor::new);
		PO_MAP.put(XmSynchronizationConfigurationPO.class,
			(Function<SaveExecutorContext, SavePOExecutor<?>>) SaveSyncConfigPOExecutor::new);
		PO_MAP.put(XmSystemConfigurationPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveSystemConfigPOExecutor::new);
		// Test activities share SaveAbstractFlowPOExecutor with test sequences, each bound to its
		// own PO type argument.
		PO_MAP.put(XmTestActivityPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveAbstractFlowPOExecutor<XmTestActivityPO>::new);
		PO_MAP.put(XmTestCampaignPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveTestCampaignPOExecutor::new);
		PO_MAP.put(XmTestCasePO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveTestCasePOExecutor::new);
		PO_MAP.put(XmTestCompositionPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveTestCompositionPOExecutor::new);
		PO_MAP.put(XmTestGroupPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveTestGroupPOExecutor::new);
		PO_MAP.put(XmTestSequencePO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveAbstractFlowPOExecutor<XmTestSequencePO>::new);
		// Unlike SO_MAP, this table is a preference rather than a gate: PO classes missing from it
		// still save through the base executor.
		PO_MAP.put(XmVariableMappingPO.class, (Function<SaveExecutorContext, SavePOExecutor<?>>) SaveVariableMappingPOExecutor::new);
	}

	/**
	 * Resolves an SO executor from the first interface that the runtime class of so declares,
	 * because the map is keyed by SO types rather than implementation classes. For example, an
	 * object whose class declares ADActivityDiagramSO first yields a new
	 * SaveActivityDiagramSOExecutor, while one whose first declared interface is unmapped yields
	 * null, so callers must check the result. The cast to SaveSOExecutor<T> is unchecked, so a
	 * wrong pairing in the table is not caught here.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EObject> SaveSOExecutor<T> getSaveSOExecutor(T so, SaveExecutorContext seCtxt) {
		// getInterfaces lists only interfaces declared directly on that class, in declaration
		// order, not ones inherited from superclasses. A null so throws NullPointerException, and
		// a class declaring no interfaces throws ArrayIndexOutOfBoundsException.
		Class<?> soClass = so.getClass().getInterfaces()[0];
		// Stays null when no entry matches, which is how this method signals an unsupported type.
		SaveSOExecutor<T> result = null;
		Function<SaveExecutorContext, SaveSOExecutor<?>> function = SO_MAP.get(soClass);
		if (function != null) {
			// Applying the stored constructor reference creates a new executor on every call, tied
			// to seCtxt.
			result = (SaveSOExecutor<T>) function.apply(seCtxt);
		}
		return result;
	}

	/**
	 * Looks up by the class argument itself, not by an instance, and never returns null: unmapped
	 * classes, including subclasses of mapped ones, get a plain SavePOExecutor. For example,
	 * XmTestSequencePO.class yields a SaveAbstractFlowPOExecutor, while an unregistered
	 * IElementVersionPO implementation yields the base executor. T is chosen by the caller and
	 * checked only by the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IElementVersionPO> SavePOExecutor<T> getSavePOExecutor(Class<? extends IElementVersionPO> poClass, SaveExecutorContext seCtxt) {
		SavePOExecutor<T> result;
		// With a null class, HashMap.get returns null, which leads to the fallback branch rather
		// than an exception.
		Function<SaveExecutorContext, SavePOExecutor<?>> function = PO_MAP.get(poClass);
		if (function != null) {
			result = (SavePOExecutor<T>) function.apply(seCtxt);
		} else {
			// fall back to base implementation
			result = new SavePOExecutor<>(seCtxt);
		}
		// Unlike the SO getter, the result here is never null.
		return result;
	}
	
}
