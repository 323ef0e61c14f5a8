/*
 * Resolves fixed UUIDs of built-in model elements to their numeric element ids. Each method asks
 * the given IModelElement's findElementIdByUUID, always passing true. Nothing is cached, so each
 * call repeats the lookup.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

public class SpecialModelElements {

  /**
   * The class holds only static lookups, so the private constructor keeps it from being
   * instantiated.
   */
  private SpecialModelElements() {}

  public static Long getAdminCaseStereotypeId(IModelElement me) {
    // The UUID literals are passed unchanged; some are written with hyphens and some without, and
    // each method uses its literal exactly as written.
    return me.findElementIdByUUID("b84c5bb0-3619-469f-90e6-0022075b99cc", true);
  }

  public static Long getBasicTestSuiteId(IModelElement me) {
    return me.findElementIdByUUID("bc78e152-921e-428f-99e3-2103f9960cc7", true);
  }

  public static Long getBaseEventId(IModelElement me) {
    return me.findElementIdByUUID("f4e968f4-2a67-410f-8672-8fd185a6a249", true);
  }

  public static Long getModelVersionTagDefinitionXmlId(IModelElement me) {
    return me.findElementIdByUUID("c317066c9bc142d4a83877d6fa11e9a1", true);
  }

  public static Long getRootPackageId(IModelElement me) {
    return me.findElementIdByUUID("8ca8b602-9ebf-4ade-b64a-012d1023cfd8", true);
  }

  public static Long getLostAndFoundPackageId(IModelElement me) {
    return me.findElementIdByUUID("10540000-0000-a2d0-0000-f0c2d0000000", true);
  }

  public static Long getTestCaseStereotypeId(IModelElement me) {
    return me.findElementIdByUUID("10b17eef-3983-4497-8fe1-be34c0b4b608", true);
  }

  public static Long getVariableMappingStereotypeId(IModelElement me) {
    return me.findElementIdByUUID("5448acf9-3f60-471d-a393-da8fd1461307", true);
  }

  public static Long getModeUpdateStereotypeId(IModelElement me) {
    return me.findElementIdByUUID("9db869f8c23b4db18811d36825c25eb6", true);
  }

  public static Long getDeriveFromTagDefinitionId(IModelElement me) {
    return me.findElementIdByUUID("8a8080c92ee72286012ee72b22100008", true);
  }

  public static Long getDefaultPickerId(IModelElement me) {
    return me.findElementIdByUUID("defa1174-d1c4-3700-0000-000000000000", true);
  }

}
