/*
 * Empty callback; onTouchPoint does nothing unless a subclass overrides it.
 */
package app.editor;

public class TouchPointListener {
    public void onTouchPoint(float mainPointerX, float mainPointerY, OutlinePath path) {
    }
}
