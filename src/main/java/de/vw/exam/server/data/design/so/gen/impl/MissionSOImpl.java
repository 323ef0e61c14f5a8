/*
 * Stores the element kind under the name elementKind, which GenMeta registers on MissionSO as an
 * enum over ElementKind.
 */
package de.vw.exam.server.data.design.so.gen.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.gen.MissionSO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * Implementation of {@link MissionSO}.
 */
public class MissionSOImpl extends SOObjectImpl implements MissionSO {

    public MissionSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public void setElementKind(ElementKind value) {
        set("elementKind", value);
    }
}
