package cn.garrilix.gpucamera.Particle.system;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.editor.Particle;

/** The class describing the field where the particles exist. */
public class ParticleField extends View {
	/** A list of all of the particles being drawn on the field. */
	public ArrayList<Particle> particles;

	/**
	 * Constructs a ParticleField, does not contain any information about the
	 * particles being presented in the field.
	 * 
	 * @param c
	 *            Application Context, used by the super constructor
	 * @param as
	 *            Attributes, used in super constructor
	 * @param defStyle
	 *            Style, used in super constructor
	 */
	public ParticleField(Context c, AttributeSet as, int defStyle) {
		super(c, as, defStyle);
	}

	public ParticleField(Context c, AttributeSet as) {
		super(c, as);
	}


	/**
	 * Draws each of the particles' respective canvases into this parent class's
	 * canvas.
	 * 
	 * @param c
	 *            Canvas being drawn onto; separate from particles' canvases.
	 */
	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		// particles must be assigned before the first draw, and writers must lock the same list so
		// it cannot change during the loop.
		synchronized (particles) {
			for (int i = 0; i < particles.size(); i++) { // Draws the particles'
															// canvases onto
															// this class's
															// canvas
				if (particles.get(i) != null) {
					// Null slots are allowed and are skipped.
					particles.get(i).draw(c);
				}
			}
		}
	}

}
