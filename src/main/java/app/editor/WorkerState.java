/*
 * A Runnable whose run does nothing, with a shared volatile running flag.
 */
package app.editor;

public final class WorkerState implements Runnable {

    public static volatile boolean running;

    @Override
    public void run() {
    }
}
