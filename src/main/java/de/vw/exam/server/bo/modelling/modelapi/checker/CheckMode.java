package de.vw.exam.server.bo.modelling.modelapi.checker;

/**
 * Decides how the checker handles the check
 *
 */
public enum CheckMode {

  /** everything is checked, especially links must target existing elements */
  ALL,

  /** everything is checked, but dead links are allowed */
  ALL_DEAD_LINKS_ALLOWED,

  /**
   * In this mode, we fail only on some errors: changed features referencing
   * not-in-TA stuff are not allowed, but changed references MAY be allowed to
   * point to not-in-TA stuff.
   */
  CHANGED_FEATURES_ONLY,

  /**
   * This semicolon closes the constant list, so new constants go above it.
   */
  ;
}
