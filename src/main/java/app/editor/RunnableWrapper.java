package app.editor;

/**
 * Wraps a task that ThreadUtils posts while debug logging is on: logs when the task starts and
 * how long it ran, then hands any throwable on unchanged.
 */
public class RunnableWrapper implements Runnable {

    public final Runnable runnable;

    public RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        DebugLog.debug("run " + runnable);
        try {
            runnable.run();
        } finally {
            DebugLog.debug("done " + runnable + " in " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
