package cn.garrilix.motu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.splash.SplashActivity;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.AppPrefs;
import app.editor.SubscribeConfig;
import stubs.billing.SubscribeActivity;

/**
 * The application's start-up work: the router resolves the registered routes, the install is
 * recorded and the subscribe settings are ready.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startUpRegistersRoutesAndRecordsTheInstall() {
        assertTrue(MainApplication.isAppReady());
        Postcard billing = ARouter.getInstance().build("/blllib/rtr");
        LogisticsCenter.completion(billing);
        assertEquals(SubscribeActivity.class, billing.getDestination());
        Postcard home = ARouter.getInstance().build("/main/home");
        LogisticsCenter.completion(home);
        assertEquals(MainActivity.class, home.getDestination());
        Postcard splash = ARouter.getInstance().build("/main/splash");
        LogisticsCenter.completion(splash);
        assertEquals(SplashActivity.class, splash.getDestination());
        assertEquals(50001, AppPrefs.getPrefs().getInt("key_cur_pkg_ver", -1));
        assertFalse(SubscribeConfig.isSubscribeEntryEnabled());
    }
}
