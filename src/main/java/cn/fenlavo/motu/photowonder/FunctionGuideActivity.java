/*
 * Shows a layout resource supplied in the "layoutResource" extra and closes when its last_page
 * view is clicked. It finishes at once if the extra is missing or zero, if the layout has no
 * last_page view, or if setup throws.
 */
package cn.fenlavo.motu.photowonder;

import com.selfie.beautycam.camera.makeup.R;
import android.os.Bundle;
import android.view.View;


public class FunctionGuideActivity extends BaseWonderActivity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			int layoutRes = getIntent().getIntExtra("layoutResource", 0);
			// 0 is the getIntExtra default, so it means the caller passed no layout.
			if (layoutRes == 0) {
				finish();
				return;
			}

			setContentView(layoutRes);

			View lastPageView = findViewById(R.id.last_page);
			if (lastPageView == null) {
				finish();
				return;
			}
			lastPageView.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
}
