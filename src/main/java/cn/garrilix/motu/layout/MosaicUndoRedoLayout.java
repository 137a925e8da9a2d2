/*
 * Shows undo and redo buttons beside a pen width seek bar, binding the inherited seekBar from its
 * inflated layout. Taps land on the wrapping redo and undo layouts, pass CounterDoubleClick.handle
 * and go to the UndoRedoListener, which has to be set before the first tap. setUndoRedoEnabled
 * keeps each button's enabled state and icon in step.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.utils.CounterDoubleClick;
import cn.garrilix.motu.view.TwoWaysRangeSeekBar;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.Logger;

public class MosaicUndoRedoLayout extends SeekBarLayout implements View.OnClickListener {

	public ImageView redoButton;
	public ImageView undoButton;
	public RelativeLayout redoLayout;
	public RelativeLayout undoLayout;
	public UndoRedoListener undoRedoListener;
	
	public MosaicUndoRedoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = LayoutInflater.from(context);
		View undoRedoView = factory.inflate(R.layout.mosaic_undoredo_layout, this);
		seekBar = (TwoWaysRangeSeekBar)undoRedoView.findViewById(R.id.seekbar_penwidth);
		redoButton = (ImageView)undoRedoView.findViewById(R.id.btnRedo);
		undoButton = (ImageView) undoRedoView.findViewById(R.id.btnUndo);
		redoLayout = (RelativeLayout) undoRedoView.findViewById(R.id.redo_layout);
		undoLayout = (RelativeLayout) undoRedoView.findViewById(R.id.undo_layout);
		// Clicks are taken on the wrapping layouts, not the icon views, so onClick switches on the
		// layout ids.
		redoLayout.setOnClickListener(this);
		undoLayout.setOnClickListener(this);
	}
	
	/**
	 * Enabled state and icon change together, e.g. (true, false) shows the active undo icon and
	 * the disabled redo icon; any exception is logged and printed rather than thrown.
	 */
	public void setUndoRedoEnabled(boolean undoable, boolean redoable) {	
		try {
			redoButton.setEnabled(redoable);
			undoButton.setEnabled(undoable);
		if(undoable) {
			undoButton.setImageResource(R.drawable.undo_);
		} else {
			undoButton.setImageResource(R.drawable.pe_undo_cannot);
		}
		if (redoable){
			redoButton.setImageResource(R.drawable.redo_);
		}else{
			redoButton.setImageResource(R.drawable.pe_redo_cannot);
		}
		} catch(Exception e) {
			Logger.debug("test", "Exception setUndoRedo");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (CounterDoubleClick.handle()) {
			return;
		}
		switch(v.getId())
		{
		case R.id.redo_layout:
			undoRedoListener.redo();
			break;
		case R.id.undo_layout:
			undoRedoListener.undo();
			break;
		} 
	}
	
	public interface UndoRedoListener{
		void redo();
		void undo();
	}
	
	public void setOnUndoRedoListener(UndoRedoListener listener){
		undoRedoListener = listener;
	}
}
