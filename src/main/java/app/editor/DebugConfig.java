/*
 * Global mutable switches for environment name, logging, caching and analytics; the three flags
 * start true.
 */
package app.editor;

public class DebugConfig {
    public static String envName = "test";

    public static boolean loggingEnabled = true;

    public static boolean cacheEnabled = true;

    public static boolean analyticsEnabled = true;
}
