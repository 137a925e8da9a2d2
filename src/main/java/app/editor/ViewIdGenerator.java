/*
 * Hands out view IDs, using the platform's View.generateViewId from API 17 on and a local atomic
 * counter on older versions.
 */
package app.editor;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
    public static final AtomicInteger idCounter = new AtomicInteger(0x1);

    public static int nextId() {
        int result;
        int newId;
        // The compare-and-set retry gives concurrent callers distinct values and returns the value
        // before the increment. At 0x00FFFFFF the stored value wraps to 1, keeping IDs positive.
        do {
            result = idCounter.get();
            newId = result + 1;
            if (newId > 0x00ffffff)
                newId = 0x1; // Another cycle...
        } while (!idCounter.compareAndSet(result, newId));
        return result;
    }

    public static int generateViewId() {
        // View.generateViewId() is only available from API 17
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            return nextId();
        }else {
            return View.generateViewId();
        }
    }
}
