/*
 * Two kinds with no extra data; their declaration order fixes each constant's ordinal.
 */
package de.vw.exam.server.data.design.po.types;

/**
 * What an attachment's content is: text, which may refer to model elements, or binary data.
 */
public enum XmAttachmentKind {
    TEXT, BINARY
}
