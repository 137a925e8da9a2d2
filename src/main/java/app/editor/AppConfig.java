package app.editor;

/**
 * Fixed names of this app: its package and the action of the periodic report broadcast (the
 * manifest registers PeriodReceiver for it).
 */
public class AppConfig {
    public static final String packageName = "com.selfie.beautycam.camera.makeup";

    public static final String periodAction = packageName + ".action.PERIOD";
}
