package app.editor;

import android.content.Context;

/**
 * Stand-in for the Play Install Referrer library's client implementation
 * (com.android.installreferrer InstallReferrerClientImpl), which binds the Play Store's referrer
 * service. No Play Store is here, so no connection opens: setListener reports the service
 * unavailable at once and the client stays disconnected.
 */
public class ServiceClientImpl extends ServiceClient {

    /** The library's response code for a referrer service this device doesn't offer. */
    public static final int SERVICE_UNAVAILABLE = 1;

    public ServiceClientImpl(Context context) {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public InstallReferrerInfo getService() {
        throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
    }

    @Override
    public void disconnect() {
        // no connection to close
    }

    @Override
    public void setListener(InstallReferrerListener referrerClientStateListener) {
        referrerClientStateListener.onInstallReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }
}
