/*
 * Checks an operation: it must be implemented as a Python body or a sequence diagram, and its
 * argument list gets the same link and default-value checks as an operation declaration. For a
 * Python body, every link in the script is resolved in one batch lookup. Each link is then checked
 * for existence and allowed kind; an argument link must also belong to this operation and match an
 * existing argument local id. The local ids are read once from the operation's structured object
 * and cached in a field for later references.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.EnumPresentationUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OperationPOChecker extends AbstractDiagramPOChecker
{
    /** Cache list of localIds of this operation to speedup python checks. */
    private List<String> localIds;

    protected OperationPOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA,
        Map<Long, List<IElementVersionPO>> newChildrenInTA)
    {
        super(element, elementsInTA, newChildrenInTA);
    }

    @Override
    protected void checkSpecific() throws CheckFailedException
    {
        // Feature 13 gates the implementation check and feature 6 gates the argument checks; when
        // all features are checked, both run.
        if (!changedFeaturesOnly() || isFeatureChanging(13, true))
        {
            checkOperationImplUsesTestFlows();
        }
        if (!changedFeaturesOnly() || isFeatureChanging(6, true))
        {
            checkNoLinksInArgumentList();
            checkIDNoDefaultValue();
        }
    }

    private void checkOperationImplUsesTestFlows() throws CheckFailedException
    {
        XmOperationPO operationPO = (XmOperationPO) element;
        switch (operationPO.getImplementedAs())
        {
        case PYTHON_BODY:
            String pythonBody = SOGetterSetter.getPythonBody(fullname, (XmOperationPO) element);
            checkPythonBody(IdUtilPO.asPO(element), pythonBody);
            break;
        case SEQUENCE_DIAGRAM:
            checkHasValidSequenceDiagram(ElementKindUtil.ELEMENT_REPRESENTING_A_CLASS, ElementKindUtil.ELEMENT_OPERATION,
                    ElementKindUtil.SEQUENCE_DIAGRAM_MAY_REFERENCE);
            break;
        // Any implementation kind other than the two handled cases reaches this point and fails.
        default:
            throw fail("Operation has to be implemented as PythonBody or SequenceDiagram");
        }
    }
    
    private void checkNoLinksInArgumentList() throws CheckFailedException
    {
        String argsSerialized = ((XmOperationPO)element).getArgumentListSerialized();
        checkStringWithLinks("ArgumentList", argsSerialized, new HashSet<>());
    }
    
    /** Checks whether the referenced IDs within the PythonBody are valid.
     * 
     *   - Referencing not allowed ElementKinds within the string.
     *   - Referencing not existing Elements
     *   - Referencing other Operations Arguments.  
     *   - Referencing Arguments that do not exists.  
     * 
     * @param operationId The id of this operation.
     * @param pythonBody The Python script inserted as text into the operation node.
     * @throws CheckFailedException if an invalid reference is found within the PythonBody
     */
    private void checkPythonBody(Long operationId, String pythonBody) throws CheckFailedException
    {
        Set<ElementKind> allowedKinds = ElementKindUtil.PYTHON_BODY_MAY_REFERENCE;
        // The references are the link ids embedded in the script text. Their PO ids are fetched
        // together, so the loop below needs no separate lookup per reference.
        List<String> references = TextWithLinksUtil.getReferences(pythonBody);
        List<Long> ids = IdUtil.xmlAsPOList0(references);
        Map<Long, IElement> poMap = modelElement.getElementById(ids, null, false);

        for (String reference : references)
        {
            Long id = IdUtil.asPO(reference);
            IElement elmt = poMap.get(id);
            // A missing map entry and a dead link are both reported as a nonexistent element.
            if (elmt == null || isDeadLink(elmt)) 
            {
                throw fail("Referencing not existing Element with Id '%s' in PythonBody", reference);
            }
            // The kind encoded in the reference takes precedence; the fetched element's own kind
            // is used only when the reference carries none.
            ElementKind kind = IdUtil.getElementKind(reference);
            if (kind == null) 
            {
                kind = elmt.getElementKind();
            }
            String kindText = EnumPresentationUtil.getEnglishText(kind);
            // A full-name fetcher for the referenced element is built to name it in the error
            // messages.
            FullNameModelElementFetcher refFullname = new FullNameModelElementFetcher( modelElement, reference );
            if (!allowedKinds.contains(kind))
            {
                // Disallowed type
                throw fail("Referencing %s named '%s' in PythonBody. This ElementKind is not allowed",
                        kindText, refFullname.fullName() );
            }
            
            if (ElementKind.ARGUMENT == kind)
            {
               // The argument reference's PO id must equal this operation's id; any other id is
               // reported as an argument of another operation.
               if(!id.equals(operationId))
               {
                   throw fail("Referencing %s named '%s' in PythonBody. It is from another operation",
                           kindText, refFullname.fullName() );
               }
               
               // The local id part of the reference must match one of this operation's argument
               // local ids.
               if (!localIdExists(IdUtil.getLocalId(reference))) 
               {
                   throw fail("Referencing not existing Argument with id '%s' in PythonBody", reference);
               }
           }

        }
    }
    
    private boolean localIdExists(String localId)
    {
        // A null or empty local id counts as present, so such references pass without loading the
        // argument list.
        boolean isExists = localId == null || localId.isEmpty();
        if (!isExists) 
        {
            List<String> localIds = getLocalIds();
            isExists = localIds.contains(localId);
        }
        
        return isExists;
    }

    private List<String> getLocalIds()
    {
        // The list is built on the first argument reference and then reused for the rest of this
        // checker's life, so the operation object is read at most once.
        if (localIds == null) {
            localIds = new ArrayList<>();
            OpOperationSO operationSO = SOGetterSetter.getOperationSO(fullname, (XmOperationPO) element);
            for (OpArgumentSO arg : operationSO.getArgs()) 
            {
                localIds.add(arg.getLocalId());
            }
        }
        
        return localIds;
    }
}
