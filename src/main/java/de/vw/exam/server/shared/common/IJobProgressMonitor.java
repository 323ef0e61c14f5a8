/*
 * A callback that a running job reports to. The job calls start with its total work, then
 * beginTask for each step and worked for each finished amount. It reads isCanceled, and it calls
 * askUser wherever it needs the user's confirmation before going on.
 */
package de.vw.exam.server.shared.common;

/**
 * Receives the progress of a job and tells it whether it was canceled.
 */
public interface IJobProgressMonitor {
    /**
     * Starts the job with the given amount of work; a negative amount means unknown.
     */
    void start(int totalWork);

    /**
     * Names the step that the job starts now.
     */
    void beginTask(String name);

    /**
     * Reports that the given amount of work is done.
     */
    void worked(int work);

    boolean isCanceled();

    /**
     * Asks the user of the job to confirm the question before the job goes on; returns when the
     * user confirms.
     *
     * @param enquiryId the question, one of the {@link de.vw.exam.shared.common.constants.EnquiryIds}
     * @param arguments the values the question shows
     * @throws JobCanceledException when the user declines
     */
    void askUser(String enquiryId, String... arguments);
}
