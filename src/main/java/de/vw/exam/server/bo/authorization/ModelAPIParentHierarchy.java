/*
 * Wraps each read of the inherited parent hierarchy so that unknown elements are fetched on demand
 * through ModelAPILocal, which fills this same object; it can be passed wherever a ParentHierarchy
 * is expected, for example to AuthAccess.
 */
package de.vw.exam.server.bo.authorization;

import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A parent hierarchy that loads what it is asked about: reading the parent, name, kind or model
 * domain of an element that is not mapped yet first adds the element and its parents through the
 * model API. Each element is loaded once at most; an element that cannot be loaded stays unmapped.
 */
public class ModelAPIParentHierarchy extends ParentHierarchy {
    private final ModelAPILocal modelAPI;
    private final Set<Long> requested = new HashSet<>();
    private boolean loading;

    public ModelAPIParentHierarchy(ModelAPILocal modelAPI) {
        this.modelAPI = modelAPI;
    }

    @Override
    public Long getParentId(Long elementId) {
        load(elementId);
        return super.getParentId(elementId);
    }

    @Override
    public String getName(Long elementId) {
        load(elementId);
        return super.getName(elementId);
    }

    @Override
    public ElementKind getElementKind(Long elementId) {
        load(elementId);
        return super.getElementKind(elementId);
    }

    @Override
    public Long getModelDomain(Long elementId) {
        load(elementId);
        return super.getModelDomain(elementId);
    }

    @Override
    public boolean isDeleted(Long elementId) {
        load(elementId);
        return super.isDeleted(elementId);
    }

    private void load(Long elementId) {
        // Any getter called on this hierarchy while addParentHierarchy runs returns what is mapped
        // so far instead of starting a nested load; requested keeps an element that stayed
        // unmapped from being fetched again, and null ids are never fetched.
        if (loading || IdUtil.isNull(elementId) || isMapped(elementId) || !requested.add(elementId)) {
            return;
        }
        loading = true;
        try {
            modelAPI.addParentHierarchy(Collections.singleton(elementId), this);
        } finally {
            loading = false;
        }
    }
}
