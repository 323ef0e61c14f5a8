/*
 * Collects the ids a variable mapping refers to and writes the mapping onto a detail PO.
 * collectRequiredRelations adds one id for each mapping class and two ids for each mapping entry,
 * an attribute id and a short-name id. Unlike the campaign and group executors, it scans no text
 * for placeholder references.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import static de.vw.exam.shared.ws1.basetypes.RelationKind.VARIABLE_MAPPING_TO_CLASS;
import static de.vw.exam.shared.ws1.basetypes.RelationKind.VARIABLE_MAPPING_TO_SHORT_NAME;
import static de.vw.exam.shared.ws1.basetypes.RelationKind.VARIABLE_MAPPING_TO_VARIABLE;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.vm.VMMappingClassSO;
import de.vw.exam.server.data.design.so.vm.VMMappingSO;
import de.vw.exam.server.data.design.so.vm.VMVariableMappingSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.Set;

public class SaveVariableMappingSOExecutor extends SaveSOExecutor< VMVariableMappingSO >
{
	public SaveVariableMappingSOExecutor( final SaveExecutorContext seCtxt )
	{
		super( seCtxt );
	}

	// ------------------------------------------------------------------------
	// overrides
	// ------------------------------------------------------------------------

	@Override
	public Set< RelationKind > getAffectedRelationTypes()
	{
		// The affected kinds come from the shared RelationKindUtil set rather than a list here.
		// Ids are added only under VARIABLE_MAPPING_TO_CLASS, VARIABLE_MAPPING_TO_VARIABLE and
		// VARIABLE_MAPPING_TO_SHORT_NAME.
		return RelationKindUtil.VARIABLE_MAPPING_SO_REFERS_ANY;
	}

	@Override
	public Set< ElementKind > possibleElementKinds()
	{
		return ElementKind.VARIABLE_MAPPING.getSingleton();
	}

	@Override
	public void collectRequiredRelations( final VMVariableMappingSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs )
	{
		for ( final VMMappingClassSO vmMappingClassSO : so.getClasses() )
		{
			// Each mapping class contributes its class id.
			relatedPOs.addTOId( VARIABLE_MAPPING_TO_CLASS, vmMappingClassSO.getClazzId() );
		}

		for ( final VMMappingSO vmMappingSO : so.getMappings() )
		{
			// Each mapping entry contributes two ids, so three entries add six ids.
			relatedPOs.addTOId( VARIABLE_MAPPING_TO_VARIABLE, vmMappingSO.getAttrId() );
			relatedPOs.addTOId( VARIABLE_MAPPING_TO_SHORT_NAME, vmMappingSO.getShortNameId() );
		}
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final VMVariableMappingSO so )
	{
		// The cast requires po to be an XmElementDetailPO.
		SOGetterSetter.setVariableMappingSO( fullName, (XmElementDetailPO) po, so );
	}
}
