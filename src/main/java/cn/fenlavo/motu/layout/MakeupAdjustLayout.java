/*
 * A makeup editing panel with brush and eraser buttons, on/off toggles for eye, face and lipstick
 * makeup, a help button and hint and secondary panels. Every click goes to onClick, which updates
 * the button selection and forwards the action to the MakeupListener. syncMakeupStates reloads the
 * three toggle states from MakeupController so that the buttons match the applied makeup.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenlavo.motu.effectlib.MakeupController;


public class MakeupAdjustLayout extends RelativeLayout implements View.OnClickListener {

	public View hintPanel = null;
	public View secondaryPanel = null;
	public View brushButton;
	public View eraserButton;
	public View eyeButton;
	public View faceButton;
	public View lipstickButton;
	public TextView hintText;

	/**
	 * Whether each makeup part is on. Clicks toggle these flags, and syncMakeupStates overwrites
	 * them from MakeupController.
	 */
	public boolean eyeOn = true;
	public boolean faceOn = true;
	public boolean lipstickOn = true;
	public MakeupListener listener;

	public MakeupAdjustLayout(Context context) {
		super(context);

		View view = LayoutInflater.from(context).inflate(R.layout.makeup_adjust, this);

		hintPanel = findViewById(R.id.hint_panel);
		secondaryPanel = findViewById(R.id.secondary_panel);
		brushButton = findViewById(R.id.brush_btn);
		eraserButton = findViewById(R.id.eraser_btn);
		eyeButton = findViewById(R.id.eye_btn);
		faceButton = findViewById(R.id.face_btn);
		lipstickButton = findViewById(R.id.lipstick_btn);
		hintText = (TextView) findViewById(R.id.hint_text);

		view.findViewById(R.id.question_btn).setOnClickListener(this);
		brushButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);
		eyeButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		lipstickButton.setOnClickListener(this);

	}

	/**
	 * The attributes are ignored; construction is the same as with a context alone.
	 */
	public MakeupAdjustLayout(Context context, AttributeSet attrs) {
		this(context);
	}

	public void showSecondaryPanel() {
		secondaryPanel.setVisibility(View.VISIBLE);
	}

	public void hideSecondaryPanel() {
		secondaryPanel.setVisibility(View.GONE);
	}

	public void hideHintPanel() {
		hintPanel.setVisibility(View.GONE);
		hintText.setText(R.string.makeup_hint_closed);
	}

	public void showHintPanel() {
		hintPanel.setVisibility(View.VISIBLE);
		hintText.setText(R.string.makeup_hint_open);
		// Also simulates a brush click so brush mode is chosen. With no listener set, onClick
		// returns early, so nothing is selected.
		brushButton.performClick();
	}

	public void setListener(MakeupListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, every click is ignored, including the selection changes.
		if (listener == null)
			return;

		int id = v.getId();

		if (id == R.id.question_btn) {
			listener.clickQuestion();
		} else if (id == R.id.brush_btn) {
			brushButton.setSelected(true);
			eraserButton.setSelected(false);
			listener.clickBrush();
		} else if (id == R.id.eraser_btn) {
			brushButton.setSelected(false);
			eraserButton.setSelected(true);
			listener.clickEraser();
		} else if (id == R.id.eye_btn) {
			// The listener gets the new state before the flag flips. For example, when eyeOn is
			// true, the listener receives false, then eyeOn becomes false and the button is
			// deselected.
			listener.clickEye(!eyeOn);
			eyeOn = !eyeOn;
			eyeButton.setSelected(eyeOn);
		} else if (id == R.id.face_btn) {
			listener.clickFace(!faceOn);
			faceOn = !faceOn;
			faceButton.setSelected(faceOn);
		} else if (id == R.id.lipstick_btn) {
			// If clickLipstick throws, the exception is dropped, and the flag and selection keep
			// their old values.
			try {
				listener.clickLipstick(!lipstickOn);
				lipstickOn = !lipstickOn;
				lipstickButton.setSelected(lipstickOn);
			} catch (Exception e) {
			}
		}
	}

	public void syncMakeupStates() {
		// The array holds face, eye and lipstick at indices 0, 1 and 2, so it needs at least three
		// entries.
		boolean[] makeupStates = MakeupController.getInstance().hasMakeupType();
		faceButton.setSelected(makeupStates[0]);
		faceOn = makeupStates[0];
		eyeButton.setSelected(makeupStates[1]);
		eyeOn = makeupStates[1];
		lipstickButton.setSelected(makeupStates[2]);
		lipstickOn = makeupStates[2];
	}

	public interface MakeupListener {
		public void clickQuestion();

		public void clickBrush();

		public void clickEraser();

		public void clickEye(boolean on);

		public void clickFace(boolean on);

		public void clickLipstick(boolean on);
	}
}
