/*
 * A horizontal bar of selectable items, configured from XML attributes, with three modes:
 * image-only cells, text cells, or inflated tabs that pair an icon with a label. The constructor
 * runs initViews, which reads the styled attributes, loads the item arrays and the background
 * drawables, then builds one child per item with the matching refresh method. Each refresh method
 * points mOperationViews at the array it filled, and the selection methods go through that array.
 * Every clickable cell gets its item index as its view id, so onClick can pass that index to the
 * listener and, when the listener returns true, move the selection.
 */
package cn.garrilix.lib.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.StyleableIds;
import app.editor.ScreenSize;
import app.editor.LocaleUtils2;

public class FilterBottomSelectorView extends LinearLayout implements View.OnClickListener
{
    /**
     * Callback given the clicked item's index; only a true return makes the bar call
     * setSelectedItem.
     */
    public static interface OnSelectorClickedListener
    {
        public boolean onIndexClick(int index);//返回true，底部高亮
    }
    /**
     * Selector modes read from attribute index 3; ALL builds icon-plus-label tabs, and the modes
     * are compared with == rather than as bit flags.
     */
    public static final int IMAGE_SELECTOR = 0x01;
    public static final int TEXT_SELECTOR = 0x02;
    public static final int ALL = 0x03;

    /**
     * Values of attribute index 0; the default value 1 leaves mBackgroundResList unchanged, so the
     * built-in drawables are used.
     */
    private final int BACKGROUND_EMPTY = 0;
    private final int BACKGROUND_DRFAULT = 1;
    private final int BACKGROUND_SELFDEFINE = 2;

    /**
     * Left, middle and right cell backgrounds: the first item uses slot 0, the last uses slot 2,
     * and the rest use slot 1. The array reference is final but initViews can overwrite its slots.
     */
    private final int[] mBackgroundResList = new int[] {
        R.drawable.bottom_selector_left_,
        R.drawable.bottom_selector_mid_,
        R.drawable.bottom_selector_right_
    };

    private Context mContext;
    private List<Drawable> mDrawable;

    private ImageView[] mImageViews = null;//界面上投入使用的imageview集合

    private TextView[] mTextViews = null;
    private ImageView[] mRedPointViews = null;
    /**
     * Top indicator bars, built only for text cells and shown by setSelectedItem.
     */
    private View[] mIndicateViews = null;
    /**
     * Points at whichever array the last refresh built, so clearSelection, setSelectedItem and
     * getDefaultSelectView act on the current mode's views.
     */
    private View[] mOperationViews = null;

    private List<String> mTextList;
    private List<Integer> mImgRes;
    private int mTabTextStyle;
    /**
     * Tab views of ALL mode; performClickLeft and performClickStricker index into this array, so
     * it must have been built by refreshTabView.
     */
    private View[] mLinearLayouts;
    /**
     * Item count, taken from the attribute array or from setTextSelectorList; every loop over the
     * cell arrays is bounded by it.
     */
    private int mListSize = 0;
    /**
     * Zero width with weight 1, so the cells share the bar's width equally.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    /**
     * Never reassigned in this class, so the first item is the one selected on build.
     */
    private int mSelectedIndex = 0;
    private int mSelectorType = IMAGE_SELECTOR;

    private OnSelectorClickedListener mListener;

    public FilterBottomSelectorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        // Children are built here, so the XML attributes decide the layout as soon as the view is
        // inflated.
        initViews(attrs);
    }

    /**
     * Creates the image cell for index, records it in mImageViews, gives it id index for onClick,
     * and picks a positional background. With mListSize 1, index 0 matches the first branch, so a
     * single cell gets the left background.
     */
    private ImageView getImageView(int index)
    {
        ImageView imageView = new ImageView(mContext);
        mImageViews[index] = imageView;

        imageView.setImageDrawable(mDrawable.get(index));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setId(index);
        imageView.setOnClickListener(this);
        if (index == 0)
        {
            imageView.setBackgroundResource(mBackgroundResList[0]);
        }
        else if (index == mListSize - 1)
        {
            imageView.setBackgroundResource(mBackgroundResList[2]);
        }
        else
        {
            imageView.setBackgroundResource(mBackgroundResList[1]);
        }

        return imageView;
    }

    /**
     * Inflates one tab item with this bar as its parent but not attached, so the layout params
     * passed later to addView apply. It styles the label with mTabTextStyle, sets the icon from
     * mImgRes and records the tab in mLinearLayouts.
     */
    private View getTabView(int index)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_item_layout, this, false);
        view.setId(index);
        view.setOnClickListener(this);
        //文字
        TextView textView = (TextView)view.findViewById(R.id.tab_item_tv);
        textView.setTextAppearance(mContext, mTabTextStyle);
        textView.setText(mTextList.get(index));
        //图片
        ImageView imageView = (ImageView)view.findViewById(R.id.tab_item_iv);
        imageView.setImageResource(mImgRes.get(index));
        //红点
        view.findViewById(R.id.red_piont);

        mLinearLayouts[index] = view;
        return view;
    }

    /**
     * Builds a text cell: a RelativeLayout with id index, a positional background, a centered
     * TextView with id index + 100 so its id differs from the cell's, and a hidden tint-colored
     * indicator at the top center. setRedPoint later anchors a red point to the right of that text
     * id.
     */
    private View getTextView(int index)
    {
        RelativeLayout linear = new RelativeLayout(mContext);
        linear.setId(index);
        linear.setOnClickListener(this);

        if (index == 0)
        {
            linear.setBackgroundResource(mBackgroundResList[0]);
        }
        else if (index == mListSize - 1)
        {
            linear.setBackgroundResource(mBackgroundResList[2]);
        }
        else
        {
            linear.setBackgroundResource(mBackgroundResList[1]);
        }

        TextView text = new TextView(mContext);
        mTextViews[index] = text;

        text.setText(mTextList.get(index));
        text.setGravity(Gravity.CENTER);
        text.setTextAppearance(mContext, R.style.bottom_selector_txt_style);
        text.setMaxLines(2);
        text.setId(index + 100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        linear.addView(text, params);

        View v = new View(mContext);
        mIndicateViews[index] = v;

        v.setBackgroundResource(R.color.tint_color);
        v.setVisibility(View.GONE);

        RelativeLayout.LayoutParams vparams = new RelativeLayout.LayoutParams(getResources().
                                                      getDimensionPixelSize(R.dimen.bottomselectorview_indicateview_width),
                                                                              getResources().
                                                      getDimensionPixelSize(R.dimen.bottomselectorview_indicateview_height));
        vparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linear.addView(v, vparams);

        return linear;
    }

    /**
     * Attribute indexes used: 3 is the mode, 2 is the item array, 4 is the label array and 5 is
     * the tab text style for ALL mode, 0 is the background type and 1 is the custom background
     * group. For example, ALL with a three-entry icon array reads three icon ids from index 2 and
     * three labels from the array at index 4. A custom group is applied only when it has exactly
     * three entries; otherwise the defaults stay. With no item array, mListSize stays 0 and no
     * children are built. Text mode with more than four items uses the scrolling layout.
     */
    private void initViews(AttributeSet attrs)
    {
        mLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        int backgroundGroupResId = 0;
        TypedArray ta = mContext.obtainStyledAttributes(attrs, StyleableIds.bottomSelectorViewAttrs);
        mSelectorType = ta.getInt(3, IMAGE_SELECTOR);

        int resId = ta.getResourceId(2, 0);
        if (resId != 0)
        {
            TypedArray tmp = mContext.getResources().obtainTypedArray(resId);
            mListSize = tmp.length();

            if(mSelectorType == IMAGE_SELECTOR)
            {
                mDrawable = new ArrayList<Drawable>();
                for (int i = 0; i < mListSize; i++)
                {
                    mDrawable.add(tmp.getDrawable(i));
                }
            } else if (mSelectorType == ALL) {
                mTabTextStyle = ta.getResourceId(5, 0);
                mImgRes = new ArrayList<Integer>();
                for (int i = 0; i < mListSize; i++)
                {
                    int id = tmp.getResourceId(i, 0);
                    mImgRes.add(id);
                }
                
                int textres = ta.getResourceId(4, 0);
                TypedArray textTmp = mContext.getResources().obtainTypedArray(textres);
                mTextList = new ArrayList<String>();
                for (int i = 0; i < mListSize; i++)
                {
                    String text = textTmp.getString(i);
                    mTextList.add(text);
                }
                textTmp.recycle();
            }
            else
            {
                mTextList = new ArrayList<String>();
                for (int i = 0; i < mListSize; i++)
                {
                    String text = tmp.getString(i);
                    mTextList.add(text);
                }
            }
            tmp.recycle();
        }

        int backgroundResType = ta.getInt(0, 0);
        if (backgroundResType == BACKGROUND_EMPTY)
        {
            mBackgroundResList[0] = 0;
            mBackgroundResList[1] = 0;
            mBackgroundResList[2] = 0;
        }
        else if (backgroundResType == BACKGROUND_SELFDEFINE)
        {
            backgroundGroupResId = ta.getResourceId(1, 0);
            if (backgroundGroupResId != 0)
            {
                TypedArray bts = mContext.getResources().obtainTypedArray(backgroundGroupResId);
                if (bts.length() == 3)
                {
                    mBackgroundResList[0] = bts.getResourceId(0, mBackgroundResList[0]);
                    mBackgroundResList[1] = bts.getResourceId(1, mBackgroundResList[1]);
                    mBackgroundResList[2] = bts.getResourceId(2, mBackgroundResList[2]);
                }
                bts.recycle();
            }
        }
        ta.recycle();

        if (mListSize > 0)
        {
            if (mSelectorType == IMAGE_SELECTOR)
            {
                refreshImageViews();
            } else if (mSelectorType == ALL) {
                refreshTabView(mSelectedIndex);
            }
            else
            {
                if (mListSize > 4)
                {
                    refreshTextViewsInHorizontalScrollView();
                }
                else
                {
                    refreshTextViews();
                }
            }
        }
    }

    /**
     * Returns false only in a Japanese locale, where scrolling text cells wrap their content with
     * margins instead of taking a fixed width.
     */
    private boolean isTextViewWidthEqual()
    {
        // 日文环境下使用自适应宽度
        if (LocaleUtils2.isJapanese(getContext()))
        {
            return false;
        }
        else
        {
            return true;
        }

    }

    /**
     * Adds one image cell per item at its position and selects cell mSelectedIndex; the caller
     * only runs this when mListSize is above 0.
     */
    private void refreshImageViews()
    {
        mImageViews = new ImageView[mListSize];
        for (int i = 0; i < mListSize; i++)
        {
            ImageView view = getImageView(i);
            addView(view, i, mLayoutParams);
        }
        mImageViews[mSelectedIndex].setSelected(true);

        mOperationViews = mImageViews;
    }
    
    /**
     * Removes any existing children first, then adds tabs with equal weight, wrap-content height
     * and vertical centering. selectedIndex must be below mListSize.
     */
    private void refreshTabView(int selectedIndex) {
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        tabLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mLinearLayouts = new View[mListSize];
        removeAllViews();
        for (int i = 0; i < mListSize; i++)
        {
            View view = getTabView(i);
            addView(view, i, tabLayoutParams);
        }
        mLinearLayouts[selectedIndex].setSelected(true);

        mOperationViews = mLinearLayouts;
    }

    /**
     * The three arrays are allocated before getTextView fills them. Red-point slots stay null
     * until setRedPoint creates them. Only the text is marked selected here; indicators stay
     * hidden until setSelectedItem.
     */
    private void refreshTextViews()
    {
        mTextViews = new TextView[mListSize];
        mIndicateViews = new View[mListSize];
        mRedPointViews = new ImageView[mListSize];

        for (int i = 0; i < mListSize; i++)
        {
            View view = getTextView(i);
            addView(view, i, mLayoutParams);
        }
        mTextViews[mSelectedIndex].setSelected(true);

        mOperationViews = mTextViews;
    }

    /**
     * Wraps the text cells in a horizontal scroll view with its scrollbar hidden. Each cell is a
     * fixed screenWidth / 4.5 wide; with a 1080 px screen that is 240 px, so four and a half cells
     * are visible. In a Japanese locale each cell wraps its content with 25 px side margins
     * instead.
     */
    private void refreshTextViewsInHorizontalScrollView()
    {
        HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout layout = new LinearLayout(mContext);

        addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        int screenWidth = ScreenSize.getActivityWidth((Activity)getContext());

        scrollView.addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTextViews = new TextView[mListSize];
        mIndicateViews = new View[mListSize];
        mRedPointViews = new ImageView[mListSize];
        LinearLayout.LayoutParams layoutParams = null;
        if (isTextViewWidthEqual())
        {
            layoutParams = new LinearLayout.LayoutParams((int)(screenWidth / 4.5f), LayoutParams.MATCH_PARENT);
        }
        else
        {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(25, 0, 25, 0);
        }
        for (int i = 0; i < mListSize; i++)
        {
            View view = getTextView(i);
            layout.addView(view, i, layoutParams);
        }
        mTextViews[mSelectedIndex].setSelected(true);

        mOperationViews = mTextViews;
    }

    /**
     * Replaces the items with string resources and rebuilds the bar as equal-width text cells,
     * whatever the count or mode. An empty array returns early and leaves the bar untouched.
     */
    public void setTextSelectorList(int[] strings)
    {
        if (strings.length > 0)
        {
            mListSize = strings.length;
            mTextList = new ArrayList<String>();
            for (int i = 0; i < mListSize; i++)
            {
                mTextList.add(mContext.getResources().getString(strings[i]));
            }
        }
        else
            return;
        removeAllViews();
        refreshTextViews();
    }

    public void setImageSelectorList()
    {
    }
    
    /**
     * Clears only the selected state; indicator visibility is left unchanged. It needs a prior
     * refresh, since mOperationViews starts null.
     */
    public void clearSelection() {
        for (int i = 0; i < mListSize; i++)
        {
            mOperationViews[i].setSelected(false);
        }
    }

    /**
     * For text cells the parent is the RelativeLayout cell; image and tab views are added straight
     * to this bar, so in those modes the bar itself is returned.
     */
    public View getDefaultSelectView() {
        return (View)mOperationViews[mSelectedIndex].getParent();
    }
    
    public List<String> getTextList()
    {
        return mTextList;
    }

    /**
     * Only stores the mode; children already built in the constructor are not rebuilt.
     */
    public void setSelectorType(int type)
    {
        mSelectorType = type;
    }

    public void setOnItemClickListener(OnSelectorClickedListener listener)
    {
        mListener = listener;
    }

    /**
     * Selects only the view at index; an index outside 0 to mListSize - 1 deselects every view.
     * The reference comparison with mTextViews holds only in text mode, so indicator bars are
     * toggled only there.
     */
    public void setSelectedItem(int index)
    {
        for (int i = 0; i < mListSize; i++)
        {
            mOperationViews[i].setSelected(i == index ? true : false);

            if (mOperationViews == mTextViews)
            {
                mIndicateViews[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Clicks the third tab through onClick, so it needs ALL mode with at least three items.
     */
    public void performClickStricker()
    {
        mLinearLayouts[2].performClick();
    }

    /**
     * Clicks the first tab through onClick; it needs ALL mode.
     */
    public void performClickLeft()
    {
        mLinearLayouts[0].performClick();
    }

    /**
     * The view id is the item index set by the builders; without a listener, clicks change
     * nothing.
     */
    @Override
    public void onClick(View v)
    {
        int index = v.getId();

        if (mListener != null)
        {
            if (mListener.onIndexClick(index))
            {
                setSelectedItem(index);
            }
        }
    }

    //在文字右边添加一个红点
    public boolean setRedPoint(int index, boolean show)
    {
        // Works only for text cells. It returns false when there are none or the index is past the
        // end, and true otherwise, even when the text slot is null.
        if (mTextViews != null && index < mTextViews.length)
        {
            TextView text = mTextViews[index];
            if (null != text)
            {
                if (show == true)
                {
                    // The red point is created once per index and then reused; later calls only
                    // change its visibility.
                    if (mRedPointViews[index] == null)
                    {
                        // 如果红点未被创建过
                        ImageView imageView = new ImageView(mContext);
                        mRedPointViews[index] = imageView;

                        // 红点图片
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.poster_new);
                        // Bounds are set to the drawable's minimum width and height.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        imageView.setImageDrawable(drawable);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);

                        // 设置红点的位置
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        		LayoutParams.WRAP_CONTENT);
                        // The red point is anchored to the right of the text by its id, index +
                        // 100, and centered vertically in the cell.
                        params.addRule(RelativeLayout.RIGHT_OF, text.getId());
                        params.addRule(RelativeLayout.CENTER_VERTICAL);

                        RelativeLayout rl = (RelativeLayout)text.getParent();
                        rl.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        rl.addView(imageView, params);
                    }
                    mRedPointViews[index].setVisibility(View.VISIBLE);
                }
                else
                {
                    if (mRedPointViews[index] != null)
                    {
                        // INVISIBLE keeps the red point's space in the cell's layout, unlike GONE.
                        mRedPointViews[index].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        else
        {
            return false;
        }

        return true;
    }
}
