/*
 * Formats and emits Android log messages at three severities under the fixed tag, gated by the
 * static level threshold. Each public wrapper checks level and forwards to log. When
 * DebugConfig.loggingEnabled is set, log takes the caller's file, line and method from the stack;
 * it then prefixes a running sequence number and writes through Log.i, Log.d or Log.e. The level
 * and sequence fields are shared static state, and each thread reuses its own StringBuilder.
 */
package app.editor;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugLog {
    private final static String TAG = "DLIB";
    public final static int INFO = 0;
    public final static int DEBUG = 1;
    public final static int ERROR = 2;
    /**
     * Acts as a minimum severity: a wrapper logs when level is -1 or not above its own severity,
     * so with DEBUG, info is dropped while debug and error are written.
     */
    public static int level = DebugConfig.loggingEnabled ? -1 : ERROR;
    public static int sequence = 0;
    public static ThreadLocal<StringBuilder> messageBuilder = new ThreadLocal<StringBuilder>();

    public static String stackTraceToString(Throwable t) {
        if (t == null) return "";
        // Walks the cause chain; if any link is an UnknownHostException, the whole trace is
        // dropped and an empty string returned.
        for (Throwable end = t; end != null; end = end.getCause()) {
            if (end instanceof java.net.UnknownHostException)
                return "";
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    public static void log(int logLevel, String content) {
        String fileName = "N/A";
        String methodName = "N/A";
        int line = -1;
        if (DebugConfig.loggingEnabled) {
            // Frame 0 is log itself and frame 1 its caller, normally one of the wrappers below, so
            // frame 2 is the code that called the wrapper.
            StackTraceElement callerElement = new Throwable().getStackTrace()[2];
            if (null != callerElement) {
                fileName = callerElement.getFileName();
                line = callerElement.getLineNumber();
                methodName = callerElement.getMethodName();
                // Strips five characters, the length of ".java", so "Editor.java" becomes
                // "Editor"; names of five characters or fewer are kept.
                if (null != fileName && fileName.length() > 5) {
                    fileName = fileName.substring(0, fileName.length() - 5);
                }
            }
        }
        StringBuilder currentLogMsg = messageBuilder.get();
        if (null == currentLogMsg) {
            currentLogMsg = new StringBuilder();
            messageBuilder.set(currentLogMsg);
        }
        String finalLogMsg;
        // reuse the per-thread builder for each message
        synchronized (currentLogMsg) {
            // Clears the previous text; a message reads like "[7][Editor:42.onCreate] text", or
            // "[7][N/A:-1.N/A] text" when stack lookup is off.
            currentLogMsg.setLength(0);
            currentLogMsg.append("[");
            currentLogMsg.append(sequence);
            currentLogMsg.append("][");
            currentLogMsg.append(fileName);
            currentLogMsg.append(':');
            currentLogMsg.append(line);
            currentLogMsg.append('.');
            currentLogMsg.append(methodName);
            currentLogMsg.append("] ");
            currentLogMsg.append(content);
            finalLogMsg = currentLogMsg.toString();
            sequence++;
        }
        // A logLevel other than the three constants is formatted and counted in sequence but never
        // written.
        switch (logLevel) {
            case INFO:
                Log.i(TAG, finalLogMsg);
                break;
            case DEBUG:
                Log.d(TAG, finalLogMsg);
                break;
            case ERROR:
                Log.e(TAG, finalLogMsg);
                break;
        }
    }

    public static void info(String content) {
        if (level == -1 || level == INFO) {
            log(INFO, content);
        }
    }

    public static void debug(String content) {
        if (level == -1 ||
                level == INFO ||
                level == DEBUG) {
            log(DEBUG, content);
        }
    }

    public static void debugWithThrowable(String content, Throwable t) {
        if (level == -1 ||
                level == INFO ||
                level == DEBUG) {
            log(DEBUG, content + "\n" + stackTraceToString(t));
        }
    }

    public static void error(String content) {
        if (level == -1 ||
                level == INFO ||
                level == DEBUG ||
                level == ERROR) {
            log(ERROR, content);
        }
    }

    public static void errorWithThrowable(String content, Throwable t) {
        if (level == -1 ||
                level == INFO ||
                level == DEBUG ||
                level == ERROR) {
            log(ERROR, content + "\n" + stackTraceToString(t));
        }
    }
}
