package de.vw.exam.shared.ws1.basetypes;

/**
 * The kind of the values of a tag: plain text, or references to elements.
 */
public enum TagDefType {
    TEXT, REFERENCES
}
