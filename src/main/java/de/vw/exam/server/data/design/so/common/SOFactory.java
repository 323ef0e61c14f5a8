/*
 * EMF factory for one SO package: SOPackageBuilder fills the creator map as it adds concrete
 * classes, and EcoreUtil.create or direct factory calls then look the creator up by EClass. The
 * string conversion overrides handle the enum data types SOPackageBuilder.addEnum adds.
 */
package de.vw.exam.server.data.design.so.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Factory of one SO package: creates the typed implementation registered for each class, and
 * converts Java enum values to and from their names; an enum that is an {@link Enumerator} is
 * written as its literal and read from its literal or its name.
 */
public class SOFactory extends EFactoryImpl {
    /**
     * Keyed by EClass; abstract classes never get an entry.
     */
    private final Map<EClass, Function<EClass, ? extends EObject>> creators = new HashMap<>();

    void addCreator(EClass eClass, Function<EClass, ? extends EObject> creator) {
        creators.put(eClass, creator);
    }

    @Override
    public EObject create(EClass eClass) {
        Function<EClass, ? extends EObject> creator = creators.get(eClass);
        // Abstract classes and classes of other packages have no creator, so creating them fails
        // here.
        if (creator == null) {
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
        return creator.apply(eClass);
    }

    /**
     * @return a new object of the named class of this factory's package
     */
    @SuppressWarnings("unchecked")
    protected <T extends EObject> T create(String className) {
        // getEPackage is the package this factory was set on in SOPackageBuilder's constructor.
        return (T) create((EClass) getEPackage().getEClassifier(className));
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object createFromString(EDataType eDataType, String value) {
        Class<?> type = eDataType.getInstanceClass();
        if (value != null && type != null && type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                // Literals are tried first; e.g. a constant FOO with literal "foo" is found from
                // "foo" here and from "FOO" by valueOf below.
                if (constant instanceof Enumerator && value.equals(((Enumerator) constant).getLiteral())) {
                    return constant;
                }
            }
            // Throws IllegalArgumentException when the text is neither a literal nor a constant
            // name.
            return Enum.valueOf((Class) type, value);
        }
        return super.createFromString(eDataType, value);
    }

    @Override
    public String convertToString(EDataType eDataType, Object value) {
        // Checked before Enum, because an Enumerator enum is also an Enum and must be written as
        // its literal.
        if (value instanceof Enumerator) {
            return ((Enumerator) value).getLiteral();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return super.convertToString(eDataType, value);
    }
}
