/*
 * Common base where every value sits in EMF's dynamic settings; subclasses look features up by
 * name, including features inherited from supertypes, and get or set them reflectively.
 */
package de.vw.exam.server.data.design.so.common;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the SO implementations: the values live in the dynamic settings of the object, and the
 * typed accessors of a subclass reach them by feature name.
 */
public abstract class SOObjectImpl extends DynamicEObjectImpl {

    protected SOObjectImpl(EClass eClass) {
        super(eClass);
    }

    /**
     * @return the value of the named feature; a list feature gives its live list
     */
    @SuppressWarnings("unchecked")
    protected <T> T get(String featureName) {
        // Unchecked cast: a wrong type argument fails only at the caller, with a
        // ClassCastException.
        return (T) eGet(feature(featureName));
    }

    protected void set(String featureName, Object value) {
        eSet(feature(featureName), value);
    }

    private EStructuralFeature feature(String featureName) {
        EStructuralFeature feature = eClass().getEStructuralFeature(featureName);
        // An unknown feature name fails at once with the class name, rather than reading null.
        if (feature == null) {
            throw new IllegalArgumentException(eClass().getName() + " has no feature " + featureName);
        }
        return feature;
    }
}
