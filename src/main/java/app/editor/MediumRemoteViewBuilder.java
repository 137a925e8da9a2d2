package app.editor;

/**
 * Strategy B of the notification SDK (groups of count 1): at most AbTestConfig.getNbUpperLimit()
 * posts, getNbTimeLimit() hours apart.
 */
public class MediumRemoteViewBuilder extends SmallRemoteViewBuilder {
    @Override
    public String getStrategy() {
        return "b";
    }

    @Override
    public int getUpperLimit() {
        return AbTestConfig.getNbUpperLimit();
    }

    @Override
    public int getTimeLimitHours() {
        return AbTestConfig.getNbTimeLimit();
    }
}
