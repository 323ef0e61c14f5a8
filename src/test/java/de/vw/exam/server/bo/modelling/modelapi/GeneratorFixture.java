/*
 * Builds anonymous implementations of the generator's subject, action and problem interfaces from
 * plain values, so tests can call the generator API without a running generator. A problem wraps
 * an action object passed in, and a subject keeps the only mutable state: its id.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import de.vw.exam.server.bo.modelling.modelapi.api.IGeneratorSubject;
import de.vw.exam.server.shared.common.problem.IActionMetadata;
import de.vw.exam.server.shared.common.problem.IProblemMetadata;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * What the generator hands in to the generator API: its subjects, actions and problems.
 */
final class GeneratorFixture {
    private GeneratorFixture() {
    }

    static IGeneratorSubject subject(long id, int branch, int version, long context, ElementKind kind) {
        return new IGeneratorSubject() {
            // The id starts as the given value and setSubjectId can replace it; branch, version,
            // context and kind stay fixed.
            private long subjectId = id;

            @Override
            public long getSubjectId() {
                return subjectId;
            }

            @Override
            public void setSubjectId(long newId) {
                subjectId = newId;
            }

            @Override
            public int getSubjectBranchId() {
                return branch;
            }

            @Override
            public int getSubjectVersion() {
                return version;
            }

            @Override
            public long getContextID() {
                return context;
            }

            @Override
            public ElementKind getSubjectElementKind() {
                return kind;
            }
        };
    }

    static IActionMetadata action(int subGenerator, int action) {
        return new IActionMetadata() {
            @Override
            public short getComponentID() {
                // The cast keeps only the low 16 bits, so 70000 becomes 4464.
                return (short) subGenerator;
            }

            @Override
            public int getActionId() {
                return action;
            }

            @Override
            public String getHeading() {
                // The heading is built from the action id; for example, action 7 gives "action 7".
                return "action " + action;
            }

            @Override
            public boolean isOwnerAndCauseSwappedInModelInconsistency() {
                // Owner and cause are never swapped for these actions.
                return false;
            }
        };
    }

    static IProblemMetadata problem(IActionMetadata action, int message) {
        return new IProblemMetadata() {
            @Override
            public IActionMetadata getActionMetadata() {
                // The same action object passed to problem is returned on every call.
                return action;
            }

            @Override
            public int getMessageID() {
                return message;
            }
        };
    }
}
