package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.classification.XmStereotypePO;
import de.vw.exam.server.data.design.po.classification.XmTagDefinitionPO;
import de.vw.exam.server.data.design.po.mappings.XmEventMappingPO;
import de.vw.exam.server.data.design.po.mappings.XmVariableMappingPO;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.modeldoc.XmRelationDiagramPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAdminCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmCompositionPO;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyAdminCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyTestCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterSetPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterTablePO;
import de.vw.exam.server.data.design.po.testdesign.XmTestActivityPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCompositionPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestSequencePO;
import de.vw.exam.server.data.design.po.testexecution.XmTestCampaignPO;
import de.vw.exam.server.data.design.po.testexecution.XmTestGroupPO;
import de.vw.exam.server.data.design.po.testlibrary.XmAttributePO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationDeclarationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmSystemConfigurationPO;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * A factory class to retrieve an Adapter, either for the Main flow of work, or
 * for separated elements (like data objects)
 */
public final class CopyAdapterFactory {

  /**
   * The constructor is private, since CopyAdapterFactory does not need to be
   * instantiated.
   */
  private CopyAdapterFactory() {
  }

  /**
   * This 1st level of nested data object is mainly a WorkItem (containing a
   * Stereotype element and some DocDescription element. The CopyAdapter for
   * this is very simple.
   * 
   * @param modelElement the calling element
   * @param authAccess the calling access
   * @return An instance of ElementVersionAdapter
   */
  public static ElementVersionAdapter getElementVersionAdapter(IModelElement modelElement, AuthAccess authAccess) {
    // A new adapter is built on every call. Nothing is cached or shared between elements.
    return new ElementVersionAdapter(modelElement, authAccess);
  }

  /**
   * Keyed by the exact runtime class. A subclass of a registered PO does not match its parent's
   * entry and falls back to DummyAdapter. The map is filled only in the static block below and
   * only read afterwards.
   */
  private static final Map<Class<?>, BiFunction<IModelElement, AuthAccess, AbstractCopyAdapter>> PO_MAP = new HashMap<>();

  static {
    // Each entry builds a fresh adapter per lookup. Registering the same class twice silently
    // keeps only the later entry.
    PO_MAP.put(XmAdminCasePO.class, (me, auth) -> new AdminCaseAdapter(me, auth));
    PO_MAP.put(XmAttachmentPO.class, (me, auth) -> new AttachmentAdapter(me, auth));
    PO_MAP.put(XmAttributePO.class, (me, auth) -> new AttributeAdapter(me, auth));
    PO_MAP.put(XmCompositionPO.class, (me, auth) -> new CompositionAdapter(me, auth));
    PO_MAP.put(XmEventMappingPO.class, (me, auth) -> new EventMappingAdapter(me, auth));
    PO_MAP.put(XmLegacyAdminCasePO.class, (me, auth) -> new LegacyACAdapter(me, auth));
    PO_MAP.put(XmLegacyTestCasePO.class, (me, auth) -> new LegacyTCAdapter(me, auth));
    PO_MAP.put(XmOperationDeclarationPO.class, (me, auth) -> new OperationDeclarationAdapter(me, auth));
    PO_MAP.put(XmOperationPO.class, (me, auth) -> new OperationAdapter(me, auth));
    PO_MAP.put(XmParameterPO.class, (me, auth) -> new ParameterAdapter(me, auth));
    PO_MAP.put(XmParameterSetPO.class, (me, auth) -> new ParameterSetAdapter(me, auth));
    PO_MAP.put(XmParameterTablePO.class, (me, auth) -> new ParameterTableAdapter(me, auth));
    PO_MAP.put(XmRelationDiagramPO.class, (me, auth) -> new RelationDiagramAdapter(me, auth));
    PO_MAP.put(XmStereotypePO.class, (me, auth) -> new StereotypeAdapter(me, auth));
    PO_MAP.put(XmSystemConfigurationPO.class, (me, auth) -> new SystemConfigurationAdapter(me, auth));
    PO_MAP.put(XmTagDefinitionPO.class, (me, auth) -> new TagDefinitionAdapter(me, auth));
    PO_MAP.put(XmTestActivityPO.class, (me, auth) -> new TestActivityAdapter(me, auth));
    PO_MAP.put(XmTestCampaignPO.class, (me, auth) -> new TestCampaignAdapter(me, auth));
    PO_MAP.put(XmTestCasePO.class, (me, auth) -> new TestCaseAdapter(me, auth));
    PO_MAP.put(XmTestCompositionPO.class, (me, auth) -> new TestCompositionAdapter(me, auth));
    PO_MAP.put(XmTestGroupPO.class, (me, auth) -> new TestGroupAdapter(me, auth));
    PO_MAP.put(XmTestSequencePO.class, (me, auth) -> new TestSequenceAdapter(me, auth));
    PO_MAP.put(XmVariableMappingPO.class, (me, auth) -> new VariableMappingAdapter(me, auth));
  }

  /**
   * This 2nd level of nested data objects is mainly coming from the MainFlow
   * (containing a lot of elements, included certain 1st level elements). The
   * CopyAdapter have to be different
   * 
   * @param modelElement the calling element
   * @param authAccess the calling access
   * @param element the PO which has to be "bend"
   * @return An instance of an AbstractCopyAdapter-subclass
   */
  public static AbstractCopyAdapter getDetailAdapter(IModelElement modelElement, AuthAccess authAccess,
      IElementVersionPO element) {
    // element must not be null, because getClass() would throw a NullPointerException. The match
    // is on the exact class, not on interfaces or supertypes.
    var function = PO_MAP.get(element.getClass());
    if (function != null) {
      var result = function.apply(modelElement, authAccess);
      // A factory returning null is treated like a missing entry, so this method never returns
      // null.
      if (result != null) {
        return result;
      }
    }
    // Unregistered types get a no-op adapter rather than an error. References inside such copies
    // keep pointing at the original elements.
    return new DummyAdapter(modelElement, authAccess);
  }
}
