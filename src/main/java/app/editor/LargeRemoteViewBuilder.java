package app.editor;

/**
 * Strategy C of the notification SDK (groups of count 2): only while the remote switch
 * AbTestConfig.isNcSwitchOn() is on, getNcTimeLimit() hours apart, with no upper limit.
 */
public class LargeRemoteViewBuilder extends SmallRemoteViewBuilder {
    @Override
    public String getStrategy() {
        return "c";
    }

    @Override
    public int getTimeLimitHours() {
        return AbTestConfig.getNcTimeLimit();
    }

    @Override
    public boolean isAvailable() {
        return AbTestConfig.isNcSwitchOn() && isIntervalPassed();
    }
}
