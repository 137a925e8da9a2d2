package app.editor;

import android.view.View;
import android.view.ViewGroup;

/**
 * Wires the rotate menu's buttons: a click on the button at index i of the bar reports i
 * (0 rotate left, 1 rotate right, 2 flip left-right, 3 flip up-down).
 */
public class RotateMenuBinder {

    public interface RotateListener {
        void onButtonClicked(int id);
    }

    public RotateMenuBinder(final RotateListener listener, ViewGroup buttonBar) {
        for (int i = 0; i < buttonBar.getChildCount(); i++) {
            final int id = i;
            buttonBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClicked(id);
                }
            });
        }
    }
}
