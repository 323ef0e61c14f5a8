/*
 * Bends the references inside a copied parameter set; CopyAdapterFactory picks it for
 * XmParameterSetPO. The set's SO is read from the PO and given to InvisibleRefChecker. It is then
 * walked instance by instance, bending each instance's class id and, for each of its values, the
 * parameter id and the value text against originalId2CopyPO. Finally the SO is stored back on the
 * same PO.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterSetPO;
import de.vw.exam.server.data.design.so.pm.PMInstanceSO;
import de.vw.exam.server.data.design.so.pm.PMParameterSetSO;
import de.vw.exam.server.data.design.so.pm.PMValueSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class ParameterSetAdapter extends AbstractCopyAdapter {

    protected ParameterSetAdapter(IModelElement modelElement, AuthAccess authAccess) {
        super(modelElement, authAccess);
    }

    @Override
    public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {
        XmParameterSetPO parameterSet = (XmParameterSetPO) po;

        PMParameterSetSO parameterSetSO = SOGetterSetter.getParameterSetSO(fullName, parameterSet);
        InvisibleRefChecker.doCheck(parameterSetSO, modelElement, authAccess);
        //
        // The instances and values hold id references to the class and its
        // parameters, and values may contain string references as well.
        //
        for (PMInstanceSO instance : parameterSetSO.getInstances()) {
            // The id fields go through bendId, while the free value text below goes through
            // bendString. Both look up the same originalId2CopyPO map.
            instance.setClazzId(bendId(instance.getClazzId(), originalId2CopyPO));
            for (PMValueSO value : instance.getValues()) {
                value.setParamId(bendId(value.getParamId(), originalId2CopyPO));
                value.setValue(bendString(value.getValue(), originalId2CopyPO));
            }
        }
        // The SO is written back once, after every instance and value has been handled.
        SOGetterSetter.setParameterSetSO(fullName, parameterSet, parameterSetSO);
    }
}
