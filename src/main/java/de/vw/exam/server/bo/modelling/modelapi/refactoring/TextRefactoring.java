package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.shared.common.constants.DisplayTextConstants;
import de.vw.exam.shared.common.util.TextWithLinksUtil;

import java.util.Set;

/**
 * Refactoring for replacing references in a given textual element
 */
public class TextRefactoring {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private TextRefactoring() { /* util class with no api */ }

    /**
     * Replaces a single reference within a single textual element
     * 
     * @param examExpression
     * @param id
     * @param replacement text to replace the id with (including @-sign(s)
     * @return textual element with the new text
     */
    public static String replaceReferences(String examExpression, String id, String replacement /* including @-sign */) {
        return replaceReferences(examExpression, new String[] {id}, replacement);
    }

    /**
     * Replaces several references within a single textual element
     * <p>
     * Replace-with is usually either "1" or some other text. The argument
     * is needed as a parameter and cannot be easily deduced inside the method.
     * 
     * @param examExpression
     * @param ids
     * @param replacement text to replace the id with (including @-sign(s)
     * @return textual element with the new text
     */
    public static String replaceReferences(String examExpression, String[] ids, String replacement /* including @-sign */) {
        // Each '@' switches between plain text and a reference name. A reference is the text
        // between the first and second '@', the third and fourth, and so on. With ids {"a"} and
        // replacement "1", "@a@+2" becomes "1+2". examExpression must not be null.
        StringBuilder result = new StringBuilder(examExpression.length());
        StringBuilder reference = new StringBuilder(30);
        boolean inReference = false;
        for (int i = 0; i < examExpression.length(); i++) {
            char c = examExpression.charAt(i);
            if (c == '@') {
                inReference = !inReference;
                if (!inReference) {
                    if ( reference.length() > 0 ) {
                        boolean found = false;
                        for ( String id : ids ) {
                            if (id.contentEquals(reference)) {
                                found = true;
                                break;
                            }
                        }
                        if ( found ) {
                            // The replacement is inserted verbatim. It needs its own '@' signs if
                            // the result should be a reference again.
                            result.append(replacement);
                        } else {
                            // A reference that is not in ids is written back through
                            // TextWithLinksUtil.
                            TextWithLinksUtil.appendRef(result, reference);
                        }
                        reference.setLength(0);
                    } else {
                        // empty reference, keep both @-signs 
                        result.append('@');
                        result.append('@');
                    }
                }
            } else if (inReference) {
                reference.append(c);
            } else {
                result.append(c);
            }
        }
        if (inReference) {
            // unmatched @-sign, keep it and the text after it
            result.append('@');
            result.append(reference);
        }
        // An unchanged text keeps its original instance.
        return examExpression.contentEquals(result) ? examExpression : result.toString();
    }
    
    
    /**
     * Replaces references within a single textual element that follow the specified pattern:
     * @Form2@.@Attr1@ would be replaced to @Class5@.@Attr1@ (with
     * firstRefOld = Form2
     * firstRefNew = Class5
     * secondRefs = Attr1
     * @param examExpression
     * @param firstRefOld
     * @param firstRefNew
     * @param secondRefs
     */
    public static String replaceAggregatedReference(String examExpression, String firstRefOld /* NOT including @-signs */, 
            String firstRefNew /* NOT including @-signs */, Set<String> secondRefs) {
        if (examExpression.isEmpty()) {
            return examExpression;
        }
        String result = examExpression;
        String at = DisplayTextConstants.LINK_TAG_STRING;
        for (String secondRef : secondRefs) {
            String searchExpression = at + firstRefOld + at + "."            //NOMAGI
                    + at + secondRef + at;
            String replaceText = at + firstRefNew + at + "." //NOMAGI
                    + at + secondRef + at;
            // String.replace works on literal text, not on a regular expression. For each entry of
            // secondRefs, only the exact form @old@.@second@ is rewritten. An empty set leaves the
            // text unchanged.
            result = result.replace(searchExpression, replaceText);
        }
        return result;
    }
}
