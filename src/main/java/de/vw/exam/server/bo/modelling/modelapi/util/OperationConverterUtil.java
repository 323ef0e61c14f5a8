/*
 * Converts an operation implementation into an operation declaration and back, copying the shared
 * operation arguments and step settings into a new object. Both directions hand the very same
 * element version object to the new record, take its id from that version and rewrite the
 * version's element kind. As a result, the source record then points at a version of the other
 * kind.
 */
package de.vw.exam.server.bo.modelling.modelapi.util;

import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationDeclarationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

public class OperationConverterUtil
{
    private OperationConverterUtil()
    {
        // Empty Constructor of util classes;
    }

    /**
     * Copies the arguments through SOGetterSetter with the full name fetcher, then the report
     * flag, the default step text and the ordinal; nothing else from the operation is carried
     * over.
     */
    public static XmOperationDeclarationPO convertToOperationDeclaration(
            XmOperationPO operationPO, IFullNameFetcher fullname)
    {
        XmOperationDeclarationPO operationDeclarationPO = new XmOperationDeclarationPO();
        OpOperationSO arguments = SOGetterSetter.getOperationSO(fullname, operationPO);
        SOGetterSetter.setOperationSO(fullname, operationDeclarationPO, arguments);
        operationDeclarationPO.setDefaultDocumentStepInReport(operationPO
                .isDefaultDocumentStepInReport());
        operationDeclarationPO.setDefaultStepText(operationPO.getDefaultStepText());
        operationDeclarationPO.setOrdinal(operationPO.getOrdinal());

        XmElementVersionPO elementVersion = operationPO.getElementVersion();
        operationDeclarationPO.setElementVersion(elementVersion);
        operationDeclarationPO.setId(elementVersion.getId());
        elementVersion.setElementKind(ElementKind.OPERATION_DECLARATION);
        return operationDeclarationPO;
    }

    /**
     * A declaration has no body, so the new operation is marked as implemented by a Python body
     * and given an empty one.
     */
    public static XmOperationPO convertToOperation(
            XmOperationDeclarationPO operationDeclarationPO, IFullNameFetcher fullname)
    {
        XmOperationPO operationPO = new XmOperationPO();
        OpOperationSO arguments = SOGetterSetter.getOperationSO(fullname,
                operationDeclarationPO);
        SOGetterSetter.setOperationSO(fullname, operationPO, arguments);
        operationPO.setDefaultDocumentStepInReport(operationDeclarationPO
                .isDefaultDocumentStepInReport());
        operationPO.setDefaultStepText(operationDeclarationPO.getDefaultStepText());
        operationPO.setImplementedAs(XmImplementedAsKind.PYTHON_BODY);
        SOGetterSetter.setPythonBody(fullname, operationPO, "");
        operationPO.setOrdinal(operationDeclarationPO.getOrdinal());
        XmElementVersionPO elementVersion = operationDeclarationPO.getElementVersion();
        operationPO.setElementVersion(elementVersion);
        operationPO.setId(elementVersion.getId());
        // Changing the kind on the shared version also changes what operationDeclarationPO's
        // version reports.
        elementVersion.setElementKind(ElementKind.OPERATION_IMPLEMENTATION);
        return operationPO;
    }

}
