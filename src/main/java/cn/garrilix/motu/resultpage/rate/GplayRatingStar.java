/*
 * A horizontal container that inflates its star layout into itself when constructed and, once
 * inflation finishes, gathers the five star child views into the public stars array in order.
 */
package cn.garrilix.motu.resultpage.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selfie.beautycam.camera.makeup.R;

public class GplayRatingStar extends LinearLayout {

	public GplayRatingStar(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.gpguide_ratestar, this);
	}
	
	/**
	 * Holds nulls until onFinishInflate runs; index 0 holds star_1 and index 4 holds star_5.
	 */
	public View[] stars = new View[5];

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		stars[0] = findViewById(R.id.star_1);
		stars[1] = findViewById(R.id.star_2);
		stars[2] = findViewById(R.id.star_3);
		stars[3] = findViewById(R.id.star_4);
		stars[4] = findViewById(R.id.star_5);
	}
}
