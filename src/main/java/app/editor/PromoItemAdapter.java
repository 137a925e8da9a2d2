package app.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A promo tile: binds an image and a title and tags the view with its tag number. It reports an
 * exposure event at most once per position, and on click it routes by tag to an image picker, a
 * store page or a tool. fromType and fromPos are static, so each click sets them for all
 * instances, and openRecommendDetail reads them.
 */
public class PromoItemAdapter extends BaseClickAdapter implements View.OnClickListener {
    public int imageRes;
    public String title;
    public int tag;

    /**
     * Set in onClick just before openRecommendDetail, which passes them on as from_t and from_p.
     */
    public static int fromType, fromPos;
    /**
     * Positions already reported, so that rebinding the same position sends no second event.
     */
    public List<Integer> shownPositions = new ArrayList<>();
    /**
     * Recomputed on each check from a scan of shownPositions.
     */
    public boolean alreadyShown = false;

    public PromoItemAdapter(int imageRes, String title, int tag) {
        this.imageRes = imageRes;
        this.title = title;
        this.tag = tag;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ImageView) ((ItemViewHolder) viewHolder).getView(R.id.img_item)).setImageResource(imageRes);
        ((ItemViewHolder) viewHolder).setText(R.id.txt_item, title);
        viewHolder.itemView.setOnClickListener(this);
        // The tag is the int onClick switches on; it is autoboxed here and unboxed there.
        viewHolder.itemView.setTag(tag);

        // Runs on every bind, and the list check keeps it to one report per position.
        checkExposure(position);
    }

    public final void reportExposure(int position) {
        // An even position p gives "p/2-2" and an odd one "(p/2+1)-1": position 4 gives "2-2" and
        // position 5 gives "3-1".
        String posString = position % 2 == 0 ? (position / 2) + "-2" : (position / 2 + 1) + "-1";
        shownPositions.add(position);
        JSONObject extend = new JSONObject();
        try {
            extend.put("fd_tp", position);
            extend.put("fd_pos", posString);
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("fd_sh", extend);
        } catch (JSONException e) {

        }
    }

    public final void checkExposure(int position) {
        // When the list is empty, the position is reported straight away without a scan.
        if (shownPositions.size() > 0) {
            alreadyShown = false;
            for (int i = 0; i < shownPositions.size(); i++) {
                if (shownPositions.get(i) == position) {
                    alreadyShown = true;
                }
            }
            if (!alreadyShown) {
                shownPositions.add(position);
                reportExposure(position);
            }
        } else {
            shownPositions.add(position);
            reportExposure(position);
        }
    }

    @Override
    public void onClick(View v) {
        int id = (int) v.getTag();
        // The same even/odd label as in reportExposure, built from the tag: tag 1 gives "1-1" and
        // tag 2 gives "1-2".
        String pos = id % 2 == 0 ? (id / 2) + "-2" : (id / 2 + 1) + "-1";
        // Tags 1, 3, 6, 7, 9, 10, 11, 12 and 16 set fromType/fromPos and open the recommend
        // detail. Tags 4, 5 and 8 open a store page, and tags 13 to 15 open a tool. Any other tag
        // does nothing and sends no click report.
        switch (id) {
            case 1:
                fromType = 1;
                fromPos = 2;
                openRecommendDetail(v);
                reportClick("5", pos, "1", false);
                break;
            case 2:
                // Opens the picker with RES "4" through the "from_main" entry instead of
                // "from_rec_detail", and with no from_t or from_p.
                Bundle data = new Bundle();
                data.putBoolean(ImagePickerLauncher.FROM_MAIN_KEY, true);
                data.putString("RES", "4");
                ImagePickerLauncher.startPickerChecked((Activity) v.getContext(), "from_main", data);
                reportClick("5", pos, "2", true);
                break;
            case 3:
                fromType = 0;
                fromPos = 2;
                openRecommendDetail(v);
                reportClick("5", pos, "3", true);
                break;
            case 4:
                StoreSdk.openStoreDetails((Activity) v.getContext(), "14446359");
                reportClick("5", pos, "4", false);
                break;
            case 5:
                StoreSdk.openStoreDetails((Activity) v.getContext(), "11422343");
                reportClick("5", pos, "5", true);
                break;
            case 6:
                fromType = 0;
                fromPos = 8;
                openRecommendDetail(v);
                reportClick("5", pos, "6", true);
                break;
            case 7:
                fromType = 1;
                fromPos = 5;
                openRecommendDetail(v);
                reportClick("5", pos, "7", false);
                break;
            case 8:
                StoreSdk.openStoreDetails((Activity) v.getContext(), "11491124");
                reportClick("5", pos, "8", true);
                break;
            case 9:
                fromType = 2;
                fromPos = 0;
                openRecommendDetail(v);
                reportClick("5", pos, "9", false);
                break;
            case 10:
                fromType = 2;
                fromPos = 2;
                openRecommendDetail(v);
                reportClick("5", pos, "10", true);
                break;
            case 11:
                fromType = 2;
                fromPos = 4;
                openRecommendDetail(v);
                reportClick("5", pos, "11", false);
                break;
            case 12:
                fromType = 1;
                fromPos = 7;
                openRecommendDetail(v);
                reportClick("5", pos, "12", false);
                break;
            case 13:
                openFunction(v, "water");
                reportClick("5", pos, "13", true);
                break;
            case 14:
                openFunction(v, "graffiti");
                reportClick("5", pos, "14", true);
                break;
            case 15:
                openFunction(v, "remover");
                reportClick("5", pos, "15", true);
                break;
            case 16:
                fromType = 0;
                fromPos = 4;
                openRecommendDetail(v);
                reportClick("5", pos, "16", false);
                break;
            default:
                break;
        }

    }

    /**
     * Passes the tool name under "function" and opens the picker through the "from_main" entry.
     */
    public final void openFunction(View v, String function) {
        Bundle data = new Bundle();
        data.putString("RES", "1");
        data.putInt("ad_from", 1001);
        data.putBoolean(ImagePickerLauncher.FROM_MAIN_KEY, true);
        data.putString("function", function);
        ImagePickerLauncher.startPickerChecked((Activity) v.getContext(), "from_main", data);
    }

    /**
     * Reads the static pair that the calling onClick case has just set.
     */
    public final void openRecommendDetail(View v) {
        Bundle data = new Bundle();
        data.putString("RES", "4");
        data.putInt("from_t", fromType);
        data.putInt("from_p", fromPos);
        data.putBoolean(ImagePickerLauncher.FROM_MAIN_KEY, true);
        ImagePickerLauncher.startPickerChecked((Activity) v.getContext(), "from_rec_detail", data);
    }
}
