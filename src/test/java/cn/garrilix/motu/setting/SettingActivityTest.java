package cn.garrilix.motu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void tappingTheWatermarkRowTogglesIt() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        ImageView toggle = row.findViewById(R.id.iv_right_indicate);
        assertEquals("Watermark", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertFalse(AppPrefs.isWatermarkAdded());
        assertEquals(R.drawable.toggle_button_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        shadowOf(list).performItemClick(0);
        assertTrue(AppPrefs.isWatermarkAdded());
        assertEquals(R.drawable.toggle_button_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        ((cn.garrilix.motu.view.TopBarLayout) activity.findViewById(R.id.top_bar)).getLeftView().performClick();
        assertTrue(activity.isFinishing());
    }
}
