package app.editor;

import android.content.Intent;

/**
 * One entry the notification SDK can promote: its texts, images and color, and the intent a tap
 * starts. RouteFactory builds one per app feature.
 */
public class ResultItem {
    private final int titleRes;
    private final int messageRes;
    private final int buttonRes;
    private final int iconRes;
    private final int bannerRes;
    private final int colorRes;
    private final int smallIconRes;
    private final Intent intent;

    public ResultItem(int titleRes, int messageRes, int buttonRes, int iconRes, int bannerRes,
                      int colorRes, int smallIconRes, Intent intent) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.buttonRes = buttonRes;
        this.iconRes = iconRes;
        this.bannerRes = bannerRes;
        this.colorRes = colorRes;
        this.smallIconRes = smallIconRes;
        this.intent = intent;
    }

    /** The plain title, shown below API 23. */
    public int getTextRes() {
        return titleRes;
    }

    /** The message with HTML markup, shown from API 23 on. */
    public int getHtmlTextRes() {
        return messageRes;
    }

    public int getButtonTextRes() {
        return buttonRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBackgroundRes() {
        return bannerRes;
    }

    public int getButtonBackgroundRes() {
        return colorRes;
    }

    public int getTextColorRes() {
        return colorRes;
    }

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public Intent getIntent() {
        return intent;
    }
}
