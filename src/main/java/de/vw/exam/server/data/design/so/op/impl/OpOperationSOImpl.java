/*
 * Serves the argument list and derives each new local id from the stored lastLocalId counter and
 * the current arguments.
 */
package de.vw.exam.server.data.design.so.op.impl;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * Implementation of {@link OpOperationSO}: keeps the last local id it handed out.
 */
public class OpOperationSOImpl extends SOObjectImpl implements OpOperationSO {

    public OpOperationSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<OpArgumentSO> getArgs() {
        return get("args");
    }

    @Override
    public String createNextLocalId() {
        // The new id starts one above the counter and is raised past every numeric local id, so it
        // never repeats a current or an earlier id. Example: counter 2 and ids "1", "5", "x" give
        // 3, 3, 6, then "x" is skipped, so "6" is stored and returned; removing that argument
        // still yields "7" next.
        int next = (Integer) get("lastLocalId") + 1;
        for (OpArgumentSO arg : getArgs()) {
            try {
                // Integer.parseInt also throws NumberFormatException for null, so an argument
                // without a local id is skipped as well.
                next = Math.max(next, Integer.parseInt(arg.getLocalId()) + 1);
            } catch (NumberFormatException e) {
                // a local id that is no number takes no place in the sequence
            }
        }
        set("lastLocalId", next);
        return String.valueOf(next);
    }
}
