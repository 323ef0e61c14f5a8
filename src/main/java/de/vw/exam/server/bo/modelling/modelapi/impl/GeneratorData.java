/*
 * Reads and writes the generator bookkeeping through the inherited entity manager `em`: code
 * metadata with their shared read-only blobs, model inconsistencies, sub-generator states, change
 * log entries (CLEs), missions and the CLE-to-mission relations. Most methods either run a named
 * JPQL query or fetch a native SQL string from ENativeGeneratorQueries, chosen by the DatabaseKind
 * of the session's model, and bind IDs converted with IdUtil or IdUtilBranch. Large ID collections
 * are sent in chunks that QueryUtil.partition builds with a chunk size of 1000. Entities from the
 * *Transient methods get an ID only when passed to the matching persist method. Picking the next
 * queued sub-generator state is serialized through a static lock shared by all instances in the
 * JVM.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.IGeneratorSubject;
import de.vw.exam.server.bo.modelling.modelapi.api.IUntypedGeneratorSubject;
import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.IdAndTime;
import de.vw.exam.server.bo.modelling.modelapi.api.model.GetBlobResult;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.core.hibernate.ConnectionWrapper;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.authorization.devel.UserUtil;
import de.vw.exam.server.data.design.po.dao.generatordata.XmChangeLogEntryPODao;
import de.vw.exam.server.data.design.po.dao.generatordata.XmCodeMetaPODao;
import de.vw.exam.server.data.design.po.dao.generatordata.XmMissionPODao;
import de.vw.exam.server.data.design.po.dao.generatordata.XmModelInconsistencyPODao;
import de.vw.exam.server.data.design.po.dao.generatordata.XmSubGeneratorStatePODao;
import de.vw.exam.server.data.design.po.dao.structure.XmSharedReadonlyBlobPODao;
import de.vw.exam.server.data.design.po.devel.ENativeGeneratorQueries;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;
import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.generatordata.devel.CauseUtil;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdSubGenerator;
import de.vw.exam.server.data.design.po.types.XmActionScope;
import de.vw.exam.server.data.design.po.types.XmCodeMetaKind;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.server.data.design.so.gen.GenMeta;
import de.vw.exam.server.data.design.so.gen.MissionSO;
import de.vw.exam.server.data.design.so.gen.ModelInconsistencySO;
import de.vw.exam.server.data.design.so.gen.SubGeneratorStateSO;
import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.common.problem.IActionMetadata;
import de.vw.exam.server.shared.common.problem.IProblemMetadata;
import de.vw.exam.shared.common.gc.util.GeneratorCommonConventions;
import de.vw.exam.shared.common.util.NumberUtil;
import de.vw.exam.shared.common.util.StringUtil;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ws1.basetypes.RebuildAllState;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;

import org.eclipse.core.runtime.Assert;

/**
 * <p>
 * Implementation of {@link IGeneratorData}.
 * </p>
 *
 */
public class GeneratorData extends AbstractPOAccessor implements IGeneratorData {

    private static final ExamLogger LOGGER = ExamLogger.getLogger( GeneratorData.class );

    /** lock object for synchronized calls to {@link #getNextSubGeneratorStatePOToProcessForUpdate(long)} */
    private static Object rebuildAllTaskLock = new Object();

    public GeneratorData( final String sessionId ) {
        super( sessionId );
    }

    /**
     * Leaves the session id null; methods here that need the database kind derive it from
     * sessionId through ModelAndSessionId.
     */
    public GeneratorData() {
        super( null );
    }

    @Override
    public XmCodeMetaPO findOrCreateCodeMeta( final short subGeneratorId,
            final int actionId, final IGeneratorSubject owner, final String fileName,
            final XmSharedReadonlyBlobPO fileContent, final long lastChangeDate ) {
        // Looks up an existing row for the same sub-generator, action and owner; a miss leads into
        // the create branch, and several matches propagate NonUniqueResultException from the
        // lookup.
        XmCodeMetaPO xmCodeMetaPO = findCodeMetaByOwner( subGeneratorId,
                actionId, owner );
        boolean isPersistNeeded;
        if ( xmCodeMetaPO == null ) {
            xmCodeMetaPO = new XmCodeMetaPO();
            isPersistNeeded = true;
            // Library modules, version configs and version pickers each get their own code kind;
            // every other element kind is stored as SIMPLE.
            final XmCodeMetaKind codeKind;
            // handle subjects with special treatment
            switch( owner.getSubjectElementKind() ) {
            case LIB_MODULE:
                codeKind = XmCodeMetaKind.ZIPPED_LIBRARY;
                break;
            case VERSION_CONFIG:
                codeKind = XmCodeMetaKind.VERSION_CONFIG;
                break;
            case VERSION_PICKER:
                codeKind = XmCodeMetaKind.VERSION_PICKER;
                break;
            default:
                codeKind = XmCodeMetaKind.SIMPLE;
            }
            // Only a new entity gets an ID and its identifying keys; these are the columns
            // findCodeMetaByOwner filters on, so a later call with the same owner, sub-generator
            // and action finds this row instead of creating another.
            xmCodeMetaPO.setId( generateId( XmCodeMetaPO.class ) );
            xmCodeMetaPO.setSubGeneratorId( subGeneratorId );
            xmCodeMetaPO.setActionId( actionId );
            xmCodeMetaPO.setCodeKind( codeKind );
            xmCodeMetaPO.setElementId( owner.getSubjectId() );
            xmCodeMetaPO.setBranchId( IdUtilBranch.asPO( owner.getSubjectBranchId() ) );
            xmCodeMetaPO.setVersionId( IdUtilBranch.asPO( owner.getSubjectVersion() ) );
            // A context ID of exactly 0 is stored as a null config/picker ID; any other value is
            // converted to its PO form.
            xmCodeMetaPO.setConfigOrPickerId( owner.getContextID() == 0L ? null
                    : IdUtil.asPO( owner.getContextID() ) );
        } else {
            isPersistNeeded = false;
        }
        // File name, content and change date are set on both paths, so an existing row found by
        // the query simply takes the new values without an explicit update call.
        xmCodeMetaPO.setFileName( fileName );
        xmCodeMetaPO.setFileContent( fileContent );
        xmCodeMetaPO.setLastChangeDate( lastChangeDate );
        // Only the freshly created entity is persisted, and the flush writes its insert
        // immediately rather than at commit; an existing entity is left to normal change tracking.
        if ( isPersistNeeded ) {
            em.persist( xmCodeMetaPO );
            em.flush();
        }
        return xmCodeMetaPO;
    }

    @Override
    public List<Long> getCodeMetaIds( final Collection<String> filenames ) {
        // Runs one named query per chunk that QueryUtil.partition returns for a chunk size of 1000
        // and appends each chunk's IDs, so the result keeps chunk order; the same Query object is
        // reused with a new fileNames parameter each time.
        final List<Long> resultList = new ArrayList<>();
        final Query query = em.createNamedQuery( "XmCodeMetaPO.ids.byFileNames" ); //$NON-NLS-1$
        for ( final List<String> part : QueryUtil.partition( filenames, 1000 ) ) {
            query.setParameter( "fileNames", part ); //$NON-NLS-1$
            resultList.addAll( query.getResultList() );
        }
        return resultList;
    }

    @Override
    public List<Long> getCodeMetaIds( final long lastSuccessfulCodeSyncTime ) {
        // Binds the sync time as a Long and returns the query's ID list in a single round trip,
        // without chunking.
        final Query query = em.createNamedQuery( "XmCodeMetaPO.ids.byLastChangeDate" ); //$NON-NLS-1$
        query.setParameter( "lastChangeDate", Long.valueOf( lastSuccessfulCodeSyncTime ) ); //$NON-NLS-1$
        final List<Long> result = query.getResultList();

        return result;
    }

    @Override
    public Map<Long, XmCodeMetaPO> getCodeMetasByIds( final Collection<Long> ids ) {
        return XmCodeMetaPODao.INSTANCE.find( em, ids );
    }

    @Override
    public XmCodeMetaPO findCodeMetaByOwner( final short subGeneratorId,
            final int actionId, final IUntypedGeneratorSubject owner )
            throws NonUniqueResultException {
        final Query query;

        // Owners without a context (per IdUtil.isNull) are matched by branch and version; owners
        // with a context are matched by config/picker ID instead, and branch and version are not
        // bound at all.
        if ( IdUtil.isNull( owner.getContextID() ) ) {
            query = em.createNamedQuery( "XmCodeMetaPO.byElementVersion" ); //$NON-NLS-1$
            query.setParameter( "branchId", IdUtilBranch.asPO( owner.getSubjectBranchId() ) ); //$NON-NLS-1$
            query.setParameter( "versionId", IdUtilBranch.asPO( owner.getSubjectVersion() ) ); //$NON-NLS-1$
        } else {
            query = em.createNamedQuery( "XmCodeMetaPO.byConfigOrPicker" ); //$NON-NLS-1$
            query.setParameter( "configOrPickerId", IdUtil.asPO( owner.getContextID() ) ); //$NON-NLS-1$
        }

        // Element, action and sub-generator are bound for both query variants.
        query.setParameter( "elementId", IdUtil.asPO( owner.getSubjectId() ) ); //$NON-NLS-1$
        query.setParameter( "actionId", Integer.valueOf( actionId ) ); //$NON-NLS-1$
        query.setParameter( "subGeneratorId", Short.valueOf( subGeneratorId ) ); //$NON-NLS-1$

        // getSingleResult reports a miss as NoResultException, which is turned into null here;
        // more than one match is not caught and reaches the caller as NonUniqueResultException.
        try {
            return (XmCodeMetaPO)query.getSingleResult();
        } catch ( final NoResultException e ) {
            // no result found -> just return null
            return null;
        }
    }

    @Override
    public void replaceCodeMetaBlob( final long xmCodeMetaPOID,
            final Integer blobPOID ) {
        // The code meta is loaded by ID; its previous blob is removed only when no attachment and
        // no code refers to it, so a blob shared with other rows survives the replacement.
        final XmCodeMetaPO codeMetaPO = XmCodeMetaPODao.INSTANCE.find( em,
                xmCodeMetaPOID );
        final XmSharedReadonlyBlobPO oldBlobPO = codeMetaPO.getFileContent();
        if ( ( oldBlobPO != null )
             && oldBlobPO.getReferringAttachments().isEmpty()
             && oldBlobPO.getReferringCode().isEmpty() ) {
            em.remove( oldBlobPO );
        }
        // The replacement blob is fetched by ID, not created here, and then attached to the code
        // meta.
        final XmSharedReadonlyBlobPO newBlobPO = XmSharedReadonlyBlobPODao.INSTANCE.find( em,
                blobPOID );
        codeMetaPO.setFileContent( newBlobPO );
    }

    @Override
    public int deleteCodeMetaByElement( final short subGeneratorId,
            final int actionId, final IUntypedGeneratorSubject owner ) {
        // Returns 0 when nothing matches the owner and 1 after removing the row; the blob
        // reference is read before the removal so it can still be checked afterwards.
        final XmCodeMetaPO xmCodeMetaPO = findCodeMetaByOwner( subGeneratorId,
                actionId, owner );
        if ( xmCodeMetaPO == null ) {
            return 0;
        } else {
            final XmSharedReadonlyBlobPO fileContent = xmCodeMetaPO.getFileContent();
            em.remove( xmCodeMetaPO );
            // Same reference rule as in replaceCodeMetaBlob: the blob goes only when neither
            // attachments nor code refer to it any more.
            if ( ( fileContent != null )
                 && fileContent.getReferringAttachments().isEmpty()
                 && fileContent.getReferringCode().isEmpty() ) {
                em.remove( fileContent );
            }
            return 1;
        }
    }

    @Override
    public XmSharedReadonlyBlobPO storeToXmSharedReadonlyBlobPO( final String content,
                                                                 final IFullNameFetcher fullName ) {
        // Delegates to a ModelElement on the same session, which hands back either an existing
        // blob or a new one, using the Python source encoding from GeneratorCommonConventions for
        // the content.
        final ModelElement modelElement = new ModelElement( getSessionId() );
        final GetBlobResult getBlobResult = modelElement.findOrCreateXmSharedReadonlyBlobPO( content,
                GeneratorCommonConventions.getPythonSourceEncoding(),
                fullName);
        final XmSharedReadonlyBlobPO xmSharedReadonlyBlobPO = getBlobResult.getSharedReadOnlyBlob();
        // Only a new blob is persisted and flushed; an existing blob is returned unchanged, so
        // identical content is reused.
        if ( getBlobResult.isNewBlob() ) {
            em.persist( xmSharedReadonlyBlobPO );
            em.flush();
        }
        return xmSharedReadonlyBlobPO;
    }

    @Override
    public XmModelInconsistencyPO createModelInconsistencyTransient( final IProblemMetadata problemMetadata,
            final IGeneratorSubject owner,
            final String cause,
            final String causingUser,
            final ModelInconsistencySO modelInconsistencySO ) {
        // Builds the entity without persisting it and without an ID; the ID stays 0 until
        // persistModelInconsistency assigns one, which that method asserts.
        final XmModelInconsistencyPO xmModelInconsistencyPO = new XmModelInconsistencyPO();
        xmModelInconsistencyPO.setCreationDate( System.currentTimeMillis() );
        // Sub-generator and action come from the problem's action metadata, the message ID from
        // the problem itself, and the creation date is taken from the current clock.
        xmModelInconsistencyPO.setSubGeneratorId( problemMetadata.getActionMetadata().getComponentID() );
        xmModelInconsistencyPO.setActionId( problemMetadata.getActionMetadata().getActionId() );
        xmModelInconsistencyPO.setMessageId( problemMetadata.getMessageID() );
        xmModelInconsistencyPO.setElementId( owner.getSubjectId() );
        xmModelInconsistencyPO.setBranchId( IdUtilBranch.asPO( owner.getSubjectBranchId() ) );
        xmModelInconsistencyPO.setVersionId( IdUtilBranch.asPO( owner.getSubjectVersion() ) );
        // The context ID is converted with IdUtil.asPO directly, with no special case for 0 as in
        // findOrCreateCodeMeta.
        xmModelInconsistencyPO.setConfigOrPickerId( IdUtil.asPO( owner.getContextID() ) );
        xmModelInconsistencyPO.setCause( cause );
        xmModelInconsistencyPO.setCausingUser( causingUser );
        SOGetterSetter.setModelInconsistencyPropertiesSO( xmModelInconsistencyPO,
                modelInconsistencySO );
        return xmModelInconsistencyPO;
    }

    @Override
    public List<XmModelInconsistencyPO> getAllModelInconsistencies() {
        return XmModelInconsistencyPODao.INSTANCE.getAll( em );
    }

    @Override
    public Map<Long, XmModelInconsistencyPO> getAllModelInconsistenciesAsMap() {
        return XmModelInconsistencyPODao.INSTANCE.getAllAsMap( em );
    }

    @Override
    public Map<Long, XmModelInconsistencyPO> findModelInconsistenciesById( final List<Long> modelInconsistencyIDs ) {
        return XmModelInconsistencyPODao.INSTANCE.find( em, modelInconsistencyIDs );
    }

    @Override
    public Map<Long, Long> getAllModelInconsistencyIDsIncludingElementId( final int limit, final String causingUser ) {
        // The scope is the caller context's picker IDs plus its model configuration ID; the model
        // configuration ID is added to the very collection that CallerContext.getPickerIds
        // returned.
        final Collection<Long> configOrPickerIds = CallerContext.getPickerIds();
        configOrPickerIds.add( CallerContext.getModelConfigurationId() );
        final Query query = em.createNamedQuery( "XmModelInconsistencyPO.getAllIdsIncludingElementId" ); //$NON-NLS-1$
        // limit the amount of model inconsistencies returned; a negative limit means no limit
        if ( limit >= 0 ) {
            // setMaxResults stays on the reused query, so the limit applies to each chunk's
            // execution separately: with limit 100 and two chunks of IDs, up to 200 entries can
            // come back.
            query.setMaxResults( limit );
        }
        // A null causing user is bound as an empty string, so the parameter is never null.
        query.setParameter( "userName", ( causingUser != null ) ? causingUser : "" ); //$NON-NLS-1$ //$NON-NLS-2$
        final List<List<Long>> partitions = QueryUtil.partition( configOrPickerIds, 1000 );
        final Map<Long, Long> mdId2ElementId = new HashMap<>();
        for ( final List<Long> partition : partitions ) {
            query.setParameter( "configOrPickerId", partition ); //$NON-NLS-1$
            // we don't need to convert the IDs to val because that is
            // done by JPA.
            @SuppressWarnings( "unchecked" )
            final List<Object[]> resultList = query.getResultList();
            for ( final Object[] object : resultList ) {
                // Column 0 is the inconsistency ID and column 1 its element ID; the map is keyed
                // by inconsistency ID.
                mdId2ElementId.put( (Long)object[0], (Long)object[1] );
            }
        }
        return mdId2ElementId;
    }

    @Override
    public int getNumModelInconsistencies( final IActionMetadata actionMetadata,
            final String cause ) {
        // The cause must be non-null, which is checked only with assertions enabled; the count is
        // restricted to the current model configuration of the caller context.
        assert cause != null;
        final Query query = em.createNamedQuery( "XmModelInconsistencyPO.getNumByActionAndCause" ); //$NON-NLS-1$
        query.setParameter( "actionId", Integer.valueOf( actionMetadata.getActionId() ) ); //$NON-NLS-1$
        query.setParameter( "subGeneratorId", Short.valueOf( actionMetadata.getComponentID() ) ); //$NON-NLS-1$
        query.setParameter( "cause", cause ); //$NON-NLS-1$
        query.setParameter( "configOrPickerId", CallerContext.getCurrentModelConfigurationId() ); //$NON-NLS-1$
        // getIntSingleResult turns a null count into 0.
        return getIntSingleResult( query );
    }

    @Override
    public int deleteModelInconsistencies( final IActionMetadata actionMetadata,
            final IUntypedGeneratorSubject owner, final String theCause ) {
        String cause = theCause;
        // For actions that store owner and cause swapped, the cause must be a null ID or a PO ID,
        // else IllegalArgumentException; the owner's subject ID is then replaced by the cause in
        // VAL form and the cause by the old subject ID in cause form. The passed owner object is
        // modified by this and keeps the swapped subject ID after the call.
        if ( actionMetadata.isOwnerAndCauseSwappedInModelInconsistency() ) {
            if ( !IdUtil.isNull( theCause )
                 && !IdUtil.isPOId( theCause ) ) {
                throw new IllegalArgumentException(
                        String.format(
                                "Internal Error: Illegal cause \"%s\" specified deleting " + //$NON-NLS-1$
                                "ModelInconsistencies for Action %s of SubGenerator %d. " + //$NON-NLS-1$
                                "Must be a PO's ID.", theCause, actionMetadata.getHeading(), //$NON-NLS-1$
                                Short.valueOf( actionMetadata.getComponentID() ) ) );
            }
            // The old subject ID is captured before setSubjectId overwrites it.
            final Long ownerSubjectId = IdUtil.asPO( owner.getSubjectId() );
            owner.setSubjectId( CauseUtil.convertCauseToVAL( cause ) );
            cause = CauseUtil.convertPOToCause( ownerSubjectId );
        }
        // Six named queries cover the cases: without a subject, rows are filtered by context with
        // or without cause; with a subject, by branch and version when the context is null, else
        // by config/picker, each with or without cause. Example: subject 5, null context, cause
        // "c" selects the Owner.Branch.Version.Cause query with branchId, versionId, elementId and
        // cause bound.
        final Query deleteQuery;
        if ( IdUtil.isNull( owner.getSubjectId() ) ) {
            if ( StringUtil.isEmpty( cause ) ) {
                final String qName = "XmModelInconsistencyPO.delBySubGen.Action"; //$NON-NLS-1$
                deleteQuery = em.createNamedQuery( qName );
                deleteQuery.setParameter( "configOrPickerId", IdUtil.asPO( owner.getContextID() ) ); //$NON-NLS-1$
            } else {
                final String qName = "XmModelInconsistencyPO.delBySubGen.Action.Cause"; //$NON-NLS-1$
                deleteQuery = em.createNamedQuery( qName );
                deleteQuery.setParameter( "cause", cause ); //$NON-NLS-1$
                deleteQuery.setParameter( "configOrPickerId", IdUtil.asPO( owner.getContextID() ) ); //$NON-NLS-1$
            }
        } else {
            if ( StringUtil.isEmpty( cause ) ) {
                if ( IdUtil.isNull( owner.getContextID() ) ) {
                    final String qName = "XmModelInconsistencyPO.delBySubGen.Action.Owner.Branch.Version"; //$NON-NLS-1$
                    deleteQuery = em.createNamedQuery( qName );
                    deleteQuery.setParameter( "branchId", IdUtilBranch.asPO( owner.getSubjectBranchId() ) ); //$NON-NLS-1$
                    deleteQuery.setParameter( "versionId", IdUtilBranch.asPO( owner.getSubjectVersion() ) ); //$NON-NLS-1$
                } else {
                    final String qName = "XmModelInconsistencyPO.delBySubGen.Action.Owner.ConfigOrPicker"; //$NON-NLS-1$
                    deleteQuery = em.createNamedQuery( qName );
                    deleteQuery.setParameter( "configOrPickerId", IdUtil //$NON-NLS-1$
                            .asPO( owner.getContextID() ) );
                }
                deleteQuery.setParameter( "elementId", IdUtil.asPO( owner.getSubjectId() ) ); //$NON-NLS-1$
            } else {
                if ( IdUtil.isNull( owner.getContextID() ) ) {
                    final String qName = "XmModelInconsistencyPO.delBySubGen.Action.Owner.Branch.Version.Cause"; //$NON-NLS-1$
                    deleteQuery = em.createNamedQuery( qName );
                    deleteQuery.setParameter( "branchId", IdUtilBranch.asPO( owner.getSubjectBranchId() ) ); //$NON-NLS-1$
                    deleteQuery.setParameter( "versionId", IdUtilBranch.asPO( owner.getSubjectVersion() ) ); //$NON-NLS-1$
                } else {
                    final String qName = "XmModelInconsistencyPO.delBySubGen.Action.Owner.ConfigOrPicker.Cause"; //$NON-NLS-1$
                    deleteQuery = em.createNamedQuery( qName );
                    deleteQuery.setParameter( "configOrPickerId", IdUtil //$NON-NLS-1$
                            .asPO( owner.getContextID() ) );

                }
                deleteQuery.setParameter( "elementId", IdUtil.asPO( owner.getSubjectId() ) ); //$NON-NLS-1$
                deleteQuery.setParameter( "cause", cause ); //$NON-NLS-1$

            }
        }
        // Sub-generator and action are bound for every variant; the return value is the number of
        // deleted rows.
        deleteQuery.setParameter( "subGeneratorId", Short.valueOf( actionMetadata.getComponentID() ) ); //$NON-NLS-1$
        deleteQuery.setParameter( "actionId", Integer.valueOf( actionMetadata.getActionId() ) ); //$NON-NLS-1$
        final int result = deleteQuery.executeUpdate();
        return result;
    }

    /**
     * Matches each literal question mark, so every placeholder of a native template is replaced by
     * the same sub-generator ID.
     */
    private static final Pattern SQL_PLACEHOLDER = Pattern.compile( "\\?" ); //$NON-NLS-1$

    @Override
    public Map<Short, Boolean> existsVersionConfigWithMissingSubGeneratorStatePOs( final Collection<Short> subGeneratorIds ) {

        // An empty input returns an immutable empty map without touching the database.
        if ( subGeneratorIds.isEmpty() ) {
            return Collections.emptyMap();
        }

        // Sorting makes the generated UNION text depend only on the set of IDs, not on the
        // iteration order of the input collection.
        final List<Short> subGenIdsSorted = new ArrayList<>( subGeneratorIds );
        subGenIdsSorted.sort( Short::compareTo );

        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sqlStringWithPlaceholders = ENativeGeneratorQueries.XMGENSUBSTATE_MISSING_FOR_SUBGEN.get( dbKind );
        // Capacity estimate per sub-generator: the SQL template, room for four
        // substituted sub-generator IDs and the UNION separator.
        final StringBuilder unionSQLBuilder = new StringBuilder(
                ( sqlStringWithPlaceholders.length() + ( NumberUtil.SHORT_LENGTH - 1 ) * 4 + "\nUNION\n".length() ) * subGenIdsSorted //$NON-NLS-1$
                        .size() );
        for ( final Short subGeneratorId : subGenIdsSorted ) {
            if ( unionSQLBuilder.length() > 0 ) {
                unionSQLBuilder.append( "\nUNION\n" ); //$NON-NLS-1$
            }
            // The ID is inlined as text instead of being bound, one template copy per
            // sub-generator; Short.toString yields only digits and an optional minus sign.
            // Example: IDs {7, 3} are sorted to [3, 7] and give template(3), then UNION, then
            // template(7).
            unionSQLBuilder.append( SQL_PLACEHOLDER.matcher( sqlStringWithPlaceholders )
                    .replaceAll( subGeneratorId.toString() ) );
        }

        final Query query = em.createNativeQuery( unionSQLBuilder.toString() );
        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        // every sub-generator gets an entry in the result map
        final Map<Short, Boolean> result = new HashMap<>( subGenIdsSorted.size() );
        // initially fill the result map
        for ( final Short subGeneratorId : subGenIdsSorted ) {
            // Prefilling FALSE keeps sub-generators that produced no result row in the map.
            result.put( subGeneratorId, Boolean.FALSE );
        }
        // then update the result map with the actual result
        for ( final Object[] row : resultList ) {
            // Column 0 is the sub-generator ID and column 2 a count, both read through Number
            // since native result types depend on the driver; a row (7, …, 2) sets 7 to TRUE,
            // while a count of 0 leaves FALSE. Column 1 is not read.
            final Short subGeneratorId = Short.valueOf( ( (Number)row[0] ).shortValue() );
            if ( ( (Number)row[2] ).intValue() > 0 ) {
                result.put( subGeneratorId, Boolean.TRUE );
            }
        }

        return result;
    }

    @Override
    public Map<IdSubGenerator, XmSubGeneratorStatePO> findSubGeneratorStatePOsById( final Collection<IdSubGenerator> subGeneratorStateIDs ) {
        return XmSubGeneratorStatePODao.INSTANCE.find( em, subGeneratorStateIDs );
    }

    @Override
    public Map<Short, Collection<XmSubGeneratorStatePO>> findSubGeneratorStatePOsBySubGenerator( final Collection<Short> subGeneratorIDs ) {
        // all XmSubGeneratorStatePOs mapped for each generatorID
        final Map<Short, Collection<XmSubGeneratorStatePO>> result = new HashMap<>( subGeneratorIDs.size() );
        // Every requested ID gets an empty list first, so IDs without states map to an empty
        // collection instead of being absent.
        for ( final Short subGeneratorID : subGeneratorIDs ) {
            result.put( subGeneratorID, new ArrayList<XmSubGeneratorStatePO>() );
        }
        final Query query = em.createNamedQuery( "XmSubGeneratorStatePO.getBySubGeneratorId" ); //$NON-NLS-1$
        // The whole ID collection is bound at once, without chunking.
        query.setParameter( "subGeneratorId", subGeneratorIDs ); //$NON-NLS-1$
        @SuppressWarnings( "unchecked" )
        final Collection<XmSubGeneratorStatePO> resultList = query.getResultList();
        // now wrap the single results in Collections which are mapped for each
        // generatorID
        for ( final XmSubGeneratorStatePO subGeneratorStatePO : resultList ) {
            // Each state is filed under the sub-generator ID taken from its composite ID.
            final Collection<XmSubGeneratorStatePO> collection = result.get( subGeneratorStatePO.getId()
                    .getSubGeneratorID() );
            collection.add( subGeneratorStatePO );
        }
        return result;
    }

    @Override
    public Map<IdSubGenerator, RebuildAllState> findSubGeneratorStateByIdImmediate( final Collection<IdSubGenerator> subGeneratorStateIDs ) {
        // Only IDs the DAO finds appear in the result, each mapped to its current rebuild-all
        // status; missing IDs are simply absent.
        final Map<IdSubGenerator, XmSubGeneratorStatePO> map = findSubGeneratorStatePOsById( subGeneratorStateIDs );
        final Map<IdSubGenerator, RebuildAllState> result = new HashMap<>( map.size() );

        for ( final Map.Entry<IdSubGenerator, XmSubGeneratorStatePO> entry : map.entrySet() ) {
            assert entry.getValue() != null;
            result.put( entry.getKey(), entry.getValue()
                    .getRebuildAllStatus() );
        }

        return result;
    }

    @Override
    public Map<RebuildAllState, Long> getNumSubGeneratorStatePOIDsPerRebuildAllState(
            final Collection<RebuildAllState> rebuildAllStates ) {

        final Query query = em.createNamedQuery( "XmSubGeneratorStatePO.getNumPerRebuildAllState" ); //$NON-NLS-1$
        // Each state is bound by the first character of its literal; states with no rows are
        // absent from the result instead of being mapped to 0.
        final Collection<Character> states = new ArrayList<>( rebuildAllStates.size() );
        for ( final RebuildAllState rebuildAllState : rebuildAllStates ) {
            states.add( Character.valueOf( rebuildAllState.getLiteral()
                    .charAt( 0 ) ) );
        }

        query.setParameter( "rebuildAll", states ); //$NON-NLS-1$

        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        final Map<RebuildAllState, Long> result = new HashMap<>( rebuildAllStates.size() );
        for ( final Object[] row : resultList ) {
            // Column 0 is the state character, turned back into the enum through its string form;
            // column 1 is the count.
            final RebuildAllState rebuildAllState = RebuildAllState.get( String.valueOf( row[0] ) );
            final Long numTasks = (Long)row[1];
            result.put( rebuildAllState, numTasks );
        }

        return result;
    }

    @Override
    public Map<Short, Map<RebuildAllState, Long>> getNumSubGeneratorStatePOsPerRebuildAllStateAndSubGenerator(
            final Collection<RebuildAllState> rebuildAllStates,
            final boolean ignoreUnreferencedBaselines ) {

        final Query query;
        // With ignoreUnreferencedBaselines the variant whose name limits counting to states
        // referenced by a version config is used; both variants take the same parameter and are
        // read the same way below.
        if ( ignoreUnreferencedBaselines ) {
            query = em.createNamedQuery( "XmSubGeneratorStatePO.getNumOfReferencedByVersionConfigPerRebuildAllStateAndSubGenerator" ); //$NON-NLS-1$
        } else {
            query = em.createNamedQuery( "XmSubGeneratorStatePO.getNumPerRebuildAllStateAndSubGenerator" ); //$NON-NLS-1$
        }

        final Collection<Character> states = new ArrayList<>( rebuildAllStates.size() );
        for ( final RebuildAllState rebuildAllState : rebuildAllStates ) {
            states.add( Character.valueOf( rebuildAllState.getLiteral()
                    .charAt( 0 ) ) );
        }

        query.setParameter( "rebuildAll", states ); //$NON-NLS-1$

        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        final Map<Short, Map<RebuildAllState, Long>> result = new HashMap<>( rebuildAllStates.size() );
        for ( final Object[] row : resultList ) {
            // Rows are (sub-generator ID, state character, count); the inner map is created on the
            // first row of a sub-generator, so only states with rows appear.
            final Short subGeneratorId = (Short)row[0];
            Map<RebuildAllState, Long> numSubGeneratorStatePOsPerRebuildAllState = result.get( subGeneratorId );
            if ( numSubGeneratorStatePOsPerRebuildAllState == null ) {
                numSubGeneratorStatePOsPerRebuildAllState = new HashMap<>( RebuildAllState.VALUES.size() );
                result.put( subGeneratorId, numSubGeneratorStatePOsPerRebuildAllState );
            }
            final RebuildAllState rebuildAllState = RebuildAllState.get( String.valueOf( row[1] ) );
            final Long numTasks = (Long)row[2];
            numSubGeneratorStatePOsPerRebuildAllState.put( rebuildAllState, numTasks );
        }

        return result;
    }

    @Override
    public IdSubGenerator setNextEnqueuedSubGeneratorStatePOToProcessing( final long maxSchedule ) {
        final IdSubGenerator nextGenStateId;
        // The static lock serializes selecting and marking the next state across all GeneratorData
        // instances in this JVM.
        synchronized ( rebuildAllTaskLock ) {
            nextGenStateId = getNextSubGeneratorStatePOToProcessForUpdate( maxSchedule );
            if ( nextGenStateId != null ) {
                // The PROCESSING status is set on the managed entity, so it reaches the database
                // on the next flush or commit; a null ID means the query found no row for
                // maxSchedule and nothing is changed.
                final XmSubGeneratorStatePO subStatePO = XmSubGeneratorStatePODao.INSTANCE.find( em, nextGenStateId );
                subStatePO.setRebuildAllStatus( RebuildAllState.PROCESSING );
            }
        }
        return nextGenStateId;
    }

    @Override
    public List<XmSubGeneratorStatePO> getSubGeneratorStatePOIDsByRebuildAllStates( final Collection<RebuildAllState> rebuildAllStates ) {
        // States are bound by the first character of their literal; the method returns the
        // matching entities themselves.
        final Query query = em.createNamedQuery( "XmSubGeneratorStatePO.getByRebuildAllState" );//$NON-NLS-1$
        final Collection<Character> states = new ArrayList<>( rebuildAllStates.size() );
        for ( final RebuildAllState rebuildAllState : rebuildAllStates ) {
            states.add( Character.valueOf( rebuildAllState.getLiteral()
                    .charAt( 0 ) ) );
        }
        query.setParameter( "rebuildAll", states ); //$NON-NLS-1$

        @SuppressWarnings( "unchecked" )
        final List<XmSubGeneratorStatePO> resultList = query.getResultList();
        return resultList;
    }

    @Override
    public XmSubGeneratorStatePO createGeneratorSubConfiguration( final IdSubGenerator id,
            final RebuildAllState rebuildAllState,
            final long schedule,
            final SubGeneratorStateSO subGeneratorStateSO ) {

        // The caller supplies the composite ID; the entity is persisted but not flushed, so its
        // insert happens at the next flush or commit.
        final XmSubGeneratorStatePO generatorSubConfigurationPO = new XmSubGeneratorStatePO();
        generatorSubConfigurationPO.setId( id );
        SOGetterSetter.setSubGeneratorStateParametersSO( generatorSubConfigurationPO, subGeneratorStateSO );
        generatorSubConfigurationPO.setRebuildAllStatus( rebuildAllState );
        generatorSubConfigurationPO.setSchedule( schedule );
        em.persist( generatorSubConfigurationPO );
        return generatorSubConfigurationPO;
    }

    @Override
    public void deleteOrphanedSubGeneratorConfigurations( final Collection<Short> deployedSubGeneratorIds ) {
        final Collection<XmSubGeneratorStatePO> resultList;
        // An empty collection of deployed sub-generators makes every stored state count as
        // orphaned; otherwise only states whose sub-generator is not listed are fetched. Each one
        // is removed with its own em.remove.
        if ( deployedSubGeneratorIds.isEmpty() ) {
            resultList = XmSubGeneratorStatePODao.INSTANCE.getAll( em );
        } else {
            final Query query = em.createNamedQuery( "XmSubGeneratorStatePO.getByNotMentionedSubGeneratorId" ); //$NON-NLS-1$
            query.setParameter( "subGeneratorId", deployedSubGeneratorIds ); //$NON-NLS-1$
            @SuppressWarnings( "unchecked" )
            final Collection<XmSubGeneratorStatePO> tempResultList = query.getResultList();
            resultList = tempResultList;
        }
        for ( final XmSubGeneratorStatePO xmSubGeneratorStatePO : resultList ) {
            em.remove( xmSubGeneratorStatePO );
        }
    }

    @Override
    public Set<IdSubGenerator> getObsoleteChangeLogEntries( final Long changeLogEntryId ) {
        // The native query takes the CLE ID as positional parameter 1; each row is (config/picker
        // ID, sub-generator ID, action scope character) and becomes one IdSubGenerator in the
        // returned set.
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sqlString = ENativeGeneratorQueries.XMCLEOBSOLETE_GET_OBSOLETE.get( dbKind );
        final Query query = em.createNativeQuery( sqlString );
        query.setParameter( 1, changeLogEntryId );
        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        final Set<IdSubGenerator> idSubGenerators = new HashSet<>( resultList.size() );
        for ( final Object[] result : resultList ) {
            final IdSubGenerator idSubGenerator = new IdSubGenerator();
            idSubGenerator.setConfigOrPickerId( ( (Number)result[0] ).longValue() );
            idSubGenerator.setSubGeneratorID( ( (Number)result[1] ).shortValue() );
            idSubGenerator.setActionScopeImpl( (Character)result[2] );
            idSubGenerators.add( idSubGenerator );
        }
        return idSubGenerators;
    }

    @Override
    public XmChangeLogEntryPO findCLEById( final long id ) {
        return XmChangeLogEntryPODao.INSTANCE.find( em, id );
    }

    @Override
    public int getNumUnprocessedCLEsForUser( final XmAuthUserGroupOrCirclePO user ) {
        // The user is matched by full name, bound as positional parameter 1 of the
        // database-specific native count query.
        final String causingUser = UserUtil.getFullName( user );
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sqlString = ENativeGeneratorQueries.XMCHANGELOGENTRYPO_NUM_UNPROCESSED_FOR_USER.get( dbKind );
        final Query query = em.createNativeQuery( sqlString );
        query.setParameter( 1, causingUser );
        return getIntSingleResult( query );
    }

    @Override
    public int getNumUnprocessedCLEsForVersionConfig( final long configId ) {
        // Same pattern as the per-user count, with the config ID bound as a Long.
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sqlString = ENativeGeneratorQueries.XMCHANGELOGENTRYPO_NUM_UNPROCESSED_FOR_VERSION_CONFIG.get( dbKind );
        final Query query = em.createNativeQuery( sqlString );
        query.setParameter( 1, Long.valueOf( configId ) );
        return getIntSingleResult( query );
    }

    @Override
    public int getNumUnprocessedCLEs() {
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sqlString = ENativeGeneratorQueries.XMCHANGELOGENTRYPO_NUM_UNPROCESSED.get( dbKind );
        final Query query = em.createNativeQuery( sqlString );
        return getIntSingleResult( query );
    }

    @Override
    public Map<XmProcessingState, Long> getNumCLEsPerStateForUser( final XmAuthUserGroupOrCirclePO user ) {
        final Query query = em.createNamedQuery( "XmChangeLogEntryPO.numPerStateForUser" ); //$NON-NLS-1$
        final String userName = UserUtil.getFullName( user );
        query.setParameter( "userName", userName ); //$NON-NLS-1$

        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        // Every processing state is prefilled with 0, so states without rows read 0; rows are
        // (state character, count) and overwrite the prefilled values.
        final Map<XmProcessingState, Long> result = new HashMap<>( XmProcessingState.VALUES.size() * 2 );
        for ( final XmProcessingState processingState : XmProcessingState.VALUES ) {
            result.put( processingState, Long.valueOf( 0 ) );
        }
        for ( final Object[] row : resultList ) {
            final XmProcessingState xmChangeLogEntryState = XmProcessingState.get( ( (Character)row[0] ).toString() );
            final Long count = (Long)row[1];
            result.put( xmChangeLogEntryState, count );
        }
        return result;
    }

    @Override
    public Map<XmProcessingState, Long> getNumCLEsPerStateForVersionConfig( final long versionConfigId ) {
        final Query query = em.createNamedQuery( "XmChangeLogEntryPO.numPerStateForVersionConfig" ); //$NON-NLS-1$
        query.setParameter( "configId", Long.valueOf( versionConfigId ) ); //$NON-NLS-1$
        // The NON_VERSIONED picker kind is bound by the first character of its literal alongside
        // the config ID.
        query.setParameter( "pickerKind", Character.valueOf( VersionPickerKind.NON_VERSIONED //$NON-NLS-1$
                .getLiteral().charAt( 0 ) ) );

        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        final Map<XmProcessingState, Long> result = new HashMap<>( XmProcessingState.VALUES.size() * 2 );
        for ( final XmProcessingState processingState : XmProcessingState.VALUES ) {
            result.put( processingState, Long.valueOf( 0 ) );
        }
        for ( final Object[] row : resultList ) {
            final XmProcessingState xmChangeLogEntryState = XmProcessingState.get( ( (Character)row[0] ).toString() );
            final Long count = (Long)row[1];
            result.put( xmChangeLogEntryState, count );
        }
        return result;
    }

    @Override
    public Map<XmProcessingState, Long> getNumCLEsPerState() {
        final Query query = em.createNamedQuery( "XmChangeLogEntryPO.numPerState" ); //$NON-NLS-1$

        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        // Same zero prefill as the per-user variant, over all CLEs.
        final Map<XmProcessingState, Long> result = new HashMap<>( XmProcessingState.VALUES.size() * 2 );
        for ( final XmProcessingState processingState : XmProcessingState.VALUES ) {
            result.put( processingState, Long.valueOf( 0 ) );
        }
        for ( final Object[] row : resultList ) {
            final XmProcessingState xmChangeLogEntryState = XmProcessingState.get( ( (Character)row[0] ).toString() );
            final Long count = (Long)row[1];
            result.put( xmChangeLogEntryState, count );
        }
        return result;
    }

    @Override
    public int getNumCLEsToComplete() {
        final Query query = em.createNamedQuery( "XmChangeLogEntryPO.numToComplete" ); //$NON-NLS-1$
        return getIntSingleResult( query );
    }

    @Override
    public int setUnprocessedChangeLogEntriesObsoleteForSubGenerator( final IdSubGenerator rebuildAllTask ) {
        // Runs through plain JDBC on a ConnectionWrapper over the entity manager; the triple
        // config/picker ID, sub-generator ID and action scope is bound twice in the same order, so
        // the template must have six placeholders in that pattern.
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sqlString = ENativeGeneratorQueries.XMCLEOBSOLETE_SET_OBSOLETE.get( dbKind );
        final ConnectionWrapper conn = new ConnectionWrapper( em );
        try ( PreparedStatement ps = conn.prepareStatement( sqlString ) ) {
            int position = 1;
            ps.setLong( position++, rebuildAllTask.getConfigOrPickerId() );
            ps.setShort( position++, rebuildAllTask.getSubGeneratorID() );
            ps.setString( position++, String.valueOf( rebuildAllTask.getActionScopeImpl() ) );
            ps.setLong( position++, rebuildAllTask.getConfigOrPickerId() );
            ps.setShort( position++, rebuildAllTask.getSubGeneratorID() );
            ps.setString( position++, String.valueOf( rebuildAllTask.getActionScopeImpl() ) );

            return ps.executeUpdate(); // num of IDs considered obsolete
        } catch ( final SQLException e ) {
            // Any SQLException is rethrown unchecked; try-with-resources closes the statement on
            // both paths.
            throw new RuntimeException( "Failed to set ChangeLogEntries obsolete", e ); //$NON-NLS-1$
        }
    }

    @Override
    public int resetAllCLEs() {
        // Resets every CLE the in-work query returns, through the same steps as resetFailedCLEs.
        final Query query = em.createNamedQuery( "XmChangeLogEntryPO.getInWorkIds" ); //$NON-NLS-1$

        @SuppressWarnings( "unchecked" )
        final List<Long> clesInWorkIds = query.getResultList();
        return resetChangeLogEntries( clesInWorkIds );
    }

    @Override
    public int resetFailedCLEs() {
        final Query query;
        List<Long> failedCLEIds;

        // Only CLEs in FAILED state are collected, matched by the first character of the state
        // literal.
        query = em.createNamedQuery( "XmChangeLogEntryPO.getIdByState" ); //$NON-NLS-1$
        query.setParameter( "processingStateLiteral", //$NON-NLS-1$
                Character.valueOf( XmProcessingState.FAILED.getLiteral().charAt( 0 ) ) );
        @SuppressWarnings( "unchecked" )
        final List<Long> tempFailedCLEIds = query.getResultList();
        failedCLEIds = tempFailedCLEIds;

        return resetChangeLogEntries( failedCLEIds );
    }

    @Override
    public Pair<Integer, Integer> deleteCompletedMissionsAndCLEs() {
        Query query;
        List<Long> missionIDs;
        // Order of steps: collect PROCESSED mission IDs, delete their CLE relations chunk by
        // chunk, delete the missions, flush, then run the two native deletes; the relations go
        // first because they point at the missions being removed.
        query = em.createNamedQuery( "XmMissionPO.getIDsByState" ); //$NON-NLS-1$
        query.setParameter( "processingStateLiteral", //$NON-NLS-1$
                Character.valueOf( XmProcessingState.PROCESSED.getLiteral().charAt( 0 ) ) );
        @SuppressWarnings( "unchecked" )
        final List<Long> tempMissionIDs = query.getResultList();
        missionIDs = tempMissionIDs;

        int numDeletedMissions = 0;
        if ( !missionIDs.isEmpty() ) {
            query = em.createNamedQuery( "XmRelChange2MissionPO.deleteByMissionIds" ); //$NON-NLS-1$
            final List<List<Long>> partitions = QueryUtil.partition( missionIDs, 1000 );
            for ( final List<Long> partition : partitions ) {
                query.setParameter( "id", partition ); //$NON-NLS-1$
                query.executeUpdate();
            }
            // The flush pushes the JPA-side deletes to the database before the native statements
            // run on the connection.
            numDeletedMissions = XmMissionPODao.INSTANCE.deleteByIds( em, missionIDs );
            em.flush();
        }

        final ConnectionWrapper conn = new ConnectionWrapper( em );
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String deleteCLEObsoleteString = ENativeGeneratorQueries.XMCLEOBSOLETE_DELETE_COMPLETED.get( dbKind );
        final String deleteCLEString = ENativeGeneratorQueries.XMCHANGELOGENTRYPO_DELETE_COMPLETED.get( dbKind );
        try ( PreparedStatement delObsoleteCLEs = conn.prepareStatement( deleteCLEObsoleteString );
                PreparedStatement delCLEs = conn.prepareStatement( deleteCLEString ) ) {
            // Obsolete CLE rows are deleted before the CLEs themselves and their count is not
            // reported; the pair is (deleted CLEs, deleted missions), in that order.
            delObsoleteCLEs.executeUpdate();
            final int numDeletedCLEs = delCLEs.executeUpdate();
            return new Pair<>( Integer.valueOf( numDeletedCLEs ), Integer.valueOf( numDeletedMissions ) );
        } catch ( final SQLException e ) {
            throw new RuntimeException( "Failed to delete ChangeLogEntries", e ); //$NON-NLS-1$
        }
    }

    @Override
    public void rebuildTablesAndIndices( final boolean rebuildCLEs, final boolean rebuildMissions ) {
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        // Only Oracle indexes are rebuilt; any other database kind logs an info message and
        // returns.
        if ( dbKind != DatabaseKind.ORACLE ) {
            LOGGER.info( LogCode.INFO_CHANGE_LOG_ENTRY_CLEANER_REBUILD, null,
                    "No need to rebuild generator indexes for database type " + dbKind ); //$NON-NLS-1$
            return;
        }

        @SuppressWarnings( "resource" )
        final ConnectionWrapper conn = new ConnectionWrapper( em );
        String name = ""; //$NON-NLS-1$
        // Online rebuild needs the Oracle option 'Online Index Build': no row logs an error, a
        // value of FALSE logs a warning, and a query failure logs an error; each of these returns
        // without rebuilding anything.
        try ( ResultSet rs = conn.getStatement()
                .executeQuery( "select value from v$option where parameter = 'Online Index Build'" ) ) { //$NON-NLS-1$
            if ( !rs.next() ) {
                LOGGER.error( LogCode.ERR_CHANGE_LOG_ENTRY_CLEANER_REBUILD, null,
                        "Cannot decide ORACLE feature 'Online Index Build' for this model" ); //$NON-NLS-1$
                return;
            } else {
                final String value = rs.getString( 1 );
                if ( "FALSE".equalsIgnoreCase( value ) ) { //$NON-NLS-1$
                    LOGGER.warn( LogCode.WARN_CHANGE_LOG_ENTRY_CLEANER_REBUILD,
                            "Cannot rebuild index online, database does not support this feature" ); //$NON-NLS-1$
                    return;
                }
            }
        } catch ( final SQLException e ) {
            LOGGER.error( LogCode.ERR_CHANGE_LOG_ENTRY_CLEANER_REBUILD, e,
                    "Cannot rebuild " + name ); //$NON-NLS-1$
            return;
        }
        // Each rebuildIndex call catches its own SQLException, so a failure on one index does not
        // stop the next one.
        if ( rebuildCLEs ) {
            rebuildIndex( conn.getStatement(), "IDXCHLOGENTRY1STATUSUSER" ); //$NON-NLS-1$
        }
        if ( rebuildMissions ) {
            rebuildIndex( conn.getStatement(), "IDXMISSION1STATUSUSER" ); //$NON-NLS-1$
            rebuildIndex( conn.getStatement(), "IDXMISSION1ELEMENTACTION" ); //$NON-NLS-1$
        }
    }

    /**
     * Executes the statements for rebuilding the index with specified name, gets called by
     * {@link #rebuildTablesAndIndices(boolean, boolean)}.
     */
    private static void rebuildIndex( final Statement stmt, final String name ) {
        try {
            // The elapsed time around the statement is included in the success message, which is
            // logged at warn level.
            final long start = System.currentTimeMillis();
            stmt.execute( "alter index " + name + " rebuild online" ); //$NON-NLS-1$ //$NON-NLS-2$
            final long time = System.currentTimeMillis() - start;
            LOGGER.warn( LogCode.WARN_CHANGE_LOG_ENTRY_CLEANER_REBUILD,
                    "Successfully executed 'alter index " + name + " rebuild online'" + //$NON-NLS-1$ //$NON-NLS-2$
                                                                                    ", in " +  //$NON-NLS-1$
                                                                                    ExamLogger.timeElapsed( time, true ) );
        } catch ( final SQLException e ) {
            LOGGER.error( LogCode.ERR_CHANGE_LOG_ENTRY_CLEANER_REBUILD, e,
                    "Cannot rebuild " + name ); //$NON-NLS-1$
        }
    }

    @Override
    public int createRelationsFromCLEToMissions( final long changeLogEntryID,
            final Collection<Long> missionIDs, final boolean flushBefore ) {
        // The CLE ID must not be a null ID, or Assert throws; flushBefore writes pending entities,
        // such as newly persisted missions, before the native insert refers to them.
        Assert.isTrue( !IdUtil.isNull( changeLogEntryID ) );
        if ( flushBefore ) {
            em.flush();
        }
        int rowsInserted = 0;
        final ConnectionWrapper conn = new ConnectionWrapper( em );
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sqlTemplate = ENativeGeneratorQueries.XMRELCHANGE2MISSIONPO_INSERT.get( dbKind );
        for ( final List<Long> missionIDsPartition : QueryUtil.partition( missionIDs, 1000 ) ) {
            // Each chunk goes through QueryUtil.enlarge with the size steps 1, 4, 16, 64, 250 and
            // 1000, and the IN clause gets one placeholder per element of the enlarged collection,
            // so placeholder count and bound values always match.
            final Collection<Long> enlarged = QueryUtil.enlarge( missionIDsPartition,
                    new int[] { 1, 4, 16, 64, 250, 1000 } );
            final String sql = QueryUtil.addInClauseParameter( sqlTemplate, enlarged.size() );
            int position = 1;
            try ( PreparedStatement ps = conn.prepareStatement( sql ) ) {
                // Placeholder 1 is the CLE ID and mission IDs follow from 2 on, converted to VAL
                // form; with three enlarged IDs the positions are 1 for the CLE, then 2, 3 and 4.
                ps.setLong( position++, changeLogEntryID );
                for ( final Long missionId : enlarged ) {
                    ps.setLong( position++, IdUtil.asVAL( missionId ) );
                }
                // Inserted rows are summed over all chunks; an SQLException aborts the remaining
                // chunks.
                rowsInserted += ps.executeUpdate();
            } catch ( final SQLException e ) {
                throw new RuntimeException( "Error inserting CLE to Mission relation", e ); //$NON-NLS-1$
            }
        }
        return rowsInserted;
    }

    @Override
    public XmMissionPO createMissionTransient( final IActionMetadata actionMetadata, final IGeneratorSubject subject,
            final String cause, final String causingUser ) {
        // Builds a NEW mission without an ID and without persisting it; persistMission assigns the
        // ID. IDs are copied from the subject as delivered, and the transaction timestamp comes
        // from the inherited transactionDate.
        final XmMissionPO xmMissionPO = new XmMissionPO();
        xmMissionPO.setSubGeneratorId( actionMetadata.getComponentID() );
        xmMissionPO.setActionId( actionMetadata.getActionId() );
        xmMissionPO.setConfigOrPickerId( subject.getContextID() );
        xmMissionPO.setElementId( subject.getSubjectId() );
        xmMissionPO.setBranchId( subject.getSubjectBranchId() );
        xmMissionPO.setVersionId( subject.getSubjectVersion() );
        xmMissionPO.setCause( cause );
        xmMissionPO.setCausingUser( causingUser );
        xmMissionPO.setStatus( XmProcessingState.NEW );
        xmMissionPO.setTransactionTimestamp( transactionDate );
        // The element kind is carried in the mission's property SO, set through SOGetterSetter.
        final MissionSO missionSO = GenMeta.FACTORY.createMissionSO();
        missionSO.setElementKind( subject.getSubjectElementKind() );
        SOGetterSetter.setMissionPropertiesSO( xmMissionPO, missionSO );
        return xmMissionPO;
    }

    @Override
    public void persistMission( final XmMissionPO xmMissionPO ) {
        // The mission must not have an ID yet; a fresh one is generated for the session right
        // before persist.
        assert xmMissionPO.getId() == 0L;
        xmMissionPO.setId( generateId( XmMissionPO.class ) );
        em.persist( xmMissionPO );
    }

    @Override
    public void persistModelInconsistency( final XmModelInconsistencyPO xmModelInconsistencyPO ) {
        // Same rule as persistMission: no ID before, a generated ID right before persist.
        assert xmModelInconsistencyPO.getId() == 0L;
        xmModelInconsistencyPO.setId( generateId( XmModelInconsistencyPO.class ) );
        em.persist( xmModelInconsistencyPO );
    }

    @Override
    public XmMissionPO findMissionById( final long missionId ) {
        final XmMissionPO xmMissionPO = XmMissionPODao.INSTANCE.find( em, missionId );
        return xmMissionPO;
    }

    @Override
    public List<Pair<Long, String>> getEqualOrMoreGeneralNewMissionIds( final XmMissionPO transientMission ) {
        // The cause must be null or non-empty; it is passed through convertToNonNullCause before
        // binding. Only missions in NEW state are returned, as (ID, cause) pairs.
        assert ( ( transientMission.getCause() == null ) || ( transientMission.getCause().length() > 0 ) ) :
                transientMission.toString();
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sql = ENativeGeneratorQueries.XMMISSIONPO_GET_EQUAL_OR_MORE_GENERAL.get( dbKind );
        final Query query = em.createNativeQuery( sql );
        query.setParameter( "subGeneratorId", Short.valueOf( transientMission.getSubGeneratorId() ) ); //$NON-NLS-1$
        query.setParameter( "actionId", Integer.valueOf( transientMission.getActionId() ) ); //$NON-NLS-1$
        query.setParameter( "configOrPickerId", IdUtil.asPO( //$NON-NLS-1$
                transientMission.getConfigOrPickerId() ) );
        query.setParameter( "branchId", IdUtilBranch.asPO( //$NON-NLS-1$
                transientMission.getBranchId() ) );
        query.setParameter( "versionId", IdUtilBranch.asPO( //$NON-NLS-1$
                transientMission.getVersionId() ) );
        query.setParameter( "elementId", IdUtil.asPO( //$NON-NLS-1$
                transientMission.getElementId() ) );
        query.setParameter( "cause", //$NON-NLS-1$
                GeneratorCommonConventions.convertToNonNullCause( transientMission.getCause() ) );
        query.setParameter( "processingStateLiteral", //$NON-NLS-1$
                Character.valueOf( XmProcessingState.NEW.getLiteral().charAt( 0 ) ) );

        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        final List<Pair<Long, String>> result = new ArrayList<>( resultList.size() );
        for ( final Object[] row : resultList ) {
            // Native result columns are read through Number because their Java type depends on the
            // driver.
            final Long missionId = ( (Number)row[0] ).longValue();
            final String missionCause = (String)row[1];
            result.add( new Pair<>( missionId, missionCause ) );
        }
        return result;
    }

    @Override
    public Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerStateForUser( final XmAuthUserGroupOrCirclePO user ) {
        // Rows are (sub-generator ID, state, count) grouped into a nested map; only states with
        // rows appear, without the zero prefill of getNumMissionsPerStateForSubGenerator.
        final String causingUser = UserUtil.getFullName( user );
        final Query query = em.createNamedQuery( "XmMissionPO.numMissionsPerStateForUser" ); //$NON-NLS-1$
        query.setParameter( "userName", causingUser ); //$NON-NLS-1$
        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        final Map<Short, Map<XmProcessingState, Long>> result = new HashMap<>();
        for ( final Object[] resultSet : resultList ) {
            final Short subGeneratorId = (Short)resultSet[0];
            Map<XmProcessingState, Long> missionCounters = result.get( subGeneratorId );
            if ( missionCounters == null ) {
                missionCounters = new HashMap<>();
                result.put( subGeneratorId, missionCounters );
            }
            final String processingStateStr = String.valueOf( resultSet[1] );
            final XmProcessingState processingState = XmProcessingState.get( processingStateStr );
            final Long counter = (Long)resultSet[2];
            missionCounters.put( processingState, counter );
        }
        return result;
    }

    @Override
    public Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerStateForVersionConfig( final long versionConfigId ) {
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sql = ENativeGeneratorQueries.XMMISSIONPO_NUM_MISSIONS_PER_STATE_FOR_VERSION_CONFIG.get( dbKind );
        final Query query = em.createNativeQuery( sql );
        query.setParameter( "configId", Long.valueOf( versionConfigId ) ); //$NON-NLS-1$
        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        final Map<Short, Map<XmProcessingState, Long>> result = new HashMap<>();
        for ( final Object[] resultSet : resultList ) {
            // This native variant converts ID and count through Number, while the JPQL variants
            // cast directly to Short and Long.
            final Short subGeneratorId = Short.valueOf( ( (Number)resultSet[0] ).shortValue() );
            Map<XmProcessingState, Long> missionCounters = result.get( subGeneratorId );
            if ( missionCounters == null ) {
                missionCounters = new HashMap<>();
                result.put( subGeneratorId, missionCounters );
            }
            final String processingStateStr = String.valueOf( resultSet[1] );
            final XmProcessingState processingState = XmProcessingState.get( processingStateStr );
            final Long counter = Long.valueOf( ( (Number)resultSet[2] ).longValue() );
            missionCounters.put( processingState, counter );
        }
        return result;
    }

    @Override
    public Map<Short, Map<XmProcessingState, Long>> getNumMissionsPerState() {
        // Same grouping as the per-user variant, over all missions.
        final Query query = em.createNamedQuery( "XmMissionPO.numMissionsPerState" ); //$NON-NLS-1$
        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        final Map<Short, Map<XmProcessingState, Long>> result = new HashMap<>();
        for ( final Object[] resultSet : resultList ) {
            final Short subGeneratorId = (Short)resultSet[0];
            Map<XmProcessingState, Long> missionCounters = result.get( subGeneratorId );
            if ( missionCounters == null ) {
                missionCounters = new HashMap<>();
                result.put( subGeneratorId, missionCounters );
            }
            final String processingStateStr = String.valueOf( resultSet[1] );
            final XmProcessingState processingState = XmProcessingState.get( processingStateStr );
            final Long counter = (Long)resultSet[2];
            missionCounters.put( processingState, counter );
        }
        return result;
    }

    @Override
    public Map<XmProcessingState, Long> getNumMissionsPerStateForSubGenerator( final short subGeneratorId ) {
        final Query query = em.createNamedQuery( "XmMissionPO.numMissionsPerStateForSubGenerator" ); //$NON-NLS-1$
        query.setParameter( "subGeneratorId", Short.valueOf( subGeneratorId ) ); //$NON-NLS-1$
        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultList = query.getResultList();
        final Map<XmProcessingState, Long> missionCounters = new HashMap<>();
        // All states start at 0; rows are (state, count) for the single sub-generator and
        // overwrite those zeros.
        for ( final XmProcessingState processingState : XmProcessingState.VALUES ) {
            missionCounters.put( processingState, Long.valueOf( 0 ) );
        }
        for ( final Object[] resultSet : resultList ) {
            final String processingState = String.valueOf( resultSet[0] );
            final XmProcessingState state = XmProcessingState.get( processingState );
            final Long counter = (Long)resultSet[1];
            missionCounters.put( state, counter );
        }
        return missionCounters;
    }

    @Override
    public int setMissionStateByIdsAndOldStates( final Collection<Long> missionIDs,
                                                 final XmProcessingState processingState,
                                                 final Collection<XmProcessingState> oldProcessingStates ) {
        final Query query;
        // A null oldProcessingStates updates the listed missions unconditionally; otherwise only
        // missions currently in one of the old states change.
        if ( oldProcessingStates == null ) {
            query = em.createNamedQuery( "XmMissionPO.setStatusById" ); //$NON-NLS-1$
        } else {
            query = em.createNamedQuery( "XmMissionPO.setStatusByIdAndOldStatus" ); //$NON-NLS-1$
            final Collection<Character> oldProcessingStateLiterals = new ArrayList<>( oldProcessingStates.size() );
            for ( final XmProcessingState oldProcessingState : oldProcessingStates ) {
                oldProcessingStateLiterals.add( Character.valueOf( oldProcessingState.getLiteral().charAt( 0 ) ) );
            }
            query.setParameter( "processingStateLiteralOld", oldProcessingStateLiterals ); //$NON-NLS-1$
        }
        final List<List<Long>> partitions = QueryUtil.partition( missionIDs, 1000 );
        int deleteCount = 0;
        for ( final List<Long> partition : partitions ) {
            // The new state is bound again for each chunk together with the IDs; deleteCount sums
            // the updated rows of all chunks.
            query.setParameter( "id", partition ); //$NON-NLS-1$
            query.setParameter( "processingStateLiteral", //$NON-NLS-1$
                    Character.valueOf( processingState.getLiteral().charAt( 0 ) ) );
            // executeUpdate returns the number of updated entities
            deleteCount += query.executeUpdate();
        }
        return deleteCount;
    }

    @Override
    public Collection<IdAndTime> getMoreSpecialNewMissionsInfo( final long missionId ) {
        // Only missions without a cause are accepted; any other raises IllegalArgumentException
        // naming sub-generator, action, owner ID and cause.
        final XmMissionPO xmMissionPO = findMissionById( missionId );
        if ( xmMissionPO.getCause() != null ) {
            throw new IllegalArgumentException( String.format( "cause must be null. " + "(subGen=%d action=%d owner-ID='%d' cause='%s')", Integer.valueOf( xmMissionPO.getSubGeneratorId() ), Integer.valueOf( xmMissionPO.getActionId() ), //$NON-NLS-1$ //$NON-NLS-2$
                    IdUtil.asPO( xmMissionPO.getElementId() ),
                    xmMissionPO.getCause() ) );
        }
        // Queries NEW missions for the same sub-generator, action, config/picker, element, branch
        // and version; rows are (ID, transaction timestamp), with the ID turned into VAL form.
        final Query query = em.createNamedQuery( "XmMissionPO.moreSpecial" ); //$NON-NLS-1$
        query.setParameter( "subGeneratorId", Short.valueOf( xmMissionPO.getSubGeneratorId() ) ); //$NON-NLS-1$
        query.setParameter( "actionId", Integer.valueOf( xmMissionPO.getActionId() ) ); //$NON-NLS-1$
        query.setParameter( "configOrPickerId", IdUtil.asPO( xmMissionPO.getConfigOrPickerId() ) ); //$NON-NLS-1$
        query.setParameter( "elementId", IdUtil.asPO( xmMissionPO.getElementId() ) ); //$NON-NLS-1$
        query.setParameter( "branchId", IdUtilBranch.asPO( xmMissionPO.getBranchId() ) ); //$NON-NLS-1$
        query.setParameter( "versionId", IdUtilBranch.asPO( xmMissionPO.getVersionId() ) ); //$NON-NLS-1$
        query.setParameter( "cause", //$NON-NLS-1$
                GeneratorCommonConventions.convertToNonNullCause( xmMissionPO.getCause() ) );
        query.setParameter( "processingStateLiteral", //$NON-NLS-1$
                Character.valueOf( XmProcessingState.NEW.getLiteral().charAt( 0 ) ) );
        @SuppressWarnings( "unchecked" )
        final List<Object[]> resultSet = query.getResultList();
        final Collection<IdAndTime> result = new ArrayList<>( resultSet.size() );
        for ( final Object[] row : resultSet ) {
            final long specialMissionId = IdUtil.asVAL( (Long)row[0] );
            final long specialMissionTXTimestamp = ( (Long)row[1] ).longValue();
            final IdAndTime moreSpecialMissionInfo = new IdAndTime( specialMissionId, specialMissionTXTimestamp );
            result.add( moreSpecialMissionInfo );
        }
        return result;
    }

    @Override
	public int setNewMissionsObsolete( final short subGeneratorId, final Collection<Integer> actionIds,
			final Collection<Long> configOrPickerIds ) {
		// Moves missions from NEW to OBSOLETE for one sub-generator, limited to the given action
		// IDs and config/picker IDs; both collections are bound whole, without chunking, and the
		// updated count is returned.
		final Query query = em.createNamedQuery( "XmMissionPO.setStateBySubGenAndActionsAndConfigOrPickerAndOldStatus" ); //$NON-NLS-1$
		
		query.setParameter( "subGeneratorId", Short.valueOf( subGeneratorId ) ); //$NON-NLS-1$
		query.setParameter( "actionId", actionIds ); //$NON-NLS-1$
		query.setParameter( "configOrPickerId", configOrPickerIds ); //$NON-NLS-1$
		query.setParameter( "processingStateLiteral" //$NON-NLS-1$
				,Character.valueOf( XmProcessingState.OBSOLETE.getLiteral().charAt(0) ));
		query.setParameter( "processingStateLiteralOld" //$NON-NLS-1$ 
			,Character.valueOf( XmProcessingState.NEW.getLiteral().charAt(0) ));
		
		int num = query.executeUpdate();
		return num;
	}

    @Override
    public int resetFailedMissions() {
        // Every FAILED mission goes back to NEW; returns the number of updated missions.
        final Query query = em.createNamedQuery( "XmMissionPO.setStatusByOldStatus" ); //$NON-NLS-1$
        query.setParameter( "processingStateLiteral", //$NON-NLS-1$
                Character.valueOf( XmProcessingState.NEW.getLiteral().charAt( 0 ) ) );
        query.setParameter( "processingStateLiteralOld", //$NON-NLS-1$
                Character.valueOf( XmProcessingState.FAILED.getLiteral().charAt( 0 ) ) );
        final int num = query.executeUpdate();
        return num;
    }

    @Override
    public void reinitMissionHashes( final long numRequiredHashValues ) {
        // Both statements are prepared before either runs; the delete clears the mission hash rows
        // before the init statement refills them with numRequiredHashValues as its only parameter.
        final ConnectionWrapper conn = new ConnectionWrapper( em );
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String deleteSql = ENativeGeneratorQueries.XMMISSONHASH_DELETE.get( dbKind );
        final String initSql = ENativeGeneratorQueries.XMMISSONHASH_INIT.get( dbKind );
        try ( PreparedStatement deletePs = conn.prepareStatement( deleteSql );
                PreparedStatement initPs = conn.prepareStatement( initSql ) ) {
            deletePs.executeUpdate();
            initPs.setLong( 1, numRequiredHashValues );
            initPs.executeUpdate();
        } catch ( final SQLException e ) {
            throw new RuntimeException( "Error reiniting MissionHashes", e ); //$NON-NLS-1$
        }
    }

    private long generateId( final Class<?> clazz ) {
        // Takes the next ID for the given entity class from the shared generator for this session
        // and returns it in VAL form.
        return IdUtil.asVAL( IdGeneratorSharedUtil.generateNextId( sessionId, clazz, em ) );
    }

    private int resetChangeLogEntries( final List<Long> changeLogEntryIds ) {
        // For each chunk: delete the CLE-to-mission relations, reset the CLEs, then reset their
        // obsolete entries by native SQL, all three with the same enlarged ID list; after all
        // chunks, the missions the orphan query still finds are deleted.
        int numUpdatedChangeLogEntries = 0;
        for ( final List<Long> part : QueryUtil.partition( changeLogEntryIds, 1000 ) ) {
            final List<Long> enlarged = QueryUtil.enlarge( part, new int[] { 1, 4, 16, 64, 250, 1000 } );
            Query query = em.createNamedQuery( "XmRelChange2MissionPO.deleteByChangeLogEntryIds" ); //$NON-NLS-1$
            query.setParameter( "id", enlarged ); //$NON-NLS-1$
            query.executeUpdate();

            query = em.createNamedQuery( "XmChangeLogEntryPO.resetByID" ); //$NON-NLS-1$
            query.setParameter( "id", enlarged ); //$NON-NLS-1$
            // Only the reset of the CLEs themselves is counted in the return value.
            numUpdatedChangeLogEntries += query.executeUpdate();

            final ConnectionWrapper conn = new ConnectionWrapper( em );
            final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
            final String resetCleObsoleteTemplate = ENativeGeneratorQueries.XMCLEOBSOLETE_RESET_BY_ID.get( dbKind );
            // The IN clause gets one placeholder per enlarged ID, bound from position 1 in list
            // order and converted to VAL form.
            final String resetCleObsoleteSql = QueryUtil.addInClauseParameter( resetCleObsoleteTemplate, enlarged.size() );
            try ( PreparedStatement ps = conn.prepareStatement( resetCleObsoleteSql ) ) {

                for ( int i = 0; i < enlarged.size(); i++ ) {
                    ps.setLong( i + 1, IdUtil.asVAL( enlarged.get( i ) ) );
                }
                ps.executeUpdate();
            } catch ( final SQLException e ) {
                throw new RuntimeException( "Failed to reset obsolete ChangeLogEntries", e ); //$NON-NLS-1$
            }

        }
        // delete all remaining orphaned missions
        final Query query = em.createNamedQuery( "XmMissionPO.deleteAllOrphans" ); //$NON-NLS-1$
        // Runs once after the loop, whatever the number of chunks, and its count is not returned.
        query.executeUpdate();
        return numUpdatedChangeLogEntries;
    }

    private IdSubGenerator getNextSubGeneratorStatePOToProcessForUpdate( final long maxSchedule ) {
        final DatabaseKind dbKind = DatabaseKindUtil.getDbKind( ModelAndSessionId.getModelName( sessionId ) );
        final String sql = ENativeGeneratorQueries.XMSUBGENERATORSTATEPO_SELECT_NEXT_FOR_UPDATE.get( dbKind );
        final ConnectionWrapper connWrp = new ConnectionWrapper( em );
        try ( PreparedStatement prepStmt = connWrp.prepareStatement( sql ) ) {
            IdSubGenerator result = null;
            // At most one row is read, with maxSchedule as the only parameter; the values are
            // taken by the column labels subGenId, cfgOrPickId and scope.
            prepStmt.setMaxRows( 1 );
            prepStmt.setFetchSize( 1 );
            prepStmt.setLong( 1, maxSchedule );
            try ( ResultSet resultSet = prepStmt.executeQuery() ) {
                if ( resultSet.next() ) {
                    final short subGeneratorID = resultSet.getShort( "subGenId" ); //$NON-NLS-1$
                    final long configOrPickerId = resultSet.getLong( "cfgOrPickId" ); //$NON-NLS-1$
                    final String actionScopeLiteral = resultSet.getString( "scope" ); //$NON-NLS-1$
                    final XmActionScope actionScope = XmActionScope.get( actionScopeLiteral );
                    result = new IdSubGenerator( subGeneratorID, configOrPickerId, actionScope );
                }
            }
            // null means the query returned no row.
            return result;
        } catch ( final SQLException e ) {
            // The failing SQL text is included in the exception message.
            throw new RuntimeException( "Error executing SQL statement " + sql + ".", e ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static int getIntSingleResult( final Query query ) {
        final Object result = query.getSingleResult();
        // A null result counts as 0; any Number is narrowed with intValue, so a Long 42 or a
        // BigDecimal 42 both give 42.
        return ( result == null ) ? 0 : ( (Number)result ).intValue();
    }

}
