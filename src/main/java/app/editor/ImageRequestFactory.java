package app.editor;

import android.widget.ImageView;

public class ImageRequestFactory {

  /**
   * Adds nothing beyond the error callback from ResponseCallbacks.
   */
  public interface ImageRequestListener extends ResponseCallbacks.ErrorCallback {}

  public ImageRequest createRequest(
      String key,
      ImageRequestListener listener,
      int closedImageSize,
      int startImageSize,
      ImageView.ScaleType startScaleType) {

    throw null;
  }

  /**
   * A non-static inner class, so each ImageRequest holds a reference to its factory.
   */
  public class ImageRequest {

    public String getKey() {
      throw null;
    }

    public void release() {
      throw null;
    }
  }
}
