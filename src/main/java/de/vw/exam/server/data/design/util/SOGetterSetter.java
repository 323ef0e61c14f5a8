package de.vw.exam.server.data.design.util;

import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.so.gen.MissionSO;
import de.vw.exam.server.data.design.so.gen.ModelInconsistencySO;
import de.vw.exam.server.data.design.so.gen.SubGeneratorStateSO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ecore.xml.FastXMLProcessor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

/**
 * Reads and writes the SOs that the persistent objects keep as XML text. A getter gives null for
 * a null text; a setter stores null for a null SO. Text that cannot be read raises an
 * UncheckedIOException naming the element.
 */
public final class SOGetterSetter {

    private SOGetterSetter() {
    }

    public static CPCompositionSO getCompositionSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), CPCompositionSO.class);
    }

    public static OpOperationSO getOperationSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), OpOperationSO.class);
    }

    /** @return the argument with the local id, or null */
    public static OpArgumentSO findArgumentSOByLocalId(Collection<OpArgumentSO> args, String localId) {
        for (OpArgumentSO arg : args) {
            if (arg.getLocalId() != null && arg.getLocalId().equals(localId)) {
                return arg;
            }
        }
        return null;
    }

    public static void setMissionPropertiesSO(XmMissionPO po, MissionSO so) {
        po.setProperties(write(so));
    }

    public static void setModelInconsistencyPropertiesSO(XmModelInconsistencyPO po, ModelInconsistencySO so) {
        po.setProperties(write(so));
    }

    public static void setSubGeneratorStateParametersSO(XmSubGeneratorStatePO po, SubGeneratorStateSO so) {
        po.setParameters(write(so));
    }

    private static <T extends EObject> T read(IFullNameFetcher fullName, String text, Class<T> type) {
        if (text == null) {
            return null;
        }
        EObject so;
        try {
            so = new FastXMLProcessor().convertToEObject(text);
        } catch (IOException e) {
            throw new UncheckedIOException(
                    String.format("The %s of '%s' cannot be read", type.getSimpleName(), fullName.fullName()), e);
        }
        if (!type.isInstance(so)) {
            throw new UncheckedIOException(String.format("The %s of '%s' cannot be read", type.getSimpleName(),
                    fullName.fullName()), new IOException("The text holds a " + so.eClass().getName()));
        }
        return type.cast(so);
    }

    private static String write(EObject so) {
        if (so == null) {
            return null;
        }
        try {
            return new FastXMLProcessor().convertToString(so);
        } catch (IOException e) {
            throw new UncheckedIOException("The " + so.eClass().getName() + " cannot be written", e);
        }
    }
}
