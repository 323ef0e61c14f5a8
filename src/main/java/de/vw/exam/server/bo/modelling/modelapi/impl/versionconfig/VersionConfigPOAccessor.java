/*
 * Reads and checks version configurations through named and native JPA queries on the inherited
 * entity manager `em`. Version configurations are configs that map domains to version pickers and
 * inherit from base configs. Loading walks a config's ancestor set and builds one
 * VersionConfigData per config into a pool keyed by config id; the full load then resolves the
 * element version each picker selects and the branches in use. Other methods answer inheritance
 * questions (bases, derived, ancestors, descendants), find configs by picker, branch, name or
 * kind, reject cycles and Latest baselines in base configs, mark generator states for a rebuild,
 * and decide which subjects may see or administer a config. Helper accessors for pickers,
 * elements, branches and authorization are created on demand with the same session id.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.mc.DomainPickerMapping;
import de.vw.exam.server.bo.modelling.modelapi.api.mc.VersionConfigData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.ElementImpl;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.design.po.IdUtilAuthPO;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionConfigPODao;
import de.vw.exam.server.data.design.po.devel.ENativeVersioningQueries;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigLinePO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.so.vc.VersionConfigPropertiesSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.server.shared.common.exception.NonExistentConfigurationException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.AuthRight;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.Encoding;
import de.vw.exam.shared.ws1.basetypes.RebuildAllState;
import de.vw.exam.shared.ws1.basetypes.VersionConfigKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;

public class VersionConfigPOAccessor extends AbstractPOAccessor {

    /**
     * Format for a rejected delete: the element type ("Branch" or "ModelDomain") and a
     * comma-joined list of quoted config names; the second format takes the type, the config kind
     * name and the config UUID.
     */
    private static final String E_ELEM_REFERENCED_BY_MC = "%s is still referenced in ModelConfiguration(s) %s and cannot be deleted.";
    private static final String E_ELEM_REFERENCED_BY_CFG = "%s is referenced by unknown ModelConfiguration (type '%s', UUID '%s' and cannot be deleted. ";
    /**
     * Rights are bound to queries as the first character of their literal, matching how the right
     * kind is passed to the user-to-element relation queries; the admin list holds one right and
     * the full list all four.
     */
    private static final List<Character> RIGHT_KIND_ADMIN = Arrays.asList(AuthRight.ADMIN.getLiteral().charAt(0));
    private static final List<Character> RIGHT_KIND_ALL = Arrays.asList(AuthRight.VISIBLE.getLiteral().charAt(0),
            AuthRight.READABLE.getLiteral().charAt(0), AuthRight.WRITABLE.getLiteral().charAt(0),
            AuthRight.ADMIN.getLiteral().charAt(0));

    /**
     * The session id is kept by the base class and reused for every helper accessor created below.
     */
    public VersionConfigPOAccessor(String sessionId) {
        super(sessionId);
    }

    /**
     * Unlike getVersionConfigs, no presence check is done here, so callers must cope with ids that
     * have no entry in the map.
     */
    public Map<Long, XmVersionConfigPO> findVersionConfigs(Collection<Long> ids) {
        return XmVersionConfigPODao.INSTANCE.find(em, ids);
    }

    /**
     * Throws NonExistentConfigurationException instead of returning null when the id is unknown.
     */
    public XmVersionConfigPO getVersionConfig(Long id) {
        XmVersionConfigPO versionConfig = findVersionConfig(id);
        if (versionConfig == null) {
            throw new NonExistentConfigurationException(id);
        }
        return versionConfig;
    }

    /**
     * Fetches all ids in one DAO call, then returns them in the iteration order of ids, one entry
     * per id; the first id without a match aborts the whole call with
     * NonExistentConfigurationException.
     */
    public List<XmVersionConfigPO> getVersionConfigs(Collection<Long> ids) {
        Map<Long, XmVersionConfigPO> versionConfigs = XmVersionConfigPODao.INSTANCE.find(em, ids);
        List<XmVersionConfigPO> result = CollectionUtil.newList(ids.size());
        for (Long id : ids) {
            XmVersionConfigPO versionConfig = versionConfigs.get(id);
            if (versionConfig == null) {
                throw new NonExistentConfigurationException(id);
            }
            result.add(versionConfig);
        }
        return result;
    }

    public XmVersionConfigPO findVersionConfig(Long id) {
        return XmVersionConfigPODao.INSTANCE.find(em, id);
    }

    /**
     * Starts from an empty pool, so the config and all its ancestors are built fresh.
     */
    public VersionConfigData loadVersionConfiguration(Long configId) {
        return loadVersionConfiguration(configId, CollectionUtil.newMap(0));
    }

    /**
     * Fetches the config plus all its ancestors, then for each one not yet pooled loads its lines,
     * direct base ids and pickers and builds a VersionConfigData bound to basePool. Nothing here
     * puts into basePool, so the returned value is found only because constructing
     * VersionConfigData registers it in the pool; a pool shared across calls lets common bases be
     * built once.
     */
    public VersionConfigData loadVersionConfiguration(Long configId, Map<Long, VersionConfigData> basePool) {

        VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
        VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
        // One list is reused for every config and emptied before each use.
        List<Long> pickerIds = CollectionUtil.newList(100);
        // The ancestor set also contains configId itself, so the requested config is loaded in the
        // same pass; any missing id makes getVersionConfigs throw.
        Set<Long> allConfigIds = vca.findAncestorVersionConfigIds(IdUtil.asPOList1(configId));
        List<XmVersionConfigPO> configs = getVersionConfigs(allConfigIds);

        for (XmVersionConfigPO config : configs) {
            Long currentConfigId = IdUtilPO.asPO(config);
            // Configs already in the pool, from an earlier call sharing it, are skipped.
            if (basePool.get(currentConfigId) != null) {
                continue;
            }
            List<XmVersionConfigLinePO> configLines = getConfigLinesForConfig(currentConfigId);
            List<Long> baseIds = vca.findBaseVersionConfigIds(currentConfigId);
            VersionConfigData currentConfigData = new VersionConfigData(config, baseIds, basePool);
            // Without clearing, pickers of previously handled configs would be looked up again for
            // this one.
            pickerIds.clear();
            for (XmVersionConfigLinePO configLine : configLines) {
                pickerIds.add(IdUtil.asPO(configLine.getPickerId()));
            }
            // All pickers referenced by this config's lines are fetched in one batch before the
            // mappings are set.
            Map<Long, XmVersionPickerPO> pickers = vpa.findVersionPickers(pickerIds);
            currentConfigData.setMappings(configLines, pickers);
        }

        return basePool.get(configId);
    }

    /**
     * Builds on loadVersionConfiguration and then adds the element versions that serve as picker
     * domains and only the branches actually used.
     */
    public VersionConfigData loadFullVersionConfiguration(Long configId) {

        VersionConfigData configData = loadVersionConfiguration(configId);

        // add the ElementVersions that are used as domains
        Map<Long, IElement> pickerDomains = configData.getDomains();
        VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);
        Map<Long, List<DomainPickerMapping>> mappings = configData.getClientRelevantMappings();
        for (Map.Entry<Long, List<DomainPickerMapping>> entry : mappings.entrySet()) {
            Long domainId = entry.getKey();
            for (DomainPickerMapping mapping : entry.getValue()) {
                // Null mappings are skipped rather than resolved.
                if (mapping == null) {
                    continue;
                }
                Long pickerId = mapping.getPickerPOId();
                // Resolves the element version the picker selects for this domain; if none exists
                // the whole load fails with the domain id.
                XmElementVersionPO dom = vea.findElementVersionPOByVersionPicker(domainId, pickerId, null, false);
                if (dom == null) {
                    throw new NonExistentElementException(domainId);
                }
                // Keyed by picker id, so two pickers on the same domain each keep their own
                // element.
                pickerDomains.put(pickerId, new ElementImpl(dom));
            }
        }

        // add only the Branches that are used in the Configuration and its base configs
        VersionBranchPOAccessor vba = new VersionBranchPOAccessor(sessionId);
        // Branch ids come from configData after mappings are set, covering the config and its base
        // configs.
        Set<Integer> configBranchIds = configData.usedBranchIds();
        configData.setBranches(vba.findBranches(configBranchIds));

        return configData;
    }

    /**
     * Maps each requested id to a pair of the effective encoding and the id of the config that
     * supplied it. Ancestors are fetched once as a batch so the recursive lookup can read leaf
     * configs from the map without further loads.
     */
    public Map<Long, Pair<Encoding, Long>> getEffectiveDefaultEncoding(Collection<Long> configIds) {
        Set<Long> ancestorIds = findAncestorVersionConfigIds(configIds);
        Map<Long, XmVersionConfigPO> versionConfigs = findVersionConfigs(ancestorIds);

        Map<Long, Pair<Encoding, Long>> result = CollectionUtil.newMap(configIds.size());
        for (Long id : configIds) {
            Pair<Encoding, Long> pair = getDefaultEncoding(id, versionConfigs);
            result.put(id, pair);
        }
        return result;
    }

    /**
     * Only configs without bases read their own Python file encoding; a config with bases searches
     * them in query order and takes the first one that yields an encoding. Example: config 7 with
     * bases [3, 5], where 3 has no encoding and 5 has encoding E, gives (E, 5); if neither has one
     * it gives (null, 3). A config with no bases and no encoding gives null. A cycle in the base
     * relation would recurse without end; checkVersionConfigRelations is the check that rejects
     * such cycles.
     */
    private Pair<Encoding, Long> getDefaultEncoding(Long id, Map<Long, XmVersionConfigPO> versionConfigs) {
        List<Long> baseIds = findBaseVersionConfigIds(id);
        if (!baseIds.isEmpty()) {
            for (Long baseId : baseIds) {
                // Each recursion step issues its own base-id query.
                Pair<Encoding, Long> pair = getDefaultEncoding(baseId, versionConfigs);
                if (pair != null && pair.t1 != null) {
                    return pair;
                }
            }
            return new Pair<>(null, baseIds.get(0));
        } else {
            XmVersionConfigPO versionConfig = versionConfigs.get(id);
            VersionConfigPropertiesSO so = SOGetterSetter.getVersionConfigPropertiesSO(versionConfig);
            Encoding encoding = so.getPythonFileEncoding();
            if (encoding != null) {
                return new Pair<>(encoding, id);
            }
        }
        return null;
    }

    /**
     * A null id returns an empty list without touching the database.
     */
    public List<XmVersionConfigLinePO> getConfigLinesForConfig(Long configId) {
        if (configId == null) {
            return Collections.emptyList();
        }
        Query query = em.createNamedQuery("XmVersionConfigLinePO.byVersionConfigId");
        query.setParameter("configId", configId);
        return query.getResultList();
    }

    /**
     * An empty collection returns early; otherwise the same named query is bound with the whole id
     * collection in one call, without the 1000-id partitioning used elsewhere.
     */
    public List<XmVersionConfigLinePO> getConfigLinesForConfig(Collection<Long> configIds) {
        if (configIds.isEmpty()) {
            return Collections.emptyList();
        }
        Query query = em.createNamedQuery("XmVersionConfigLinePO.byVersionConfigId");
        query.setParameter("configId", QueryUtil.enlarge(configIds, 1, 5, 25, 1000));
        return query.getResultList();
    }

    /**
     * Finds the pickers that select this element version, then every config containing one of
     * them, including derived configs that inherit them.
     */
    public Set<Long> getVersionConfigsByElementVersionId(IdObjBranchVersion elementVersionId) {
        VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
        Collection<Long> versionPickerIds = vpa.getVersionPickersByElementVersionId(elementVersionId);

        return getVersionConfigsContainingPickerIds(versionPickerIds);
    }

    /**
     * With a null writable, any config line using a picker counts; otherwise a second named query
     * is used and writable is also bound as boolConst. With checkInheritance, derived configs that
     * inherit those pickers without overriding them are added.
     */
    public Set<Long> getVersionConfigsContainingPickerIds(Collection<Long> versionPickerIds, Boolean writable,
            boolean checkInheritance) {
        final Query query;
        if (writable == null) {
            query = em.createNamedQuery("XmVersionConfigPO.id.byPickerId");
        } else {
            query = em.createNamedQuery("XmVersionConfigPO.id.byWritablePickerId");
        }

        // A set merges ids returned by different 1000-id chunks.
        Collection<Long> configIds = CollectionUtil.newSet(0);
        // The same query object is rebound for each chunk of at most 1000 picker ids.
        for (List<Long> part : QueryUtil.partition(versionPickerIds, 1000)) {
            query.setParameter("pickerId", part);
            if (writable != null) {
                query.setParameter("boolConst", writable);
            }
            configIds.addAll(query.getResultList());
        }

        /*
         * find all version picker POs of the given picker ids. Find all configs in the
         * transitive closure where the version pickers can be found
         */
        Set<Long> collectedConfigIds = CollectionUtil.newSet(configIds);
        // The inheritance walk only starts from configs found directly; with no direct hit there
        // is nothing to inherit from.
        if (!collectedConfigIds.isEmpty() && checkInheritance) {
            VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
            Map<Long, XmVersionPickerPO> versionPickersPOs = vpa.findVersionPickers(versionPickerIds);

            getVersionConfigRecursive(configIds, versionPickersPOs.values(), collectedConfigIds);
        }

        return collectedConfigIds;
    }

    /**
     * Unlike the three-argument variant, this always checks inheritance, binds all picker ids in
     * one query without partitioning, and returns an empty set for empty input without querying.
     */
    public Set<Long> getVersionConfigsContainingPickerIds(Collection<Long> versionPickerIds) {
        if (versionPickerIds.isEmpty()) {
            return CollectionUtil.newSet(0);
        }

        Query query = em.createNamedQuery("XmVersionConfigPO.id.byPickerId");
        query.setParameter("pickerId", versionPickerIds);

        List<Long> configIds = query.getResultList();
        Set<Long> collectedConfigIds = CollectionUtil.newSet(configIds);
        if (!configIds.isEmpty()) {

            VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
            Map<Long, XmVersionPickerPO> versionPickersPOs = vpa.findVersionPickers(versionPickerIds);

            getVersionConfigRecursive(configIds, versionPickersPOs.values(), collectedConfigIds);

        }
        return collectedConfigIds;
    }

    /**
     * Fails if any writable line of the given base configs uses a picker of kind LATEST. The
     * Latest pickers are looked up first, so the config lines are only loaded when at least one
     * exists; non-writable lines are ignored.
     */
    public void checkBaseConfigForLatestPickers(String configName, Collection<Long> parentConfigIds) throws CheckFailedException {
        if (parentConfigIds.isEmpty()) {
            return;
        }

        List<XmVersionPickerPO> latestPickers = new VersionPickerPOAccessor(sessionId).getVersionPickersForConfigDirect(
                parentConfigIds, VersionPickerKind.LATEST.getSingleton());
        if (latestPickers.isEmpty()) {
            return;
        }
        Set<Long> latestIds = IdUtilPO.idAsPOSet0(latestPickers);

        List<XmVersionConfigLinePO> configLines = getConfigLinesForConfig(parentConfigIds);
        for (XmVersionConfigLinePO cl : configLines) {
            if (!cl.isWritable()) {
                continue;
            }
            if (latestIds.contains(IdUtil.asPO(cl.getPickerId()))) {
                throw new CheckFailedException(configName, "Base configuration uses at least one Latest baseline");
            }
        }
    }

    public List<Long> getVersionConfigByLastWriteBy(String lastWriteBy) {
        Query query = em.createNamedQuery("XmVersionConfigPO.byLastWriteBy");
        query.setParameter("lastWriteBy", lastWriteBy);
        List<Long> configIds = query.getResultList();
        return configIds;
    }

    /**
     * Each kind is bound as the first character of its literal; an empty collection returns an
     * empty list without querying.
     */
    public List<Long> getVersionConfigIDs(Collection<VersionConfigKind> versionConfigKinds) {
        if (versionConfigKinds.isEmpty()) {
            return Collections.emptyList();
        }
        Query query = em.createNamedQuery("XmVersionConfigPO.idsByConfigKind");
        List<Character> vcKinds = CollectionUtil.newList(versionConfigKinds.size());
        for (VersionConfigKind versionConfigKind : versionConfigKinds) {
            vcKinds.add(versionConfigKind.getLiteral().charAt(0));
        }
        query.setParameter("versionConfigKind", vcKinds);
        return query.getResultList();
    }

    /**
     * Names are bound in chunks of 1000; each result row is [name, id]. Names with no match are
     * absent, and if two rows share a name the later one wins.
     */
    public Map<String, Long> findVersionConfigIdsByNames(Collection<String> versionConfigNames) {
        Query query = em.createNamedQuery("XmVersionConfigPO.byName");
        Map<String, Long> result = CollectionUtil.newMap(versionConfigNames.size());
        for (List<String> versionConfigNamesPart : QueryUtil.partition(versionConfigNames, 1000)) {
            query.setParameter("name", versionConfigNamesPart);
            List<Object[]> resultList = query.getResultList();
            for (Object[] object : resultList) {
                String name = (String) object[0];
                Long id = (Long) object[1];
                result.put(name, id);
            }
        }
        return result;
    }

    /**
     * Same as the name lookup, but the bound values and the first column of each row are UUIDs, so
     * the map is keyed by UUID even though the local variable is called name.
     */
    public Map<String, Long> findVersionConfigIdsByUuids(Collection<String> versionConfigUuids) {
        Query query = em.createNamedQuery("XmVersionConfigPO.byUUID");
        Map<String, Long> result = CollectionUtil.newMap(versionConfigUuids.size());
        for (List<String> versionConfigUuidsPart : QueryUtil.partition(versionConfigUuids, 1000)) {
            query.setParameter("id", versionConfigUuidsPart);
            List<Object[]> resultList = query.getResultList();
            for (Object[] object : resultList) {
                String name = (String) object[0];
                Long id = (Long) object[1];
                result.put(name, id);
            }
        }
        return result;
    }

    /**
     * Returns only the direct bases of a config; an id that IdUtil.isNull treats as null yields an
     * empty list.
     */
    public List<Long> findBaseVersionConfigIds(Long id) {
        if (IdUtil.isNull(id)) {
            return Collections.emptyList();
        }
        Query query = em.createNamedQuery("XmVersionConfigRelationPO.idByDerivedId");
        query.setParameter("configId", id);
        return query.getResultList();
    }

    /**
     * Returns only the direct children of a config, through the collection variant.
     */
    public List<Long> findDerivedVersionConfigIds(Long parentId) {
        if (IdUtil.isNull(parentId)) {
            return Collections.emptyList();
        }
        return findDerivedVersionConfigIds(Collections.singleton(parentId));
    }

    /**
     * Direct children of any of the given configs, with no null or empty check of its own.
     */
    private List<Long> findDerivedVersionConfigIds(Collection<Long> parentConfigIds) {
        Query query = em.createNamedQuery("XmVersionConfigRelationPO.idByBaseId");
        query.setParameter("configId", parentConfigIds);
        return query.getResultList();
    }

    /**
     * Runs a database-specific native SQL query, chosen by the database kind of the session's
     * model, for all transitive ancestors. The result always contains the input ids too: children
     * {9} with ancestors 4 and 2 gives {9, 4, 2}. Null or empty input returns an empty set without
     * querying.
     */
    public Set<Long> findAncestorVersionConfigIds(Collection<Long> childrenIds) {
        if (childrenIds == null || childrenIds.isEmpty()) {
            return CollectionUtil.newSet(0);
        }
        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        String sql = ENativeVersioningQueries.FIND_ANCESTOR_CONFIGS.get(dbKind);

        Query query = em.createNativeQuery(sql);
        query.setParameter("configId", childrenIds);

        List<Number> ancestorIds = query.getResultList();
        Set<Long> result = CollectionUtil.newSet(ancestorIds.size() + childrenIds.size());
        for (Number id : ancestorIds) {
            // different database vendors have different return Number-types
            // --> conversion to Long must be performed explicitly
            result.add(id.longValue());
        }
        result.addAll(childrenIds);
        return result;
    }

    public Set<Long> findDescendantVersionConfigIds(Long parentConfigId) {
        return findDescendantVersionConfigIds(IdUtil.asPOList1(parentConfigId));
    }

    /**
     * Mirror of findAncestorVersionConfigIds for all transitive descendants; the result also
     * contains the given parent ids.
     */
    public Set<Long> findDescendantVersionConfigIds(Collection<Long> parentConfigIds) {
        if (parentConfigIds == null || parentConfigIds.isEmpty()) {
            return CollectionUtil.newSet(0);
        }

        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        String sql = ENativeVersioningQueries.FIND_DESCENDANT_CONFIGS.get(dbKind);

        Query query = em.createNativeQuery(sql);
        query.setParameter("configId", parentConfigIds);

        List<Number> derivedIds = query.getResultList();
        Set<Long> result = CollectionUtil.newSet(derivedIds.size() + 1);
        for (Number id : derivedIds) {
            // different database vendors have different return Number-types
            // --> conversion to Long must be performed explicitly
            result.add(id.longValue());
        }
        result.addAll(parentConfigIds);
        return result;
    }

    /**
     * Maps each visible config to whether the current user may administer it. Without current user
     * subject ids, only MODEL_CONFIG entries appear, all mapped to TRUE, and other kinds are left
     * out of the map entirely. With them, every visible config appears, mapped to whether the
     * manageable-ids query returned its id.
     */
    public Map<XmVersionConfigPO, Boolean> findVersionConfigs(Collection<Integer> associatedSubjectIds,
            Collection<Integer> currentUserSubjectIds) {
        List<XmVersionConfigPO> configs = loadVisibleVersionConfigs(associatedSubjectIds, currentUserSubjectIds);

        Map<XmVersionConfigPO, Boolean> result = CollectionUtil.newMap(configs.size());
        if (currentUserSubjectIds == null) {
            for (XmVersionConfigPO vc : configs) {
                // without a current user, only ModelConfigs are administrable
                if (VersionConfigKind.MODEL_CONFIG.equals(vc.getConfigKind())) {
                    result.put(vc, Boolean.TRUE);
                }
            }
        } else {
            // determine the Model Configs the currentUser can admin
            Query q = em.createNamedQuery("XmVersionConfigPO.manageableIdsBySubjectId");
            q.setParameter("subjectIds", currentUserSubjectIds);

            List<Long> ids = q.getResultList();
            Set<Long> userAdminstrableConfigIds = CollectionUtil.newSet(ids.size());
            userAdminstrableConfigIds.addAll(q.getResultList());

            for (XmVersionConfigPO vc : configs) {
                Long configId = IdUtilPO.asPO(vc);

                Boolean hasAdminRight = userAdminstrableConfigIds.contains(configId);

                result.put(vc, hasAdminRight);
            }
        }
        return result;
    }

    /**
     * A null suite id (by IdUtil.isNull) selects all release configs; otherwise only those for the
     * suite, bound by its PO id.
     */
    public List<XmVersionConfigPO> findReleaseConfigs(String testSuiteId) {
        Query query = null;
        if (!IdUtil.isNull(testSuiteId)) {
            query = em.createNamedQuery("XmVersionConfigPO.releaseConfigsBySuiteId");
            Long testSuitePOId = IdUtil.asPO(testSuiteId);
            query.setParameter("elementId", testSuitePOId);
        } else {
            query = em.createNamedQuery("XmVersionConfigPO.allReleaseConfigs");
        }
        return query.getResultList();
    }

    /**
     * Kinds are bound as first literal characters and the creation date as a raw long; the
     * comparison itself lives in the named query. A null or empty kind collection returns an empty
     * list without querying.
     */
    public List<XmVersionConfigPO> findDeletableVersionConfigsOlderThan(Collection<VersionConfigKind> versionConfigKinds,
            long creationDate) {
        if (versionConfigKinds == null || versionConfigKinds.isEmpty()) {
            return Collections.emptyList();
        }
        Query query = em.createNamedQuery("XmVersionConfigPO.byConfigKindAndCreationDate");
        List<Character> vcKinds = CollectionUtil.newList(versionConfigKinds.size());
        for (VersionConfigKind versionConfigKind : versionConfigKinds) {
            vcKinds.add(versionConfigKind.getLiteral().charAt(0));
        }
        query.setParameter("versionConfigKind", vcKinds);
        query.setParameter("creationDate", creationDate);
        return query.getResultList();
    }

    public List<Long> findVersionConfigIdsUsingBranch(Integer branchId, boolean includeReleaseConfigs) {
        // includeReleaseConfigs picks the query over all config lines; otherwise a query
        // restricted to model configs is used.
        String queryName = includeReleaseConfigs ? "XmVersionConfigLinePO.configIdByBranchId"
                : "XmVersionConfigLinePO.modelConfigIdByBranchId";
        Query query = em.createNamedQuery(queryName);
        query.setParameter("targetBranchId", branchId);
        return query.getResultList();
    }

    /**
     * trigger a request to produce artifacts without changes to elements for the given config and all derived
     * configurations
     */
    public void triggerRebuildAll(Long configId) {

        // The descendant set already contains configId, so adding it again leaves the set
        // unchanged.
        Collection<Long> affectedConfigIds = findDescendantVersionConfigIds(configId);
        affectedConfigIds.add(configId);

        for (Long confId : affectedConfigIds) {
            // One generator state query is issued per affected config.
            Query query = em.createNamedQuery("XmSubGeneratorStatePO.getByConfigId");
            query.setParameter("configOrPickerId", confId);
            List<XmSubGeneratorStatePO> subGenStates = query.getResultList();
            for (XmSubGeneratorStatePO s : subGenStates) {
                // NOT_REQUIRED becomes REQUIRED and PROCESSING becomes RESTARTING; every other
                // state is left as is, so triggering twice has the same effect as once. The
                // entities come from a query, so the changes are written by JPA when the context
                // is flushed.
                switch (s.getRebuildAllStatus()) {
                    case NOT_REQUIRED:
                        s.setRebuildAllStatus(RebuildAllState.REQUIRED);
                        break;
                    case PROCESSING:
                        s.setRebuildAllStatus(RebuildAllState.RESTARTING);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Rejects new base configs if the config or any of its descendants would become an ancestor of
     * itself. Example: config 5 has child 8; proposing 8 as a base of 5 gives ancestors {8, 5} and
     * descendants {5, 8}, which intersect. Proposing 5 as its own base is caught the same way,
     * because both sets include their input ids. An empty parent collection skips the check.
     */
    public void checkVersionConfigRelations(Long configId, Collection<Long> parentConfigIds) throws CheckFailedException {

        if (parentConfigIds.isEmpty()) {
            return;
        }
        // check that the selected base configs do not introduce a cycle
        // for the two collections there should be no intersection
        Set<Long> configAndDescendantIds = findDescendantVersionConfigIds(configId);
        Set<Long> ancestorIds = findAncestorVersionConfigIds(parentConfigIds);

        if (CollectionUtil.containsAny(configAndDescendantIds, ancestorIds)) { // cycle for a configId!
            // getVersionConfig is only reached on a cycle and throws if configId does not exist.
            String configName = getVersionConfig(configId).getName();
            throw new CheckFailedException(configName, "The specified base configuration would introduce a cycle.");
        }
    }

    /**
     * Only configs where the picker sits on a writable line are returned, because boolConst is
     * bound to TRUE.
     */
    public List<XmVersionConfigPO> getVersionConfigUsingWritablePicker(long versionPickerId) {
        Query query;
        query = em.createNamedQuery("XmVersionConfigPO.byWritablePickerId");
        query.setParameter("pickerId", IdUtil.asPO(versionPickerId));
        query.setParameter("boolConst", Boolean.TRUE);
        List<XmVersionConfigPO> resultList = query.getResultList();
        return resultList;
    }

    // return all subject ids for the given config. for each id store if this subjectId has the admin
    // privilege
    public Map<Integer, Boolean> findVersionConfigSubjectIds(Long modelConfigId, ElementKind subjectType, boolean adminOnly) {
        // Without a subject type, all subject kinds are considered; otherwise the second character
        // of the kind literal is bound as the discriminator.
        Query q = null;
        if (subjectType == null) {
            q = em.createNamedQuery("XmAuthRelUser2ElementPO.byElementAndRight");
        } else {
            q = em.createNamedQuery("XmAuthRelUser2ElementPO.byElementAndRightAndSubjType");
            Character discriminator = subjectType.getLiteral().charAt(1);
            q.setParameter("discr", discriminator);
        }
        q.setParameter("elementId", modelConfigId);
        // adminOnly restricts rows to the admin right; otherwise rows with any of the four rights
        // are returned.
        q.setParameter("rightKind", adminOnly ? RIGHT_KIND_ADMIN : RIGHT_KIND_ALL);

        @SuppressWarnings("unchecked")
        List<XmAuthRelUser2ElementPO> relations = q.getResultList();
        Map<Integer, Boolean> subjects = CollectionUtil.newMap(relations.size());
        // A subject can have several relation rows, one per right, and they are merged with OR.
        // Example: rows READABLE then ADMIN for subject 12 store false and then true, and the
        // reverse order also ends at true.
        for (XmAuthRelUser2ElementPO r : relations) {
            Integer subjectId = IdUtilAuthPO.fromAsPO(r);
            Boolean storedRight = subjects.get(subjectId);
            boolean subjectHasAdminRight = AuthRight.ADMIN.equals(r.getId().getAuthority());
            if (storedRight == null) {
                subjects.put(subjectId, subjectHasAdminRight);
            } else {
                subjects.put(subjectId, subjectHasAdminRight || storedRight);
            }
        }
        return subjects;
    }

    /**
     * Users with unlimited rights always pass. Otherwise the user passes if their own id, or the
     * id of any group they belong to, holds a relation to the config; with adminRequired false,
     * any of the four rights counts.
     */
    public boolean isVisibleConfig(Long configId, boolean adminRequired) {
        AuthAccess authAccess = new AuthAccess(sessionId);
        if (authAccess.hasUnlimitedRights()) {
            return true;
        }
        Integer idOfCurrentUser = authAccess.getCurrentUser().getId();

        Map<Integer, Boolean> configAdminIds = findVersionConfigSubjectIds(configId, null, adminRequired);
        Set<Integer> groupsOfCurrentUser = authAccess.findMembership(idOfCurrentUser);

        // check, if the current User is direct owner or member of a group
        if (configAdminIds.containsKey(idOfCurrentUser)) {
            return true;
        }

        for (Integer subjectId : groupsOfCurrentUser) {
            if (configAdminIds.containsKey(subjectId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether a branch or domain, treated as a Branch when xmlId starts with "B", can be
     * deleted given the configs that reference its pickers. Any kind other than model or release
     * config aborts at once. Model configs are collected for an error listing them, so the ids are
     * returned only when no model config refers, and the returned ids are then release configs
     * only.
     */
    public Collection<Long> loadModelConfigIds(Collection<Long> pickerIds, String xmlId) {
        Collection<Long> configIds = CollectionUtil.newSet(0);
        if (pickerIds == null || pickerIds.isEmpty()) {
            return configIds;
        }
        List<XmVersionConfigPO> referencingMCs = CollectionUtil.newList(0);
        // Decides only the element type word used in the error messages.
        String elemType = xmlId.startsWith("B") ? "Branch" : "ModelDomain";

        Query query = em.createNamedQuery("XmVersionConfigPO.byPickerId");
        query.setParameter("pickerId", pickerIds);
        List<XmVersionConfigPO> configs = query.getResultList();
        for (XmVersionConfigPO config : configs) {
            switch (config.getConfigKind()) {
                case MODEL_CONFIG:
                    referencingMCs.add(config);
                    break;
                case RELEASE_CONFIG:
                    break; // deletion always possible, but must be also done for this config!
                default:
                    throw new OperationNotPossibleException(RejectedOperation.DELETE, xmlId,
                            String.format(E_ELEM_REFERENCED_BY_CFG, elemType, config.getConfigKind().getName(), config.getUuid()));
            }
            configIds.add(IdUtilPO.asPO(config));
        }

        if (referencingMCs.isEmpty()) {
            return configIds;
        }
        throw deleteNotPossibleHasReferences(xmlId, referencingMCs, elemType);
    }

    /**
     * Builds the delete error listing every referencing model config, comma-separated and in
     * single quotes, for example 'Alpha','Beta'. Configs the current user cannot see are shown by
     * their XML id instead of their name.
     */
    private OperationNotPossibleException deleteNotPossibleHasReferences(String xmlId, List<XmVersionConfigPO> referencingMCs, String elemType) {
        StringBuilder sb = new StringBuilder();
        for (XmVersionConfigPO mc : referencingMCs) {
            Long mcId = IdUtilPO.asPO(mc);
            String mcName = isVisibleConfig(mcId, false) ? mc.getName() : IdUtil.asXML(mcId);

            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(mcName).append('\'');
        }
        return new OperationNotPossibleException(RejectedOperation.DELETE, xmlId,
                String.format(E_ELEM_REFERENCED_BY_MC, elemType, sb.toString()));
    }

    /**
     * load data directly from the database on basis of the given subject-Ids and/or the specified current user-Ids.
     * if both parameters are null, all version-configs are loaded directly from the database.
     * if given, the currentUserSubjectIds are used to filter out versionConfigs that the user is not
     * allowed to see.
     */
    private List<XmVersionConfigPO> loadVisibleVersionConfigs(Collection<Integer> associatedSubjectIds,
            Collection<Integer> currentUserSubjectIds) {
        Query q;
        // Four cases: both null loads every config; only current user ids uses bySubjectId with
        // those ids; only associated ids uses bySubjectId with them; both uses byAllowedSubjectId,
        // binding associated ids as subjectIds and current user ids as allowedSubjectIds.
        if (associatedSubjectIds == null) {
            if (currentUserSubjectIds == null) {
                return XmVersionConfigPODao.INSTANCE.getAll(em);
            } else {
                q = em.createNamedQuery("XmVersionConfigPO.bySubjectId");
                q.setParameter("subjectIds", currentUserSubjectIds);
                return q.getResultList();
            }
        } else {
            String queryName = currentUserSubjectIds == null ? "XmVersionConfigPO.bySubjectId"
                    : "XmVersionConfigPO.byAllowedSubjectId";
            q = em.createNamedQuery(queryName);
            q.setParameter("subjectIds", associatedSubjectIds);
            if (currentUserSubjectIds != null) {
                q.setParameter("allowedSubjectIds", currentUserSubjectIds);
            }
            return q.getResultList();
        }
    }

    /**
     * Walks down the derived-config relation one level at a time, starting from configIds. Each
     * level drops children already collected, which also stops repeated visits, then keeps only
     * children that do not override the searched pickers. The survivors are collected and become
     * the next level, and the walk ends when a level yields none.
     */
    private void getVersionConfigRecursive(Collection<Long> configIds, Collection<XmVersionPickerPO> basePickerPOs,
            Collection<Long> collectedConfigIds) {
        Collection<Long> parentConfigIds = configIds;

        while (!parentConfigIds.isEmpty()) {
            Collection<Long> childConfigIds = findDerivedVersionConfigIds(parentConfigIds);
            childConfigIds.removeAll(collectedConfigIds);

            List<Long> filteredChildConfigs = filterConfigsOverLoadingPicker(childConfigIds, basePickerPOs);

            collectedConfigIds.addAll(filteredChildConfigs);
            parentConfigIds = filteredChildConfigs;
        }
    }

    /**
     * Keeps a config unless it overrides one of the searched pickers. For each config, its direct
     * pickers are scanned until the first one on a domain of the searched pickers; if that picker
     * is not itself a searched picker the config is dropped, and either way the scan stops there.
     * Example: searched picker 40 on domain 3; a child with picker 41 on domain 3 is removed,
     * while a child with picker 40 or with no picker on domain 3 is kept. Each config costs one
     * picker query.
     */
    private List<Long> filterConfigsOverLoadingPicker(Collection<Long> configIds, Collection<XmVersionPickerPO> basePickerPOs) {
        Set<Long> domainIds = basePickerPOs.stream().map(XmVersionPickerPO::getDomainId).collect(Collectors.toSet());

        Set<Long> pickerIds = IdUtilPO.idAsPOSet0(basePickerPOs);

        List<Long> filteredConfigs = CollectionUtil.newList(configIds);
        VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
        for (Long configId : configIds) {
            List<XmVersionPickerPO> pickerPOs = vpa.getVersionPickersForConfigDirect(configId, null);
            for (XmVersionPickerPO pickerPO : pickerPOs) {
                if (!domainIds.contains(pickerPO.getDomainId())) {
                    continue;
                }
                if (!pickerIds.contains(IdUtilPO.asPO(pickerPO))) {
                    filteredConfigs.remove(configId);
                }
                break;
            }
        }
        return filteredConfigs;
    }
}
