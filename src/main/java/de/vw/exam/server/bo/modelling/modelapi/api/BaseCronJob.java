/*
 * Subclasses supply per-field schedule defaults and the run itself; initTimer builds a
 * ScheduleExpression from system properties, falling back to those defaults, and registers a
 * calendar timer with the bean's timer service. The log helpers report each run's start and object
 * count under the subclass's LogCode.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.server.shared.common.log.ExamLogger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.ejb.ScheduleExpression;
import javax.ejb.SessionContext;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;

/**
 * Base of the background jobs: sets up the calendar timer of a job from its schedule properties and
 * logs the work of its runs.
 */
public abstract class BaseCronJob {
    private static final ExamLogger LOGGER = ExamLogger.getLogger(BaseCronJob.class);

    /**
     * Maps each property suffix to the ScheduleExpression setter for that field; the LinkedHashMap
     * keeps the order from second to year.
     */
    private static final Map<String, BiConsumer<ScheduleExpression, String>> SCHEDULE_FIELDS = new LinkedHashMap<>();

    static {
        SCHEDULE_FIELDS.put(".schedule.second", ScheduleExpression::second);
        SCHEDULE_FIELDS.put(".schedule.minute", ScheduleExpression::minute);
        SCHEDULE_FIELDS.put(".schedule.hour", ScheduleExpression::hour);
        SCHEDULE_FIELDS.put(".schedule.dayOfMonth", ScheduleExpression::dayOfMonth);
        SCHEDULE_FIELDS.put(".schedule.month", ScheduleExpression::month);
        SCHEDULE_FIELDS.put(".schedule.dayOfWeek", ScheduleExpression::dayOfWeek);
        SCHEDULE_FIELDS.put(".schedule.year", ScheduleExpression::year);
    }

    private final LogCode logCode;

    protected BaseCronJob(LogCode logCode) {
        this.logCode = logCode;
    }

    /**
     * @param propertySuffix the suffix of a schedule property, for example ".schedule.hour"
     * @return the value the schedule takes when the property is not set, or null for the timer
     *         service's own default
     */
    public abstract String getSchedulingPropertyDefault(String propertySuffix);

    /** Sets up the timer; runs after construction. */
    public abstract void init();

    /** One run of the job. */
    public abstract void timout(Timer timer);

    /**
     * Creates the job's calendar timer. Each field of the schedule is read from the system property
     * {@code <propertyPrefix>.schedule.<field>}, else from {@link #getSchedulingPropertyDefault}.
     */
    protected void initTimer(SessionContext sc, String propertyPrefix) {
        ScheduleExpression schedule = new ScheduleExpression();
        for (Map.Entry<String, BiConsumer<ScheduleExpression, String>> field : SCHEDULE_FIELDS.entrySet()) {
            // Example: prefix "job" and suffix ".schedule.hour" read the property
            // job.schedule.hour; a set property wins over the subclass default.
            String value = System.getProperty(propertyPrefix + field.getKey());
            if (value == null) {
                value = getSchedulingPropertyDefault(field.getKey());
            }
            // With neither value, the field keeps the ScheduleExpression's own default.
            if (value != null) {
                field.getValue().accept(schedule, value);
            }
        }
        // The prefix becomes the timer's info, and false makes the timer non-persistent, so it is
        // lost on restart and init has to create it again.
        Timer timer = sc.getTimerService().createCalendarTimer(schedule, new TimerConfig(propertyPrefix, false));
        // The logged schedule is read back from the created timer, so it shows the values in
        // effect.
        ScheduleExpression set = timer.getSchedule();
        LOGGER.info(logCode, null, "Timer %s created: second %s minute %s hour %s dayOfMonth %s month %s dayOfWeek %s"
                + " year %s, next run %s", propertyPrefix, set.getSecond(), set.getMinute(), set.getHour(),
                set.getDayOfMonth(), set.getMonth(), set.getDayOfWeek(), set.getYear(), timer.getNextTimeout());
    }

    protected void logStartWork(String workDescription, String modelId) {
        LOGGER.info(logCode, null, "%s started for %s", workDescription, modelId);
    }

    protected void logFinishWork(String workDescription, String modelId, int count) {
        LOGGER.info(logCode, null, "%s finished for %s: %d objects", workDescription, modelId, count);
    }
}
