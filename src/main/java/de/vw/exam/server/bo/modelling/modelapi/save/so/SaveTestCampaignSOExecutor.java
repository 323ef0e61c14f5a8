/*
 * Declares the relation kinds and the element kind that a test-campaign save covers, gathers the
 * ids a campaign points to into a RelatedPOs collector, and writes the campaign onto a detail PO
 * through SOGetterSetter. collectRequiredRelations walks every suite and records its suite id, its
 * suite config id, each system config id, and any placeholder ids found among the references in
 * the suite's run text. The four kinds returned by getAffectedRelationTypes are exactly the four
 * under which collectRequiredRelations adds ids.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import static de.vw.exam.shared.ws1.basetypes.RelationKind.DETAIL_REFERS_PLACE_HOLDER;
import static de.vw.exam.shared.ws1.basetypes.RelationKind.TEST_CAMPAIGN_CALLS_TEST_SUITE;
import static de.vw.exam.shared.ws1.basetypes.RelationKind.TEST_CAMPAIGN_REFERS_SYSTEM_CONFIG;
import static de.vw.exam.shared.ws1.basetypes.RelationKind.TEST_CAMPAIGN_REFERS_VERSION_CONFIG;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.tp.TPSysConfigSO;
import de.vw.exam.server.data.design.so.tp.TPTestCampaignSO;
import de.vw.exam.server.data.design.so.tp.TPTestSuiteSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SaveTestCampaignSOExecutor extends SaveSOExecutor< TPTestCampaignSO >
{
	public SaveTestCampaignSOExecutor( final SaveExecutorContext seCtxt )
	{
		super( seCtxt );
	}

	@Override
	public Set< RelationKind > getAffectedRelationTypes()
	{
		return EnumSet.of( TEST_CAMPAIGN_CALLS_TEST_SUITE, TEST_CAMPAIGN_REFERS_VERSION_CONFIG, TEST_CAMPAIGN_REFERS_SYSTEM_CONFIG,
				DETAIL_REFERS_PLACE_HOLDER );
	}

	@Override
	public Set< ElementKind > possibleElementKinds()
	{
		return ElementKind.TEST_CAMPAIGN.getSingleton();
	}

	@Override
	public void collectRequiredRelations( final TPTestCampaignSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs )
	{
		for ( final TPTestSuiteSO testSuiteSO : so.getSuites() )
		{
			relatedPOs.addTOId( TEST_CAMPAIGN_CALLS_TEST_SUITE, testSuiteSO.getSuiteId() );
			// The suite config id is recorded under the version-config relation, once per suite.
			relatedPOs.addTOId( TEST_CAMPAIGN_REFERS_VERSION_CONFIG, testSuiteSO.getSuiteConfigId() );
			for ( final TPSysConfigSO sc : testSuiteSO.getSysConfigs() )
			{
				relatedPOs.addTOId( TEST_CAMPAIGN_REFERS_SYSTEM_CONFIG, sc.getId() );
			}

			// Only references whose PO id seData reports as a placeholder are recorded, so plain
			// references in the run text add nothing.
			addReferences( TextWithLinksUtil.getReferences( testSuiteSO.getRuns() ), seData, relatedPOs );
		}
	}

	/** Add placeholder ids contained in references to RelatedPOs. */
	private static void addReferences( final List< String > references, final SaveExecutorData seData, final RelatedPOs relatedPOs )
	{
		for ( final String reference : references )
		{
			// Each reference string is turned into a PO id before the placeholder check.
			final Long id = IdUtil.asPO( reference );
			if ( seData.isPlaceholderId( id ) )
			{
				relatedPOs.addPOId( DETAIL_REFERS_PLACE_HOLDER, id );
			}
		}
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final TPTestCampaignSO so )
	{
		// The cast requires po to be an XmElementDetailPO; any other IElementVersionPO fails with
		// a ClassCastException.
		SOGetterSetter.setTestCampaignSO( fullName, (XmElementDetailPO) po, so );
	}
}
