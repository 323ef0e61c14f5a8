/*
 * Queries and creates model element data scoped to the caller's version pickers. Most finders take
 * the enlarged picker ids from the caller context, return an empty list when there are none, and
 * otherwise run named or database-specific native queries whose rows become IdObjBranchVersion
 * values. Shared read-only blobs are deduplicated by content checksum. A signature is computed
 * first, and an existing blob with a matching checksum is reused. Otherwise a new blob entity with
 * a freshly generated id is built and flagged as new. Compositions tied to a test flow and
 * parameter set are found by intersecting relation queries and then walking each composition's
 * contents.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.bo.modelling.modelapi.api.model.DeadLinkData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.GetBlobResult;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.IDbSql;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.core.hibernate.BlobUtil;
import de.vw.exam.server.data.core.signature.ExamSignature;
import de.vw.exam.server.data.core.signature.ExamStreamSignature;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.devel.ENativeQueries;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.signature.SignatureGenerationException;
import de.vw.exam.server.data.design.signature.SignatureGenerator;
import de.vw.exam.server.data.design.so.cp.CPCallSO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.common.util.StringUtil;
import de.vw.exam.shared.common.util.TempFileUtil;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.annotation.Checks;

public class ModelElement extends ModelElementDomain {
    /**
     * Hides a same-named logger of the superclass, so log lines from this class are attributed to
     * ModelElement.
     */
    @SuppressWarnings("hiding")
    static final ExamLogger LOG = ExamLogger.getLogger(ModelElement.class);

    /**
     * If true then shortnames have to be unique
     */
    public static final boolean SHORTNAME_NAMES_UNIQUE = false;

    /**
     * @param sessionId SessionId set in handler
     */
    public ModelElement(final String sessionId) {
        super(sessionId);
    }

    /**
     * An instance built this way has a null sessionId, which the id generation and database kind
     * lookups below read.
     */
    public ModelElement() {
        super(null);
    }

    @Override
    public List<IdObjBranchVersion> findAmbiguousShortnames() {
        Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        // With no pickers in the caller context there is nothing to scope the query to, so no
        // query is run.
        if (pickerIds.isEmpty()) {
            return Collections.emptyList();
        }
        final Query query = em.createNamedQuery("XmElementVersionPO.ambiguousShortname");
        query.setParameter("pickerId", pickerIds);

        return query.getResultList();
    }

    /**
     * Returns compositions that contain a call using both the given test flow and parameter set.
     * First the test flow must be parameterized by the parameter set; otherwise the result is
     * empty at once. Then compositions using the parameter set are intersected with those
     * mentioning the test flow, and only the survivors are loaded and scanned.
     */
    @Override
    public Set<IElementVersionPO> findCompositionsWithAssignment(final String testFlowId, final String parameterSetId) {
        final Set<IElementVersionPO> compositions = new HashSet<IElementVersionPO>();
        final List<Long> fromTestFlowIds = IdUtil.asPOList0(testFlowId);
        final List<Long> toPSIds = IdUtil.asPOList0(parameterSetId);

        // The null checks also keep testFlowId.equals and parameterSetId.equals in the later scan
        // from running on null.
        if (fromTestFlowIds.isEmpty() || toPSIds.isEmpty() || testFlowId == null || parameterSetId == null) {
            return compositions;
        }

        List<XmElementRelationPO> relations = findRelation(fromTestFlowIds, toPSIds,
                RelationKind.FLOW_PARAMETERIZED_BY_PARAMETER_SET.getSingleton());
        if (relations.isEmpty()) {
            return compositions;
        }
        relations = findRelation(IdUtil.NULLID_PO, toPSIds, RelationKind.COMPOSITION_USES_PARAMETER_SET);
        // Relations are reduced to a set of Long ids so the two candidate groups can be
        // intersected.
        final Set<Long> compWithPS = IdUtilPO.fromIdAsPOSet1(relations);
        relations = findRelation(IdUtil.NULLID_PO, fromTestFlowIds, RelationKind.COMPOSITION_MENTIONS_TEST_FLOW);
        final Set<Long> compWithTF = IdUtilPO.fromIdAsPOSet1(relations);

        // now the intersection
        compWithPS.retainAll(compWithTF);
        final Map<Long, IElement> details = getElementById(compWithPS, ElementKindUtil.COMPOSITION_KINDS, true);
        processCompositionsWithAssignment(testFlowId, parameterSetId, compositions, details);
        return compositions;
    }

    /**
     * Adds each composition whose content tree holds a CPCallSO with exactly the given test flow
     * id and parameter set id. Elements without a version detail are skipped. The composition
     * object is built from the stored detail, and eAllContents visits every nested object. The
     * break after the first match adds each composition at most once.
     */
    private void processCompositionsWithAssignment(String testFlowId, String parameterSetId,
            final Set<IElementVersionPO> compositions, final Map<Long, IElement> details) {
        for (Map.Entry<Long, IElement> entry : details.entrySet()) {
            IFullNameFetcher fullName = new FullNameModelElementFetcher(this, entry.getKey());
            if (!entry.getValue().hasVersionDetail()) {
                continue;
            }
            XmElementDetailPO detail = entry.getValue().getDetail();
            CPCompositionSO compSO = SOGetterSetter.getCompositionSO(fullName, detail);

            TreeIterator<EObject> it = compSO.eAllContents();
            while (it.hasNext()) {
                EObject e = it.next();
                if (!(e instanceof CPCallSO)) {
                    continue;
                }
                CPCallSO call = (CPCallSO) e;
                if (testFlowId.equals(call.getTestFlowId()) && parameterSetId.equals(call.getParameterSetId())) {
                    compositions.add(detail);
                    break;
                }
            }
        }
    }

    /**
     * Copies the stream to a temp file while computing its signature; the caller's stream is
     * closed in the finally block even when signing fails. A blob with the same checksum is reused
     * and flagged false. Otherwise a new blob entity is built from the temp file and flagged true.
     * The temp file is always marked for deletion, including when creating it failed and tmp is
     * still null.
     */
    @Override
    public GetBlobResult findOrCreateXmSharedReadonlyBlobPO(final InputStream is, final IFullNameFetcher fullName)
            throws SignatureGenerationException {
        File tmp = null;
        try {

            tmp = TempFileUtil.getTempFile();
            ExamStreamSignature sig = null;
            try {
                try (OutputStream os = new FileOutputStream(tmp)) {
                    final SignatureGenerator gen = SignatureGenerator.getDefault();
                    sig = gen.generateSignature(is, os);
                }
            } finally {
                is.close();
            }

            /* content with the same checksum? */
            List<XmSharedReadonlyBlobPO> existingBlobs = findSharedReadOnlyBlobsByChecksum(sig.getRawList());
            if (existingBlobs.size() > 0) {
                final XmSharedReadonlyBlobPO sharedReadonlyBlob = existingBlobs.get(0);
                // An existing blob's SHA-1 is overwritten only when the new signature is
                // non-empty.
                if (!StringUtil.isEmpty(sig.getSignature())) {
                    // TODO: We have to check in this case, that the content
                    // is the same via streams / MessageDigestUtil.testDigestEquals(messageDigest, raw);
                    sharedReadonlyBlob.setContentSha1(sig.getSignature());
                }
                return new GetBlobResult(sharedReadonlyBlob, false);
            } else {
                // The blob size comes from the temp file length, while the entity receives the
                // size recorded in the signature.
                final Blob blob = BlobUtil.getBlobOfInputStream(em, new FileInputStream(tmp), tmp.length());
                final Long newId = IdGeneratorSharedUtil.generateNextId(sessionId, XmSharedReadonlyBlobPO.class, em);
                // The double cast unboxes the Long and then narrows it to int, keeping only its
                // low 32 bits.
                final XmSharedReadonlyBlobPO newBlobPO = ModelElementImpl.createXmSharedReadonlyBlobPO((int) (long) newId, sig, blob, sig.getSize());
                return new GetBlobResult(newBlobPO, true);
            }
        }
        // signature or inputstream problem
        catch (GeneralSecurityException | IOException e) {
            LOG.error(LogCode.ERR_SIGNATURE_EXCEPTION, e, "Exception when generating signature for %s",
                    fullName.fullName());
            throw new SignatureGenerationException(fullName.fullName(), "blob", "content", e);
        } finally {
            TempFileUtil.setFileToDelete(tmp);
        }
    }

    /**
     * Same deduplication as the stream variant, but the signature is computed from the string in
     * the given charset and the bytes are encoded only when a new blob is needed. Signing failures
     * are logged and rethrown as SignatureGenerationException.
     */
    @Override
    public GetBlobResult findOrCreateXmSharedReadonlyBlobPO(final String content, final Charset charset,
            final IFullNameFetcher fullName) {

        ExamSignature sig = null;
        try {
            final SignatureGenerator gen = SignatureGenerator.getDefault();
            sig = gen.generateSignature(content, charset);
        } catch (GeneralSecurityException | IOException e) {
            LOG.error(LogCode.ERR_SIGNATURE_EXCEPTION, e, "Exception when generating signature for %s",
                    fullName.fullName());
            throw new SignatureGenerationException(fullName.fullName(), "blob", "content", e);
        }
        /* content with the same checksum? */
        List<XmSharedReadonlyBlobPO> existingBlobs = findSharedReadOnlyBlobsByChecksum(sig.getRawList());
        if (existingBlobs.size() > 0) {
            final XmSharedReadonlyBlobPO sharedReadonlyBlob = existingBlobs.get(0);
            if (!StringUtil.isEmpty(sig.getSignature())) {
                // TODO: We have to check in this case, that the content is
                // the same via MessageDigestUtil.testDigestEquals(messageDigest, raw);
                sharedReadonlyBlob.setContentSha1(sig.getSignature());
            }
            return new GetBlobResult(sharedReadonlyBlob, false);
        } else {
            // A null content gives an empty array and size 0; "abc" in UTF-8 gives 3 bytes and
            // size 3.
            final byte[] bytes = content == null ? new byte[0] : content.getBytes(charset);
            final Blob blob = BlobUtil.getBlobOfBytes(em, bytes);
            final Long newId = IdGeneratorSharedUtil.generateNextId(sessionId, XmSharedReadonlyBlobPO.class, em);
            final XmSharedReadonlyBlobPO newBlobPO = ModelElementImpl.createXmSharedReadonlyBlobPO((int) (long) newId,
                    sig, blob, bytes.length);
            return new GetBlobResult(newBlobPO, true);
        }
    }

    @Override
    public List<XmSharedReadonlyBlobPO> findSharedReadOnlyBlobsByChecksum(final List<String> checksum) {
        // An empty checksum list returns a new mutable empty list without querying.
        if (checksum.isEmpty()) {
            return new ArrayList<XmSharedReadonlyBlobPO>();
        }
        final Query query = em.createNamedQuery("XmSharedReadonlyBlobPO.byChecksum");
        query.setParameter("checkSum", checksum);
        return query.getResultList();
    }

    @Override
    public List<IdObjBranchVersion> findByTestCaseId(final Collection<String> testCaseIds) {
        Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        Collection<String> filtered = testCaseIds;
        if (pickerIds.isEmpty() || filtered == null) {
            return Collections.emptyList();
        }
        /* remove null and empty string values */
        if (filtered.contains(null) || filtered.contains("")) {
            filtered = new HashSet<String>(filtered);
            filtered.remove(null);
            filtered.remove("");
        }

        final int maxPartition = 1000;
        // Ids are queried in chunks of at most 1000; e.g. 2500 ids give chunks of 1000, 1000 and
        // 500, so each of the three queries runs three times.
        final List<List<String>> partition = QueryUtil.partition(filtered, maxPartition);
        final List<IdObjBranchVersion> result = new ArrayList<IdObjBranchVersion>(filtered.size());
        final Query queryACs = em.createNamedQuery("IdObjBranchVersion.AdminCases.byTestCaseId");
        final Query queryTCs = em.createNamedQuery("IdObjBranchVersion.TestCase.byTestCaseId");
        final Query queryLTCs = em.createNamedQuery("IdObjBranchVersion.LegacyTC.byTestCaseId");
        queryACs.setParameter("pickerId", pickerIds);
        queryTCs.setParameter("pickerId", pickerIds);
        queryLTCs.setParameter("pickerId", pickerIds);

        // The queries are created once and only the id parameter is rebound per chunk. Results are
        // appended in admin case, test case, legacy order per chunk, without removing duplicates
        // across queries.
        for (List<String> part : partition) {
            queryACs.setParameter("id", part);
            queryTCs.setParameter("id", part);
            queryLTCs.setParameter("id", part);
            @SuppressWarnings("unchecked")
            List<IdObjBranchVersion> aCs = queryACs.getResultList();
            @SuppressWarnings("unchecked")
            List<IdObjBranchVersion> tCs = queryTCs.getResultList();
            @SuppressWarnings("unchecked")
            List<IdObjBranchVersion> ltCs = queryLTCs.getResultList();
            result.addAll(aCs);
            result.addAll(tCs);
            result.addAll(ltCs);
        }
        return result;
    }

    @Override
    public List<IdObjBranchVersion> findElementsWithAmbiguousTestCaseId() {
        return findIdObjBranchVersionByQuery(ENativeQueries.XMELEMENTS_WITH_TESTCASEID_AMBIGUOUS);
    }

    @Override
    public List<IdObjBranchVersion> findElementsWithAmbiguousSyncId() {
        return findIdObjBranchVersionByQuery(ENativeQueries.XMELEMENTS_WITH_AMBIGIOUS_SYNCID);
    }

    /**
     * Runs the native SQL variant for the database kind of the session's model. Each row is read
     * as a long and two ints in the order the IdObjBranchVersion constructor takes them. Going
     * through Number accepts whichever numeric type the driver returns for those columns.
     */
    private List<IdObjBranchVersion> findIdObjBranchVersionByQuery(final IDbSql nativeSql) {
        final Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        if (pickerIds.isEmpty()) {
            return Collections.emptyList();
        }
        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        String sql = nativeSql.get(dbKind);
        Query query = em.createNativeQuery(sql);
        query.setParameter("pickerId", pickerIds);
        @SuppressWarnings("unchecked")
        final List<Object[]> res = query.getResultList();
        List<IdObjBranchVersion> ids = new ArrayList<IdObjBranchVersion>();
        for (final Object[] row : res) {
            ids.add(new IdObjBranchVersion(((Number) row[0]).longValue(), ((Number) row[1]).intValue(), ((Number) row[2]).intValue()));
        }
        return ids;
    }

    @Override
    public List<String> findUUIDsOfNonGenericSystemConfigurations() {
        // Uses the plain version pickers rather than the enlarged set, dropping every
        // NON_VERSIONED picker; if none remain, no query is run.
        Collection<Long> pickerIds = new ArrayList<Long>();
        final Collection<VersionPicker> versionPickers = CallerContextExtended.getVersionPickers();
        for (VersionPicker vp : versionPickers) {
            if (vp.getPickerKind() != VersionPickerKind.NON_VERSIONED) {
                pickerIds.add(vp.getId());
            }
        }
        if (pickerIds.isEmpty()) {
            return Collections.emptyList();
        }
        Query query = em.createNamedQuery("XmElementVersionPO.getSysConfigUuidWhereNotGeneric");
        query.setParameter("pickerId", pickerIds);
        @SuppressWarnings("unchecked")
        final List<String> resultList = query.getResultList();
        return resultList;
    }

    @Override
    public List<IdObjBranchVersion> getElementsWithDeadLinks() {

        final Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        if (pickerIds.isEmpty()) {
            return Collections.emptyList();
        }
        
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        String sql = ENativeQueries.XMELEMENTVERSIONPO_ELEMENTS_WITH_DEAD_LINKS.get( dbKind );
        final Query nativeQuery = em.createNativeQuery( sql );
        nativeQuery.setParameter( "pickerId", pickerIds );
        @SuppressWarnings("unchecked")
        final List<Object> resultList = nativeQuery.getResultList();
        
        List<IdObjBranchVersion> ids = new ArrayList<IdObjBranchVersion>();
        
        for (Object obj : resultList) {
            // Each native row arrives as Object and is cast to an array, then mapped the same way
            // as in findIdObjBranchVersionByQuery.
            Object[] row = (Object[]) obj;
            ids.add(new IdObjBranchVersion(((Number) row[0]).longValue(), ((Number) row[1]).intValue(), ((Number) row[2]).intValue()));
        }
        
        return ids;
    }
    
    @Override
    public Collection<DeadLinkData> getDeadLinks( final IdObjBranchVersion id ) {
        
        final Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
        if (pickerIds.isEmpty()) {
            return Collections.emptyList();
        }

        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        String sql = ENativeQueries.XMRELATIONPO_DEAD_LINKS.get(dbKind);
        final Query nativeQuery = em.createNativeQuery(sql);
        
        nativeQuery.setParameter( "elementId", IdUtilPO.asPO( id ) );
        nativeQuery.setParameter( "versionId", IdUtilBranch.asPO( id.getVersionId() ) );
        nativeQuery.setParameter( "branchId", IdUtilBranch.asPO( id.getBranchId() ) );
        nativeQuery.setParameter( "pickerId", pickerIds );
        
        @SuppressWarnings("unchecked")
        final List<Object[]> result = nativeQuery.getResultList();
        final List<DeadLinkData> invalidLinkData = new ArrayList<DeadLinkData>( result.size() );
        for (Object[] row : result) {
            // A link counts as deleted when column 3 is null or column 4 is set; e.g. column 3 = 5
            // with column 4 null gives false, and column 3 null gives true.
            boolean isDeleted = row[3] == null || row[4] != null;
            @SuppressWarnings("null")
            RelationKind relationKind = Checks.requireNonNull( RelationKind.get( ((Number)row[1]).intValue()) );
            invalidLinkData.add( new DeadLinkData(
                    ((Number)row[0]).longValue(),
                    relationKind,
                    row[2] == null ? null : ((Number)row[2]).longValue(),
                    isDeleted) );
        }
        
        return invalidLinkData;
    }
}
