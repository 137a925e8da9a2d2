/*
 * A plain View with no drawing or behaviour of its own.
 */
package app.editor;

import android.content.Context;
import android.view.View;

public class EmptyView extends View {

    public EmptyView(Context context) {
        super(context);
    }

}
