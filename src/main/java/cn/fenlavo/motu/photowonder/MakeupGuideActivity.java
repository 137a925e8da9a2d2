/*
 * Shows a two-page makeup guide in a ViewPager. The second page's layout and the first page's icon
 * and text are chosen from the "hasface" and "MAKEUP_TYPE" extras. A close button in the activity
 * layout finishes the screen. Any Exception or OutOfMemoryError during setup also finishes it.
 */
package cn.fenlavo.motu.photowonder;

import com.selfie.beautycam.camera.makeup.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.editor.ViewArrayPagerAdapter;

public class MakeupGuideActivity extends BaseWonderActivity {
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            setContentView(R.layout.makeup_guide);
            // With no extras, hasface defaults to true and the type to 2, which gives the standard
            // second page and the default icon and text.
            boolean hasFace = getIntent().getBooleanExtra("hasface", true);
            int makeupType = getIntent()
                    .getIntExtra("MAKEUP_TYPE", 2);

            ViewPager viewPager = (ViewPager) findViewById(R.id.makeup_pager);
            LayoutInflater inflater = LayoutInflater.from(this);
            View firstPage = inflater.inflate(R.layout.makeup_guide_first, null);
            ImageView tabImageView = (ImageView) firstPage.findViewById(R.id.makeup_tab_image);
            TextView tabTextView = (TextView) firstPage.findViewById(R.id.makeup_tab_text);

            View secondPage;
            // Without a face, or with type 1, the screen uses the alternate second page and the
            // no-face icon and text. Types 3, 8 and 4 get their own icon and text, and type 4 also
            // uses the alternate second page. For example, hasface true with type 4 gives
            // makeup_guide_second_alt plus the type-4 resources.
            if (hasFace && makeupType != 1) {
                secondPage = makeupType != 4 ? inflater.inflate(R.layout.makeup_guide_second, null)
                        : inflater.inflate(R.layout.makeup_guide_second_alt, null);
                if (makeupType == 3) {
                    tabImageView.setImageResource(R.drawable.makeup_guide_icon_type3);
                    tabTextView.setText(R.string.makeup_guide_text_type3);
                } else if (makeupType == 8) {
                    tabImageView.setImageResource(R.drawable.makeup_guide_icon_type8);
                    tabTextView.setText(R.string.makeup_guide_text_type8);
                } else if (makeupType == 4) {
                    tabImageView.setImageResource(R.drawable.makeup_guide_icon_type4);
                    tabTextView.setText(R.string.makeup_guide_text_type4);
                } else {
                    tabImageView.setImageResource(R.drawable.makeup_guide_icon);
                    tabTextView.setText(R.string.makeup_guide_text);
                }
            } else {
                secondPage = inflater.inflate(R.layout.makeup_guide_second_alt, null);
                tabImageView.setImageResource(R.drawable.makeup_guide_icon_no_face);
                tabTextView.setText(R.string.makeup_guide_text_no_face);
            }

            View[] viewPages = new View[]{firstPage, secondPage};
            viewPager.setAdapter(new ViewArrayPagerAdapter(viewPages));

            // Found in makeup_guide itself rather than inside a pager page, unlike the long-leg
            // guide's close button.
            View closeButton = findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            // Any failure while inflating or binding closes the guide instead of showing a partial
            // screen.
            e.printStackTrace();
            finish();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            finish();
        }
    }
}
