package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyTestCasePO;

/**
 * Refactoring for changes to associations from XmElementPO objects
 * <p>
 * XmElementPO objects are indirectly assigned to TestCase objects
 */
public class TestCaseRefactoring {    
    private final String sessionId;   
    private final SaveContext ctx;
    
    /**
     * initializes the content of the object
     * 
     * @param sessionId
     * @param ctx processing context
     */
    public TestCaseRefactoring(String sessionId, SaveContext ctx) {
        this.sessionId = sessionId;       
        this.ctx = ctx;
    }
    

    /**
     * Replaces every reference use to the given elements ids in this object
     * with the given replacement
     * 
     * @param tc
     * @param targetIds
     * @param replacement
     */
    public void replaceTextReferences(XmLegacyTestCasePO tc, String[] targetIds, String replacement) {
        // values, replacements and the setters below are parallel arrays: index i in each belongs
        // to the same field. A new field must go in at the same position in all three. A removed
        // reference becomes the test case's UUID in the test case id and "--:--:--:--" in the
        // duration.
        String[] values = {tc.getDuration(), tc.getFunctionalRequirement(), tc.getImplementationPriority(), tc.getRiskEvaluation(),
            tc.getShadowTestCaseState(), tc.getSyncId(), tc.getTestCaseId(),     
            tc.getTestCaseState(), tc.getTestCaseStateComment(), tc.getVersion() };
        String[] replacements = {"--:--:--:--", replacement, "not yet defined", 
            "latent", "not yet specified", replacement, tc.getUuid(),     
            "not yet specified", replacement, replacement };
        String[] newValues = replaceReferences(values, replacements, targetIds);
        boolean hasChanges = false;
        
        // Null fields never count as changed. The test case is prepared and registered once, at
        // the first changed field, and before any setter writes to it.
        for ( int i = 0; i < newValues.length; i++ ) {
            String value = values[i];
            if ( value != null && ! value.equals(newValues[i]) ) {
                PreparePOModification.prepare(sessionId, tc);
                ctx.addModifyElement(tc);
                hasChanges = true;
                break;
            }
        }
        
        // Once anything changed, all ten fields are set. Unchanged fields receive equal text, and
        // null fields stay null.
        if ( hasChanges ) {
            tc.setDuration(newValues[0]);
            tc.setFunctionalRequirement(newValues[1]);
            tc.setImplementationPriority(newValues[2]);
            tc.setRiskEvaluation(newValues[3]);
            tc.setShadowTestCaseState(newValues[4]);
            tc.setSyncId(newValues[5]);
            tc.setTestCaseId(newValues[6]);
            tc.setTestCaseState(newValues[7]);
            tc.setTestCaseStateComment(newValues[8]);
            tc.setVersion(newValues[9]);
        }
    }
    
    /**
     * refactors all non-null value and replaces them if needed.
     * 
     * @param values
     * @param replacements
     * @param targetIds
     * @return
     */
    private static String[] replaceReferences(String[] values, String[] replacements, String[] targetIds) {
        // replacements must be at least as long as values. Null values are passed through without
        // calling TextRefactoring, which needs non-null text.
        String[] newValues = new String[values.length];
        for ( int i = 0; i < values.length; i++ ) {
            String value = values[i];
            if ( value == null ) {
                newValues[i] = null;
            } else {
                newValues[i] = TextRefactoring.replaceReferences(value, targetIds, replacements[i]);
            }
        }
        return newValues;
    }
}
