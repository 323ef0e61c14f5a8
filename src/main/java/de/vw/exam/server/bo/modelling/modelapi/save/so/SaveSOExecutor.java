package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/**
 * A <code>SaveExecutor</code> operates on an {@link IElementVersionPO} and may use additional data from a
 * <code>T-Object</code>.
 *
 *
 * @param <T>
 *            type of data object that is used for saving
 */
public abstract class SaveSOExecutor<T extends EObject> extends SaveExecutorContext {
	/**
	 * Creates a new SaveExecutor within a <code>SaveExecutorContext</code>.
	 *
	 * @param seCtxt the SaveExecutorContext
	 */
	public SaveSOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	/**
	 * Saves the <code>so</code> object into the given <code>po</code>. This method calls the handlers
	 * {@link #collectRequiredRelations(EObject, SaveExecutorData, RelatedPOs) collectRequiredRelations()} and
	 * {@link #setSO(IFullNameFetcher, IElementVersionPO, EObject) setSO()}
	 *
	 * @param fullName fullName for X- and T-Objects
	 * @param po input object
	 * @param so input T-Object
	 * @param seData SaveExecutorData.
	 */
	public final void doSave(IFullNameFetcher fullName, IElementVersionPO po, T so, SaveExecutorData seData) {
		// Relations are collected first, into the RelatedPOs held by seData. If the collector
		// throws, setSO is never reached. doSave is final, so every subclass keeps this order.
		collectRequiredRelations(so, seData, seData.getRelatedPOs());
		setSO(fullName, po, so);
		// Runs only after both the relations and the object have been handled.
		flushIfWanted();
	}

	/**
	 * Decides how this special part of the <code>T-Object</code> is written to <code>po</code>.
	 *
	 * @param fullName fullName fetcher
	 * @param po input X-Object
	 * @param so input T-Object
	 */
	public abstract void setSO(IFullNameFetcher fullName, IElementVersionPO po, T so);

	/**
	 * Indicates that the T-Object processed by this <code>SaveExecutor</code> should be serialized in a BLOB at the
	 * X-Object as a T-Object. Else it is saved as database relations.
	 *
	 * @return boolean which indicates whether the T-Object should be serialized or not.
	 */
	public boolean writesToDetailPO() {
		// By default the object is serialized into the detail PO. Executors that keep their data
		// only as relations override this to return false.
		return true;
	}

	/**
	 * Specifies which kinds of X-Objects the T-Object may be written into.
	 *
	 * @return set of possible ElementKinds
	 */
	public abstract Set<ElementKind> possibleElementKinds();

	/**
	 * During save of the X-Object, it is not known yet what kind of X-Object this SO is written into. So that the save
	 * can be performed, the variation point in the relations can be filled before the TO-Ids are looked up.
	 *
	 * @param poKind possible ElementKind which determines this T-Object
	 */
	public void setPOElementKind(ElementKind poKind) {
		// do nothing
	}

	/**
	 * Defines which relationtypes are affected by that <code>SaveExecutor</code>.
	 *
	 * @return set of RelationKinds which affect this T-Object.
	 */
	public abstract Set<RelationKind> getAffectedRelationTypes();

	/**
	 * Collects the relations to other objects that are required by the given T-Object.
	 *
	 * @param so The T-Object which belongs to the X-Object
	 * @param seData SaveExecutorData.
	 * @param relatedPOs A class which handles related PO. PO can be either X-Object or T-Object.
	 */
	public abstract void collectRequiredRelations(T so, SaveExecutorData seData, RelatedPOs relatedPOs);

}
