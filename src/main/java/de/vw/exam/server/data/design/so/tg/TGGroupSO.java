/*
 * Declares a test group's content as an ordered list of owned call entries.
 */
package de.vw.exam.server.data.design.so.tg;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The content of a test group: the elements it calls, in order.
 */
public interface TGGroupSO extends EObject {

    EList<TGCalledSO> getCalled();
}
