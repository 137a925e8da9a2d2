/*
 * Landing page for notification taps, routed at /main/route. It reads the notification id and
 * creation time from the intent. It then forwards to /main/home when ActivityFlags reports the app
 * active, or to /main/splash otherwise, tagging either with from_page NotiRouter. The notification
 * extras are forwarded unless the id is -1, and the activity finishes itself only once the target
 * page has been reached.
 */
package cn.garrilix.motu.navigator;

import android.os.Bundle;

import cn.garrilix.motu.photowonder.BaseActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;

import app.editor.ActivityFlags;
import com.alibaba.android.arouter.launcher.ARouter;

@Route(path = "/main/route")
public class NotificationRouterActivity extends BaseActivity {

    @Autowired(name = "noti_id")
    public int notiId;
    @Autowired(name = "noti_create_time")
    public long notiCreateTime;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the notiId check below, otherwise the fields still hold
        // their defaults.
        ARouter.getInstance().inject(this);

        Postcard build = null;
        if (ActivityFlags.isActive()) {
            build = ARouter.getInstance().build("/main/home").withString(
                    "from_page", "NotiRouter");
        } else {
            build = ARouter.getInstance().build("/main/splash")
                    .withString("from_page", "NotiRouter");
        }

        // A missing noti_id extra leaves notiId at 0, so only an explicit -1 stops the extras
        // being forwarded.
        if (notiId != -1) {
            build.withInt("noti_id", notiId).withLong("noti_create_time", notiCreateTime);
        }
        build.navigation(this, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                // Finishing on arrival removes this page only after the target page has opened.
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return "NotiRouter";
    }
}
