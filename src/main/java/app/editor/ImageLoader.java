/*
 * Starts a new ImageLoadThread for each request and keeps a reference only to the most recent one
 * in loadThread.
 */
package app.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

public class ImageLoader {
   public ImageLoadThread loadThread = null;

   public ImageLoader() {
   }

   public void startLoad(Context context, Uri uri, int width, int height, Handler handler, boolean flag) {
      ImageLoadThread thread = new ImageLoadThread(context, uri, width, height, handler, flag);
      this.loadThread = thread;
      thread.start();
   }
}
