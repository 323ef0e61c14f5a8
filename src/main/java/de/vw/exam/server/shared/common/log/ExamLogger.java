/*
 * Wraps java.util.logging loggers so that every message starts with its code in brackets, as in
 * "[CODE] text". Instances come from getLogger, one per class. One shared instance over the
 * "syslog" logger serves the two static audit methods. Every level method funnels into log, which
 * formats only when the level is enabled.
 */
package de.vw.exam.server.shared.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of the server: every message carries a log code. Writes through java.util.logging, under
 * the name of the class it was made for; syslog messages go to the logger named "syslog". A
 * message with arguments is a String.format pattern.
 */
public final class ExamLogger {
    /**
     * Created once when the class loads; both syslog methods write through it.
     */
    private static final ExamLogger SYSLOG = new ExamLogger(Logger.getLogger("syslog"));

    private final Logger logger;

    private ExamLogger(Logger logger) {
        this.logger = logger;
    }

    public static ExamLogger getLogger(Class<?> clazz) {
        // Each call creates a new wrapper, but java.util.logging returns the same Logger for the
        // same name, so wrappers made for one class share their logger and its level.
        return new ExamLogger(Logger.getLogger(clazz.getName()));
    }

    public void error(Enum<?> code, Throwable t, String message, Object... args) {
        log(Level.SEVERE, code, t, message, args);
    }

    public void warn(Enum<?> code, String message, Object... args) {
        log(Level.WARNING, code, null, message, args);
    }

    public void warn(Enum<?> code, Throwable t, String message, Object... args) {
        log(Level.WARNING, code, t, message, args);
    }

    public void debug(Enum<?> code, String message, Object... args) {
        log(Level.FINE, code, null, message, args);
    }

    public void info(Enum<?> code, Throwable t, String message, Object... args) {
        log(Level.INFO, code, t, message, args);
    }

    /** Writes an audit message to the syslog. */
    public static void syslogInfo(SyslogCode code, String message, Object... args) {
        SYSLOG.log(Level.INFO, code, null, message, args);
    }

    /** Writes a detailed audit message to the syslog. */
    public static void syslogDebug(SyslogCode code, String message, Object... args) {
        SYSLOG.log(Level.FINE, code, null, message, args);
    }

    /**
     * @param millis a time span
     * @param withMillis whether the milliseconds are shown
     * @return the time span as text, for example "1h 2m 3s 45ms"
     */
    public static String timeElapsed(long millis, boolean withMillis) {
        // Every field is derived from whole seconds. For example, 3723045 ms gives 3723 s, hence
        // "1h 2m 3s", plus " 45ms" when withMillis is set.
        long seconds = millis / 1000;
        StringBuilder text = new StringBuilder();
        if (seconds >= 3600) {
            // Hours are not capped at a day, so 90000 seconds show as "25h 0m 0s".
            text.append(seconds / 3600).append("h ");
        }
        if (seconds >= 60) {
            // Minutes wrap at 60 because the hours took the rest. Below 60 seconds neither hours
            // nor minutes appear, so 5000 ms gives "5s".
            text.append(seconds / 60 % 60).append("m ");
        }
        text.append(seconds % 60).append('s');
        if (withMillis) {
            text.append(' ').append(millis % 1000).append("ms");
        }
        return text.toString();
    }

    private void log(Level level, Enum<?> code, Throwable t, String message, Object... args) {
        if (logger.isLoggable(level)) {
            // Without arguments the message is used as it stands, so a '%' in it is never read as
            // a format specifier. With arguments, an ill-formed pattern makes String.format throw.
            String text = args.length == 0 ? message : String.format(message, args);
            // The throwable may be null. The code is printed through its toString, which for enums
            // without an override is the constant's name.
            logger.log(level, "[" + code + "] " + text, t);
        }
    }
}
