package de.vw.exam.server.data.design.po.types;

/**
 * The kinds of generated code that a code meta describes.
 */
public enum XmCodeMetaKind {
    /** Code generated for one element version. */
    SIMPLE,
    /** A library module, stored zipped. */
    ZIPPED_LIBRARY,
    /** Code generated for a version configuration. */
    VERSION_CONFIG,
    /** Code generated for a version picker. */
    VERSION_PICKER
}
