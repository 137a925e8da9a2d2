/*
 * Fills the route table passed in with three activity routes for the "main" group. Each key is the
 * same path string that its RouteMeta records, so looking up a path finds the activity class to
 * open.
 */
package com.alibaba.android.arouter.routes;

import cn.garrilix.motu.navigator.NotificationRouterActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.splash.SplashActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/home", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/main/home", "main", null, -1, Integer.MIN_VALUE));
    // Only this route declares parameters: an anonymous HashMap names the two extras it expects,
    // each with a type code. The other two routes pass null.
    atlas.put("/main/route", RouteMeta.build(RouteType.ACTIVITY, NotificationRouterActivity.class, "/main/route", "main", new HashMap<String, Integer>() {{put("noti_create_time", 4); put("noti_id", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/main/splash", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/main/splash", "main", null, -1, Integer.MIN_VALUE));
  }
}
