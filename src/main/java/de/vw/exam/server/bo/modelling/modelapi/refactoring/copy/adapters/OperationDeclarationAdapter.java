/*
 * Bends the references of a copied operation declaration; CopyAdapterFactory picks it for
 * XmOperationDeclarationPO. Unlike OperationAdapter, no implementation kind is handled here. Only
 * the argument list is bent, through the inherited bendArguments with originalId2CopyPO.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationDeclarationPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class OperationDeclarationAdapter extends AbstractCopyAdapter {

    protected OperationDeclarationAdapter(IModelElement modelElement, AuthAccess authAccess) {
        super(modelElement, authAccess);
    }

    @Override
    public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {
        // The cast holds because the factory maps only the exact class XmOperationDeclarationPO to
        // this adapter.
        XmOperationDeclarationPO operation = (XmOperationDeclarationPO) po;

        bendArguments(fullName, operation, originalId2CopyPO);
    }
}
