package de.vw.exam.shared.ws1.basetypes;

public enum ImplementationDiagramType {
    SD, AD
}
