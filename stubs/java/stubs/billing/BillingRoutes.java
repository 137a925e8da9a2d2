package stubs.billing;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing module's route group "blllib": /blllib/rtr opens
 * {@link SubscribeActivity}. Register it at start with ARouter.getInstance().addRouteGroup.
 */
public class BillingRoutes implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/blllib/rtr", RouteMeta.build(RouteType.ACTIVITY, SubscribeActivity.class, "/blllib/rtr", "blllib",
                new HashMap<String, Integer>() {{ put("frm", 8); put("sbs_tg", 8); }}, -1, Integer.MIN_VALUE));
    }
}
