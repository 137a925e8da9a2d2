/*
 * Base for guide dialogs: onCreate sets the layout id given to the constructor as content and
 * stops outside touches from cancelling. It then calls initViews before initData, so subclasses
 * find their views before filling data.
 */
package cn.garrilix.camera;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class BaseGuideDialog extends Dialog {
    public int layoutId;

    public BaseGuideDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        this.layoutId = layoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
        initViews();
        initData();
    }

    public void initData() {

    }

    public void initViews() {

    }
}
