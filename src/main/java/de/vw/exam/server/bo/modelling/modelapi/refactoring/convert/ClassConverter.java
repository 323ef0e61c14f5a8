package de.vw.exam.server.bo.modelling.modelapi.refactoring.convert;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.job.NullProgressMonitor;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.RefactorModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.SysConfigRefactoring;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmInterfacePO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles the conversion:<br/>
 * Class <--> Interface
 */
public class ClassConverter extends AbstractConverter {

	/**
	 * The {@link OperationConverter}.<br/>
	 * This is member variable is needed for
	 * conversion <code>Interface --> Class</code> and
	 * vice versa
	 */
	private final OperationConverter operationConverter;

	/**
	 * constructor with {@link OperationConverter}.
	 * @param operationConverter the converter whose members are shared
	 */
	public ClassConverter(final OperationConverter operationConverter) {
		// Members are shared with the operation converter, including its authorization access and
		// parent hierarchy.
		super(operationConverter);
		this.operationConverter = operationConverter;
	}

	/**
	 * convert this class into an interface.<br/>
	 * <ul>
	 * <li>relations INTERFACE_IMPLEMENTATION, INTERFACE_INHERITANCE and
	 * IMPLEMENTATION_INHERITANCE of the class are deleted</li>
	 * <li>the class is removed from all SysConfigs</li>
	 * <li>contained Operations are converted into Operation declarations</li>
	 * <li>attributes are removed</li>
	 * </ul>
	 * @param classPO the class
	 * @param saveContext {@link SaveContext}
	 */
	public void convertClassToInterface(final XmElementVersionPO classPO,
			final SaveContext saveContext) {
		final Long id = IdUtilPO.asPO(classPO);
		final XmInterfacePO po = new XmInterfacePO();
		((XmInterfacePO) po).setElementVersion(classPO);
		po.setId(classPO.getId());
		// The class PO is prepared before its kind changes to INTERFACE.
		PreparePOModification.prepare(sessionId, classPO);
		classPO.setElementKind(ElementKind.INTERFACE);
		final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, classPO);
		// Stereotypes are filtered on the interface PO wrapping classPO, after the kind change.
		deleteNotApplicableStereotypes(fullName, po);
		saveContext.addConvertedElement(po);
		// The former kind is passed, so removeFromSysConfig removes the element as an
		// implementation.
		deleteRelations(id, ElementKind.IMPLEMENTATION_CLASS, saveContext);
		final Map<Long, XmElementDetailPO> operations = //
			modelElement.findElementDetailPOChildren(id, //
						ElementKind.OPERATION_IMPLEMENTATION.getSingleton());
		// Operations are converted before attributes are deleted. Their ids are then passed to the
		// attribute deletion.
		operationConverter.convertOperationToOperationDeclaration(operations.values(),
				saveContext);
		// delete all attributes
		deleteAttributes(id, operations.keySet(), saveContext);
	}

	/**
	 * delete all attributes of the element with id <code>parentId</code>
	 * @param parentId parentId of the attributes.<br/>
	 * (i.e. id of the element whose attributes are supposed to be deleted)
	 * @param operationIds the id of all operations of the element with id <code>parentId</code>
	 * @param saveContext {@link SaveContext}
	 */
	private void deleteAttributes(final Long parentId,
			final Set<Long> operationIds, final SaveContext saveContext) {
		final RefactorModelElement rme = new RefactorModelElement(sessionId, versionConfigAPI);
		final List<String> attributesToDelete = new ArrayList<String>();
		// Only direct children of kind ATTRIBUTE are deleted; other children stay.
		final List<XmElementVersionPO> children = modelElement.findElementVersionPOChildren(parentId);
		for (final XmElementVersionPO child : children) {
			if (ElementKind.ATTRIBUTE.equals(child.getElementKind())) {
				attributesToDelete.add(IdUtilPO.asXML(child));
			}
		}
		final SaveContext refactorSaveContext =
				rme.deleteElements(attributesToDelete, //
						new NullProgressMonitor());
		// The converted operations are already in saveContext, so the delete's modified copies of
		// them are dropped before merging.
		refactorSaveContext.removeModifiedPOs(operationIds);
		saveContext.add(refactorSaveContext);
	}

	/**
	 * convert this interface into a class.<br/>
	 * <ul>
	 * <li>relations INTERFACE_IMPLEMENTATION, INTERFACE_INHERITANCE and
	 * IMPLEMENTATION_INHERITANCE of the interface are deleted</li>
	 * <li>the interface is removed from all SysConfigs</li>
	 * <li>contained Operation declarations are converted into Operations</li>
	 * </ul>
	 * @param interfacePO the interface
	 * @param saveContext - workSet is filled (in/out)
	 */
	public void convertInterfaceToClass(final XmInterfacePO interfacePO, final SaveContext saveContext) {
		final XmElementVersionPO elementVersion = interfacePO.getElementVersion();
		PreparePOModification.prepare(sessionId, interfacePO);
		// The kind is set before stereotype filtering, which checks applicability against the
		// element's current kind.
		elementVersion.setElementKind(ElementKind.IMPLEMENTATION_CLASS);
		final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, elementVersion);
		deleteNotApplicableStereotypes(fullName, elementVersion);
		saveContext.addConvertedElement(elementVersion);
		final Long poId = IdUtilPO.asPO(elementVersion);
		// The former kind INTERFACE makes removeFromSysConfig call removeInterface.
		deleteRelations(poId, ElementKind.INTERFACE, saveContext);
		final Map<Long, XmElementDetailPO> operationDeclarations = //
			modelElement.findElementDetailPOChildren(poId, //
							ElementKind.OPERATION_DECLARATION.getSingleton());
		operationConverter.convertOperationDeclarationToOperation(operationDeclarations.values(),
				saveContext);
	}

	/**
	 * delete the relations (INTERFACE_IMPLEMENTATION,
	 * INTERFACE_INHERITANCE, IMPLEMENTATION_INHERITANCE)
	 * @param id source- or target-id
	 * @param type the elementKind of the relations endpoint (INTERFACE,
	 * IMPLEMENTATION_CLASS)
	 * @param saveContext the {@link SaveContext} (in/out)
	 */
	private void deleteRelations(final Long id, final ElementKind type, final SaveContext saveContext) {
		final Set<RelationKind> relationsToDelete = //
			EnumSet.of(RelationKind.INTERFACE_IMPLEMENTATION,
						RelationKind.INTERFACE_INHERITANCE,
						RelationKind.IMPLEMENTATION_INHERITANCE);
		// Both directions are collected: relations starting at the element and relations ending at
		// it, with the other end left open.
		final List<XmElementRelationPO> fromRelations = //
			modelElement.findRelation(//
				Arrays.asList(id), // source
				IdUtil.NULLID_PO, // target
				relationsToDelete);
		saveContext.addRelationsToDelete(fromRelations);

		final List<XmElementRelationPO> toRelations = //
			modelElement.findRelation(//
				IdUtil.NULLID_PO, // source
				IdUtil.asPOList0(id), // target
				relationsToDelete);
		saveContext.addRelationsToDelete(toRelations);
		// SysConfig assignments are removed after the relations are queued, using the element's
		// former kind.
		removeFromSysConfig(id, type, saveContext);
	}

	/**
	 * Remove the given element from all SysConfigs.<br/>
	 * This is needed in the convert operations Interface --> Class and
	 * Class --> Interface.
	 * @param sysConfigId id of the element to remove from the SysConfigs
	 * @param type the former kind of the element (INTERFACE or IMPLEMENTATION_CLASS)
	 * @param saveContext {@link SaveContext}
	 */
	private void removeFromSysConfig(final Long sysConfigId, final ElementKind type,
			final SaveContext saveContext) {
		final Map<Long, XmElementVersionPO> scRefer = modelElement
				.findElementVersionRelatedTo(Collections.singleton(sysConfigId),
						EnumSet.of(RelationKind.SYS_CONFIG_ASSIGNS_INTERFACE,
								RelationKind.SYS_CONFIG_ASSIGNS_IMPLEMENTATION
						), ElementKind.SYSTEM_CONFIGURATION.getSingleton());
		final String xmlId = IdUtil.asXML(sysConfigId);
		final SysConfigRefactoring scr = new SysConfigRefactoring(modelElement, saveContext);
		// The SysConfigs' parent hierarchy must be loaded before checkWritable, which uses the
		// shared parentHierarchy.
		modelElement.addParentHierarchy(scRefer.keySet(), parentHierarchy, false);
		for (final Map.Entry<Long, XmElementVersionPO> entry : scRefer.entrySet()) {
			final XmElementVersionPO related = entry.getValue();
			// Each referring SysConfig's branch is checked for write access before it is changed.
			authAccess.checkWritable(IdUtilPO.asBranch(related), true);
			final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, related);
			// Any kind other than INTERFACE is treated as an implementation class.
			if (type == ElementKind.INTERFACE) {
				scr.removeInterface(fullName, related, xmlId);
			} else {
				scr.removeImplementation(fullName, related, xmlId);
			}
		}
	}

	/**
	 * Get the number of SysConfigs which are affected with change<br/>
	 * <code>Interface --> Implementation Class</code><br/>
	 * or<br/>
	 * <code>Implementation Class --> Interface</code>
	 * @param id The interface or class id which is converted
	 * @return the number of Sysconfigs
	 */
	public int getNumberOfSysConfigs(final Long id) {
		final Set<RelationKind> relationKinds =
			EnumSet.of(RelationKind.SYS_CONFIG_ASSIGNS_IMPLEMENTATION,
					   RelationKind.SYS_CONFIG_ASSIGNS_INTERFACE);
		// Only incoming assign relations are counted, from any source.
		final List<XmElementRelationPO> relations =
			modelElement.findRelation(IdUtil.NULLID_PO, id, relationKinds);
		final Set<Long> sysConfigIds = IdUtilPO.fromIdAsPOSet1(relations);
		modelElement.addParentHierarchy(sysConfigIds, parentHierarchy, true);
		// Counting also checks write access on all referring SysConfigs.
		authAccess.checkWritableWithoutSoftLock(sysConfigIds);
		// The result counts relations, not distinct SysConfigs. A SysConfig holding both assign
		// kinds for the element counts twice.
		return relations.size();
	}

	/**
	 * Get the number of relations (INTERFACE_IMPLEMENTATION,
	 * INTERFACE_INHERITANCE, IMPLEMENTATION_INHERITANCE) that connect
	 * the given element with other elements.
	 * @param id the element id
	 * @return the number of outgoing and incoming relations
	 */
	public int getNumberOfRelations(final Long id) {
		final Set<RelationKind> relationsToDelete = //
			EnumSet.of(RelationKind.INTERFACE_IMPLEMENTATION,
						RelationKind.INTERFACE_INHERITANCE,
						RelationKind.IMPLEMENTATION_INHERITANCE);
		final List<XmElementRelationPO> fromRelations = //
			modelElement.findRelation(//
				IdUtil.asPOList0(id), // source
				IdUtil.NULLID_PO, // target
				relationsToDelete);
		final List<XmElementRelationPO> toRelations = //
			modelElement.findRelation(//
				IdUtil.NULLID_PO, // source
				IdUtil.asPOList0(id), // target
				relationsToDelete);
		// Example: two outgoing and one incoming relation give 3.
		return fromRelations.size() + toRelations.size();
	}
}
