package cn.garrilix.motu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs the app as the system would under Robolectric: starts the activities it asks for, in
 * order, and lets time pass on the main looper while its background work runs.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * Starts the activity the intent names, through its whole start (create, start, resume).
     */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the manifest's launcher activity.
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Lets the app run, starting each activity it asks for and handing each to user, until one of
     * type target starts; fails after timeoutMillis of app time.
     */
    public static <T extends Activity> T runUntil(Class<T> target, long timeoutMillis, Consumer<Activity> user)
            throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long waited = 0; waited <= timeoutMillis; waited += 100) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    continue;
                }
                Activity activity = start(next);
                if (target.isInstance(activity)) {
                    return target.cast(activity);
                }
                user.accept(activity);
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError(target.getSimpleName() + " did not start");
    }

    /**
     * The text of every shown TextView under view, in layout order.
     */
    public static List<String> visibleText(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
