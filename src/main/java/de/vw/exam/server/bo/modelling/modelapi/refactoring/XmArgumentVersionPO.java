package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import org.eclipse.jdt.annotation.Checks;

/**
 * A dummy implementation for the refactoring to identify changes to arguments.
 * The XmArgumentVersionPO objects delegate calls for getElement(), getId(), etc. to
 * the parent operation, but offer the additional getArgumentId(), which
 * returns the id of the argument.
 * Method <tt>equalsImpl()</tt> is implemented, so that two different XmArgumentVersionPO
 * objects with the same argument id are seen as equal!
 */

public class XmArgumentVersionPO extends XmElementVersionPO {
    private static final long serialVersionUID = -1372434740357654617L;
    /**
     * The identity methods below delegate to this operation, so an argument shares its id,
     * element, UUID and domain with it.
     */
    private final XmElementVersionPO operation;

    // The argument id
    private final String argumentId;

    /**
     * Create a new XmArgumentVersionPO dummy object
     *
     * @param operation the operation containing this argument
     * @param argumentId the id of the argument itself
     */
    public XmArgumentVersionPO(XmElementVersionPO operation, String argumentId) {
        this.operation = operation;
        this.argumentId = argumentId;

        // Set initial values
        setElementKind(ElementKind.ARGUMENT);
        // For example, operation "op" and argument id "x" give the name "op - Argument with ID x".
        setName(operation.getName() + " - Argument with ID " + argumentId);
    }

    /**
     * @return the operation
     */
    public XmElementVersionPO getOperation() {
        return operation;
    }

    /**
     * @return the argumentId (only local id part)
     */
    public String getArgumentLocalId() {
        // The local part of the argument id, as split by IdUtil.
        return IdUtil.getLocalId(argumentId);
    }

    /**
     * @return the argumentId (local + global id part)
     */
    public String getArgumentId() {
        return argumentId;
    }

    /**
     * Only the argument id is compared. The delegated id belongs to the operation and would not
     * tell apart arguments of the same operation. argumentId must not be null.
     */
    public boolean equalsImpl(final Object obj) {
        if (!(obj instanceof XmArgumentVersionPO)) {
            return false;
        }

        if (!getArgumentId().equals(((XmArgumentVersionPO) obj).getArgumentId())) {
            return false;
        }

        return true;
    }

    @Override
    public String getUuid() {
        return getElement().getUuid();
    }

    @Override
    public Long getDomainId() {
        return this.getElement().getDomainId();
    }

    @Override
    public XmElementPO getElement() {
        // Throws when the operation has no element. getUuid and getDomainId go through here and
        // fail the same way.
        return (XmElementPO) Checks.requireNonNull(operation.getElement(), "XmArgumentVersionPO has no XmElementPO");
    }

    @Override
    public IdObjBranchVersion getId() {
        return operation.getId();
    }
}
