/*
 * Serializes single EMF object trees to XML strings and parses them back through throwaway
 * XMLResourceImpl instances. Loading the class calls SOPackages.registerAll and builds fixed save
 * options. Each instance holds its own load options, sharing the class-wide parser pool but
 * keeping a private name-to-feature map that fills as texts are read. Loading returns the first
 * root, detached from its resource; saving writes the given object as the root without moving it.
 */
package de.vw.exam.shared.ecore.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.XMLParserPool;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.xml.sax.InputSource;

import de.vw.exam.server.data.design.so.common.SOPackages;

/**
 * Converts EMF objects to XML text and back, resolving the packages through the global registry.
 * An instance is cheap and meant for one thread; it caches the XML name lookups of the texts it
 * reads, so reading many texts with one instance is faster.
 */
public class FastXMLProcessor {
    private static final XMLParserPool PARSER_POOL = new XMLParserPoolImpl();

    private static final Map<Object, Object> SAVE_OPTIONS;

    static {
        // The registration runs once, when the class loads, before the first conversion of any
        // instance.
        SOPackages.registerAll();
        Map<Object, Object> save = new HashMap<>();
        save.put(XMLResource.OPTION_ENCODING, "UTF-8");
        save.put(XMLResource.OPTION_FORMATTED, Boolean.FALSE);
        // no XML declaration: an operation without arguments then stores no more than the 82
        // characters that ModelElementIds.findAllOperationIdsHavingArgs counts as no arguments
        save.put(XMLResource.OPTION_DECLARE_XML, Boolean.FALSE);
        SAVE_OPTIONS = Collections.unmodifiableMap(save);
    }

    private final Map<Object, Object> loadOptions = new HashMap<>();

    public FastXMLProcessor() {
        loadOptions.put(XMLResource.OPTION_USE_PARSER_POOL, PARSER_POOL);
        // This plain HashMap is the per-instance cache of XML names to features and is filled
        // during loads, which is why one instance belongs to one thread.
        loadOptions.put(XMLResource.OPTION_USE_XML_NAME_TO_FEATURE_MAP, new HashMap<>());
        loadOptions.put(XMLResource.OPTION_USE_DEPRECATED_METHODS, Boolean.FALSE);
        // IDREF resolution waits until the whole text is read, so references to objects that
        // appear later in the text can still be resolved.
        loadOptions.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
    }

    /**
     * @return the root object the text describes, contained in no resource
     * @throws IOException when the text is no XML of a registered package or holds no object
     */
    public EObject convertToEObject(String xml) throws IOException {
        XMLResource resource = new XMLResourceImpl();
        resource.load(new InputSource(new StringReader(xml)), loadOptions);
        List<EObject> contents = resource.getContents();
        if (contents.isEmpty()) {
            throw new IOException("The XML text holds no object");
        }
        EObject root = contents.get(0);
        // Clearing the contents removes the root from the temporary resource, so the caller gets
        // an object held by no resource; any further roots in the text are dropped.
        contents.clear();
        return root;
    }

    /**
     * @return the XML text of the object and everything it contains; the object itself is not
     *         changed, and one that has a container stays in it
     */
    public String convertToString(EObject eObject) throws IOException {
        // The shared save options are unmodifiable, so the root object for this call goes into a
        // copy.
        Map<Object, Object> options = new HashMap<>(SAVE_OPTIONS);
        // OPTION_ROOT_OBJECTS makes the save write this object without adding it to the new
        // resource, which is why its container stays unchanged.
        options.put(XMLResource.OPTION_ROOT_OBJECTS, Collections.singletonList(eObject));
        StringWriter writer = new StringWriter();
        new XMLResourceImpl().save(writer, options);
        return writer.toString();
    }
}
