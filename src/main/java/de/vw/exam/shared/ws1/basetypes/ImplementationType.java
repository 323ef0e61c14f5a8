package de.vw.exam.shared.ws1.basetypes;

public enum ImplementationType {
    PYTHON, SD
}
