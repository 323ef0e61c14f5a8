package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter;

/**
 * The outcome chosen per element by DeleteAdapter; each value selects one branch of deleteElement.
 */
public enum DeleteAction {
	MARK_DELETED, // eine neue Version wird erzeugt, wo isDeleted true ist
	DESTROY_VERSION, // Version wird geloescht
	UNPICK_LATEST, // Version wird unpicked (= geloescht)
	DESTROY_VERSION_AND_REASSIGN_PICKER; // Version wird geloescht und dem PickedElement (Picker:Latest) wird eine neue Version zugeordnet
}
