/*
 * Validates the variable-mapping detail of an element version. When the detail feature is checked,
 * it walks every mapping class and mapping entry. It rejects entries that have neither a
 * short-name id nor a short-name string, a short-name id reused by two entries, and short-name
 * strings that are not Python-conform. The class, variable and short-name ids collected along the
 * way are handed together to the inherited id checks at the end.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.vm.VMMappingClassSO;
import de.vw.exam.server.data.design.so.vm.VMMappingSO;
import de.vw.exam.server.data.design.so.vm.VMVariableMappingSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.common.python.PythonUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.EnumPresentationUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class VariableMappingPOChecker extends AbstractPOChecker {

    protected VariableMappingPOChecker(IElementVersionPO po, Map<Long, IElementVersionPO> elementsInTA,
            Map<Long, List<IElementVersionPO>> newChildrenInTA) {
        super(po, elementsInTA, newChildrenInTA);
    }

    /**
     * The whole mapping validation is skipped when only changed features are checked and the
     * mapping detail is not among them.
     */
    @Override
    protected void checkSpecific() throws CheckFailedException {
        // 6 is the position of the variable mapping detail attribute
        if (!changedFeaturesOnly() || isFeatureChanging(6, true)) {
            checkVariableMappingValid();
        }
    }

    private void checkVariableMappingValid() throws CheckFailedException {
        final String snName = EnumPresentationUtil.getEnglishText(ElementKind.SHORT_NAME);
        final VMVariableMappingSO variableMappingSO = SOGetterSetter.getVariableMappingSO(fullname,
                (XmElementDetailPO) element);
        // Class ids are gathered in PO form for the final checkIds call.
        List<Long> classPoIds = new ArrayList<Long>();
        for (VMMappingClassSO mappingClassSO : variableMappingSO.getClasses()) {
            classPoIds.add(IdUtil.asPO(mappingClassSO.getClazzId()));
        }
        List<Long> variablePoIds = new ArrayList<Long>();
        Map<Long, String> shortnamePoIdsToAttrId = new HashMap<Long, String>();
        for (VMMappingSO mappingSO : variableMappingSO.getMappings()) {
            variablePoIds.add(IdUtil.asPO(mappingSO.getAttrId()));

            final String snId = mappingSO.getShortNameId();
            // An entry needs at least one of the two short-name fields. An entry with both empty
            // fails here, before any duplicate test.
            if (snId.isEmpty() && mappingSO.getShortNameString().isEmpty()) {
                throw fail("%s is not set for MappingVariable '%s'", snName, mappingSO.getAttrId());
            }
            if (!snId.isEmpty()) {
                // Map.put returns the attribute id already stored under the same short-name id, so
                // a non-null result means two entries share it. For example, if entries A and B
                // both use short-name S, put returns A while B is processed.
                String duplicateAttrId = shortnamePoIdsToAttrId.put(IdUtil.asPO(snId), mappingSO.getAttrId());
                if (duplicateAttrId != null) {
                    // The parent of each clashing entry is resolved so the message can name both
                    // mapping classes. The short-name string shown is the current entry's.
                    Long firstOccurenceId = modelElement.findElementById(IdUtil.asPO(duplicateAttrId), null, false)
                            .getParentId();
                    Long secondOccurenceId = modelElement.findElementById(IdUtil.asPO(mappingSO.getAttrId()), null,
                            false).getParentId();
                    String firstMC = modelElement.findElementById(firstOccurenceId, null, false).getName();
                    String secondMC = modelElement.findElementById(secondOccurenceId, null, false).getName();
                    throw fail(
                            "Duplicate Shortname '%s' found under MappingClasses '%s' and '%s'. Please change one of the Shortnames",
                            mappingSO.getShortNameString(), firstMC, secondMC);
                }
            }

            String shortNameString = mappingSO.getShortNameString();
            // An empty string is only allowed through the earlier check when a short-name id is
            // set, so only non-empty strings need the naming rule.
            if (!shortNameString.isEmpty() && !PythonUtil.isPythonConformName(shortNameString)) {
                throw fail("%s '%s' is not Python conform", snName, shortNameString);
            }
        }
        // Only distinct short-name ids reach the final check, because they are the map's keys.
        checkIds(classPoIds, variablePoIds, shortnamePoIdsToAttrId.keySet());
    }

    private void checkIds(Collection<Long> classPoIds, Collection<Long> variablePoIds,
            Collection<Long> shortnamePoIds) {
        // Class and variable ids each get a fresh set, while short-name ids pass null; how that
        // argument is used is decided by the inherited checkIds.
        checkIds(classPoIds, ElementKind.MAPPING_CLASS, new HashSet<>());
        checkIds(variablePoIds, ElementKind.MAPPING_VARIABLE, new HashSet<>());
        checkIds(shortnamePoIds, ElementKind.SHORT_NAME, null);
    }

}
