/*
 * Routes log messages either to Android logcat plus an appended log file, or to the engine's
 * native logger, depending on a shared flag. Each level method compares its level's priority with
 * the current threshold, prefixes the caller's simple class name and, for verbose, info and debug,
 * expands the message with MessageFormat. The file writer is opened lazily on the first file write
 * after setApplication has been called, and is then shared by every later call. setUseNativeLogger
 * closes that writer, so the next file write opens a new one. The Object overloads pass the
 * object's runtime class to the Class overloads.
 */
package com.zenrelor.maps5.logging;

import android.util.Log;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.R66Error;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Android SDK wrapper over standard Android logging facilities.
 * <p>
 * It formats output in consistent way, so it is easier to find R66 messages in
 * logcat output and allows to control used log levels with
 * {@link #setLogLevel(Level)}.
 * <p>
 * In addition, R66Log can use R66Engine composite logging mechanism, which can
 * be enabled with call to {@link #setUseNativeLogger(boolean)}.
 */
public class R66Log {

    /**
     * Until this is called, getWriter returns null, so records reach only logcat and nothing is
     * written to the file.
     */
    public static void setApplication(R66Application application) {
        R66Log.application = application;
    }

    private static R66Application application = null;

    /**
     * Synchronized on the class, so only one thread can create the shared writer. The file is
     * opened in append mode, so earlier content is kept. If opening fails, the stack trace is
     * printed and null is returned, and the next call tries again.
     */
    private static synchronized PrintWriter getWriter() {
        if (application == null) {
            return null;
        }

        if (writer == null && application != null) {
            try {
                writer = new PrintWriter(new FileOutputStream(
                        application.getLogFilePath(), true));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return writer;
    }

    /**
     * Flushing after every line pushes each record to the file immediately. When no writer is
     * available, the record is dropped without any error.
     */
    private static void writeLog(String log) {
        PrintWriter out = getWriter();
        if (out != null) {
            out.println(log);
            out.flush();
        }
    }

    /**
     * An enumeration of all supported log levels.
     */
    public enum Level {
        /**
         * Priorities rise with severity. A call is emitted only when its level's priority is at
         * least the threshold's. No method here logs above ERROR (4), so a threshold of NONE (6)
         * silences all of them.
         */
        VERBOSE(0), DEBUG(1), INFO(2), WARN(3), ERROR(4), FATAL(5), NONE(6);

        public final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    // the tag used for all logcat output
    private final static String PATTERN = "R66AndroidUI";

    // logging level, messages with lower level than this value are suppressed
    private static Level logLevel = Level.DEBUG;

    // flag to control use of R66Engine composite logging
    private static boolean useNativeLogger = false;

    /**
     * Volatile and shared between getWriter and setUseNativeLogger, which both lock on the class
     * while creating or closing it.
     */
    private static volatile PrintWriter writer = null;

    /**
     * With the default threshold DEBUG (1), verbose calls (0) are dropped, while debug (1) through
     * error (4) are emitted.
     */
    public static void setLogLevel(Level level) {
        logLevel = level;
    }

    /**
     * Closes and clears the open file writer before switching modes, so a later file write reopens
     * the log file through getWriter.
     */
    public static synchronized void setUseNativeLogger(
            boolean useEngineForLogging) {
        if (writer != null) {
            writer.close();
            writer = null;
        }
        useNativeLogger = useEngineForLogging;
    }

    /**
     * For example, verbose(Foo.class, "x={0}", 5) builds "[ Foo ] x=5". In file mode, this level
     * writes the bare record to the file, with no level letter or timestamp.
     */
    public static void verbose(Class clazz, String msg, Object... args) {
        if (Level.VERBOSE.priority >= logLevel.priority) {
            if (!useNativeLogger) {
                String logRecord = "[ " + clazz.getSimpleName() + " ] "
                        + MessageFormat.format(msg, args);
                Log.v(PATTERN, logRecord);

                writeLog(logRecord);
            } else {
                // The engine receives the level's numeric priority and a single string in which
                // the tag is followed directly by "[".
                Native.JNIPrintLog(Level.VERBOSE.priority, PATTERN + "["
                        + " " + clazz.getSimpleName() + " ]" +
                        " " + MessageFormat.format(msg, args));
            }
        }
    }

    public static void verbose(Object obj, String msg, Object... args) {
        verbose(obj.getClass(), msg, args);
    }

    public static void info(Class clazz, String msg, Object... args) {
        if (Level.INFO.priority >= logLevel.priority) {
            if (!useNativeLogger) {
                String logRecord = "[ " + clazz.getSimpleName() + " ] "
                        + MessageFormat.format(msg, args);
                Log.i(PATTERN, logRecord);

                // The file line starts with the level letter and the Date's string form, followed
                // by the tag with no space between them.
                String time = "I " + new Date();
                writeLog(time + PATTERN + " " + logRecord);
            } else {
                Native.JNIPrintLog(Level.INFO.priority, PATTERN + "["
                        + " " + clazz.getSimpleName() + " ]" +
                        " " + MessageFormat.format(msg, args));
            }
        }
    }

    public static void info(Object obj, String msg, Object... args) {
        info(obj.getClass(), msg, args);
    }

    public static void debug(Class clazz, String msg, Object... args) {
        if (Level.DEBUG.priority >= logLevel.priority) {
            if (!useNativeLogger) {
                String logRecord = "[ " + clazz.getSimpleName() + " ] "
                        + MessageFormat.format(msg, args);
                Log.d(PATTERN, logRecord);

                String time = "D " + new Date();
                writeLog(time + PATTERN + " " + logRecord);
            } else {
                Native.JNIPrintLog(Level.DEBUG.priority, PATTERN + "["
                        + " " + clazz.getSimpleName() + " ]" +
                        " " + MessageFormat.format(msg, args));
            }
        }
    }

    public static void debug(Object obj, String msg, Object... args) {
        debug(obj.getClass(), msg, args);
    }

    /**
     * The message is used as given, without MessageFormat, so braces and quotes in it are not
     * interpreted.
     */
    public static void warn(Class clazz, String msg) {
        if (Level.WARN.priority >= logLevel.priority) {
            if (!useNativeLogger) {
                String logRecord = "[ " + clazz.getSimpleName() + " ] " + msg;
                Log.w(PATTERN, logRecord);

                String time = "W " + new Date();
                writeLog(time + PATTERN + " " + logRecord);
            } else {
                Native.JNIPrintLog(Level.WARN.priority, PATTERN + "["
                        + " " + clazz.getSimpleName() + " ]" + " " + msg);
            }
        }
    }

    public static void warn(Object obj, String msg) {
        warn(obj.getClass(), msg);
    }

    public static void error(Class clazz, String msg) {
        if (Level.ERROR.priority >= logLevel.priority) {
            if (!useNativeLogger) {
                String logRecord = "[ " + clazz.getSimpleName() + " ] " + msg;
                Log.e(PATTERN, logRecord);

                String time = "E " + new Date();
                writeLog(time + PATTERN + " " + logRecord);
            } else {
                Native.JNIPrintLog(Level.ERROR.priority, PATTERN + "["
                        + " " + clazz.getSimpleName() + " ]" + " " + msg);
            }
        }
    }

    /**
     * Appends " errno=" and the string form of whatever R66Error.fromInt returns for the code.
     */
    public static void error(Class clazz, String msg, int r66ErroCode) {
        if (Level.ERROR.priority >= logLevel.priority) {
            if (!useNativeLogger) {
                String logRecord = "[ " + clazz.getSimpleName() + " ] " + msg
                        + " errno=" + R66Error.fromInt(r66ErroCode);
                Log.e(PATTERN, logRecord);

                String time = "E " + new Date();
                writeLog(time + PATTERN + " " + logRecord);
            } else {
                Native.JNIPrintLog(Level.ERROR.priority, PATTERN + "["
                        + " " + clazz.getSimpleName() + " ]" + " " + msg
                        + " errno=" + R66Error.fromInt(r66ErroCode));
            }
        }
    }

    /**
     * Logcat gets the throwable as a separate argument and can print its stack trace. The file and
     * native outputs only append the throwable's string form directly after msg.
     */
    public static void error(Class clazz, String msg, Throwable thr) {
        if (Level.ERROR.priority >= logLevel.priority) {
            if (!useNativeLogger) {
                Log.e(PATTERN, "[ " + clazz.getSimpleName() + " ] " + msg, thr);

                String time = "E " + new Date();
                writeLog(time + PATTERN + " " + "[ " + clazz.getSimpleName()
                        + " ] " + msg + thr);
            } else {
                Native.JNIPrintLog(Level.ERROR.priority, PATTERN + "["
                        + " " + clazz.getSimpleName() + " ]" + " " + msg + thr);
            }
        }
    }

    public static void error(Object obj, String msg) {
        error(obj.getClass(), msg);
    }

    public static void error(Object obj, String msg, int r66ErroCode) {
        error(obj.getClass(), msg, r66ErroCode);
    }

    public static void error(Object obj, String msg, Throwable thr) {
        error(obj.getClass(), msg, thr);
    }

}
