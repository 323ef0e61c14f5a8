/*
 * Immutable input for creating a model domain, handed over whole and read back through the
 * getters. The three collections are copied and wrapped as unmodifiable lists at construction.
 * Changes the caller later makes to its own collections therefore have no effect, and the lists
 * the getters return reject modification. The package and the copy-source id are stored as given.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.change;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import de.vw.exam.server.data.design.po.structure.XmPackagePO;

/**
 * What a new model domain is made of: its package, the domains it depends on (given, and copied
 * from another domain), the circles it is assigned to and the rights of users, groups and
 * circles on it.
 */
public class ModelDomainData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final XmPackagePO packagePO;
    private final List<Long> dependenciesTo;
    /**
     * Null means that no dependencies are taken over from another domain.
     */
    private final Long copyDependenciesFrom;
    private final List<Integer> circleIds;
    private final List<AssignSubjectData> assignSubjectData;

    /**
     * @param packagePO the package of the domain
     * @param dependenciesTo the ids of the domains the domain depends on
     * @param copyDependenciesFrom the id of a domain of the same kind whose dependencies the domain
     *        takes over as well, or null
     * @param circleIds the ids of the circles the domain is assigned to
     * @param assignSubjectData the rights on the domain
     */
    public ModelDomainData(XmPackagePO packagePO, Collection<Long> dependenciesTo, Long copyDependenciesFrom,
            Collection<Integer> circleIds, Collection<AssignSubjectData> assignSubjectData) {
        this.packagePO = packagePO;
        // Copying before wrapping keeps the input's order and duplicates; a null collection fails
        // here with a NullPointerException from the ArrayList constructor.
        this.dependenciesTo = Collections.unmodifiableList(new ArrayList<>(dependenciesTo));
        this.copyDependenciesFrom = copyDependenciesFrom;
        this.circleIds = Collections.unmodifiableList(new ArrayList<>(circleIds));
        this.assignSubjectData = Collections.unmodifiableList(new ArrayList<>(assignSubjectData));
    }

    public XmPackagePO getPackagePO() {
        return packagePO;
    }

    /** @return the ids of the domains the domain depends on, in PO form */
    public List<Long> getDependenciesTo() {
        return dependenciesTo;
    }

    /** @return the id of the domain whose dependencies are copied, in PO form, or null */
    public Long getCopyDependenciesFrom() {
        return copyDependenciesFrom;
    }

    /** @return the ids of the circles the domain is assigned to, in PO form */
    public List<Integer> getCircleIds() {
        return circleIds;
    }

    public List<AssignSubjectData> getAssignSubjectData() {
        return assignSubjectData;
    }
}
