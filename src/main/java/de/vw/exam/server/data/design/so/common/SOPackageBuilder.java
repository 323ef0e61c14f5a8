/*
 * Assembles one dynamic Ecore package step by step: the constructor creates the package and ties
 * the SOFactory to it, the add methods create classes, supertype links and features, and register
 * publishes the result. A meta class such as AdMeta drives it in order, adding classes before the
 * supertypes and features that refer to them, and registering last. The builder keeps the enum
 * data types it created, one per Java enum class.
 */
package de.vw.exam.server.data.design.so.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EPackage of one SO prefix: its classes, their attributes and containments, the factory
 * that creates the typed implementations, and its entry in the global package registry.
 */
public final class SOPackageBuilder {
    private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;

    private final EPackage ePackage;
    private final SOFactory factory;
    /**
     * One data type per enum class, shared by all attributes that use it.
     */
    private final Map<Class<?>, EDataType> enumTypes = new HashMap<>();

    public SOPackageBuilder(String prefix, String nsURI, SOFactory factory) {
        this.ePackage = ECORE.createEPackage();
        this.factory = factory;
        ePackage.setName(prefix);
        ePackage.setNsPrefix(prefix);
        ePackage.setNsURI(nsURI);
        // Setting the factory instance also sets the factory's package, which
        // SOFactory.create(String) relies on to find classes by name.
        ePackage.setEFactoryInstance(factory);
    }

    /**
     * Adds a class whose objects implement the given interface and are made by the creator.
     */
    public <T extends EObject> EClass addClass(String name, Class<T> type, Function<EClass, ? extends T> creator) {
        EClass eClass = ECORE.createEClass();
        eClass.setName(name);
        // The EClass reports the SO interface as its instance class; the creator supplies an
        // object implementing it.
        eClass.setInstanceClass(type);
        ePackage.getEClassifiers().add(eClass);
        // Only concrete classes get a creator, so only they can be created through the factory.
        factory.addCreator(eClass, creator);
        return eClass;
    }

    /**
     * Adds a class that only serves as supertype: it has no objects of its own.
     */
    public <T extends EObject> EClass addAbstractClass(String name, Class<T> type) {
        EClass eClass = ECORE.createEClass();
        eClass.setName(name);
        eClass.setInstanceClass(type);
        // No creator is registered, so SOFactory.create rejects this class.
        eClass.setAbstract(true);
        ePackage.getEClassifiers().add(eClass);
        return eClass;
    }

    /**
     * Makes the class a subclass of the supertype: it inherits the supertype's features.
     */
    public void addSuperType(EClass subType, EClass superType) {
        // Features are looked up through all supertypes, so a feature declared once on a base
        // class reaches every subclass.
        subType.getESuperTypes().add(superType);
    }

    public EAttribute addString(EClass owner, String name) {
        return addAttribute(owner, name, EcorePackage.Literals.ESTRING);
    }

    /**
     * Adds a text attribute that reads as the default value while it is not set.
     */
    public EAttribute addString(EClass owner, String name, String defaultValue) {
        EAttribute attribute = addString(owner, name);
        // An unset attribute reads as this default instead of null.
        attribute.setDefaultValueLiteral(defaultValue);
        return attribute;
    }

    public EAttribute addBoolean(EClass owner, String name) {
        return addAttribute(owner, name, EcorePackage.Literals.EBOOLEAN);
    }

    public EAttribute addInt(EClass owner, String name) {
        return addAttribute(owner, name, EcorePackage.Literals.EINT);
    }

    /**
     * Adds an attribute holding a Java enum value; the XML text holds the constant's name.
     */
    public EAttribute addEnum(EClass owner, String name, Class<? extends Enum<?>> type) {
        // The data type is created and added to the package only on the first use of its enum
        // class.
        EDataType dataType = enumTypes.computeIfAbsent(type, t -> {
            EDataType created = ECORE.createEDataType();
            created.setName(t.getSimpleName());
            created.setInstanceClass(t);
            ePackage.getEClassifiers().add(created);
            return created;
        });
        return addAttribute(owner, name, dataType);
    }

    /**
     * Adds a containment of one object or, when many, of a list of objects.
     */
    public EReference addContainment(EClass owner, String name, EClass type, boolean many) {
        EReference reference = ECORE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setContainment(true);
        // Contained objects are returned as stored, without proxy resolution.
        reference.setResolveProxies(false);
        // -1 is EMF's unbounded upper bound, giving a list; 1 gives a single contained object.
        reference.setUpperBound(many ? -1 : 1);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }

    /**
     * Puts the package into the global registry under its namespace URI.
     */
    public EPackage register() {
        // put overwrites any existing entry, including a lazy descriptor from SOPackages.
        EPackage.Registry.INSTANCE.put(ePackage.getNsURI(), ePackage);
        return ePackage;
    }

    private static EAttribute addAttribute(EClass owner, String name, EClassifier type) {
        EAttribute attribute = ECORE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        // New attributes are single-valued, since EMF's default upper bound is 1.
        owner.getEStructuralFeatures().add(attribute);
        return attribute;
    }
}
