/*
 * Fills NotificationRouterActivity's notiId and notiCreateTime from the noti_id and
 * noti_create_time intent extras, keeping each field's current value when its extra is absent.
 * ARouter's inject runs it, and it also looks up the router's serialization service.
 */
package cn.garrilix.motu.navigator;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;


public class NotificationRouterActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        NotificationRouterActivity substitute = (NotificationRouterActivity) target;
        substitute.notiId = substitute.getIntent().getIntExtra("noti_id", substitute.notiId);
        substitute.notiCreateTime = substitute.getIntent().getLongExtra("noti_create_time", substitute.notiCreateTime);
    }
}
