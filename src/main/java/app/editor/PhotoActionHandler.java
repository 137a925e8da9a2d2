/*
 * Contract for editor handlers that attach to a layout, take action results with a Uri from a host
 * Activity, and can be dismissed or reset.
 */
package app.editor;

import android.app.Activity;
import android.net.Uri;
import android.widget.RelativeLayout;

/**
 * 编辑器操作处理器接口。
 */
public interface PhotoActionHandler {

    void attachTo(RelativeLayout layout);

    boolean isAvailable(Activity host);

    void handleResult(Activity host, int action, Uri uri);

    void dismiss();

    boolean updateState(boolean hasMode, boolean hasPending);

    void reset();

}
