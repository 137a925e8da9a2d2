package app.editor;

import android.os.Message;

/**
 * Receiver for Android messages. isValid tells senders whether it still accepts them.
 */
public interface MessageHandler {

	/**
	 * Handle message.
	 * 
	 * @param message
	 *            the message
	 */
	void handleMessage(Message message);

	/**
	 * Is valid.
	 * 
	 * @return true, if the handler is valid
	 */
	boolean isValid();
}
