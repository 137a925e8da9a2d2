/*
 * Builds a RemoteViews for one ResultItem. It walks the list to position index, copies that item's
 * backgrounds, icon, text, text colour and button label into fixed view ids, and stops there. An
 * index outside the list yields a RemoteViews with the layout but nothing set. Subclasses supply
 * the list through setItems and report availability through isAvailable.
 */
package app.editor;

import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import java.util.List;

public abstract class RemoteViewBuilder {
    /**
     * @param index 需要显示的item的下标
     * */
	public RemoteViews buildRemoteView(int index, final List<ResultItem> items) {
        String packageName = ConfigSaver.getContext().getPackageName();
        RemoteViews rv = new RemoteViews(packageName, getLayoutId());
        int i = 0;
        for (ResultItem item : items) {
            if (index == i) {
                rv.setInt(RemoteViewIds.container, "setBackgroundResource", item.getBackgroundRes());
                rv.setInt(RemoteViewIds.button, "setBackgroundResource", item.getButtonBackgroundRes());
                rv.setImageViewBitmap(RemoteViewIds.icon, ResourceBitmapLoader.decodeResource(item.getIconRes()));
                // Below API 23 the plain string resource is used; from 23 on the HTML resource
                // goes through Html.fromHtml. Each item therefore needs both ids.
                if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.M) {
                	rv.setTextViewText(RemoteViewIds.text, ConfigSaver.getContext().getResources().getString(item.getTextRes()));
                } else {
                	rv.setTextViewText(RemoteViewIds.text, Html.fromHtml(ConfigSaver.getContext().getString(item.getHtmlTextRes())));
                }
                rv.setTextColor(RemoteViewIds.text, getColorCompat(item.getTextColorRes()));
                rv.setTextViewText(RemoteViewIds.button, ConfigSaver.getContext().getString(item.getButtonTextRes()));
                break;
            }
            i++;
        }

        return rv;
    }
    
	/**
	 * Context.getColor exists only from API 23; older versions go through Resources.getColor.
	 */
	public final int getColorCompat(int color){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		return ConfigSaver.getContext().getColor(color);
		} else {
			return ConfigSaver.getContext().getResources().getColor(color);
		}
    }

    public final int getLayoutId(){
        return ResourceConstants.remoteViewLayout;
    }

    public abstract void setItems(List<ResultItem> arrayList);
    public abstract boolean isAvailable();
}
