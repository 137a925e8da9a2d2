/*
 * Callbacks reporting that setup finished with a response code, or that the service disconnected.
 */
package app.editor;

public interface InstallReferrerListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
