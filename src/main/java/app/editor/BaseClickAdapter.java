/*
 * An abstract base for adapters that bind RecyclerView holders by position and report clicks as
 * "pg_cl" stats events on the "page_main" page.
 */
package app.editor;

import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.motu.photowonder.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseClickAdapter {
    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The item, feed position, feed type and pay flag go into one JSON payload. A JSONException
     * silently skips sending.
     */
    public void reportClick(String itm, String fd_pos, String fd_tp, boolean pay) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", "page_main");
            json.put("itm", itm);
            json.put("pay", pay);
            json.put("fd_tp", fd_tp);
            json.put("fd_pos", fd_pos);
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("pg_cl", json);
        } catch (JSONException e) {
        }
    }
}
