package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Base class for all generic checks for deletions of all kinds of elements on POs.
 * This base implementation does not check anything; it exists to have the same
 * structure for all IElement types. If later checks for a generic
 * element type should be necessary they can be implemented here.
 *  <p>
 * For element specific checks add the checks in a new subclass.
 */
public class DeleteElementPOChecker implements IDeletePOChecker
{
    /**
     * The element whose deletion is checked. Its id and full name are derived from it once, in the
     * constructor.
     */
    protected final IElementVersionPO element;

    protected final Long elementId;

    protected final IFullNameFetcher fullname;
    
    protected final ModelElement modelElement = new ModelElement(); 

    /**
     * Elements touched in the same transaction, keyed by id. A null value marks an element that is
     * deleted too (see isElementAlsoDeleted).
     */
    protected final Map<Long, IElementVersionPO> elementsInTA;

    protected final Collection<IdRelation> oldRelations;

    public DeleteElementPOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA,
        Collection<IdRelation> oldRelations)
    {
        this.element = element;
        Long id = IdUtilPO.asPO(element);
        this.elementId = id;
        // The full name is only used for failure messages. It is resolved through the same
        // modelElement this checker queries.
        this.fullname = new FullNameModelElementFetcher(modelElement, id);
        this.elementsInTA = elementsInTA;
        this.oldRelations = oldRelations;
    }
    
    @Override
    public void doCheck() throws CheckFailedException
    {
    }

    /**
     *  Check that a incoming relation exist and if exists check that 
     *  the "from" element is contained in the elementsInTA list with null
     *  value, meaning the element is also deleted.
     *  
     * @param relKindId
     * @param failTemplate
     */
    protected void checkFromOfRelations(RelationKind relKindId, String failTemplate)
    {
        // The cast selects the Long overload. A null from-id with this element as to-id asks for
        // the incoming relations of this kind.
        List<XmElementRelationPO> relations = modelElement.findRelation((Long) null, elementId, relKindId);
        for (XmElementRelationPO relation : relations)
        {
            Long fromId = IdUtilPO.fromAsPO(relation);
            // The first referring element that is not deleted in this transaction aborts the
            // check. Later relations are not examined.
            if (!isElementAlsoDeleted(fromId))
            {
                fail(failTemplate, fromId);
            }
        }

        // For modifications we must also check the old relations
        checkFromElementDeleted(relKindId, failTemplate);
    }
    
    /**
     * In case of modifications check the old relations of the concrete relation kind
     * pointing to this element: their "from" element must also be deleted.
     */
    protected void checkFromElementDeleted(RelationKind relKindId, String failTemplate)
    {
        // Only old relations of the given kind whose to-element is this element matter. All others
        // are skipped.
        for (IdRelation idRel : oldRelations)
        {
            if (idRel.getRelationType() == relKindId)
            {
                if (idRel.getToElementId() != elementId)
                {
                    continue;
                }

                final Long fromId = IdUtilPO.fromAsPO(idRel);
                if (!isElementAlsoDeleted(fromId))
                {
                    fail(failTemplate, fromId);
                }
            }
        }
    }

    /**
     * Deleted means present as a key with a null value. For example, {7:null} makes 7 deleted,
     * while {7:po} or a missing key 7 does not.
     */
    protected boolean isElementAlsoDeleted(Long id)
    {
        return elementsInTA.containsKey(id) && elementsInTA.get(id) == null;
    }
    
    protected void fail(String template, Long id)
    {
        // The template takes exactly one %s. It receives the offending id in XML form, and the
        // exception is reported under this element's full name.
        String reason = String.format(template, IdUtil.asXML(id));
        throw new CheckFailedException(fullname.fullName(), reason);        
    }
}
