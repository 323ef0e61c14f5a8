package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.CopyDeleteKind;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.XmArgumentVersionPO;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter.DeleteAdapter;
import de.vw.exam.server.bo.modelling.modelapi.util.ModelElementChildren;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.fullname.FullnameStringBuilder;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.classification.XmStereotypePO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IJobProgressMonitor;
import de.vw.exam.server.shared.common.JobCanceledException;
import de.vw.exam.server.shared.common.exception.IllegalOperationException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.shared.common.constants.EnquiryIds;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * The ElementLiquidator does the actual work of deleting element included in it's delete
 * call
 * 
 */
public class ElementLiquidator {

	/**
	 * context to work with
	 */
	private final SaveContext ctx = new SaveContext();
	private final String sessionId;
	private final ModelElement modelElement;
	private final AuthAccess authAccess;
	private final CopyDeleteKind copyDeleteKind;

	/**
	 * Adapters used for deletion. There will be only one adapter per element kind / type
	 * and all elements of the same type may use the same adapter 
	 */
	private final Map<ElementKind, DeleteAdapter> adapters = new HashMap<ElementKind, DeleteAdapter>();

	/**
	 * Elements identified uniquely by their UUID that MUST NEVER be deleted.
	 */

	private static final Set<String> UUIDS_MAY_NOT_BE_DELETED = new HashSet<>();

	static {
		// contains() compares exact strings, so an entry protects an element only if it matches
		// getUuid() in the same form, dashed or undashed.
		UUIDS_MAY_NOT_BE_DELETED.add("8ca8b602-9ebf-4ade-b64a-012d1023cfd8");
		UUIDS_MAY_NOT_BE_DELETED.add("bc78e152-921e-428f-99e3-2103f9960cc7");
		UUIDS_MAY_NOT_BE_DELETED.add("0908761d-a9ac-4831-a07a-4f2136195901");
		UUIDS_MAY_NOT_BE_DELETED.add("e46757b8-b677-4010-b743-941e85a2d1bc");
		UUIDS_MAY_NOT_BE_DELETED.add("7d51be40-5066-448a-b253-633c20406082");
		UUIDS_MAY_NOT_BE_DELETED.add("f3a56cac-a34c-4a8c-8fcd-885474084561");
		UUIDS_MAY_NOT_BE_DELETED.add("f4e968f4-2a67-410f-8672-8fd185a6a249");
		UUIDS_MAY_NOT_BE_DELETED.add("26a6ce7f03ad4c0cac6c7820d88e1861");
		UUIDS_MAY_NOT_BE_DELETED.add("565aa463729810328da8b4259c9f488a");
		UUIDS_MAY_NOT_BE_DELETED.add("532ec9760bb940909dc9df2c2eee0d44");
		UUIDS_MAY_NOT_BE_DELETED.add("8b3c12c4b5e94cfbbcff110f8964d796");

		UUIDS_MAY_NOT_BE_DELETED.add("c8ca286e48304312b380ee8b23c1d92e");
		UUIDS_MAY_NOT_BE_DELETED.add("144dacf3-aa1b-410d-947a-7c2b2c9677d0");
		UUIDS_MAY_NOT_BE_DELETED.add("efbfc8f0-5554-4294-8301-c968434ce25c");
		UUIDS_MAY_NOT_BE_DELETED.add("b84c5bb0-3619-469f-90e6-0022075b99cc");
		UUIDS_MAY_NOT_BE_DELETED.add("7bc74851-a834-4d29-8889-8a392c10e6eb");
		UUIDS_MAY_NOT_BE_DELETED.add("bbdcaf65-52b7-4849-b9bd-96e76fd9e68c");
		UUIDS_MAY_NOT_BE_DELETED.add("9db869f8c23b4db18811d36825c25eb6");
		UUIDS_MAY_NOT_BE_DELETED.add("10b17eef-3983-4497-8fe1-be34c0b4b608");
		UUIDS_MAY_NOT_BE_DELETED.add("8c2ca815-e15b-422e-b317-ae3521c0f8dd");
		UUIDS_MAY_NOT_BE_DELETED.add("c317066c9bc142d4a83877d6fa11e9a1");
		UUIDS_MAY_NOT_BE_DELETED.add("10540000-0000-a2d0-0000-f0c2d0000000");
	}

	/**
	 * Each instance owns one SaveContext and one adapter cache. Everything deleted through it
	 * accumulates in that context.
	 */
	public ElementLiquidator(String sessionId, ModelElement modelElement,
			AuthAccess authAccess, CopyDeleteKind copyDeleteKind) {
		this.sessionId = sessionId;
		this.modelElement = modelElement;
		this.authAccess = authAccess;
		this.copyDeleteKind = copyDeleteKind;
	}

	/**
	 * deletes the specified PO and all elements which either directly or
	 * indirectly depend on it
	 * 
	 * @param elements
	 * @param monitor
	 * @return SaveContext with resulting changes
	 */
	public SaveContext delete(Collection<IElementVersionPO> elements, IJobProgressMonitor monitor) {
		// Two units beyond the element count; one is used by the impact step below.
		monitor.start(calculateWork(elements) + 2);

		monitor.beginTask("Calculating impact");
		List<Long> poIds = IdUtilPO.idAsPOList0(elements);

		// remove null ids
		boolean containsArgs = false;
		// List.remove drops only one occurrence per call, hence the loop. A NULLID_PO entry is
		// taken to mean arguments were selected.
		while (poIds.remove(IdUtil.NULLID_PO)) {
			containsArgs = true;
		}

		// argument ids are ignored -> add the ids of their operations instead
		if (containsArgs) {
			// Several arguments of one operation add its id repeatedly. The impact calculation
			// collects ids into a set, so the count is not inflated.
			for (IElementVersionPO ev : elements) {
				if (ev instanceof XmArgumentVersionPO) {
					poIds.add(IdUtilPO.asPO(((XmArgumentVersionPO) ev)
							.getOperation()));
				}
			}
		}

		// notify about direct dependencies
		ImpactCalculator calc = new ImpactCalculator();
		int count = calc.getNumberOfImplementations(sessionId, poIds, authAccess);
		
		// The user is asked only when implementations depend on the selection.
		if (count > 0) {
			monitor.askUser(EnquiryIds.DELETEIMPACT, new String[] { String.valueOf(count) });
		}
		monitor.worked(1);

		// done starts empty for each call, so only repeats within this run are skipped.
		internalDelete(elements, new HashSet<Long>(elements.size()), monitor);
		monitor.beginTask("Persisting changes...");
		return ctx;
	}

	/**
	 * Calculate the number of units of work to perform. If a package is selected,
	 * all contained elements are counted recursively, plus 10% extra.
	 * If no packages are included in the selected elements, only the selected
	 * elements and their dependencies are counted. 
	 * @param elements Selected elements
	 * @return units of work
	 */
	private int calculateWork(Collection<IElementVersionPO> elements) {
		boolean packageIncluded = false;
		for (IElementVersionPO el : elements) {
			if (ElementKindUtil.PACKAGE_VARIANTS.contains(el.getElementKind())) {
				packageIncluded = true;
				break;
			}
		}
		// One package anywhere in the selection switches the whole estimate to the recursive child
		// count.
		if (packageIncluded) {
			EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
			List<Long> elementIDs = IdUtilPO.idAsPOList0(elements);
			ModelElementChildren mec = new ModelElementChildren(em, sessionId);
			int work = mec.countChildrenRecursively(elementIDs, null, false);
			// The cast truncates, e.g. 15 children give 16.5, counted as 16.
			work = (int) (work * 1.1); // 10% extra
			return work;
		} else {
			// The set keeps an element reached both as selected and as a dependency from being
			// counted twice.
			Set<IElementVersionPO> collected = new HashSet<IElementVersionPO>();
			for (IElementVersionPO element : elements) {
				collected.add(element);
				calculateDependencies(element, collected);
			}
			return collected.size();
		}
	}

	/**
	 * calculates all dependencies of the specified PO and adds them to the
	 * specified set
	 * 
	 * @param element
	 * @param collected
	 */
	private void calculateDependencies(IElementVersionPO element, Set<IElementVersionPO> collected) {
		ElementKind kind = element.getElementKind();
		DeleteAdapter adapter = getAdapter(kind);

		// Each dependent is added before its own dependents are visited.
		for (IElementVersionPO dependent : adapter
				.getAdditionalPOsToDelete(IdUtilPO.asPO(element))) {
			collected.add(dependent);
			calculateDependencies(dependent, collected);
		}
	}

	/**
	 * try to delete all provided elements and all elements depending on them.
	 * The <code>done</code> parameter is used to assure that no elements are
	 * deleted twice, which could or could not result in an error.
	 * 
	 * @param elements elements to delete
	 * @param done set of poIDs that have already been planned for deletion
	 * @param monitor 
	 * 
	 * @throws IllegalOperationException if the deletion is rejected for some reason or
	 *             another
	 */
	private void internalDelete(Collection<? extends IElementVersionPO> elements, Set<Long> done,
			IJobProgressMonitor monitor) {
		// Parent hierarchy is loaded for the whole batch before the loop. Each recursive call does
		// the same for its batch of dependents.
		modelElement.addParentHierarchy(IdUtilPO.idAsPOList0(elements), authAccess.getParentHierarchy(), true);
		for (IElementVersionPO element : elements) {
			checkCancel(monitor);
			Long elementPoId = IdUtilPO.asPO(element);
			ElementKind kind = element.getElementKind();

			// separate condition for arguments as they are deleted without a PO being involved
			if (kind != ElementKind.ARGUMENT) {
				// Arguments are not tracked in done, so every argument reaches its adapter even if
				// it shares a PO id with another.
				if (!done.add(elementPoId)) {
					continue;
				}
			}
			// Also skips elements that ctx already holds for deletion, e.g. those recorded by an
			// earlier adapter call.
			if (ctx.isPOToDelete(elementPoId)) {
				continue;
			}

			// A system object aborts the whole run, including elements handled in earlier
			// iterations.
			if (isSystemObject(element)){
				final String fullname = modelElement.getFullname(elementPoId,
						new FullnameStringBuilder());
				throw new IllegalOperationException(RejectedOperation.DELETE, "SystemObject (" + fullname + ")");
			}
			
			// Any model domain reaching this point aborts the run, whether it was selected
			// directly or found as a dependent.
			if (ElementKindUtil.MODEL_DOMAINS.contains(kind)) {
				// model domains are never deleted as a dependency, only separately
				final String fullname = modelElement.getFullname(elementPoId,
						new FullnameStringBuilder()); 
				
				throw new IllegalOperationException(RejectedOperation.DELETE, "Please delete ModelDomain '" + fullname + "' separately first.");
			}
			DeleteAdapter adapter = getAdapter(kind);

			// Checked on the element's own branch before any of its dependents are handled.
			authAccess.checkWritable(IdUtilPO.asBranch(element), true);

			Collection<? extends IElementVersionPO> childrenPOs = adapter
					.getAdditionalPOsToDelete(elementPoId);
			// Depth first: dependents are deleted before the element they depend on.
			internalDelete(childrenPOs, done, monitor);
			
			monitor.beginTask("Deleting " + element.getName());
			adapter.deleteElement(element, elementPoId);
			monitor.worked(1);
		}
	}

	private boolean isSystemObject(IElementVersionPO element) {
		// Null and arguments are never system objects. Stereotypes are protected by the UUID list
		// or by their own flag.
		if (element == null || element.getElementKind() == ElementKind.ARGUMENT){
			return false;
		}

		if (UUIDS_MAY_NOT_BE_DELETED.contains(element.getUuid())) {
			return true;
		}
		
		if (element.getElementKind() == ElementKind.STEREOTYPE) {
			// The detail PO is loaded only for stereotypes.
			XmStereotypePO stereo = (XmStereotypePO) modelElement.getElementDetailPOById(
					IdUtilPO.asPO(element), ElementKind.STEREOTYPE);
			return stereo.isSystemObject();
		}
		
		return false;
	}
	private static void checkCancel(IJobProgressMonitor monitor) {
		// Checked once per element, so cancellation takes effect between elements, not during an
		// adapter call.
		if (monitor.isCanceled()) {
			throw new JobCanceledException("model import");
		}
	}

	/**
	 * Lazily creates one adapter per kind and reuses it. All adapters share this instance's ctx,
	 * session and copyDeleteKind.
	 */
	private DeleteAdapter getAdapter(ElementKind elementKind) {
		DeleteAdapter result = adapters.get(elementKind);
		if (result == null) {
			result = DeleteAdapterFactory.create(elementKind, sessionId, ctx,
					authAccess, copyDeleteKind);
			adapters.put(elementKind, result);
		}
		return result;
	}
	
}
