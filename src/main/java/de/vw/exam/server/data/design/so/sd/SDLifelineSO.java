/*
 * Declares a lifeline whose local id can be set here, but is read only through SDLifelineSOImpl,
 * where operation calls match it.
 */
package de.vw.exam.server.data.design.so.sd;

import org.eclipse.emf.ecore.EObject;

/**
 * A lifeline of a sequence diagram: the class whose operations the calls on it invoke.
 */
public interface SDLifelineSO extends EObject {

    void setLocalId(String value);

    String getClazz();

    void setClazz(String value);
}
