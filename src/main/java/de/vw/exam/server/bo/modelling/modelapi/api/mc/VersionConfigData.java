/*
 * Holds, for one version configuration, the pickers of its lines, the direct picker chosen per
 * model domain, the domains its pickers show and the branches they use. Inherited pickers are
 * resolved through a pool of configuration data that all configurations loaded together share. The
 * constructor registers each object in that pool. Bases are looked up in the pool only when
 * queried, so they may be registered in any order. Until setMappings runs, the configuration
 * contributes no pickers of its own. Both walks over the bases track configuration ids, so a cycle
 * of bases ends instead of recursing forever.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.mc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigLinePO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

/**
 * A version configuration as loaded with its base configurations: its own (direct) pickers per
 * model domain, and the pickers it inherits. All configurations loaded together share one pool,
 * keyed by configuration id, through which they find their bases; each registers itself there.
 * A domain that a configuration maps directly takes the direct picker; otherwise it takes what
 * each base maps for it, so a domain inherited from several bases can have several pickers.
 */
public class VersionConfigData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final XmVersionConfigPO config;
    /**
     * Base ids in their given order; this order decides the order of the pickers for a domain
     * inherited from several bases.
     */
    private final List<Long> baseIds;
    /**
     * Shared with the other configurations, not copied; a base whose id is not in it is skipped.
     */
    private final Map<Long, VersionConfigData> basePool;
    /** The pickers of the configuration's lines. */
    private final List<XmVersionPickerPO> pickers = new ArrayList<>();
    /** The direct mappings, by domain id. */
    private final Map<Long, DomainPickerMapping> directMappings = new LinkedHashMap<>();
    /** The domains the pickers show, by picker id. */
    private final Map<Long, IElement> domains = new HashMap<>();
    /**
     * Filled only by setBranches, which replaces the whole content each time.
     */
    private final Map<Integer, XmVersionBranchPO> branches = new HashMap<>();

    /**
     * Makes the data of the configuration and puts it into the pool.
     *
     * @param config the configuration
     * @param baseIds the ids of its base configurations, in their order
     * @param basePool the data of the configurations loaded together, by configuration id
     */
    public VersionConfigData(XmVersionConfigPO config, List<Long> baseIds, Map<Long, VersionConfigData> basePool) {
        this.config = config;
        // Copied, so later changes to the caller's list don't alter the bases.
        this.baseIds = new ArrayList<>(baseIds);
        this.basePool = basePool;
        // Registering under the PO id is what lets configurations that list this one as a base
        // find it; an earlier entry with the same id is replaced.
        basePool.put(getConfigPOId(), this);
    }

    public XmVersionConfigPO getConfig() {
        return config;
    }

    /** @return the id of the configuration, in PO form */
    public Long getConfigPOId() {
        return IdUtilPO.asPO(config);
    }

    /** @return the data of the base configurations found in the pool, in the order of the bases */
    public List<VersionConfigData> getBaseConfigData() {
        // Looks the bases up on every call, so a base added to the pool after this object was made
        // is still found; ids missing from the pool are left out without notice.
        List<VersionConfigData> result = new ArrayList<>(baseIds.size());
        for (Long baseId : baseIds) {
            VersionConfigData base = basePool.get(baseId);
            if (base != null) {
                result.add(base);
            }
        }
        return result;
    }

    /**
     * Sets the direct pickers from the lines of the configuration. Lines whose picker is not given
     * are left out. Where several lines map one domain, a writable line wins over read-only ones,
     * and otherwise the first line.
     *
     * @param configLines the lines of the configuration
     * @param pickersById the pickers of the lines, by picker id in PO form
     */
    public void setMappings(List<XmVersionConfigLinePO> configLines, Map<Long, XmVersionPickerPO> pickersById) {
        // Both are cleared, so a second call replaces the mappings instead of adding to them.
        pickers.clear();
        directMappings.clear();
        Set<Long> writableDomains = new HashSet<>();
        for (XmVersionConfigLinePO line : configLines) {
            XmVersionPickerPO picker = pickersById.get(IdUtil.asPO(line.getPickerId()));
            if (picker == null) {
                continue;
            }
            // Every found picker is kept, even one without a domain, because usedBranchIds reads
            // the target branches of all of them.
            pickers.add(picker);
            Long domainId = picker.getDomainId();
            // Once a writable line has claimed a domain, later lines for that domain are ignored;
            // lines without a domain never get a mapping.
            if (domainId == null || writableDomains.contains(domainId)) {
                continue;
            }
            // For lines of domain 5 with read-only P1, writable P2 and writable P3: P1 is put
            // first, P2 replaces it and marks domain 5, and P3 is then skipped, so P2 stays.
            if (line.isWritable()) {
                writableDomains.add(domainId);
                directMappings.put(domainId, new DomainPickerMapping(picker));
            } else {
                directMappings.putIfAbsent(domainId, new DomainPickerMapping(picker));
            }
        }
    }

    /** @return the direct mappings of the configuration, by domain id */
    public Map<Long, DomainPickerMapping> getManageableDirectMappings() {
        // Read-only view over the live map, so it reflects later calls of setMappings.
        return Collections.unmodifiableMap(directMappings);
    }

    /**
     * @return the pickers the configuration sees each domain through, by domain id: the direct
     *         picker alone, or else the pickers of the bases, in the order of the bases
     */
    public Map<Long, List<DomainPickerMapping>> getClientRelevantMappings() {
        return effectiveMappings(new HashSet<>());
    }

    private Map<Long, List<DomainPickerMapping>> effectiveMappings(Set<Long> visiting) {
        Map<Long, List<DomainPickerMapping>> result = new LinkedHashMap<>();
        Long id = getConfigPOId();
        // An id already on the current path means a cycle of bases; that call adds nothing, so the
        // recursion ends.
        if (!visiting.add(id)) {
            return result;
        }
        for (VersionConfigData base : getBaseConfigData()) {
            // A domain the configuration maps directly hides every inherited picker for it; every
            // other domain collects the pickers of the bases in base order, one list per domain.
            for (Map.Entry<Long, List<DomainPickerMapping>> entry : base.effectiveMappings(visiting).entrySet()) {
                if (!directMappings.containsKey(entry.getKey())) {
                    result.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).addAll(entry.getValue());
                }
            }
        }
        // Direct mappings are put last, each alone in its own list, so in the result's order the
        // inherited domains come before the direct ones.
        for (Map.Entry<Long, DomainPickerMapping> entry : directMappings.entrySet()) {
            List<DomainPickerMapping> mappings = new ArrayList<>(1);
            mappings.add(entry.getValue());
            result.put(entry.getKey(), mappings);
        }
        // The id is taken off the path again, so a base reached through two different bases is
        // walked once per path and its pickers appear once per path.
        visiting.remove(id);
        return result;
    }

    /** @return the domains that the pickers show, by picker id; the map can be filled */
    public Map<Long, IElement> getDomains() {
        return domains;
    }

    /** @return the target branch ids of the pickers of the configuration and of its bases */
    public Set<Integer> usedBranchIds() {
        Set<Integer> result = new LinkedHashSet<>();
        collectBranchIds(result, new HashSet<>());
        return result;
    }

    private void collectBranchIds(Set<Integer> result, Set<Long> visited) {
        // Unlike effectiveMappings, visited ids are never removed, so each configuration is read
        // once even when reached through several bases; repeated branch ids collapse in the set,
        // which keeps first-seen order.
        if (!visited.add(getConfigPOId())) {
            return;
        }
        // The configuration's own pickers are read before those of its bases.
        for (XmVersionPickerPO picker : pickers) {
            result.add(Integer.valueOf(picker.getTargetBranchId()));
        }
        for (VersionConfigData base : getBaseConfigData()) {
            base.collectBranchIds(result, visited);
        }
    }

    /** Sets the branches that the configuration uses, by branch id. */
    public void setBranches(Map<Integer, XmVersionBranchPO> branches) {
        // Cleared first, so the given map replaces the old branches; its entries are copied over
        // and the map itself is not kept.
        this.branches.clear();
        this.branches.putAll(branches);
    }

    /** @return the branches that the configuration uses, by branch id */
    public Map<Integer, XmVersionBranchPO> getBranches() {
        return Collections.unmodifiableMap(branches);
    }
}
