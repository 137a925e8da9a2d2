/*
 * Adds undo and redo buttons to a seek-bar layout and forwards their clicks to an
 * UndoRedoListener. updateUndoRedo sets each button's enabled flag and its matching icon.
 * getSeekBar, inherited from SeekBarLayout, returns the bar found in this layout.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.fenlavo.lib.view.TwoWaysRangeSeekBar;

import app.editor.ClickThrottle;
import app.editor.Logger;

/**
 * Fills the inherited mSeekBar from its own layout.
 */
public class MosaicUndoRedoLayout extends SeekBarLayout implements View.OnClickListener {

	public interface UndoRedoListener {

		void undo();

		void redo();
	}

	public UndoRedoListener listener;

	public ImageView undoButton;
	public ImageView redoButton;
	public RelativeLayout undoContainer;
	public RelativeLayout redoContainer;

	public MosaicUndoRedoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		int layoutId = R.layout.mosaic_undo_redo;
		View view = LayoutInflater.from(context).inflate(layoutId, this);
		mSeekBar = (TwoWaysRangeSeekBar) view.findViewById(R.id.seek_bar);
		undoButton = (ImageView) view.findViewById(R.id.undo_icon);
		redoButton = (ImageView) view.findViewById(R.id.redo_icon);
		redoContainer = (RelativeLayout) view.findViewById(R.id.redo_container);
		undoContainer = (RelativeLayout) view.findViewById(R.id.undo_container);

		// The click listeners sit on the containers rather than on the icons, so the whole
		// container area responds.
		redoContainer.setOnClickListener(this);
		undoContainer.setOnClickListener(this);
	}

	public void setOnUndoRedoListener(UndoRedoListener listener) {
		this.listener = listener;
	}

	/**
	 * The parameters are ordered redo first, then undo. Any exception while updating is logged
	 * with a stack trace and not rethrown.
	 */
	public void updateUndoRedo(boolean redoEnable, boolean undoEnable) {
		try {
			undoButton.setEnabled(undoEnable);
			redoButton.setEnabled(redoEnable);
			if (redoEnable) {
				redoButton.setImageResource(R.drawable.redo_enabled);
			} else {
				redoButton.setImageResource(R.drawable.redo_disabled);
			}
			if (undoEnable) {
				undoButton.setImageResource(R.drawable.undo_enabled);
			} else {
				undoButton.setImageResource(R.drawable.undo_disabled);
			}

		} catch (Exception e) {
			Logger.debug("test", "Exception setUndoRedo");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The click is dropped when ClickThrottle.tryAcquire returns true, and also when no
		// listener is set.
		if (ClickThrottle.tryAcquire())
			return;

		if (listener == null)
			return;
		if (v.getId() == R.id.undo_container) {
			listener.undo();
		} else if (v.getId() == R.id.redo_container) {
			listener.redo();
		}
	}
}
