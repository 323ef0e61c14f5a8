/*
 * Checks a stereotype assignment. After the base endpoint checks, it loads the stereotype at the
 * relation's target and fails when the kind of the source element is not among the kinds that
 * stereotype is applicable to.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.classification.XmStereotypePO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.EnumPresentationUtil;

public class AssignedStereotypeRelationChecker extends AbstractRelationChecker {

    public AssignedStereotypeRelationChecker(XmElementRelationPO relation) {
        super(relation);
    }

    @Override
    protected void checkSpecific() throws CheckFailedException {
        checkStereotypeAssignmentValid();
    }

    private void checkStereotypeAssignmentValid() throws CheckFailedException {
        Long stereotypeId = IdUtilPO.toAsPO(relation);
        IElement stereotype = modelElement.getElementById(stereotypeId, ElementKind.STEREOTYPE.getSingleton(), true);
        // A stereotype without a version detail has no applicability list to test, so the
        // assignment is accepted.
        if (!stereotype.hasVersionDetail()) {
            return;
        }
        XmStereotypePO stereotypePO = (XmStereotypePO) stereotype.getDetail();
        Long elementId = IdUtilPO.fromAsPO(relation);
        XmElementVersionPO elementPO = modelElement.getElementVersionPOById(elementId);
        ElementKind kind = elementPO.getElementKind();
        if (!stereotypePO.getApplicableTo().contains(kind)) {
            // The message names the stereotype through stringOf, together with the rejected
            // element kind.
            fail(elementId, "Stereotype " + stringOf(stereotypePO) + " may not be assigned to a "
                    + EnumPresentationUtil.getEnglishText(kind));
        }
    }
}
