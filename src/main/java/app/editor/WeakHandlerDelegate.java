/*
 * Wraps a MessageHandler in an Android Handler that holds it only through a weak reference. A
 * message is passed on only while that handler is still reachable and reports itself valid. The
 * delegate keeps its own strong reference in target, and its own handleMessage does nothing.
 */
package app.editor;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandlerDelegate implements MessageHandler {

    public final MessageHandler target;
    public final WeakMessageHandler handler;

    public WeakHandlerDelegate(MessageHandler target) {
        this.target = target;
        this.handler = new WeakMessageHandler(target);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public final WeakMessageHandler getHandler() {
        return this.handler;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    public static class WeakMessageHandler extends Handler {

        public final WeakReference<MessageHandler> ref;

        public WeakMessageHandler(MessageHandler target) {
            this.ref = new WeakReference<MessageHandler>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the target is collected, or while it reports invalid, are
            // dropped.
            MessageHandler h = ref != null ? ref.get() : null;
            if (h == null || !h.isValid()) {
                return;
            }
            h.handleMessage(msg);
        }

    }

}
