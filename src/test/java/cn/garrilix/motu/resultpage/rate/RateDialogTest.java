package cn.garrilix.motu.resultpage.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rating dialog: a like goes to the app's store page and shows the rating guide, a dislike
 * turns the dialog into a feedback form.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private static void installPlayStore() throws Exception {
        File apk = File.createTempFile("vending", ".apk");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aLikeOpensTheStorePageAndTheRatingGuide() throws Exception {
        installPlayStore();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RateDialog dialog = new RateDialog(host);
        dialog.show();
        dialog.findViewById(R.id.rate_popup_like_txt).performClick();

        // the most recent start comes first: the guide, over the store page opened before it
        Intent guide = shadowOf(host).getNextStartedActivity();
        assertEquals(RateGuideActivity.class.getName(), guide.getComponent().getClassName());
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + host.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDislikeAsksForFeedbackAndSendsIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RateDialog dialog = new RateDialog(host);
        dialog.show();
        dialog.findViewById(R.id.rate_popup_dislike_txt).performClick();
        assertEquals(View.VISIBLE, dialog.getFeedbackView().getVisibility());
        assertEquals(View.INVISIBLE, dialog.getGradeView().getVisibility());

        ((EditText) dialog.findViewById(R.id.rate_popup_feedback_content_edt)).setText("too slow");
        dialog.findViewById(R.id.rate_popup_feedback_btn).performClick();
        assertEquals(host.getString(R.string.post_feedback_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(host).getNextStartedActivity() == null);
    }
}
