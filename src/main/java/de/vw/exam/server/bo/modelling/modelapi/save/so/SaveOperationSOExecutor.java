/*
 * Saves an operation's definition into its detail record after gathering from its arguments the
 * ids they depend on. Each argument takes one of two paths based on its Python type. Enum
 * arguments name their enum type and default literal directly, while all other arguments have
 * their default-value text scanned for embedded links. The affected set lists exactly the two
 * kinds that these paths write.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.PythonType;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SaveOperationSOExecutor extends SaveSOExecutor<OpOperationSO> {

	//-----------------------------------------------------------------------------
	//- Construction
	//-----------------------------------------------------------------------------

	public SaveOperationSOExecutor( final SaveExecutorContext seCtxt )
	{
		super( seCtxt );

		return;
	}

	//-----------------------------------------------------------------------------
	//- Methods
	//-----------------------------------------------------------------------------

	@Override
	public Set<RelationKind> getAffectedRelationTypes()
	{
		return EnumSet.of( RelationKind.TYPE_IS_ENUM, RelationKind.OPERATION_ARGUMENT_DEFAULT_VALUE_REFERS );
	}

	@Override
	public Set<ElementKind> possibleElementKinds()
	{
		return ElementKindUtil.ELEMENT_OPERATION_PERSISTENT;
	}

	@Override
	public void collectRequiredRelations( final OpOperationSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs )
	{
		for( final OpArgumentSO arg : so.getArgs() )
		{
			// Because the comparison uses == with the constant on the left, a null type simply
			// falls to the else branch. An ENUM argument adds two ids, one under TYPE_IS_ENUM and
			// one under OPERATION_ARGUMENT_DEFAULT_VALUE_REFERS, and its default-value text is
			// never scanned.
			if( PythonType.ENUM == arg.getPyType() )
			{
				relatedPOs.addTOId( RelationKind.TYPE_IS_ENUM, arg.getEnumType() );
				relatedPOs.addTOId( RelationKind.OPERATION_ARGUMENT_DEFAULT_VALUE_REFERS, arg.getDefaultLiteral() );
			}
			else
			{
				// For non-enum arguments, every link found in the default value is added unchanged
				// under the default-value kind, with no placeholder test. A default without links
				// adds nothing.
				final String defaultValue = arg.getDefaultValue();
				final List<String> references = TextWithLinksUtil.getReferences( defaultValue );
				for( final String id : references )
				{
					relatedPOs.addTOId( RelationKind.OPERATION_ARGUMENT_DEFAULT_VALUE_REFERS, id );
				}
			}
		}

		return;
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final OpOperationSO so )
	{
		// The cast requires po to be an XmElementDetailPO; any other type throws
		// ClassCastException.
		SOGetterSetter.setOperationSO( fullName, (XmElementDetailPO) po, so );

		return;
	}
}
