package de.vw.exam.server.bo.modelling.modelapi.refactoring.convert;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.classification.XmStereotypePO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.data.design.util.SOUtil;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parent class of {@link OperationConverter}, {@link ClassConverter}
 * and {@link ParameterContainerConverter}.
 */
public abstract class AbstractConverter {

	/**
	 * {@link IModelElement}.
	 */
	protected final IModelElement modelElement;

	/**
	 * {@link AuthAccess}.
	 */
	protected final AuthAccess authAccess;

	/**
	 * {@link IVersionConfigAPI}.
	 */
	protected final IVersionConfigAPI versionConfigAPI;

	/**
	 * The all <code>Stereotype</code>s - this is comparable to
	 * <code>Map&lt;IdObjBranchVersion, XmStereotypePO&gt;</code>.
	 */
	protected Map<Long, IElement> allStereotypes = null;

	/**
	 * Session login.
	 */
	protected final String sessionId;

	/**
	 * The {@link ParentHierarchy}
	 */
	protected final ParentHierarchy parentHierarchy;

	protected AbstractConverter(final String sessionId,
			final IModelElement modelElement, final IVersionConfigAPI vcAPI) {
		super();
		this.sessionId = sessionId;
		this.modelElement = modelElement;
		// The same hierarchy object is handed to AuthAccess, so parents added to parentHierarchy
		// later are visible to its write checks.
		this.parentHierarchy = new ParentHierarchy();
		this.versionConfigAPI = vcAPI;
		authAccess = new AuthAccess(this.sessionId, parentHierarchy, vcAPI);
	}

	/**
	 * all members of <code>other</code> are shared.
	 * @param other other converter
	 */
	protected AbstractConverter(final AbstractConverter other) {
		super();
		this.sessionId = other.sessionId;
		this.modelElement = other.modelElement;
		this.parentHierarchy = other.parentHierarchy;
		// Sharing authAccess and parentHierarchy lets hierarchy loaded by one converter serve the
		// other's write checks. allStereotypes is not copied, so this converter loads its own
		// stereotype map on first use.
		this.authAccess = other.authAccess;
		this.versionConfigAPI = other.versionConfigAPI;
	}

	/**
	 * remove (not applicable) Stereotypes.<br/>
	 * This method is used in {@link ClassConverter}, {@link OperationConverter} and
	 * {@link ParameterContainerConverter}.
	 * @param fullName {@link IFullNameFetcher}
	 * @param po the XmElementVersionPO to be edited
	 */
	protected void deleteNotApplicableStereotypes(final IFullNameFetcher fullName,
			final IElementVersionPO po) {
		final TagAssignmentsSO tagAssignmentsSO = SOGetterSetter
				.getTagAssignmentsSO(fullName, po);
		// With no assignments nothing is filtered and the icon stereotype id is left unchanged,
		// unlike in the static overload.
		if (tagAssignmentsSO.getAssignedStereotypes().isEmpty()) {
			return;
		}
		// All stereotypes are loaded once per converter on first need and reused for every later
		// element.
		Map<Long, IElement> allStereos = allStereotypes;
		if (allStereos == null) {
			final Collection<IdObjBranchVersion> ids = modelElement
					.findAllElementIDsByKind(ElementKind.STEREOTYPE.getSingleton());
			allStereos = modelElement.getElementsByIdBranchVersion(ids,
					ElementKind.STEREOTYPE.getSingleton(), true);
			allStereotypes = allStereos;
		}
		final boolean modified = deleteNotApplicableStereotypes(po, tagAssignmentsSO,
				allStereos);
		// Assignments are written back only when a stereotype was removed or the icon was cleared.
		if (modified) {
			SOGetterSetter.setTagAssignmentSO(fullName, po, tagAssignmentsSO);
		}
	}

	/**
	 * Set Stereotype Admin Case or Test Case depending on the new
	 * {@link ElementKind}.
	 * @param fullName {@link IFullNameFetcher}
	 * @param flow the flow ({@link IElementVersionPO}) to be edited
	 * @param newKind new {@link ElementKind} of the flow
	 */
	protected void setFlowStereotype(final IFullNameFetcher fullName,
			final IElementVersionPO flow, final ElementKind newKind) {
		final TagAssignmentsSO tagAssignmentsSO = SOGetterSetter
				.getTagAssignmentsSO(fullName, flow);
		XmElementVersionPO stereotype;
		switch (newKind) {
			case ADMIN_CASE:
			case LEGACY_ADMIN_CASE:
				// The stereotype is looked up by a fixed UUID. If it is not found, nothing is
				// assigned, but the assignments are still written back.
				stereotype = modelElement.findElementVersionPOByUUID("b84c5bb0-3619-469f-90e6-0022075b99cc");
				if (stereotype != null) {
					final String id = IdUtilPO.asXML(stereotype);
					SOUtil.getAssign(tagAssignmentsSO, id, true);
				}
				break;
			case LEGACY_TEST_CASE:
			case TEST_CASE:
				stereotype = modelElement.findElementVersionPOByUUID("10b17eef-3983-4497-8fe1-be34c0b4b608");
				if (stereotype != null) {
					final String id = IdUtilPO.asXML(stereotype);
					SOUtil.getAssign(tagAssignmentsSO, id, true);
				}
				break;
			// Kinds other than admin or test cases return before the write-back, so the flow's
			// assignments stay untouched.
			default: return;
		}
		SOGetterSetter.setTagAssignmentSO(fullName, flow, tagAssignmentsSO);
	}

	/**
	 * Create the Map of all Stereotypes from the given list.
	 * @param list List of {@link XmElementDetailPO}
	 * @return the Map of Stereotypes
	 */
	public static Map<String, XmStereotypePO> mapAllStereotypes(
			final List<XmElementDetailPO> list) {
		final Map<String, XmStereotypePO> stereotypes =
				new HashMap<String, XmStereotypePO>(list.size());
		for (final XmElementDetailPO detailPO : list) {
			// Every entry must be a XmStereotypePO, otherwise the cast throws ClassCastException.
			// An entry with the same XML id as an earlier one overwrites it.
			final XmStereotypePO stereotype = (XmStereotypePO) detailPO;
			final String stereotypeId = IdUtilPO.asXML(stereotype);
			stereotypes.put(stereotypeId, stereotype);
		}
		return stereotypes;
	}

	/**
	 * Delete the Stereotypes which are not applicable to the given
	 * <code>po</code>.
	 * @param po {@link IElementVersionPO}
	 * @param tagAssignmentsSO the TagAssignmentsSO - get by SOGetterSetter
	 * @param allStereotypes all known Stereotypes by id
	 * @return <code>true</code> if the assignments or the icon stereotype were changed
	 */
	public static boolean deleteNotApplicableStereotypes(final IElementVersionPO po,
			final TagAssignmentsSO tagAssignmentsSO,
			final Map<Long, IElement> allStereotypes) {
		ElementKind type = po.getElementKind();
		// Package variants count as PACKAGE, so a stereotype applicable to PACKAGE stays on every
		// variant.
		if (ElementKindUtil.PACKAGE_VARIANTS.contains(type)) {
			type = ElementKind.PACKAGE;
		}
		final String icon = IdUtil.asXML(po.getIconStereotypeId());
		boolean foundIcon = false;
		boolean modified = false;
		// Removing through the iterator filters the list in place without a
		// ConcurrentModificationException.
		for (final Iterator<TagStereotypeAssignmentSO> it = //
				tagAssignmentsSO.getAssignedStereotypes().iterator(); //
				it.hasNext();) {
			final TagStereotypeAssignmentSO ass = it.next();
			final String stereoId = ass.getStereoId();
			final IElement stereotype = allStereotypes.get(IdUtil.asPO(stereoId));
			// Unknown stereotype ids and stereotypes without version detail are removed as well.
			final boolean allowed = stereotype != null && stereotype.hasVersionDetail()
					&&
					((XmStereotypePO) stereotype.getDetail())
							.getApplicableTo().contains(type);
			if (! allowed) {
				it.remove();
				modified = true;
				continue;
			}
			// The icon only counts as found if its stereotype survived the filter.
			if (stereoId.equals(icon)) {
				foundIcon = true;
			}
		}
		// If no remaining assignment matches the icon id, the icon is cleared and the result is
		// true, even when nothing was removed.
		if (! foundIcon) {
			po.setIconStereotypeId(null);
			modified = true;
		}
		return modified;
	}
}
