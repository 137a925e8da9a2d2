package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selfie.beautycam.camera.makeup.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void submitsOnlyACompleteFeedbackToTheBackend() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View enabled = activity.findViewById(R.id.feedback_submitEnable);
        View disabled = activity.findViewById(R.id.feedback_submitDisable);
        EditText content = activity.findViewById(R.id.feedback_content);
        EditText email = activity.findViewById(R.id.feedback_contact);
        assertEquals(View.INVISIBLE, enabled.getVisibility());

        content.setText("Crash on save");
        assertEquals(View.INVISIBLE, enabled.getVisibility());
        disabled.performClick();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());

        email.setText("me@example.com");
        assertEquals(View.VISIBLE, enabled.getVisibility());
        assertEquals(View.INVISIBLE, disabled.getVisibility());
        enabled.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        String feedback = backend.await("feedback.jsonl", "Crash on save");
        assertTrue(feedback, feedback.contains("\"message\":\"Crash on save contact:me@example.com----0.0.1_50001\""));
    }
}
