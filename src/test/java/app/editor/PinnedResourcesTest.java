package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

import org.robolectric.RuntimeEnvironment;

import cn.garrilix.motu.photowonder.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Boots the application and reads resources through the code's id holders, so that an id that
 * drifts from the one pinned in public.xml fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void applicationStartsAndPinnedIdsResolve() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getAppInstance());
        assertTrue(MainApplication.isAppReady());
        Resources r = app.getResources();
        assertTrue(r.getDimensionPixelSize(ResIds.itemMargin) >= 0);
        assertTrue(r.getDimension(ResIds.previewTopMargin) >= 0);
        assertNotEquals(r.getColor(ResourceIds.normalColor), r.getColor(ResourceIds.selectedColor));
        assertEquals("layout", r.getResourceTypeName(ResourceConstants.remoteViewLayout));
        assertEquals("layout", r.getResourceTypeName(ResourceIds2.activityMotionSticker));
        assertEquals("id", r.getResourceTypeName(RemoteViewIds.container));
        assertEquals("raw", r.getResourceTypeName(ResourceIds3.ABS));
        assertEquals("drawable", r.getResourceTypeName(ResourceIdsA.firstId));
        assertNotNull(AnimationUtils.loadAnimation(app, AttrIds.countdownAnim));
        for (int attr : StyleableIds.bottomSelectorViewAttrs) {
            assertEquals("attr", r.getResourceTypeName(attr));
        }
        // Library styles survive the type swap: the app theme resolves an AppCompat attribute.
        TypedValue value = new TypedValue();
        app.setTheme(com.selfie.beautycam.camera.makeup.R.style.AppTheme);
        assertTrue(app.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true));
    }
}
