package cn.garrilix.lib;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its owner weakly: queued messages don't keep the owner alive, and once it
 * is collected they are dropped.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakReferenceHandler(T owner) {
        this.ownerRef = new WeakReference<T>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T owner = ownerRef.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    public abstract void handleMessage(T owner, Message msg);
}
