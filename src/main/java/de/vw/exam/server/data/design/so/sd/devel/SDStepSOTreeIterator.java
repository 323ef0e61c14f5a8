/*
 * Walks a step tree in pre-order using an explicit stack instead of recursion, so deep nesting
 * uses no extra call stack. Each call to next pops one step and pushes its children so that the
 * first child lies on top. Try steps and alternatives add their extra children beneath their
 * contained steps, so those children come out after the contained steps' subtrees.
 */
package de.vw.exam.server.data.design.so.sd.devel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import de.vw.exam.server.data.design.so.sd.SDAltSO;
import de.vw.exam.server.data.design.so.sd.SDContainerStepSO;
import de.vw.exam.server.data.design.so.sd.SDFinallySO;
import de.vw.exam.server.data.design.so.sd.SDStepSO;
import de.vw.exam.server.data.design.so.sd.SDTrySO;

/**
 * Walks the step tree below a step depth-first, each step before its children, starting with the
 * step itself. The children of a step are its contained steps, then the further branches of an
 * alternative, or the catch blocks and the finally block of a try block. A step's children are
 * looked up when the step is returned, so the tree must not change during the walk.
 */
public class SDStepSOTreeIterator implements Iterator<SDStepSO> {
    /**
     * Holds the steps still to be returned, with the next one on top; it holds only the unvisited
     * siblings along the current path.
     */
    private final Deque<SDStepSO> pending = new ArrayDeque<>();

    /**
     * @param root the step to start with, or null for an empty walk
     */
    public SDStepSOTreeIterator(SDStepSO root) {
        // A null root leaves the stack empty, so hasNext is false at once.
        if (root != null) {
            pending.push(root);
        }
    }

    @Override
    public boolean hasNext() {
        return !pending.isEmpty();
    }

    @Override
    public SDStepSO next() {
        if (pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        SDStepSO step = pending.pop();
        // pushed in reverse, so that the first child comes next
        if (step instanceof SDTrySO) {
            SDFinallySO finallyBlock = ((SDTrySO) step).getFinally();
            if (finallyBlock != null) {
                pending.push(finallyBlock);
            }
            pushReversed(((SDTrySO) step).getCatch());
        } else if (step instanceof SDAltSO) {
            pushReversed(((SDAltSO) step).getAltNext());
        }
        // This test is separate from the try and alternative branches, so contained steps are
        // pushed last and come out first.
        if (step instanceof SDContainerStepSO) {
            pushReversed(((SDContainerStepSO) step).getContainedSteps());
        }
        return step;
    }

    /**
     * Pushes from the last element to the first so that the first element ends on top; an empty
     * list pushes nothing.
     */
    private void pushReversed(List<? extends SDStepSO> steps) {
        for (int i = steps.size() - 1; i >= 0; i--) {
            pending.push(steps.get(i));
        }
    }
}
