/*
 * Supplies one list cell per makeup unit, each an icon with a small lock badge. Selection is not
 * stored here: getSelectedIndex and setSelectedIndex read and write the shared MakeupController
 * singleton under this adapter's makeup type index, so adapters of the same type see the same
 * selection. Layout parameters are built once in the constructor and shared by every cell. release
 * frees each unit and empties the list.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.fenlavo.motu.effectlib.MakeupConstants;
import cn.fenlavo.motu.effectlib.MakeupController;
import cn.fenlavo.motu.effectlib.MakeupUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MakeupAdapter
        extends BaseAdapter {
    public Context context;
    public List<MakeupUnit> units;
    public AbsListView.LayoutParams listParams;
    public RelativeLayout.LayoutParams iconParams;
    public RelativeLayout.LayoutParams lockParams;

    public MakeupConstants.MakeupType makeupType;


    public MakeupAdapter(Context context, ArrayList<MakeupUnit> units, MakeupConstants.MakeupType makeupType) {
        // Starts as an empty list so getCount is 0 when no units are passed; a given list is used
        // as the same object, not copied.
        this.units = Collections.emptyList();

        this.context = context;
        this.makeupType = makeupType;
        if (units != null) {
            this.units = units;
        }

        this.listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT);
        // The icon is a fixed square sized by the iconSize dimension, centred, with iconMargin on
        // its left and right.
        this.iconParams = new RelativeLayout.LayoutParams(
                this.context.getResources().getDimensionPixelSize(R.dimen.iconSize),
                this.context.getResources().getDimensionPixelSize(R.dimen.iconSize));
        this.iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.iconParams.setMargins(this.context.getResources().getDimensionPixelSize(R.dimen.iconMargin),
                0,
                this.context.getResources().getDimensionPixelSize(R.dimen.iconMargin), 0);
        int lockSize = DisplayUtil.dpToPx(14.0F);
        // The lock badge is a 14 dp square.
        this.lockParams = new RelativeLayout.LayoutParams(lockSize, lockSize);
        // lock badge sits on the icon's right and top edges
        this.lockParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.makeupIcon);
        this.lockParams.addRule(RelativeLayout.ALIGN_TOP, R.id.makeupIcon);
    }

    @Override
    public int getCount() {
        return this.units.size();
    }

    @Override
    public MakeupUnit getItem(int position) {
        MakeupUnit unit = null;
        // Positions at or past the end return null instead of throwing; a negative position still
        // throws from the list.
        if (position < this.units.size()) {
            unit = this.units.get(position);
        }
        return unit;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public int getSelectedIndex() {
        return MakeupController.getInstance().getSelected(this.makeupType.getIndex());
    }

    public void release() {
        if (this.units != null) {
            // Null entries are skipped, and the list is cleared only after every unit has been
            // released.
            Iterator iterator = this.units.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    this.units.clear();
                    return;
                }
                MakeupUnit element = (MakeupUnit) iterator.next();
                if (element == null) {
                    continue;
                }
                element.release();
            }
        }
    }

    public void setSelectedIndex(int position) {
        MakeupController.getInstance().setSelected(this.makeupType.getIndex(), position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ImageView iconView;
        ImageView lockView;
        // Builds a new cell when there is nothing to recycle or the recycled view is not a
        // RelativeLayout. Otherwise it reuses that view's children, found by the icon id and the
        // lock view's tag.
        if ((convertView == null) || (!(convertView instanceof RelativeLayout))) {
            RelativeLayout layout = new RelativeLayout(this.context);
            convertView = layout;
            convertView.setLayoutParams(this.listParams);

            iconView = new ImageView(this.context);
            lockView = new ImageView(this.context);
            // The one-key makeup type gets its own foreground image; all other types share one.
            if (this.makeupType == MakeupConstants.MakeupType.ONEKEY) {
                iconView.setImageResource(R.drawable.onekeyIconForeground);
            } else {
                iconView.setImageResource(R.drawable.iconForeground);
            }
            iconView.setLayoutParams(this.iconParams);
            iconView.setId(R.id.makeupIcon);

            lockView.setLayoutParams(this.lockParams);
            // Tag 123 is how the else branch finds a recycled cell's lock view again, so both
            // values must match.
            Integer lockTag = 123;
            lockView.setTag(lockTag);
            layout.addView(iconView);
            layout.addView(lockView);
        } else {
            iconView = (ImageView) convertView.findViewById(R.id.makeupIcon);
            lockView = (ImageView) convertView.findViewWithTag(123);
        }

        MakeupUnit item = this.getItem(position);
        // The unit's icon bitmap becomes the background, under the foreground image set when the
        // cell was created.
        iconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtils2.loadAssetBitmap(this.context, item.getIconBitmap())));
        // Selected state is set on every bind so a recycled cell does not keep the previous unit's
        // highlight.
        if (position == this.getSelectedIndex()) {
            iconView.setSelected(true);
        } else {
            iconView.setSelected(false);
        }

        // The badge shows only for locked units.
        int visibility = item.getLocked() ? View.VISIBLE : View.GONE;
        lockView.setVisibility(visibility);

        // The bound unit is stored as the cell's tag, replacing any earlier one.
        convertView.setTag(item);
        return convertView;
    }
}
