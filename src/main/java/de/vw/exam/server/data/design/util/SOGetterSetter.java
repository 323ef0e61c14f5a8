/*
 * Pairs a getter and a setter for each SO that a persistent object stores as XML text, routing all
 * of them through read, readOrNew and write, each of which creates a new FastXMLProcessor per
 * call. read parses the text and checks that the root object is of the expected type. readOrNew
 * first treats null or empty text as absent and then returns a fresh SO from a supplier. write
 * turns an SO into text, or a null SO into null. Each getter chooses its column: the detail's
 * serialized text, a flow's implementation text, or a column of the version row, change log entry,
 * version configuration, mission or generator state.
 */
package de.vw.exam.server.data.design.util;

import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractFlowPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.so.ad.ADActivityDiagramSO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.so.doc.DocMeta;
import de.vw.exam.server.data.design.so.doc.DocSO;
import de.vw.exam.server.data.design.so.em.EMEventMappingSO;
import de.vw.exam.server.data.design.so.gen.ChangeLogEntrySO;
import de.vw.exam.server.data.design.so.gen.GenMeta;
import de.vw.exam.server.data.design.so.gen.MissionSO;
import de.vw.exam.server.data.design.so.gen.ModelInconsistencySO;
import de.vw.exam.server.data.design.so.gen.SubGeneratorStateSO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.so.pm.PMParameterSetSO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.so.pt.PtMeta;
import de.vw.exam.server.data.design.so.rd.RDRelationshipDiagramSO;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingsSO;
import de.vw.exam.server.data.design.so.rq.RQSynchronizationContextSO;
import de.vw.exam.server.data.design.so.sc.SCSystemConfigSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagMeta;
import de.vw.exam.server.data.design.so.tg.TGGroupSO;
import de.vw.exam.server.data.design.so.tp.TPTestCampaignSO;
import de.vw.exam.server.data.design.so.tu.TUMetaDataSO;
import de.vw.exam.server.data.design.so.vc.VcMeta;
import de.vw.exam.server.data.design.so.vc.VersionConfigPropertiesSO;
import de.vw.exam.server.data.design.so.vm.VMVariableMappingSO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ecore.xml.FastXMLProcessor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.function.Supplier;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Reads and writes the SOs that the persistent objects keep as XML text. A getter gives null for
 * a null text, except where its description says it gives a new empty SO; a setter stores null for
 * a null SO. Text that cannot be read raises an UncheckedIOException naming the element.
 * <p>
 * A detail keeps its own SO; a flow (operation, test case, test sequence, ...) keeps its sequence
 * or activity diagram apart from it; every element version keeps its documentation, its tag
 * assignments and, for a test suite, its meta data; a change log entry and a version
 * configuration keep their properties.
 */
public final class SOGetterSetter {

    private SOGetterSetter() {
    }

    /**
     * This uses read, not readOrNew, so empty stored text is handed to the XML processor rather
     * than treated as absent; the same holds for every getter that calls read directly.
     */
    public static CPCompositionSO getCompositionSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), CPCompositionSO.class);
    }

    /**
     * All detail setters write into the same serialized column, so a detail keeps only one of
     * these SOs at a time.
     */
    public static void setCompositionSO(IFullNameFetcher fullName, XmElementDetailPO detail, CPCompositionSO so) {
        detail.setSerialized(write(fullName, so));
    }

    public static OpOperationSO getOperationSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), OpOperationSO.class);
    }

    public static void setOperationSO(IFullNameFetcher fullName, XmElementDetailPO detail, OpOperationSO so) {
        detail.setSerialized(write(fullName, so));
    }

    /** @return the parameter table of the detail; a new empty SO when it keeps none */
    public static PTParameterTableSO getParameterTableSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        // The empty SO is created through EcoreUtil.create from the "PTParameterTableSO" EClass of
        // PtMeta.PACKAGE, while the other defaults come from factory methods.
        return readOrNew(fullName, detail.getSerialized(), PTParameterTableSO.class,
                () -> (PTParameterTableSO) EcoreUtil.create((EClass) PtMeta.PACKAGE.getEClassifier("PTParameterTableSO")));
    }

    public static void setParameterTableSO(IFullNameFetcher fullName, XmElementDetailPO detail,
            PTParameterTableSO so) {
        detail.setSerialized(write(fullName, so));
    }

    public static PMParameterSetSO getParameterSetSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), PMParameterSetSO.class);
    }

    public static void setParameterSetSO(IFullNameFetcher fullName, XmElementDetailPO detail, PMParameterSetSO so) {
        detail.setSerialized(write(fullName, so));
    }

    /**
     * Test groups, campaigns and variable mappings all read the detail's serialized text and
     * differ only in the expected root type; read rejects text whose root is of another class.
     */
    public static TGGroupSO getGroupSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), TGGroupSO.class);
    }

    public static void setGroupSO(IFullNameFetcher fullName, XmElementDetailPO detail, TGGroupSO so) {
        detail.setSerialized(write(fullName, so));
    }

    public static TPTestCampaignSO getTestCampaignSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), TPTestCampaignSO.class);
    }

    public static void setTestCampaignSO(IFullNameFetcher fullName, XmElementDetailPO detail, TPTestCampaignSO so) {
        detail.setSerialized(write(fullName, so));
    }

    public static VMVariableMappingSO getVariableMappingSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), VMVariableMappingSO.class);
    }

    public static void setVariableMappingSO(IFullNameFetcher fullName, XmElementDetailPO detail,
            VMVariableMappingSO so) {
        detail.setSerialized(write(fullName, so));
    }

    public static EMEventMappingSO getEventMappingSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), EMEventMappingSO.class);
    }

    public static void setEventMappingSO(IFullNameFetcher fullName, XmElementDetailPO detail, EMEventMappingSO so) {
        detail.setSerialized(write(fullName, so));
    }

    public static SCSystemConfigSO getSystemConfigSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), SCSystemConfigSO.class);
    }

    public static void setSystemConfigSOs(IFullNameFetcher fullName, XmElementDetailPO detail, SCSystemConfigSO so) {
        detail.setSerialized(write(fullName, so));
    }

    public static RQAttributeMappingsSO getAttributeMappingsSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), RQAttributeMappingsSO.class);
    }

    public static void setAttributeMappingsSO(IFullNameFetcher fullName, XmElementDetailPO detail,
            RQAttributeMappingsSO so) {
        detail.setSerialized(write(fullName, so));
    }

    /** @return the synchronization context of a package, which its detail keeps */
    public static RQSynchronizationContextSO getSyncContextSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), RQSynchronizationContextSO.class);
    }

    public static void setSyncContextSO(IFullNameFetcher fullName, XmElementDetailPO detail,
            RQSynchronizationContextSO so) {
        detail.setSerialized(write(fullName, so));
    }

    public static RDRelationshipDiagramSO getRelationshipDiagramSO(IFullNameFetcher fullName,
            XmElementDetailPO detail) {
        return read(fullName, detail.getSerialized(), RDRelationshipDiagramSO.class);
    }

    public static void setRelationshipDiagramSO(IFullNameFetcher fullName, XmElementDetailPO detail,
            RDRelationshipDiagramSO so) {
        detail.setSerialized(write(fullName, so));
    }

    /**
     * @throws IllegalArgumentException when the detail is not that of a flow
     */
    public static SDSequenceDiagramSO getSequenceDiagramSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        // flow checks the detail's class before the implementation text is touched, so a detail
        // that is not a flow fails with IllegalArgumentException even when its text is null.
        return read(fullName, flow(fullName, detail).getImplementationSerialized(), SDSequenceDiagramSO.class);
    }

    /**
     * @throws IllegalArgumentException when the detail is not that of a flow
     */
    public static void setSequenceDiagramSO(IFullNameFetcher fullName, XmElementDetailPO detail,
            SDSequenceDiagramSO so) {
        // The flow check runs before write, so a detail that is not a flow fails even for a null
        // SO.
        flow(fullName, detail).setImplementationSerialized(write(fullName, so));
    }

    /**
     * @throws IllegalArgumentException when the detail is not that of a flow
     */
    public static ADActivityDiagramSO getActivityDiagramSO(IFullNameFetcher fullName, XmElementDetailPO detail) {
        // Sequence and activity diagrams share implementationSerialized, so a text whose root is
        // not an activity diagram fails the class check in read.
        return read(fullName, flow(fullName, detail).getImplementationSerialized(), ADActivityDiagramSO.class);
    }

    /**
     * @throws IllegalArgumentException when the detail is not that of a flow
     */
    public static void setActivityDiagramSO(IFullNameFetcher fullName, XmElementDetailPO detail,
            ADActivityDiagramSO so) {
        flow(fullName, detail).setImplementationSerialized(write(fullName, so));
    }

    /**
     * @return the Python body of the operation as plain text, which an operation implemented in
     *         Python keeps in implementationSerialized
     */
    public static String getPythonBody(IFullNameFetcher fullName, XmOperationPO operation) {
        // The text is returned and stored as it is, with no XML parsing.
        return operation.getImplementationSerialized();
    }

    public static void setPythonBody(IFullNameFetcher fullName, XmOperationPO operation, String body) {
        operation.setImplementationSerialized(body);
    }

    /**
     * @return the documentation of the element version, which its version row keeps; a new empty
     *         SO when it keeps none
     */
    public static DocSO getDocSO(IFullNameFetcher fullName, IElementVersionPO element) {
        // Empty text counts as missing here, as for every readOrNew caller, so both null and ""
        // give a fresh DocSO from DocMeta.FACTORY.
        return readOrNew(fullName, element.getElementVersion().getDescr(), DocSO.class, DocMeta.FACTORY::createDocSO);
    }

    public static void setDocSO(IFullNameFetcher fullName, IElementVersionPO element, DocSO so) {
        element.getElementVersion().setDescr(write(fullName, so));
    }

    /**
     * @return the tag assignments of the element version, which its version row keeps; a new
     *         empty SO when it keeps none
     */
    public static TagAssignmentsSO getTagAssignmentsSO(IFullNameFetcher fullName, IElementVersionPO element) {
        // Tag assignments use their own column of the version row, separate from the description
        // that holds the documentation.
        return readOrNew(fullName, element.getElementVersion().getTagAssignments(), TagAssignmentsSO.class, TagMeta.FACTORY::createTagAssignmentsSO);
    }

    /**
     * Stores null for a null SO and for one without assigned stereotypes, which reads back as a
     * new empty SO.
     */
    public static void setTagAssignmentSO(IFullNameFetcher fullName, IElementVersionPO element,
            TagAssignmentsSO so) {
        // Storing null for an empty assignment list leaves the row without XML.
        // getTagAssignmentsSO turns that null back into an empty SO, so callers see an empty SO
        // either way.
        TagAssignmentsSO stored = so == null || so.getAssignedStereotypes().isEmpty() ? null : so;
        element.getElementVersion().setTagAssignments(write(fullName, stored));
    }

    /** Stores the meta data of a test suite in its version row. */
    public static void setMetaDataSO(IFullNameFetcher fullName, IElementVersionPO element, TUMetaDataSO so) {
        // Unlike the tag setter, this writes any non-null SO as it is, even one with no content.
        element.getElementVersion().setMetaData(write(fullName, so));
    }

    /** @return the argument with the local id, or null */
    public static OpArgumentSO findArgumentSOByLocalId(Collection<OpArgumentSO> args, String localId) {
        for (OpArgumentSO arg : args) {
            // An argument whose local id is null never matches, and a null localId matches
            // nothing; the first match in iteration order wins.
            if (arg.getLocalId() != null && arg.getLocalId().equals(localId)) {
                return arg;
            }
        }
        return null;
    }

    /**
     * @return the properties of the change log entry; a new empty SO when it has none
     */
    public static ChangeLogEntrySO getChangeLogEntryPropertiesSO(XmChangeLogEntryPO po) {
        // A null fetcher is passed because the entry has no element name, so read errors show '?'
        // where the name would be.
        return readOrNew(null, po.getProperties(), ChangeLogEntrySO.class, GenMeta.FACTORY::createChangeLogEntrySO);
    }

    public static void setChangeLogEntryPropertiesSO(XmChangeLogEntryPO po, ChangeLogEntrySO so) {
        // The one-argument write is used here; its error message names only the SO's class.
        po.setProperties(write(so));
    }

    /**
     * @return the properties of the version configuration; a new empty SO when it has none
     */
    public static VersionConfigPropertiesSO getVersionConfigPropertiesSO(XmVersionConfigPO po) {
        // The default comes from VcMeta.FACTORY, the factory VcMeta built the package with.
        return readOrNew(null, po.getProperties(), VersionConfigPropertiesSO.class, VcMeta.FACTORY::createVersionConfigPropertiesSO);
    }

    public static void setMissionPropertiesSO(XmMissionPO po, MissionSO so) {
        po.setProperties(write(so));
    }

    public static void setModelInconsistencyPropertiesSO(XmModelInconsistencyPO po, ModelInconsistencySO so) {
        po.setProperties(write(so));
    }

    /**
     * Generator states keep their SO in a parameters column rather than a properties column.
     */
    public static void setSubGeneratorStateParametersSO(XmSubGeneratorStatePO po, SubGeneratorStateSO so) {
        po.setParameters(write(so));
    }

    private static XmAbstractFlowPO flow(IFullNameFetcher fullName, XmElementDetailPO detail) {
        // Only details whose runtime class is XmAbstractFlowPO or a subclass pass; the message
        // names the element through nameOf.
        if (!(detail instanceof XmAbstractFlowPO)) {
            throw new IllegalArgumentException(String.format("'%s' is no flow", nameOf(fullName)));
        }
        return (XmAbstractFlowPO) detail;
    }

    private static <T extends EObject> T read(IFullNameFetcher fullName, String text, Class<T> type) {
        if (text == null) {
            return null;
        }
        EObject so;
        try {
            // Creating a processor per call keeps these static methods free of shared parser
            // state, unlike SOConverter, which reuses one processor per instance.
            so = new FastXMLProcessor().convertToEObject(text);
        } catch (IOException e) {
            throw new UncheckedIOException(
                    String.format("The %s of '%s' cannot be read", type.getSimpleName(), nameOf(fullName)), e);
        }
        // The root class check turns text of another SO type into an UncheckedIOException whose
        // cause names the class that was found, so the caller never gets a ClassCastException.
        if (!type.isInstance(so)) {
            throw new UncheckedIOException(String.format("The %s of '%s' cannot be read", type.getSimpleName(),
                    nameOf(fullName)), new IOException("The text holds a " + so.eClass().getName()));
        }
        return type.cast(so);
    }

    private static String write(IFullNameFetcher fullName, EObject so) {
        // A null SO stores null, which read gives back as null and readOrNew as a new SO.
        if (so == null) {
            return null;
        }
        try {
            return new FastXMLProcessor().convertToString(so);
        } catch (IOException e) {
            throw new UncheckedIOException(
                    String.format("The %s of '%s' cannot be written", so.eClass().getName(), nameOf(fullName)), e);
        }
    }

    /** @return the SO the text holds; a new one from the supplier when the text is missing */
    private static <T extends EObject> T readOrNew(IFullNameFetcher fullName, String text, Class<T> type,
            Supplier<T> empty) {
        // For null or "" the supplier runs and nothing is parsed; any other text goes to read,
        // which may throw.
        return isMissing(text) ? empty.get() : read(fullName, text, type);
    }

    private static boolean isMissing(String text) {
        return text == null || text.isEmpty();
    }

    /** Some callers read without a full name; the messages then name no element. */
    private static String nameOf(IFullNameFetcher fullName) {
        // For example, a null fetcher makes read report "The ChangeLogEntrySO of '?' cannot be
        // read".
        return fullName == null ? "?" : fullName.fullName();
    }

    /**
     * Used for objects without an element name; it works like the two-argument write, but its
     * message names only the SO's class.
     */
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
