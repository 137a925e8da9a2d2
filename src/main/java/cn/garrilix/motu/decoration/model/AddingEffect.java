/*
 * Serves as the base for effect tools that work on the screen control; the constructor switches
 * the editor session into effect mode. perform resets the ground image, enables its touch and
 * shows it. onOk commits pending items through the effect committer, then resets state. onCancel
 * always resets, through resetEffectState, which clears the selection and disables touch and zoom.
 */
package cn.garrilix.motu.decoration.model;

import android.view.View;
import android.widget.RelativeLayout;

import app.editor.EffectTool;
import app.editor.LayoutController;
import app.editor.MotionTracker;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;

abstract public class AddingEffect extends EffectTool {

    public AddingEffect(LayoutController context) {
        super(context);

        new ArrayList<>();
        new MotionTracker();
        RelativeLayout view = (RelativeLayout) (context.getActivity().findViewById(R.id.screenLayout));
        context.getEditorSession().prepareEffectMode();
    }

    /**
     * tell the main layout that we are prepare to exit this effect
     */
    public final void resetEffectState() {
        // With no screen control present nothing is reset.
        if (getScreenControl() != null) {
            getScreenControl().clearSelection();
            getScreenControl().setTouchEnabled(false);
            getScreenControl().setZoomEnabled(false);
        }
    }

    @Override
    public boolean onCancel() {
        resetEffectState();
        return true;
    }

    @Override
    public boolean onOk() {
        // Returns false without resetting when there is no screen control or nothing is pending,
        // so the selection, touch and zoom are left as they are.
        if (getScreenControl() != null && !getScreenControl().getPendingItems().isEmpty()) {
            getScreenControl().getEffectCommitter().commit(getScreenControl().getPendingItems());
        } else {
            return false;
        }
        resetEffectState();
        return true;
    }
    
    /**
     * init all related ui elements
     */
    @Override
    public void perform() {
        getGroundImage().reset();
        getGroundImage().setTouchEnabled(Boolean.TRUE);
        getGroundImage().getView().setVisibility(View.VISIBLE);
    }
}
