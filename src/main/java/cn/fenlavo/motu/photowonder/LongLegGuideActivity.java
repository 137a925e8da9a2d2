/*
 * Shows a two-page swipeable long-leg guide in a ViewPager and finishes when the close button on
 * the last page is tapped. Creating it records in AppSettings that the guide has been shown. Any
 * Exception or OutOfMemoryError during setup finishes the activity.
 */
package cn.fenlavo.motu.photowonder;

import com.selfie.beautycam.camera.makeup.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.editor.AppSettings;
import app.editor.ViewArrayPagerAdapter;

public class LongLegGuideActivity extends BaseWonderActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

            setContentView(R.layout.long_leg_guide);

            ViewPager viewPager = (ViewPager) findViewById(R.id.long_leg_pager);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Pages are inflated without a parent and handed to the pager adapter in order.
            View firstPage = inflater.inflate(R.layout.long_leg_guide_first, null);

            View lastPage = inflater.inflate(R.layout.long_leg_guide_last, null);
            guideViews = new View[2];
            guideViews[0] = firstPage;
            guideViews[1] = lastPage;
            viewPager.setAdapter(new ViewArrayPagerAdapter(guideViews));

            // The close button is looked up only in the last page, so the user must swipe there to
            // dismiss the guide.
            View closeButton = lastPage.findViewById(R.id.close_button);
            closeButton.setOnClickListener(this);
            // The flag is written only when it is not already set.
            if (!AppSettings.isLongLegGuideShown()) {
                AppSettings.setLongLegGuideShown(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Holds the first and last guide pages in pager order; it is filled in onCreate.
     */
    public View[] guideViews;
}
