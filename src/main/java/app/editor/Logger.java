package app.editor;

import android.util.Log;

/**
 * 应用日志记录器
 * 各级别日志当前均为空实现，不输出任何内容
 */
public class Logger {

    /**
     * 调试级别日志
     * @param tag 日志标签，用于标识日志来源
     * @param message 日志消息内容
     * @param args 动态参数
     */
    public static void debug(String tag, String message, Object ... args) {
        // 调用通用日志记录方法，指定日志级别为调试
        log(Log.DEBUG, tag, message, args);
    }

    /**
     * 详细级别日志（空实现）
     * @param tag 日志标签，用于标识日志来源
     * @param message 日志消息内容
     */
    public static void verbose(String tag, String message) {
    }

    /**
     * Info level log (no output, like the other levels).
     * @param tag 日志标签，用于标识日志来源
     * @param message 日志消息内容
     * @param args 动态参数
     */
    public static void info(String tag, String message, Object ... args) {
        log(Log.INFO, tag, message, args);
    }

    /**
     * 警告级别日志（空实现）
     * @param tag 日志标签，用于标识日志来源
     * @param message 日志消息内容
     */
    public static void logWarning(String tag, String message) {
    }

    /**
     * Warning level log with its cause (no output).
     */
    public static void logWarning(String tag, String message, Throwable t) {
    }

    /**
     * 错误级别日志（空实现）
     * @param tag 日志标签，用于标识日志来源
     * @param message 日志消息内容
     */
    public static void logError(String tag, String message) {
    }

    /**
     * Error level log with its cause (no output).
     */
    public static void logError(String tag, String message, Throwable t) {
    }

    /**
     * Error level log of a throwable alone (no output).
     */
    public static void logError(String tag, Throwable t) {
    }

    /**
     * 通用日志记录方法（空实现）
     * @param level 日志级别
     * @param tag 日志标签，用于标识日志来源
     * @param message 日志消息内容
     * @param args 动态参数
     */
    public static void log(int level, String tag, String message, Object ... args) {
    }
}
