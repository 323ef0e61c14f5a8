package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.classification.XmTagDefinitionPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;
import de.vw.exam.server.data.design.so.tag.TagValueSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.TagDefType;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Iterator;

/**
 * object for refactoring TagAssignmentsSO
 */
public class TagAssignmentsRefactoring {

    /**
     * Used only to look up tag definitions when reference values are rewritten.
     */
    private final IModelElement modelElement;
    /**
     * Shared by all refactorings of one save. It caches the loaded SOs and receives the SOs that
     * are to be written back.
     */
    private final SaveContext ctx;

    /**
     * initializes the content of the object
     *
     * @param modelElement
     * @param ctx processing context
     */
    public TagAssignmentsRefactoring(IModelElement modelElement, SaveContext ctx) {
        this.modelElement = modelElement;
        this.ctx = ctx;
    }

    /**
     * Removes all TagStereotypeSO objects with a given stereotype id from this
     * objects TagAssignmentsSO object. After this operation all TagStereotypeSO
     * with the given stereotype id are no longer a part of the TagAssignmentsSO
     * object
     *
     * @param fullName
     * @param source
     * @param stereoId id of the stereotype to be removed
     */
    public void removeStereotype(IFullNameFetcher fullName, IElementVersionPO source, String stereoId) {
        // Every assignment with a matching stereotype id is removed, not only the first. Removal
        // goes through the iterator, so the list is not changed under a running for-each loop.
        // Each assignment must have a non-null stereotype id.
        TagAssignmentsSO tagAss = getSO(fullName, source);
        final Iterator<TagStereotypeAssignmentSO> iter =
            tagAss.getAssignedStereotypes().iterator();
        while (iter.hasNext()) {
            // get the TagStereotypeSO object
            final TagStereotypeAssignmentSO stereoAss = iter.next();
            // delete the object if the stereotype id matches the argument
            if (stereoAss.getStereoId().equals(stereoId)) {
                iter.remove();
            }
        }
    }

    /**
     * Removes all TagValueSO objects with a given TagDefinition id from this
     * objects TagAssignmentsSO object. After this operation all TagValueSO with
     * the given id are no longer a part of the TagAssignmentsSO object
     *
     * @param fullName
     * @param source
     * @param tagDefId id of the TagDefinition to be removed
     */
    public void removeTagDef(IFullNameFetcher fullName, IElementVersionPO source, String tagDefId) {
        TagAssignmentsSO tagAss = getSO(fullName, source);
        // The outer list is only read, so a for-each is enough here. Only the inner value lists
        // shrink, through their own iterator.
        for (TagStereotypeAssignmentSO stereoAss : tagAss.getAssignedStereotypes()) {
            Iterator<TagValueSO> tvIter = stereoAss.getTagValues().iterator();
            while (tvIter.hasNext()) {
                // get the TagValueSO object
                TagValueSO tv = tvIter.next();
                // delete the object if the TagDefinition id matches the argument
                if (tv.getTagDefId().equals(tagDefId)) {
                    tvIter.remove();
                }
            }
        }
    }

    /**
     * Searches every TagValueSO object attached to this object and replaces
     * references that use one of 'targetIds' with 'replacement'.
     * Values of reference-type tag definitions get an empty replacement
     *
     * @param fullName
     * @param source
     * @param targetIds
     * @param replacement
     */
    public void removeReferences(IFullNameFetcher fullName, IElementVersionPO source, String[] targetIds, String replacement) {
        TagAssignmentsSO tagAss = getSO(fullName, source);
        for (TagStereotypeAssignmentSO ass : tagAss.getAssignedStereotypes()) {
            for (TagValueSO tv : ass.getTagValues()) {
                String value = tv.getValue();
                Long tdId = IdUtil.asPO(tv.getTagDefId());
                // The tag definition is looked up for every value. For the cast to hold, the
                // lookup must return an XmTagDefinitionPO.
                XmTagDefinitionPO tagDef = (XmTagDefinitionPO)modelElement.getElementDetailPOById(tdId,
                        ElementKind.TAG_DEFINITION);
                // In values of a reference-kind tag definition a removed reference is dropped
                // entirely, so "@a@" with a in targetIds becomes "". All other kinds get the
                // caller's replacement text.
                if ( tagDef.getTagKind() == TagDefType.REFERENCES ) {
                    value = TextRefactoring.replaceReferences(value, targetIds, "");
                } else {
                    value = TextRefactoring.replaceReferences(value, targetIds, replacement);
                }
                // Written back even when nothing matched. In that case replaceReferences returns
                // the same string instance.
                tv.setValue(value);
            }
        }
    }

    /**
     * fetches the <tt>TagAssignmentsSO</tt> from the context (if it has
     * already been modified/loaded) or loads it and stores it in the context so
     * that other refactorings work with the same object
     *
     * @return
     */
    private TagAssignmentsSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
        // The element id is the cache key, so every refactoring of this element in the same
        // context edits one SO instance. The first load registers it with the element's own lock
        // version. Later calls neither reload nor register it again.
        Long id = IdUtilPO.asPO(element);
        TagAssignmentsSO tagAss = ctx.getSO(TagAssignmentsSO.class, id);
        if (tagAss == null) {
            tagAss = SOGetterSetter.getTagAssignmentsSO(fullName, element);

            // Save this SO so tha future refactorings work on the same one
            ModifySOData<TagAssignmentsSO> msod = new ModifySOData<>(id, tagAss, element.getLockv());
            ctx.addModifySOData(msod);
        }
        return tagAss;
    }
}
