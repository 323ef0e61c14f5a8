/*
 * Bends the default value of a copied parameter; CopyAdapterFactory picks it for XmParameterPO.
 * Only parameters whose Python type is ENUM are touched. Their default value goes to
 * InvisibleRefChecker and is then rewritten by bendString against originalId2CopyPO. Parameters of
 * any other type are left as they are.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.PythonType;

import java.util.Map;

public class ParameterAdapter extends AbstractCopyAdapter {

    protected ParameterAdapter(IModelElement modelElement, AuthAccess authAccess) {
        super(modelElement, authAccess);
    }

    @Override
    public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {
        XmParameterPO parameter = (XmParameterPO) po;

        // The ENUM constant is on the left of equals, so a parameter with a null type skips the
        // branch instead of throwing.
        if (PythonType.ENUM.equals(parameter.getPyType())) {
            InvisibleRefChecker.doCheck(parameter.getDefaultValue(), modelElement, authAccess);
            //
            // A parameter contains a reference to the NodeContent, when its enum! Bend
            // it if necessary!
            //
            parameter.setDefaultValue(bendString(parameter.getDefaultValue(), originalId2CopyPO));
        }
    }
}
