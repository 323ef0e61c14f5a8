/*
 * Static helpers for model elements. calculateFreeName gathers the names already in use around a
 * target element: its sibling names plus a set chosen by element kind. It asks NameCreatorUtil for
 * a name outside that pool, then adds the result to each name set it fetched. The class also
 * builds shared read-only blob POs and checks maps of POs against allowed element kinds.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.common.modelling.util.NameCreatorUtil;
import de.vw.exam.server.data.core.signature.ExamSignature;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.sql.Blob;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class ModelElementImpl {

	private ModelElementImpl() {
		// avoid instantiation
	}

	public static String calculateFreeName(Long origPOId, IElementVersionPO targetPO, String wantedName,
			boolean checkUniqueElement, IModelElement modelElement, INamesFetcher namesFetcher, boolean skipMyName) {

		// Size for names: Better 100 than default (16)
		Set<String> existingNames = new HashSet<>(100);

		String myName = targetPO.getName();

		Set<String> classifValueNames = null; // Names of classification values of dimension
		Set<String> tagDefinitionNames = null; // Names of tag definitions of stereotype
		Set<String> shortNameNames = null; // Names of short names 

		Set<String> siblingNames = addExistingSiblingNames(targetPO, modelElement, namesFetcher);
		existingNames.addAll(siblingNames);

		// The target's own name is skipped when the caller asks for it, or when origPOId equals
		// the target's PO id, as when an element is renamed in place.
		boolean skipMyNameFinally = skipMyName ? skipMyName : Objects.equals(origPOId, IdUtilPO.asPO(targetPO));

		// Only tag definitions, classification values, short names, libraries and test logic add
		// names beyond the siblings. Every other kind competes only with its siblings.
		switch (targetPO.getElementKind()) {
		case TAG_DEFINITION:
			tagDefinitionNames = addExistingTagDefNames(origPOId, namesFetcher, existingNames, myName,
					skipMyNameFinally);
			break;
		case CLASSIFICATION_VALUE:
			classifValueNames = addExistingClassifValueNames(origPOId, namesFetcher, existingNames, myName,
					skipMyNameFinally);
			break;
		case SHORT_NAME:
			// Short names are counted only when checkUniqueElement is set; otherwise the set stays
			// null and nothing is added to it at the end.
			shortNameNames = addExistingShortNameNames(checkUniqueElement, namesFetcher, existingNames);
			break;
		case LIBRARY:
		case TEST_LOGIC:
			//--> XmElementVersionPO#getContainedDomainNames
			addExistingSiblingDomainNames(targetPO, skipMyNameFinally, existingNames);
			break;
		default:
			break;
		}

		String uniqueName = NameCreatorUtil.calculateFreeName(wantedName, existingNames);

		// siblingNames can be null only if the fetcher returns null, and the helper tolerates
		// that.
		addIfCollectionIsNotNull(siblingNames, uniqueName);
		addIfCollectionIsNotNull(classifValueNames, uniqueName);
		addIfCollectionIsNotNull(tagDefinitionNames, uniqueName);
		addIfCollectionIsNotNull(shortNameNames, uniqueName);
		return uniqueName;
	}

	private static Set<String> addExistingClassifValueNames(Long originalPOId, INamesFetcher namesFetcher,
			Set<String> existingNames, String myName, boolean skipMyName) {
		// The dimension is looked up from origPOId, not from targetPO. When no dimension is found,
		// the method returns null and no value names are added.
		Long dimensionId = namesFetcher.getClassificationDimensionOfValue(originalPOId);
		if (IdUtil.isNull(dimensionId)) {
			return null;
		}

		Set<String> classificationValueNames = namesFetcher.getNamesOfValuesOfDimension(dimensionId);

		for (String name : classificationValueNames) {
			// The target's own name is filtered out only here and in the tag-definition branch.
			// Sibling names are added as the fetcher returns them.
			if (skipMyName && name.equals(myName)) {
				continue; // skip myself
			}
			existingNames.add(name);
		}
		return classificationValueNames;
	}

	private static Set<String> addExistingShortNameNames(boolean checkUniqueElement, INamesFetcher namesFetcher,
			Set<String> existingNames) {

		if (checkUniqueElement) {
			Set<String> shortNameNames = namesFetcher.getNamesOfShortnames();
			existingNames.addAll(shortNameNames);
			return shortNameNames;
		}

		return null;
	}

	private static Set<String> addExistingSiblingNames(IElementVersionPO targetPO, IModelElement modelElement,
			INamesFetcher namesFetcher) {

		// Get all sibling names
		Long parentId = targetPO.getParentId();

		// If the parent is missing or has no version, both parentName and parentKind are passed to
		// the fetcher as null.
		IElement parentPO = modelElement.findElementById(parentId, null, false);
		String parentName = parentPO != null && parentPO.hasVersion() ? parentPO.getName() : null;
		ElementKind parentKind = parentPO != null && parentPO.hasVersion() ? parentPO.getElementKind()
				: null;

		Set<String> siblingNames = namesFetcher.getNamesOfSiblings(parentId, parentKind, parentName,
				IdUtilPO.asPO(targetPO));

		return siblingNames;
	}

	private static void addExistingSiblingDomainNames(IElementVersionPO targetPO, boolean skipMyName,
			Set<String> existingNames) {

		// Unlike the other branches, this branch queries directly, through the entity manager of
		// the caller context's session rather than through modelElement or namesFetcher.
		String sessionId = CallerContext.getSessionIdWithModel();
		EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
		Query query = em.createNamedQuery("XmElementVersionPO.getContainedDomainNames");
		query.setParameter("parentId", targetPO.getParentId());

		// The query receives the target's own PO id only when its name should be skipped.
		query.setParameter("elementId", skipMyName ? IdUtilPO.asPO(targetPO) : IdUtil.NO_ID_PO);

		@SuppressWarnings("unchecked")
		List<String> result = query.getResultList();

		existingNames.addAll(result);
	}

	private static Set<String> addExistingTagDefNames(Long originalPOId, INamesFetcher namesFetcher,
			Set<String> existingNames, String myName, boolean skipMyName) {
		Long stereotypeId = namesFetcher.getStereotypeOfTagDefinition(originalPOId);
		if (IdUtil.isNull(stereotypeId)) {
			return null;
		}

		Set<String> tagDefinitionNames = namesFetcher.getNamesOfTagDefinitionsOfStereotype(stereotypeId);
		for (String name : tagDefinitionNames) {
			if (skipMyName && name.equals(myName)) {
				continue; // skip myself
			}
			existingNames.add(name);
		}
		return tagDefinitionNames;
	}

	private static void addIfCollectionIsNotNull(Set<String> collection, String value) {
		if (collection != null) {
			collection.add(value);
		}
	}

	/** Creates a {@link XmSharedReadonlyBlobPO} with the given id */
	public static XmSharedReadonlyBlobPO createXmSharedReadonlyBlobPO(int newId, //
			ExamSignature sig, Blob blob, long newSize) {

		// The content size is taken from newSize rather than read from the blob. The signature's
		// hash and its signature go into two separate columns.
		XmSharedReadonlyBlobPO newBlobPO = new XmSharedReadonlyBlobPO();
		newBlobPO.setId(newId);
		newBlobPO.setContent(blob);
		newBlobPO.setContentRawSha1(sig.getHash());
		newBlobPO.setContentSha1(sig.getSignature());
		newBlobPO.setContentSize(newSize);
		return newBlobPO;

	}

	/**
	 * Returns null when no filter applies. Otherwise it returns the first kind, in map iteration
	 * order, that is not in elementKinds, and appends to the caller's mismatchingIds the ids of
	 * every entry of that kind. Example: allowed {A}, entries x:B, y:C, z:B gives B and adds x and
	 * z; y is ignored.
	 */
	public static <ID, T extends IElementVersionPO> ElementKind checkElementKind(Map<ID, T> poMap,
			Collection<ElementKind> elementKinds, List<ID> mismatchingIds) {

		// A null filter, or a filter covering every persistent kind, accepts everything, so the
		// map is not scanned.
		if (elementKinds == null || elementKinds.containsAll(ElementKindUtil.ELEMENT_ALL_PERSISTENT)) {
			return null; // no check necessary
		}

		ElementKind mismatchingElementKind = null;

		for (Map.Entry<ID, T> entry : poMap.entrySet()) {
			T po = entry.getValue();
			ElementKind elementKind = po.getElementKind();

			if (elementKinds.contains(elementKind)) {
				continue; // positive
			}

			if (mismatchingElementKind == null) {
				// first element => set elementKind
				mismatchingElementKind = elementKind;
			} else if (mismatchingElementKind != elementKind) {
				// Only the first mismatching kind is reported, so entries of any later mismatching
				// kind are skipped.
				continue; // second element with different element kind
			}

			mismatchingIds.add(entry.getKey());
		}

		return mismatchingElementKind;
	}

}
