/*
 * Holds the name and argument list of an operation, built only through the two static factories
 * because the constructor is private. The first factory reads the arguments out of the operation
 * element's serialized detail through SOGetterSetter. The second checks the element's kind against
 * ElementKindUtil's set and builds a single argument itself. getArgument searches whichever list
 * was stored, so both kinds of template answer the same lookups.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpMeta;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.Collections;
import java.util.List;

/**
 * The name and arguments of an operation: of a modelled operation, read from its serialized
 * detail, or of the artificial operation of an element that has one, which takes the element's
 * name and a single argument.
 */
public class OperationTemplate {
    /**
     * Local id of the one argument of an artificial operation; on such a template, getArgument
     * finds an argument only for this id.
     */
    private static final String ARTIFICIAL_ARGUMENT_LOCAL_ID = "1";
    private static final String ARTIFICIAL_ARGUMENT_NAME = "value";

    private final String name;
    private final List<OpArgumentSO> arguments;

    private OperationTemplate(String name, List<OpArgumentSO> arguments) {
        this.name = name;
        // The list is kept without copying: an artificial template gets an immutable singleton
        // list, and a modelled one gets whatever list the SO returned.
        this.arguments = arguments;
    }

    /**
     * @return the template of the given operation element, whose detail must be loaded
     */
    public static OperationTemplate getOperationTemplate(IFullNameFetcher fullName, IElement operation) {
        OpOperationSO operationSO = SOGetterSetter.getOperationSO(fullName, operation.getDetail());
        // The name comes from the element itself, not from the serialized operation object.
        return new OperationTemplate(operation.getName(), operationSO.getArgs());
    }

    /**
     * @param id the id of the artificial operation or of one of its arguments
     * @param element the element that owns the artificial operation
     * @param fullName the element's full name for the error message, or null to use the id
     * @return the template of the element's artificial operation
     * @throws IllegalArgumentException if the element's kind has no artificial operation
     */
    public static OperationTemplate getOperationTemplate(String id, IElement element, IFullNameFetcher fullName) {
        // The kind is checked first, so no argument object is created for an element that cannot
        // have an artificial operation.
        if (!ElementKindUtil.ELEMENT_WITH_ARTIFICIALOPERATION.contains(element.getElementKind())) {
            // Example: with fullName null and id "abc", the message names 'abc' instead of a full
            // name.
            String subject = fullName == null ? id : fullName.fullName();
            throw new IllegalArgumentException(
                    "'" + subject + "' of kind " + element.getElementKind() + " has no artificial operation");
        }
        // Each call creates a fresh argument, so two templates of the same element never share an
        // argument object.
        OpArgumentSO argument = OpMeta.FACTORY.createOpArgumentSO();
        argument.setLocalId(ARTIFICIAL_ARGUMENT_LOCAL_ID);
        argument.setName(ARTIFICIAL_ARGUMENT_NAME);
        return new OperationTemplate(element.getName(), Collections.singletonList(argument));
    }

    public String getName() {
        return name;
    }

    public List<OpArgumentSO> getArguments() {
        return arguments;
    }

    /**
     * @return the argument with the given local id, or null
     */
    public OpArgumentSO getArgument(String localId) {
        return SOGetterSetter.findArgumentSOByLocalId(arguments, localId);
    }
}
