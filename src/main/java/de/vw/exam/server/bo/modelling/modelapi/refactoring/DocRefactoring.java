/*
 * Replaces references to one target id in every description of a documentation document. getSO
 * reuses the document held in the SaveContext for the element id, or loads it and registers it
 * with the element's lock value, so repeated refactorings edit one shared copy.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.doc.DocDescriptionSO;
import de.vw.exam.server.data.design.so.doc.DocSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

/**
 * Performs refactorings on Documentation documents.
 */
public class DocRefactoring {

    private final SaveContext ctx;

    public DocRefactoring(SaveContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Each description is written back even when the replacement left it unchanged.
     */
    public void replaceReferences(IFullNameFetcher fullName, IElementVersionPO source, String targetId, String replacement) {

        DocSO so = getSO(fullName, source);
        for (DocDescriptionSO descr : so.getDescriptions()) {
            String oldValue = descr.getDescription();
            String newValue = TextRefactoring.replaceReferences(oldValue, targetId, replacement);
            descr.setDescription(newValue);
        }
    }

    /**
     * The document is loaded straight from the element, without looking up a detail first.
     */
    private DocSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
        Long id = IdUtilPO.asPO(element);
        DocSO doc = ctx.getSO(DocSO.class, id);
        if (doc == null) {
            doc = SOGetterSetter.getDocSO(fullName, element);
            ModifySOData<DocSO> msod = new ModifySOData<DocSO>(id, doc, element.getLockv());
            ctx.addModifySOData(msod);
        }
        return doc;
    }
}
