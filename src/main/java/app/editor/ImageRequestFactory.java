/*
 * Declares an image request factory whose createRequest takes a key, an error-only listener, two
 * sizes and a start scale type, plus a nested request type that exposes its key and a release
 * call.
 */
package app.editor;

import android.widget.ImageView;

import com.android.volley.Response;

public class ImageRequestFactory {

  /**
   * Adds nothing beyond the error callback from Response.
   */
  public interface ImageRequestListener extends Response.ErrorListener {}

  public ImageRequest createRequest(
      String key,
      ImageRequestListener listener,
      int closedImageSize,
      int startImageSize,
      ImageView.ScaleType startScaleType) {

    throw null;
  }

  public class ImageRequest {

    public String getKey() {
      throw null;
    }

    public void release() {
      throw null;
    }
  }
}
