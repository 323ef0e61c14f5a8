/*
 * Two plain constants, SD and AD, with no codes, literals or lookups attached.
 */
package de.vw.exam.shared.ws1.basetypes;

/**
 * The diagram a test flow is implemented as, as a conversion of test flows asks for it: a
 * sequence diagram or an activity diagram.
 */
public enum ImplementationDiagramType {
    SD, AD
}
