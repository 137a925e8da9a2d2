/*
 * Gives subclasses a run flag with checked start/stop: start throws RuntimeException unless idle,
 * stop throws unless running, and begin/finish skip those checks. onStart runs before the flag
 * turns true, and onStop runs before it turns false.
 */
package app.editor;

public abstract class Task {
    public boolean running ;
    public boolean isIdle() {
        return !running ;
    }

    public boolean isRunning() {
        return running ;
    }

    public void begin() {
        onStart();
        setRunning(true);
    }

    public void start() {
        if (!isIdle()) throw new RuntimeException() ;
        begin();
    }

    public void setRunning(boolean arun) {
        running = arun ;
    }
    public void finish()  {
        onStop();
        setRunning(false);
    }

    public void stop()  {
        if (!isRunning()) throw new RuntimeException() ;
        finish();
    }

    public boolean canChain(Task other) { return false; }

    public abstract void onStart() ;
    public void onReset() {}
    public abstract void onStop() ;
}
