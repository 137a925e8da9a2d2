/*
 * Abstract touch listener base; subclasses must implement onTouch.
 */
package app.editor;

import android.view.View;

public abstract class TouchHandler implements View.OnTouchListener
{
    public void release()
    {
        throw null;
    }
}
