/*
 * Enumerates Python reserved words, each constant carrying its exact spelling. A static map built
 * from values() at class load lets get look up a spelling exactly, and toString returns the
 * spelling instead of the constant name, so sets of WORDS print as Python text.
 */
package de.vw.exam.shared.common.python;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The reserved words of Python: the keywords of Python 3 and those of Python 2 that Python 3
 * dropped (exec, print). Generated code cannot use them as names.
 */
public enum WORDS {
    FALSE("False"), NONE("None"), TRUE("True"), AND("and"), AS("as"), ASSERT("assert"), ASYNC("async"),
    AWAIT("await"), BREAK("break"), CLASS("class"), CONTINUE("continue"), DEF("def"), DEL("del"), ELIF("elif"),
    ELSE("else"), EXCEPT("except"), EXEC("exec"), FINALLY("finally"), FOR("for"), FROM("from"),
    GLOBAL("global"), IF("if"), IMPORT("import"), IN("in"), IS("is"), LAMBDA("lambda"), NONLOCAL("nonlocal"),
    NOT("not"), OR("or"), PASS("pass"), PRINT("print"), RAISE("raise"), RETURN("return"), TRY("try"),
    WHILE("while"), WITH("with"), YIELD("yield");

    /** All reserved words. */
    public static final Set<WORDS> RESERVED_WORDS = Collections.unmodifiableSet(EnumSet.allOf(WORDS.class));

    /**
     * Filled in the static block below, after all constants exist. Enum constructors could not use
     * this map, because the enum's static fields are initialised only after its constants.
     */
    private static final Map<String, WORDS> BY_WORD = new HashMap<>();

    static {
        for (WORDS word : values()) {
            BY_WORD.put(word.word, word);
        }
    }

    private final String word;

    WORDS(String word) {
        this.word = word;
    }

    /** @return the reserved word as written in Python, case sensitive */
    public static WORDS get(String word) {
        // Returns null for any text that is not reserved, including other casings such as "false"
        // or "NONE".
        return BY_WORD.get(word);
    }

    @Override
    public String toString() {
        // Gives the Python spelling, so printing RESERVED_WORDS lists "False", not "FALSE".
        return word;
    }
}
