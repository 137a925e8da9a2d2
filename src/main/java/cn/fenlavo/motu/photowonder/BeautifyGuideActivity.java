/*
 * Shows a full-screen guide with a main image and text and an optional extra block of image and
 * text, all chosen by resource IDs from intent extras. onCreate reads the extras into fields, then
 * bindViews applies them to the beautify_guide layout, and bindCloseListener wires the close
 * button. Any Exception or OutOfMemoryError during this setup finishes the activity.
 */
package cn.fenlavo.motu.photowonder;

import com.selfie.beautycam.camera.makeup.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.ClickThrottle;

public class BeautifyGuideActivity extends BaseWonderActivity {
    /**
     * Zero means "not given" for textId, imageId2 and textId2; imageId is applied even when it is
     * zero.
     */
    public int textId, imageId, textId2, imageId2;
    public boolean showTip;
    public boolean showCommonTips;
    public ImageView imageView;
    public View closeButton;
    public TextView textView;

    public final void bindCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is dropped when tryAcquire() returns true, so finish() runs only when
                // it returns false.
                if (ClickThrottle.tryAcquire()) {
                    return;
                }
                finish();
            }
        });
    }

    /**
     * Requires setContentView and the intent fields to be set first, because it looks views up and
     * reads those fields directly.
     */
    public final void bindViews() {
        imageView = (ImageView) findViewById(R.id.guide_image);
        textView = (TextView) findViewById(R.id.guide_text);
        closeButton = findViewById(R.id.close_button);

        imageView.setImageResource(imageId);
        if (textId != 0) {
            textView.setText(textId);
        }

        if (showTip) {
            findViewById(R.id.guide_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.guide_tip).setVisibility(View.GONE);
        }
        
        if(showCommonTips) {
            findViewById(R.id.common_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.common_tips).setVisibility(View.GONE);
        }
        
        // The extra_guide container is shown when either extra ID is non-zero and is never hidden
        // here. For example, imageId2 = 0 with textId2 set shows the container, hides its image
        // and sets its text.
        if (imageId2 != 0) {
            findViewById(R.id.extra_guide).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.extra_guide_image)).setImageResource(imageId2);
        } else {
            ((ImageView) findViewById(R.id.extra_guide_image)).setVisibility(View.GONE);
        }

        if (textId2 != 0) {
            findViewById(R.id.extra_guide).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.extra_guide_text)).setText(textId2);
        } else {
            ((TextView) findViewById(R.id.extra_guide_text)).setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // FILL_PARENT is deprecated, which is why the method suppresses deprecation warnings.
            getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            setContentView(R.layout.beautify_guide);

            imageId = getIntent().getIntExtra("image_id", 0);
            imageId2 = getIntent().getIntExtra("image_id_2", 0);
            textId = getIntent().getIntExtra("text_id", 0);
            textId2 = getIntent().getIntExtra("text_id_2", 0);
            showTip = getIntent().getBooleanExtra("TIP", false);
            // Common tips default to shown, whereas "TIP" defaults to hidden.
            showCommonTips = getIntent().getBooleanExtra("show_common_tips", true);

            bindViews();

            bindCloseListener();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            finish();
        }
    }

}
