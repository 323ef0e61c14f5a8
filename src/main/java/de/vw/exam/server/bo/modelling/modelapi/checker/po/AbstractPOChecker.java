/*
 * Validates one element version or detail record before it is saved in a transaction and throws a
 * CheckFailedException carrying the element's full name when a check fails. doCheck runs the
 * shared name, container and parent-cycle checks, gated by the check mode and the changed feature
 * numbers, then passes detail records to the subclass hook checkSpecific. Lookups combine the
 * stored model, reached through a ModelElement, with the transaction maps of saved elements and
 * new children, so pending saves and deletions take precedence over stored state. Subclasses reuse
 * the protected helpers for references, links, default values and parameter sets. setMode and
 * setParentHierarchy only affect checks that run after them.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.bo.modelling.modelapi.api.OperationTemplate;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IdUtilElement;
import de.vw.exam.server.bo.modelling.modelapi.checker.CheckMode;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.devel.AttributePOUtil;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.so.pm.PMInstanceSO;
import de.vw.exam.server.data.design.so.pm.PMParameterSetSO;
import de.vw.exam.server.data.design.so.pm.PMValueSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.common.constants.DisplayTextConstants;
import de.vw.exam.shared.common.python.PythonUtil;
import de.vw.exam.shared.common.python.WORDS;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.PythonType;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.ElementType;
import de.vw.exam.shared.ws1.basetypes.devel.EnumPresentationUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Checks;

/**
 * ABSTRACT poChecker
 */
public abstract class AbstractPOChecker implements IPOChecker {
	
	/** name only allowed for the BaseEvent status variable */
	private static final String BASEEVENT_ID = "id";

	/** check mode; in CHANGED_FEATURES_ONLY mode only the changed features are checked */
	private  CheckMode mode = CheckMode.ALL;
	
	/**
	 * The record under check; its name and numeric id are cached in the next two fields when the
	 * checker is built.
	 */
	protected final IElementVersionPO element;
	protected final String elementName;
	protected final Long elementId;

	/**
	 * Resolves the checked element's full name, which fail puts into every exception.
	 */
	protected final IFullNameFetcher fullname;
	protected final ModelElement modelElement;
	
	/**
	 * Parent links used for cycle detection; checkParentCycle adds the transaction's non-deleted
	 * elements to whichever instance is held here, so a hierarchy given through setParentHierarchy
	 * is extended, not replaced.
	 */
	protected ParentHierarchy parentHierarchy = new ParentHierarchy();

	/** Changed version features of the current element*/
	private final Collection<Integer> changedVersionFeatures;
	/**  Changed detail features of the current element*/
	private final Collection<Integer> changedDetailFeatures;

	/** Elements saved in the current transaction, that could be relevant for checking.
	 * A null value defines, that the corresponding element shall be deleted in the current transaction */
	private final Map<Long, IElementVersionPO> elementsInTA;
	
	/** new elements in the current transaction, accessible by parent id */
	private final Map<Long, List<IElementVersionPO>> newChildrenInTA;

	/**
	 * Requires a non-null name. An XmElementVersionPO gets an empty detail-feature set, so
	 * isFeatureChanging(n, true) is false for it; any other record is cast to XmElementDetailPO
	 * and supplies its own changed detail features. Both transaction maps are stored by reference.
	 */
	protected AbstractPOChecker(IElementVersionPO po, Map<Long, IElementVersionPO> elementsInTA, Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		this.element = po;
		this.elementName = Checks.requireNonNull (po.getName() );
		
		this.elementId = IdUtilPO.asPO(po);
		this.modelElement = new ModelElement();
		this.fullname = new FullNameModelElementFetcher(modelElement, elementId);
		
		// Version features are read from the element version record in both cases.
		this.changedVersionFeatures = po.getElementVersion().getChangedFeatures();
		if (po instanceof XmElementVersionPO) {
			this.changedDetailFeatures = new HashSet<Integer>();
		} else {
			this.changedDetailFeatures = ((XmElementDetailPO)po).getChangedFeatures();
		}
		this.elementsInTA = elementsInTA;
		this.newChildrenInTA = newChildrenInTA;
	}
	
	/**
	 * CHANGED_FEATURES_ONLY limits checks to changed features; ALL_DEAD_LINKS_ALLOWED makes
	 * isDeadLink accept elements that have no version.
	 */
	@Override
	public void setMode(CheckMode mode) {
		this.mode = mode;
	}
	
	/**
	 * Name uniqueness runs on a parent or name change, or in any mode other than
	 * CHANGED_FEATURES_ONLY, because either change can create a clash; the container check needs a
	 * parent change and the name rules need a name change. The detail hook runs in every mode, so
	 * each subclass applies its own mode test.
	 */
	@Override
	public void doCheck() throws CheckFailedException {
		
		// feature 13: parent id, feature 4: element name
		if ((!changedFeaturesOnly()) ||
				isFeatureChanging (13, false) ||
				isFeatureChanging (4, false)) {
			
			// do the checks
			checkContainerUniqueName();
			
			if ((!changedFeaturesOnly()) ||
				isFeatureChanging (13, false)) {
				
				checkElementHasContainer();		
			}
			
			if ((!changedFeaturesOnly()) ||
					isFeatureChanging (4, false)) {
				checkElementNameValid();
				// Only event status variables carry the extra restriction on one reserved name.
				if (this.element.getElementKind() == ElementKind.EVENT_STATUS_VARIABLE) {
					checkEventStatusVariableName();
				}
			}
		}
		
		if (this.element instanceof XmElementDetailPO) {
			// only the detail record needs to be checked here
			checkSpecific();
		}
	}
	/**
	 * Replaces the empty default hierarchy; the cycle check adds to whichever instance is set
	 * here.
	 */
	@Override
	public void setParentHierarchy(ParentHierarchy parentHierarchy) {
		this.parentHierarchy = parentHierarchy;
	}

	/** Perform all specific checks
	 * @throws CheckFailedException */
	protected abstract void checkSpecific() throws CheckFailedException;

	/**
	 * Checks that the element has an existing parent of an allowed kind and no parent cycle.
	 * @throws CheckFailedException
	 */
	private void checkElementHasContainer() throws CheckFailedException {
		ElementKind elementKind = element.getElementKind();
		// Model domains skip every container rule.
		if (ElementKindUtil.MODEL_DOMAINS.contains(elementKind)) {
			return ;
		}
		
		Long parentId = element.getParentId();
		boolean noParent =	IdUtil.isNull(parentId);
		
		// Only package variants may be roots without a parent.
		if (noParent ) {
			if (!ElementKindUtil.PACKAGE_VARIANTS.contains(elementKind)) {
				throw fail ("Missing Parent");
			}
		} else {
			// The parent must have a version, and its kind must be among the direct container
			// kinds for this element's kind; a null set from ElementKindUtil rejects every parent.
			IElement parent = modelElement.getElementById(parentId, null, false);
			if (!parent.hasVersion()) {
				throw fail ("Parent does not exist");
			}
			Set<ElementKind> types = ElementKindUtil.getDirectContainerTypesPO (elementKind);
			if ( types == null || !types.contains(parent.getElementKind())) {
				throw fail ("Parent type is not allowed for this type of Element");
			}
			checkParentCycle ();
		}
	}


	/**
	 * Walks up from the parent, recording each id; meeting an id a second time means a cycle.
	 * Example: A's parent is B and B's parent is A gives visited {B, A}, then B again, and the
	 * check fails. The walk stops on a null or null-like id.
	 */
	private void checkParentCycle() {
		Long parentId = element.getParentId();
		// Pending versions are added so that parent links changed in the same transaction take
		// part in the walk; null entries are deletions and are skipped.
		for (IElementVersionPO elem : this.elementsInTA.values()) {
			if (elem == null) {
				continue;
			}
			this.parentHierarchy.addElement(elem);
		}
		modelElement.addParentHierarchy (Collections.singleton (this.elementId), parentHierarchy, true);

		Set<Long> visitedIds = new HashSet<>();
		while (parentId != null && !IdUtil.isNull(parentId)) {
			boolean didAdd = visitedIds.add(parentId);
			if (!didAdd) {
				throw fail ("Cycle detected in Parent hierarchy");
			}
			parentId = parentHierarchy.getParentId(parentId);
		}
	}

	/**
	 * Collects siblings under the same parent from new transaction children and stored children,
	 * then collects their names and fails if the element's own name is among them. The element
	 * itself is excluded by element id, so keeping its stored name does not clash. Matching is
	 * case-sensitive, and duplicate siblings are harmless because names go into a set.
	 */
	private void checkContainerUniqueName() throws CheckFailedException {
		Long parentId = element.getParentId();
		
		List<XmElementVersionPO> siblings = new ArrayList<> ();
		// load the changed siblings
		List<IElementVersionPO> newChildren = newChildrenInTA.get(parentId);
		if (newChildren != null) {
			for(IElementVersionPO newChild : newChildren) {
				siblings.add (newChild.getElementVersion());
			}
		}

		// load the siblings
		siblings.addAll(modelElement.findElementVersionPOChildren(parentId));

		// Model domains are also compared with the model-domain versions returned for all child
		// model-domain ids of the parent.
		if (ElementKindUtil.MODEL_DOMAINS.contains(element.getElementKind())) {
			List<IdObjBranchVersion> allChildModelDomainIds = modelElement.getAllChildModelDomainIds (parentId);
			Map<Long, XmElementVersionPO> elementVersionPOByIdVersions = modelElement.getElementVersionPOByIdVersions(allChildModelDomainIds, ElementKindUtil.MODEL_DOMAINS);
			siblings.addAll(elementVersionPOByIdVersions.values());
		}
		
		Set<String> siblingNames = new HashSet<>();
		for (IElementVersionPO loadedSibling : siblings) {
			IElementVersionPO sibling = loadedSibling;
			Long siblingId = IdUtilPO.asPO(sibling);
			
			// A pending entry replaces the loaded sibling; a null entry means the sibling is
			// deleted in this transaction and cannot clash.
			if (elementsInTA.containsKey(siblingId)) {
				sibling = elementsInTA.get(siblingId);
			
				if (sibling == null) {
					continue;
				}
			}
			
			// add only elements not deleted in current TA and
			// different from current element
			if (sibling.getId().getElementId() != element.getId().getElementId()) {
				siblingNames.add(Checks.requireNonNull (sibling.getName()));
			}
		}
		
		if (siblingNames.contains(elementName)) {
			if (ElementKindUtil.MODEL_DOMAINS.contains(element.getElementKind())) {
				throw fail("Domain name '%s' is not unique under the parent with Id '%s'", elementName, IdUtil.asXML(parentId));
			} else {
				throw fail("Name '%s' is not unique under the parent with Id '%s'", elementName, IdUtil.asXML(parentId));
			}
		}
	}
	
	
	/**
	 * An empty name fails first. A package whose name is a reserved word is accepted with no
	 * further checks; every other name must be Python-conform and may link only to placeholders.
	 */
	private void checkElementNameValid() throws CheckFailedException {
		if (elementName.isEmpty()) {
			throw fail ("Name is empty");
		}
		if (ElementKind.PACKAGE.equals(element.getElementKind())) {
			WORDS id =  WORDS.get(elementName);
			if (WORDS.RESERVED_WORDS.contains(id)) {
				return ;
			}
		}
		if (!PythonUtil.isPythonConformName(elementName)) {
			throw fail ("Name is not Python conform");
		}
		this.checkStringWithLinks("Name", this.elementName, ElementKind.PLACEHOLDER.getSingleton());
	}
	
	private void checkEventStatusVariableName() {
		//'id' is allowed only for the BaseEvent status variable
		if ("26a6ce7f03ad4c0cac6c7820d88e1861".equals(this.element.getUuid())) {
			return;
		}
		
		// The comparison ignores case, so 'ID' and 'Id' are rejected as well.
		if (this.elementName.equalsIgnoreCase(BASEEVENT_ID)) {
			throw this.fail("Name '%s' is not allowed for an EventStatusVariable", BASEEVENT_ID);
		}
	}
	
	/** parse runs or retries , which might be a integer or a reference */
	protected int runsRetriesToInteger(String string)  throws CheckFailedException {
		// Empty text counts as 0. Text without a link marker, or with the marker but no
		// references, is parsed as an integer. Text with references returns 0 once each referenced
		// element exists and is a placeholder; the first reference that fails throws.
		if (string.isEmpty()) {
			return 0;
		}
		
		if (!string.contains(DisplayTextConstants.LINK_TAG_STRING)) {
			return parseInteger(string);
		}
		
		List<String> references = TextWithLinksUtil.getReferences(string);
		if (references.isEmpty()) {
			return parseInteger(string);
		}
		for (String reference : references) {
			Long id = IdUtil.asPO(reference);
			IElement po = modelElement.getElementById(id, null, false);
			if (isDeadLink(po)) {
				throw fail("Referenced Element in 'Runs' or 'Retries' does not exist.");
			}
			if (ElementKind.PLACEHOLDER != po.getElementKind()) {
				throw fail("'Runs' and 'Retries' may only refer Placeholders.");
			}
		} 
		
		return 0;
	}
	
	/**
	 * Returns -1 for any text that is not a decimal int, including values outside the int range;
	 * for example '3' gives 3 and '3x' gives -1.
	 */
	private static int parseInteger(String string) {
		try {
			return Integer.parseInt(string);
		} catch (NumberFormatException e) {
			e.getClass();
		}
		return -1;
	}
	
	/**
	 * Looks in the version record's changed features unless isDetail is set, in which case the
	 * detail set is used; for a version-only record that set is empty.
	 */
	protected boolean isFeatureChanging (int featureId, boolean isDetail) {
		Integer feature = featureId;
		if (isDetail) {
			return this.changedDetailFeatures.contains(feature);
		} else {
			return this.changedVersionFeatures.contains(feature);
		}
	}
	
	/**
	 * String.format is applied only when arguments are given, so a template without arguments is
	 * used verbatim even if it contains a percent sign.
	 */
	protected CheckFailedException fail(String template, Object... arguments) {
		String reason = template;
		if (arguments.length > 0) {
			reason = String.format(template, arguments);
		} 
		return fail(reason);
	}
	
	/**
	 * Returns the exception rather than throwing it, so callers write throw fail(...).
	 */
	protected CheckFailedException fail (String template) {
		return new CheckFailedException (fullname.fullName(), template);
	}
	
	/**
	 * Resolves all ids in one lookup restricted to the given kind and runs checkElement on each
	 * returned element, using the kind's English text as the reference name.
	 */
	protected void checkIds (Collection<Long> elementIds, ElementKind type, Set<String> alreadyCheckedIds) {
		String name = EnumPresentationUtil.getEnglishText(type);
		
		Map<Long, IElement> iElements = this.modelElement.getElementById(elementIds, type.getSingleton(), true);
		
		for (IElement iElement : iElements.values()) {
			this.checkElement(name, IdUtilElement.asXML(iElement), iElement, type.getSingleton(), alreadyCheckedIds);
		}
	}
	
	/**
	 * A null or empty id passes only when mayBeEmpty; otherwise the id is converted to its numeric
	 * form and resolved before checkElement validates it.
	 */
	protected void checkId (String name, String id, boolean mayBeEmpty, Set<ElementKind> expectedKind, Set<String> alreadyCheckedIds) throws CheckFailedException {
		if (id == null || id.isEmpty()) {
			if (mayBeEmpty) {
				return;
			}
			throw fail("Reference '%s' is empty", name);
		}
		
		Long lId = IdUtil.asPO(id);
		IElement po = this.modelElement.getElementById(lId, null, true);
		this.checkElement(name, id, po, expectedKind, alreadyCheckedIds);
	}
	
	/**
	 * Fails when the reference is dead, when its kind is not expected, or when alreadyCheckedIds
	 * already holds the id. The kind is taken from the id, or from the element when the id carries
	 * none. Sharing one set across calls detects a reference used twice, and a null set turns that
	 * test off. For an argument kind with a version, the argument's local id must also exist in
	 * its owner's argument list.
	 */
	protected void checkElement(String name, String xmlId, IElement po, Set<ElementKind> expectedKind, Set<String> alreadyCheckedIds) throws CheckFailedException {
		// perform more checks that the reference is valid
		if (this.isDeadLink(po)) {
			throw fail ("Reference '%s' with id '%s' does not exist", name, xmlId);
		}
		IFullNameFetcher idName = new FullNameModelElementFetcher(this.modelElement, xmlId);
		ElementKind kind = IdUtil.getElementKind(xmlId);
		if (kind == null) {
			kind = po.getElementKind();
		}
		
		if (!expectedKind.contains(kind)) {
			throw fail ("Reference '%s' refers %s of type %s, which is not allowed", name, idName.fullName(), EnumPresentationUtil.getEnglishText(kind));
		}
		
		if (alreadyCheckedIds != null) {
			if (!alreadyCheckedIds.add(xmlId)) {
				throw fail("'%s' is used multiple times as '%s'", idName.fullName(), name);
			}
		}
		if (kind == ElementKind.ARGUMENT) {
			if (po.hasVersion()) {
				Long lId = po.getPOId();
				XmElementDetailPO detailPO ;
				// The owner's detail record comes from the checked element, then from a pending
				// transaction entry, and only then from the stored detail, so unsaved argument
				// lists are used.
				if (this.elementId.equals(lId)) {
					detailPO = (XmElementDetailPO)this.element;
				} else if (this.elementsInTA.get(lId) instanceof XmElementDetailPO) {
					detailPO = (XmElementDetailPO) this.elementsInTA.get(lId);
				} else {
					detailPO =  po.getDetail();
				}
								
				Collection<OpArgumentSO> args ;
				
				// Ids of type ARGUMENT are resolved in the operation's own arguments; other
				// argument-kind ids go through the operation template for that id.
				if (ElementType.getFromId(xmlId) == ElementType.ARGUMENT) {
					OpOperationSO operation = SOGetterSetter.getOperationSO(new FullNameModelElementFetcher(this.modelElement, lId), detailPO);
					args = operation.getArgs();
				} else {
					OperationTemplate opTemplate = OperationTemplate.getOperationTemplate(xmlId, po, null);
					args = Checks.requireNonNull (opTemplate).getArguments();
				}
				
				String localId = IdUtil.getLocalId(xmlId);
				OpArgumentSO argSO = SOGetterSetter.findArgumentSOByLocalId(args, localId);
				if (argSO == null) {
					throw fail ("%s refers nonexisting Argument '%s'", name, xmlId);
				}
			}
		}
	}
	
	/**
	 * Resolves every link in the expression with one lookup and fails on a missing or dead target,
	 * on a kind outside allowedKinds, or on an argument whose numeric id differs from the checked
	 * element's id. Text without links passes.
	 */
	protected void checkStringWithLinks (String name, String expression, Set<ElementKind> allowedKinds) throws CheckFailedException {
		List<String> references = TextWithLinksUtil.getReferences(expression);
		List<Long> ids = IdUtil.xmlAsPOList0(references);
		Map<Long, IElement> poMap = this.modelElement.getElementById(ids , null, false);
		
		for (String reference : references) {
			Long id = IdUtil.asPO(reference);
			IElement elem = poMap.get(id);
			if (elem == null || this.isDeadLink(elem)){
				throw fail ("Referencing non existing Element with Id '%s' in %s", reference, name);
			}
			ElementKind kind = IdUtil.getElementKind(reference);
			if (kind == null) {
				kind = elem.getElementKind();
			}
			String kindText = EnumPresentationUtil.getEnglishText(kind);
			FullNameModelElementFetcher refFullname = new FullNameModelElementFetcher(this.modelElement, reference);
			
			if (!allowedKinds.contains(kind)) {
				throw fail ("Referencing %s named '%s' in %s. This ElementKind is not allowed", kindText, refFullname.fullName(), name);
			}
			if (ElementKind.ARGUMENT == kind) {
				// allow arguments only from the current operation 
				if (!this.elementId.equals(id)) {
					throw fail ("Referencing %s named '%s' in %s. It is from another operation", kindText, refFullname.fullName(), name);
				}
			}
		}
	}	
	
	protected String stringOf(IElementVersionPO po) {
		return AbstractPOChecker.makeStringOf(modelElement, po);
	}
	
	/**
	 * Attributes and parameters are checked on their own type and default; operation declarations
	 * and implementations are checked on each argument; other kinds pass. For these kinds the
	 * element must be a detail record, because it is cast to XmElementDetailPO.
	 */
	protected void checkIDNoDefaultValue() {
		ElementKind elementKind = element.getElementKind();
		if (elementKind == ElementKind.ATTRIBUTE || elementKind == ElementKind.PARAMETER) {
			String defaultValue = AttributePOUtil.getDefaultValue((XmElementDetailPO) element);
			PythonType pyType = AttributePOUtil.getPyType((XmElementDetailPO) element);
			checkIDNoDefaultValue(elementKind, pyType, defaultValue);
		} else if(elementKind == ElementKind.OPERATION_DECLARATION || elementKind == ElementKind.OPERATION_IMPLEMENTATION){
			OpOperationSO operationSO = SOGetterSetter.getOperationSO(fullname, (XmElementDetailPO) element);
			for (OpArgumentSO arg : operationSO.getArgs()) {
				String defaultValue = arg.getDefaultValue();
				PythonType pyType = arg.getPyType();
				checkIDNoDefaultValue(ElementKind.ARGUMENT, pyType, defaultValue);
			}
		}
	}

	/**
	 * Only Python type ID is restricted: a null or empty default passes, and any other default
	 * fails with the kind's name in the message.
	 */
	private void checkIDNoDefaultValue(ElementKind elementKind, PythonType pyType, String defaultValue) {
		if (pyType == PythonType.ID) {
			if (defaultValue != null && !defaultValue.isEmpty()) {
				throw fail (elementKind.getName() + " of type ID must not have a default value");
			}
		}
	}
	
	/**
	 * Joins the kind's English text and the full name with one space; a kind text K and a full
	 * name F give 'K F'.
	 */
	public static String makeStringOf(ModelElement modelElement, IElementVersionPO po) {
		IFullNameFetcher poName = new FullNameModelElementFetcher(modelElement, po);
		return EnumPresentationUtil.getEnglishText(po.getElementKind()) + " " + poName.fullName();
	}
	
	protected boolean changedFeaturesOnly() {
		return CheckMode.CHANGED_FEATURES_ONLY.equals(this.mode);
	}
	
	/**
	 * A null element is always dead; in ALL_DEAD_LINKS_ALLOWED mode any non-null element counts as
	 * live, and otherwise an element without a version is dead.
	 */
	protected boolean isDeadLink (IElement element ) {
		if (element == null) {
			return true;
		}
		if (CheckMode.ALL_DEAD_LINKS_ALLOWED.equals(this.mode)) {
			return false;
		}
		
		boolean isDeadLink = !element.hasVersion();
		return isDeadLink;
	}
	
	/** Returns the children of the current parent or an empty list, if the current element is not new */
	protected List<IElementVersionPO> ifElementIsNewReturnSiblings(){
		// The whole list is returned, including the element itself, as soon as the element's id
		// appears among the new children of its parent.
		Long parentId = element.getParentId();
		List<IElementVersionPO> children = this.newChildrenInTA.get(parentId);
		if (children != null) {
			for (IElementVersionPO child : children) {
				if (child.getId().getElementId() == elementId.longValue()) {
					return children;
				}
			}
		}
		return Collections.emptyList();
	}
	
	/** 
	 * Checks the references and values of the parameter set of the current element.
	 * @throws CheckFailedException
	 */
	protected void checkParameterSetValid() throws CheckFailedException{
		// Each instance's class id must be a parameter container, and no class may appear twice in
		// the set. Within one instance each value must name a parameter used only once there, and
		// its text may link any element kind. The parameter-id set is new for each instance, so
		// the same parameter may appear in different instances.
		String pcName = EnumPresentationUtil.getEnglishText(ElementKind.PARAMETER_CLASS) + "/"+ EnumPresentationUtil.getEnglishText(ElementKind.PARAMETER_GROUP);
		String paramName = EnumPresentationUtil.getEnglishText(ElementKind.PARAMETER);
		
		PMParameterSetSO parameterSetSO = SOGetterSetter.getParameterSetSO (this.fullname, (XmElementDetailPO) this.element);
		Set<String> parameterContainerIds =new HashSet<> ();
		for (PMInstanceSO instanceSO : parameterSetSO.getInstances()) {
			this.checkId(pcName, instanceSO.getClazzId(), false, new HashSet<> (ElementKindUtil.PARAMETER_CONTAINER) , parameterContainerIds );
			Set<String> parameterIds = new HashSet<> ();
			for (PMValueSO valueSO : instanceSO.getValues()) {
				this.checkId(paramName, valueSO.getParamId(), false, ElementKind.PARAMETER.getSingleton(), parameterIds);
				this.checkStringWithLinks("ParameterValue", valueSO.getValue(), ElementKindUtil.ELEMENT_ALL);
			} 
		}
	}

	/**
	 * Takes the new and stored children of the checked element and fails on the first child whose
	 * kind is not allowed, unless that child is deleted in the transaction.
	 */
	protected void checkAllChildrenHaveElementKind(Set<ElementKind> elementKinds) {
		Long id = IdUtilPO.asPO(this.element);
		
		List<IElementVersionPO> newChildren = this.newChildrenInTA.get(id);
		List<IElementVersionPO> children = new ArrayList<>();
		if (newChildren != null) {
			children.addAll(newChildren);
		}
		
		children.addAll(modelElement.findElementVersionPOChildren(id));
		
		for (IElementVersionPO childPO : children) {
		
			ElementKind childKind = childPO.getElementKind();
			if (elementKinds.contains(childKind)) {
				continue;
			}
			Long childId = IdUtilPO.asPO(childPO);
			
			// getOrDefault yields the non-null checked element for children without a transaction
			// entry, so only an explicit null entry, a deletion, lets a disallowed child pass.
			if (this.elementsInTA.getOrDefault(childId, this.element) == null) {
				continue;
			}
			throw fail("Child type %s is not allowed for this type of Element", EnumPresentationUtil.getEnglishText(childKind));
		}
	}
}
