package app.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.selfie.beautycam.camera.makeup.R;

import cn.fenlavo.lib.view.BottomSelectorView;
import cn.fenlavo.motu.effectlib.MakeupConstants;
import cn.fenlavo.motu.effectlib.MakeupConstants.MakeupType;
import cn.fenlavo.motu.effectlib.MakeupUnit;
import cn.fenlavo.motu.layout.DegreeBarLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The makeup tool's bottom panel: a strength bar with its percentage, compare and adjust buttons,
 * and a gallery of the units of the current makeup type. For lipstick it also shows the lipstick
 * type, and tapping that shows the row of types to choose from.
 */
public class MakeupPanelView extends LinearLayout {

    /**
     * Told when another lipstick type is chosen.
     */
    public interface LipstickTypeListener {
        void changeLipstickType(int type);
    }

    public BottomSelectorView.OnIndexClickListener indexListener;
    public DegreeBarLayout alphaLayout;
    public TextView alphaTextView;
    public TextView compareButton;
    public TextView adjustButton;
    public TextView lipstickTypeView;
    public LinearLayout lipstickTypeRow;
    public HorizontalListView makeupGallery;
    public LipstickTypeListener lipstickTypeListener;
    public EffectPicker.OnAddingListener addingListener;
    public Map<MakeupType, MakeupAdapter> adapters = new HashMap<MakeupType, MakeupAdapter>();
    public int lipstickType = MakeupConstants.LIPSTICK_TYPE_SHUIRUN;

    public MakeupPanelView(Context context, AttributeSet attrs,
            BottomSelectorView.OnIndexClickListener indexListener) {
        super(context, attrs);
        this.indexListener = indexListener;
        setOrientation(VERTICAL);
        // It stands at the bottom of the editor's container, whose last 128dp the category row
        // (72dp) and the tabs (56dp) cover.
        setPadding(0, 0, 0, (int) (128 * getResources().getDisplayMetrics().density));

        LinearLayout barRow = new LinearLayout(context);
        alphaLayout = new DegreeBarLayout(context, null);
        barRow.addView(alphaLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        alphaTextView = new TextView(context);
        barRow.addView(alphaTextView);
        compareButton = new TextView(context);
        compareButton.setText(R.string.COMPARE);
        // It takes the press, so that the release reaches its hold-to-compare listener too.
        compareButton.setClickable(true);
        barRow.addView(compareButton);
        adjustButton = new TextView(context);
        adjustButton.setText(R.string.adjust);
        barRow.addView(adjustButton);
        // the row stands on the photo: a light backing like the tool list's under it, dark words
        barRow.setBackgroundColor(0xccfafafa);
        // the percentage and the two buttons as a finger's size, apart from each other
        int gap = (int) (12 * getResources().getDisplayMetrics().density);
        for (TextView text : new TextView[] {alphaTextView, compareButton, adjustButton}) {
            text.setTextColor(0xff212121);
            text.setPadding(gap, 0, gap, 0);
            text.setMinHeight(4 * gap);
            text.setGravity(Gravity.CENTER);
        }
        addView(barRow);

        lipstickTypeView = new TextView(context);
        addView(lipstickTypeView);
        lipstickTypeRow = new LinearLayout(context);
        for (int type = MakeupConstants.LIPSTICK_TYPE_ZIRUN; type <= MakeupConstants.LIPSTICK_TYPE_YAOCHUN; type++) {
            final int chosen = type;
            TextView option = new TextView(context);
            option.setText(MakeupConstants.lipstickTypeString[type]);
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLipstickType(chosen);
                    showLipstickPanel();
                    if (lipstickTypeListener != null) {
                        lipstickTypeListener.changeLipstickType(chosen);
                    }
                }
            });
            lipstickTypeRow.addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(lipstickTypeRow);

        makeupGallery = new HorizontalListView(context, null);
        makeupGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A held item is added as it is, like a dragged one.
                if (addingListener != null) {
                    addingListener.onAdding(null, view.getTag());
                }
                return true;
            }
        });
        addView(makeupGallery, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.iconSize)));

        selectLipstickType(lipstickType);
        lipstickTypeView.setVisibility(GONE);
        lipstickTypeRow.setVisibility(GONE);
    }

    public DegreeBarLayout getAlphaLayout() {
        return alphaLayout;
    }

    public TextView getAlphaTextView() {
        return alphaTextView;
    }

    public View getCompareButton() {
        return compareButton;
    }

    public View getAdjustButton() {
        return adjustButton;
    }

    public View getLipstickTypeView() {
        return lipstickTypeView;
    }

    public AdapterView getMakeupGallery() {
        return makeupGallery;
    }

    public void setLipstickTypeChangeListener(LipstickTypeListener listener) {
        this.lipstickTypeListener = listener;
    }

    public void setOnAddingListener(EffectPicker.OnAddingListener listener) {
        this.addingListener = listener;
    }

    /**
     * The name of the makeup type of a mode (its index in MakeupConstants.MAKEUP_INDEX).
     */
    public String getLipstickTypeText(int mode) {
        return MakeupConstants.MAKEUP_INDEX[mode].getLabel();
    }

    /**
     * The first lipstick that is not the empty choice.
     */
    public MakeupUnit getLipstickAdapterDefaultItem() {
        MakeupAdapter adapter = adapterFor(MakeupType.LIPSTICK);
        return adapter.getItem(adapter.getCount() > 1 ? 1 : 0);
    }

    public void showAdapterFor(MakeupType type) {
        lipstickTypeView.setVisibility(GONE);
        lipstickTypeRow.setVisibility(GONE);
        makeupGallery.setAdapter(adapterFor(type));
        makeupGallery.setVisibility(VISIBLE);
    }

    public void showLipstickPanel() {
        showAdapterFor(MakeupType.LIPSTICK);
        lipstickTypeView.setVisibility(VISIBLE);
    }

    /**
     * Shows the lipstick types to choose from in place of the gallery.
     */
    public void showMainPanel() {
        lipstickTypeView.setVisibility(GONE);
        makeupGallery.setVisibility(GONE);
        lipstickTypeRow.setVisibility(VISIBLE);
    }

    public void selectLipstickType(int type) {
        if (type <= MakeupConstants.LIPSTICK_TYPE_NONE || type > MakeupConstants.LIPSTICK_TYPE_YAOCHUN) {
            return;
        }
        lipstickType = type;
        lipstickTypeView.setText(MakeupConstants.lipstickTypeString[type]);
        for (int i = 0; i < lipstickTypeRow.getChildCount(); i++) {
            lipstickTypeRow.getChildAt(i).setSelected(i + 1 == type);
        }
    }

    public void selectDefaultType() {
        selectLipstickType(MakeupConstants.LIPSTICK_TYPE_SHUIRUN);
    }

    /**
     * Refreshes the gallery, whose selection lives in MakeupController.
     */
    public void reset() {
        if (makeupGallery.getAdapter() instanceof MakeupAdapter) {
            ((MakeupAdapter) makeupGallery.getAdapter()).notifyDataSetChanged();
        }
    }

    public void showAlphaBar() {
        alphaLayout.setVisibility(VISIBLE);
        alphaTextView.setVisibility(VISIBLE);
    }

    public void hideAlphaBar() {
        alphaLayout.setVisibility(INVISIBLE);
        alphaTextView.setVisibility(INVISIBLE);
    }

    public void showAdjustButton() {
        adjustButton.setVisibility(VISIBLE);
    }

    public void hideAdjustButton() {
        adjustButton.setVisibility(INVISIBLE);
    }

    public void showCompareButton() {
        compareButton.setVisibility(VISIBLE);
    }

    public void hideCompareButton() {
        compareButton.setVisibility(INVISIBLE);
    }

    public void releaseAdapters() {
        for (MakeupAdapter adapter : adapters.values()) {
            adapter.release();
        }
        adapters.clear();
    }

    private MakeupAdapter adapterFor(MakeupType type) {
        MakeupAdapter adapter = adapters.get(type);
        if (adapter == null) {
            adapter = new MakeupAdapter(getContext(),
                    MakeupConstants.getMakeupUnitList(getContext(), type), type);
            adapters.put(type, adapter);
        }
        return adapter;
    }
}
