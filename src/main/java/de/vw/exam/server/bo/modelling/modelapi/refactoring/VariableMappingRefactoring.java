package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.vm.VMMappingClassSO;
import de.vw.exam.server.data.design.so.vm.VMMappingSO;
import de.vw.exam.server.data.design.so.vm.VMVariableMappingSO;
import de.vw.exam.server.data.design.so.vm.impl.VmFactoryImpl;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Iterator;

/**
 * Refactoring for changes to associated XmElementPO objects by changing the VMVariableMappingSO
 * of every of their assigned VariableMapping objects
 */
public class VariableMappingRefactoring {

    /**
     * Used only to resolve element versions to their detail PO.
     */
    private final IModelElement modelElement;
    private final SaveContext ctx;
    
    /**
     * initializes the content of the object
     * 
     * @param modelElement
     * @param ctx processing context
     */
    public VariableMappingRefactoring(IModelElement modelElement, SaveContext ctx) {
        this.modelElement = modelElement;
        this.ctx = ctx;
    }
    
    /**
     * adds a new VMMappingClassSO for a given class to this object's VMVariableMappingSO 
     * unless one already exists; the variable id is not used
     *
     * @param fullName
     * @param mapping
     * @param newClassId
     * @param variableId
     */
    public void moveToNewClass(IFullNameFetcher fullName,
            IElementVersionPO mapping, final String newClassId, String variableId) {
        VMVariableMappingSO so = getSO(fullName, mapping);
        boolean classAlreadyExists = false;
        // Every existing class entry must have a non-null class id. The check makes repeated calls
        // add at most one entry for newClassId.
        for ( VMMappingClassSO mc : so.getClasses() ) {
            if ( mc.getClazzId().equals(newClassId) ) {
                classAlreadyExists = true;
                break;
            }
        }
        if ( ! classAlreadyExists ) {
            // The new entry gets only its class id and is appended at the end of the list.
            VMMappingClassSO newCls = VmFactoryImpl.eINSTANCE.createVMMappingClassSO();
            newCls.setClazzId(newClassId);
            so.getClasses().add(newCls);
        }
    }
    
    /**
     * removes a reference to a deleted shortname from this VMVariableMappingSO 
     *
     * @param fullName
     * @param mapping
     * @param shortNameId id of the shortname to be removed
     * @param replacement text to set shortname string to, including @s (maybe null or empty)
     */
    public void removeShortnameRef(IFullNameFetcher fullName, IElementVersionPO mapping, String shortNameId, String replacement) {
        VMVariableMappingSO so = getSO(fullName, mapping);
        for ( VMMappingSO vm : so.getMappings() ) {
            // Mappings without a shortname id are skipped. Every mapping that points at the
            // removed shortname loses the id and keeps the replacement text instead, which may be
            // null or empty.
            if ( shortNameId.equals(vm.getShortNameId()) ) {
                // replace removed reference with string
                vm.setShortNameId(null);
                vm.setShortNameString(replacement);
            }
        }
    }
    
    /**
     * removes a VMMappingSO object by a given mapping variable id from this object's VMVariableMappingSO 
     *
     * @param fullName
     * @param mapping
     * @param mapVarXmlId id of the mapping variable to be removed
     */
    public void removeMappingVariable(IFullNameFetcher fullName, IElementVersionPO mapping, final String mapVarXmlId) {    
        VMVariableMappingSO so = getSO(fullName, mapping);
        final Iterator<VMMappingSO> it = so.getMappings().iterator();
        while (it.hasNext()) {
            VMMappingSO vm = it.next();
            // Only the first mapping with this attribute id is removed, because the loop stops
            // there. Mappings before it must have a non-null attribute id.
            if (vm.getAttrId().equals(mapVarXmlId)) {
                it.remove();
                break;
            }
        }
    }
    
    /**
     * removes a VMMappingClassSO for a given class from this object's
     * VMVariableMappingSO
     *
     * @param fullName
     * @param mapping
     * @param mapClsXmlId id of the special mapping class to be removed
     */
    public void removeMappingClass(IFullNameFetcher fullName, IElementVersionPO mapping, final String mapClsXmlId) {
        VMVariableMappingSO so = getSO(fullName, mapping);
        final Iterator<VMMappingClassSO> it = so.getClasses().iterator();
        while (it.hasNext()) {
            VMMappingClassSO mc = it.next();
            // Entries without a class id are skipped. Only the first matching class entry is
            // removed.
            if (mapClsXmlId.equals(mc.getClazzId())) {
                it.remove();
                break;
            }
        }
    }
    
    /**
     * fetches the <tt>VMVariableMappingSO</tt> from the context (if it has already been
     * modified/loaded) or loads it and stores it in the context so that other
     * refactorings work with the same object
     * @param fullName 
     * @param element 
     *
     * @return
     */
    private VMVariableMappingSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
        // Keyed by the element id. The SO is loaded from the detail PO and registered with its
        // lockv2 value only on the first call, so later edits in this context apply to the same
        // instance.
        Long id = IdUtilPO.asPO(element);
        VMVariableMappingSO sd = ctx.getSO(VMVariableMappingSO.class, id);
        if (sd == null) {
            XmElementDetailPO detail;
            if (element instanceof XmElementDetailPO) {
                detail = (XmElementDetailPO)element;
            } else {
                detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element), element.getElementKind());
            }
            sd = SOGetterSetter.getVariableMappingSO(fullName, detail);

            // Save this SO so tha future refactorings work on the same one
            ModifySOData<VMVariableMappingSO> msod =
                new ModifySOData<>(id, sd, detail.getLockv2());
            ctx.addModifySOData(msod);
        }
        return sd;
    }
}
