/*
 * No-op progress monitor for jobs that need an IJobProgressMonitor but have no one watching; it
 * holds no state, so the shared INSTANCE can serve every caller.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.job;

import de.vw.exam.server.shared.common.IJobProgressMonitor;

/**
 * A progress monitor that reports nothing, is never canceled and confirms every question.
 */
public class NullProgressMonitor implements IJobProgressMonitor {
    public static final NullProgressMonitor INSTANCE = new NullProgressMonitor();

    @Override
    public void start(int totalWork) {
    }

    @Override
    public void beginTask(String name) {
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public boolean isCanceled() {
        // Always false, so a job run with this monitor goes on until it finishes or stops by
        // itself.
        return false;
    }

    /**
     * Confirms: the job goes on.
     */
    @Override
    public void askUser(String enquiryId, String... arguments) {
    }
}
