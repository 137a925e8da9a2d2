/*
 * Holds build-dependent constants: when AppConfig2.DEBUG is true, the model name and every key
 * take their test values; otherwise they take the release values.
 */
package app.editor;

public class ModelConfig {
    public static final boolean testMode = AppConfig2.DEBUG; //  选择是否是测试模式
    public static final String faceModelName = testMode ? "selfiebeautycam-face-android" : "selfiebeautycam-off-face-android";
    public static boolean isTestMode() {
        return testMode;
    }

    public static final class ConfigKeys {
        /**
         * Chosen once when ConfigKeys is initialized and fixed afterwards.
         */
        public static final String primaryId =  isTestMode() ? "5ce7a8c87eae90f7d75be92e" : "5ce79d4b84ae30c64c7a245d";
        public static final String secondaryId = isTestMode() ? "5cf4b7e37eae90f7d75be9b4" : "5cf1200484ae30c64c7a247c";
        public static final String tertiaryId = isTestMode() ? "5d1439c0e4b0945e0d9c7424" : "5d1432b6e4b01261ed89de9d";
        public static final String quaternaryId = isTestMode() ? "5d4a964be4b038b9c860dbfd" : "5d42bdb4e4b05ecd569155ed";
    }

}
