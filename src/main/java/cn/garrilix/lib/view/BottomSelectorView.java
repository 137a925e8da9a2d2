/*
 * A horizontal bar of selectable items, built from XML attributes in one of three shapes. These
 * are image buttons (IMAGE_SELECTOR), text cells (TEXT_SELECTOR, wrapped in a horizontal scroller
 * when there are more than four), or inflated tabs with text, icon and a red dot (ALL). The
 * constructor reads the item list and the background style, then a refresh method builds one child
 * per item and stores the clickable ones in mOperationViews. Each clickable child's id is its
 * index, which onClick uses to pick the item and to ask OnSelectorClickedListener whether to
 * select it. Selection state lives in mSelectedIndex and in the selected flags of those views.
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

import app.editor.AppPrefs;
import app.editor.StyleableIds;
import app.editor.ScreenSize;
import app.editor.LocaleUtils2;

public class BottomSelectorView extends LinearLayout implements View.OnClickListener {	
	/**
	 * These three values are the ones attribute 3 may take.
	 */
	public final static int ALL = 3;
	public final static int IMAGE_SELECTOR = 1;
	public final static int TEXT_SELECTOR = 2; 

	/**
	 * Values of attribute 0. EMPTY clears the backgrounds, and SELFDEFINE replaces them from a
	 * three-entry array.
	 */
	private final int BACKGROUND_EMPTY = 0;
	private final int BACKGROUND_DRFAULT = 1;
	private final int BACKGROUND_SELFDEFINE = 2;
	/**
	 * Backgrounds for the first, middle and last item, in that order. initViews may overwrite the
	 * entries, and each instance holds its own array.
	 */
	private final int[] mBackgroundResList = { R.drawable.bottom_selector_left_,
					R.drawable.bottom_selector_mid_, R.drawable.bottom_selector_right_};
	private int mSelectorType = IMAGE_SELECTOR;

	private ImageView[] mImageViews = null;
	private TextView[] mTextViews = null;
	private ImageView[] mRedPointViews = null;
	private View[] mIndicateViews = null;
	/**
	 * Points at whichever array the active refresh method filled (images, tabs or texts).
	 * clearSelection, setSelectedItem and getDefaultSelectView work through it, and
	 * setSelectedItem compares it by reference with mTextViews.
	 */
	private View[] mOperationViews = null;
    private View[] mLinearLayouts;

    private List<Integer> mImgRes;
    private int mTabTextStyle;

	private LinearLayout.LayoutParams mLayoutParams;

	private List<String> mTextList;
	private List<Drawable> mDrawable;
	private OnSelectorClickedListener mListener;

	/**
	 * Number of items. Every per-item loop runs over it, so each per-item array must be at least
	 * this long.
	 */
	private int mListSize = 0;

	/**
	 * Starts at 0, so the first item is selected after building. onClick overwrites it.
	 */
	private int mSelectedIndex = 0;
	private Context mContext;
	

	public BottomSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews(attrs);
	}
	
	/**
	 * Builds one image cell whose id is the item index, so onClick can recover it. With a single
	 * item, index 0 is both first and last and gets the left background.
	 */
	private ImageView getImageView(int id) {
	    ImageView iv = new ImageView(mContext);
        mImageViews[id] = iv;
        iv.setImageDrawable(mDrawable.get(id));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setId(id);
        iv.setOnClickListener(this);

        if (id == 0) {
            iv.setBackgroundResource(mBackgroundResList[0]);
        } else if (id == mListSize - 1) {
            iv.setBackgroundResource(mBackgroundResList[2]);
        }else {
            iv.setBackgroundResource(mBackgroundResList[1]);
        }
        return iv;
	}
	
	/**
	 * Inflates one tab. Unlike the other builders, it uses the tab text style from attribute 5 and
	 * the icon resource ids from the item list, and it sets the red dot once, at build time.
	 */
	private View getTabView(int id) {
	    LayoutInflater inflater = LayoutInflater.from(mContext);
	    View v = inflater.inflate(R.layout.tab_item_layout, this, false);
	    v.setId(id);
        v.setOnClickListener(this);
        
        TextView tv = (TextView) v.findViewById(R.id.tab_item_tv);
        tv.setTextAppearance(mContext, mTabTextStyle);
        tv.setText(mTextList.get(id));
        
        ImageView iv = (ImageView) v.findViewById(R.id.tab_item_iv);
        iv.setImageResource(mImgRes.get(id));
        
        View redPoint = v.findViewById(R.id.red_piont);
        showRedPoint(id, redPoint);
        
        mLinearLayouts[id] = v;
        
	    return v;
	}

	/**
	 * Builds a RelativeLayout cell with a centred label and a hidden indicator strip at its top.
	 * The cell takes the index as its id and the label takes the index plus 100. This keeps the
	 * label's id distinct from its cell's, so setRedPoint can place the dot RIGHT_OF the label.
	 */
	private View getTextView(int id) {
        RelativeLayout r = new RelativeLayout(mContext);
        r.setId(id);
        r.setOnClickListener(this);
        if (id == 0) {
            r.setBackgroundResource(mBackgroundResList[0]);
        } else if (id == mListSize - 1) {
            r.setBackgroundResource(mBackgroundResList[2]);
        } else {
            r.setBackgroundResource(mBackgroundResList[1]);
        }
        
        TextView tv = new TextView(mContext);
        mTextViews[id] = tv;
        tv.setText(mTextList.get(id));
        
        tv.setGravity(Gravity.CENTER);
        tv.setTextAppearance(mContext, R.style.bottom_selector_txt_style);
        tv.setMaxLines(2);
        tv.setId(id + 100);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        r.addView(tv, params);
        
        View iv = new View(mContext);
        mIndicateViews[id] = iv;
        
        iv.setBackgroundResource(R.color.tint_color);
        // Starts hidden; setSelectedItem shows it only for the selected index.
        iv.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.bottomselectorview_indicateview_width),
                getResources().getDimensionPixelSize(R.dimen.bottomselectorview_indicateview_height));
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        r.addView(iv, params2);
        
        return r;
	}

	private void initViews(AttributeSet attrs) {
		// Zero width with weight 1 splits the bar equally among the items.
		mLayoutParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1);
		int selectorListResId = 0;
		int bgType = BACKGROUND_EMPTY;
		int backGroundThemeResId = 0;
		
		TypedArray a = mContext.obtainStyledAttributes(attrs,
		                StyleableIds.bottomSelectorViewAttrs);
		// attribute 3: selector type
		mSelectorType = a.getInt(3, IMAGE_SELECTOR);
		// attribute 2: item list (images or texts)
		selectorListResId = a.getResourceId(2, 0);
			
		if (selectorListResId != 0) {
		    // For IMAGE_SELECTOR this array holds drawables, for ALL it holds icon resource ids,
		    // and otherwise it holds strings. Its length sets mListSize in all three cases.
		    TypedArray arr = mContext.getResources().obtainTypedArray(selectorListResId);
            mListSize = arr.length();
			
			if (mSelectorType == IMAGE_SELECTOR) {
				mDrawable = new ArrayList<Drawable>();
				for (int i = 0; i < mListSize; ++i) {
					mDrawable.add(arr.getDrawable(i));
				}
			}else if (mSelectorType == ALL) {
                //新增标签样式
                // attribute 5: tab text style
                mTabTextStyle = a.getResourceId(5, 0);
                mImgRes = new ArrayList();
                for (int i = 0; i < mListSize; ++i) {
                    mImgRes.add(arr.getResourceId(i, 0));
                }

                // attribute 4: tab text list
                int textListResId = a.getResourceId(4, 0);
                // In ALL mode the texts come from a second array. It is read for mListSize
                // entries, so it needs at least as many entries as the icon array.
                TypedArray arr2 = mContext.getResources().obtainTypedArray(textListResId);
                mTextList = new ArrayList<String>();
                for (int i = 0; i < mListSize; ++i) {
                    mTextList.add(arr2.getString(i));
                }
                arr2.recycle();
            }else {
                mTextList = new ArrayList<String>();
                for (int i = 0; i < mListSize; ++i) {
                    mTextList.add(arr.getString(i));
                }
            }
            arr.recycle();
        }

		// attribute 0: background type
		bgType = a.getInt(0, BACKGROUND_EMPTY);
		if (bgType == BACKGROUND_EMPTY) {
			// Zero resource ids make setBackgroundResource remove the background.
			mBackgroundResList[0] = 0;
			mBackgroundResList[1] = 0;
			mBackgroundResList[2] = 0;
		} else if (bgType == BACKGROUND_SELFDEFINE) {
			// attribute 1: self-defined background list
			backGroundThemeResId = a.getResourceId(1, 0);
			if (backGroundThemeResId != 0) {
				TypedArray bgTypedArray = mContext.getResources()
						.obtainTypedArray(backGroundThemeResId);
				// Any other length leaves the default backgrounds in place.
				if (bgTypedArray.length() == 3) {
					mBackgroundResList[0] = bgTypedArray.getResourceId(0,
							mBackgroundResList[0]);
					mBackgroundResList[1] = bgTypedArray.getResourceId(1,
							mBackgroundResList[1]);
					mBackgroundResList[2] = bgTypedArray.getResourceId(2,
							mBackgroundResList[2]);
				}
				bgTypedArray.recycle();
			}
		}

		a.recycle();
		
		// With an empty or missing list no children are built, and the view arrays stay null.
		if (mListSize > 0) {
            if (mSelectorType == IMAGE_SELECTOR) {
                refreshImageViews();
            }else if (mSelectorType == ALL)  {
                refreshTabView(mSelectedIndex);
            }else {
                // Five or more text items go into a scroller. For example, 4 items fill the bar
                // with equal weights, while 5 items scroll.
                if (mListSize > 4) {
                    refreshTextViewsInHorizontalScrollView();
                }else {
                    refreshTextViews();
                }
            }
        }
	}
	
	
	/**
	 * Only Japanese locales get content-sized cells; every other locale uses equal widths.
	 */
	private boolean isTextViewWidthEqual() {
		if (LocaleUtils2.isJapanese(getContext())) {
			return false;
		} else {
			return true;
		}
	}

	private void refreshImageViews() {
	    mImageViews = new ImageView[mListSize];
	    for (int i = 0; i < mListSize; ++i) {
	        addView(getImageView(i), i, mLayoutParams);
        }
	    // mSelectedIndex must be below mListSize here.
	    mImageViews[mSelectedIndex].setSelected(true);
		mOperationViews = mImageViews;
	}

	private void refreshTabView(int index) {
	    LayoutParams param = new LayoutParams(0,LayoutParams.WRAP_CONTENT,1);
        param.gravity = Gravity.CENTER_VERTICAL;
        mLinearLayouts = new View[mListSize];
        // onClick calls this again, so the old tabs are removed and rebuilt, which also
        // re-evaluates the red dots.
        removeAllViews();
        for (int i = 0; i < mListSize; ++i) {
            addView(getTabView(i), i, param);
        }

        mLinearLayouts[index].setSelected(true);
        mOperationViews = mLinearLayouts;
    }

	private void refreshTextViews() {
		mTextViews = new TextView[mListSize];
		mIndicateViews = new View[mListSize];
		mRedPointViews = new ImageView[mListSize];
		for (int i = 0; i < mListSize; ++i) {
		    addView(getTextView(i), i, mLayoutParams);
		}
		mTextViews[mSelectedIndex].setSelected(true);
		mOperationViews = mTextViews;
	}
	

    private void refreshTextViewsInHorizontalScrollView() {
		HorizontalScrollView hscv = new HorizontalScrollView(mContext);
		hscv.setHorizontalScrollBarEnabled(false);
		
		LinearLayout tempLayout = new LinearLayout(mContext);

		addView(hscv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// The context must be an Activity, or the cast fails.
		int screenWidth = ScreenSize.getActivityWidth((Activity)getContext());
		LinearLayout.LayoutParams params;
		
		hscv.addView(tempLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		mTextViews = new TextView[mListSize];
		mIndicateViews = new View[mListSize];
		mRedPointViews = new ImageView[mListSize];
		if (isTextViewWidthEqual()) {
		    // Four and a half cells show at once. On a 1080-pixel-wide activity, for example, each
		    // cell is 240 pixels.
		    params = new LayoutParams((int) (screenWidth / 4.5F), LayoutParams.MATCH_PARENT);
		} else {
		    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		    // These margins are raw pixels, not density-scaled.
		    params.setMargins(25, 0, 25, 0);
		}
		
		for (int i = 0; i < mListSize; ++i) {
		    tempLayout.addView(getTextView(i), i, params);
        }
		mTextViews[mSelectedIndex].setSelected(true);
		mOperationViews = mTextViews;
	}
    
    /**
     * Tab 1's dot shows until the Erp flag is enabled, and tab 3's until the Grp flag is. onClick
     * sets those flags, and no dot shows on the first run.
     */
    private void showRedPoint(int index, View redPoint) {
        if (!AppPrefs.isFirstRun() && index == 1 
                && !AppPrefs.isErpEnabled()) {
            redPoint.setVisibility(View.VISIBLE);
        }else if (!AppPrefs.isFirstRun() && index == 3 
                && !AppPrefs.isGrpEnabled()) {
            redPoint.setVisibility(View.VISIBLE);
        }else {
            redPoint.setVisibility(View.GONE);
        }
    }
    

	public void clearSelection() {
		for (int i = 0; i < mListSize; ++i) {
			mOperationViews[i].setSelected(false);
		}
	}

	public View getDefaultSelectView() {
	    // Returns the parent of the selected view. That is the cell RelativeLayout for text items,
	    // and this bar for image or tab items.
	    return (View) mOperationViews[mSelectedIndex].getParent();
	}
	

	public List<String> getTextList() {
		return mTextList;
	}

	@Override
	public void onClick(View v) {
		int index = v.getId();
		
		// Tapping tab 3 or tab 1 enables the matching flag before the listener runs, so that tab's
		// red dot stays off from then on.
		if (index == 3) {
            AppPrefs.enableGrp();
        }else if (index == 1) {
            AppPrefs.enableErp();
        }
		// The index is stored even when the listener declines, so a later tab rebuild uses it as
		// the selected index.
		mSelectedIndex = index;
		// The listener's return value decides whether the selection moves. With no listener,
		// nothing is marked selected.
		if (mListener != null && mListener.onIndexClick(index)) {
			setSelectedItem(index);
			
			// Only tabs 1 and 3 carry red dots, so only they need a rebuild to hide theirs.
			if (mSelectorType == ALL && (mSelectedIndex == 1 || mSelectedIndex == 3)) {
	            refreshTabView(mSelectedIndex);
	        }
		}
	}
	
	public void performClickLeft() {
        // Only refreshTabView fills mLinearLayouts, so this method and performClickStricker apply
        // to the ALL type. The click goes through onClick like a user tap.
        mLinearLayouts[0].performClick();
    }
	
	public void performClickStricker() {
	    mLinearLayouts[2].performClick();
    }

	public void setOnItemClickListener(OnSelectorClickedListener listener) {
		mListener = listener;
	}

	public boolean setRedPoint(int id, boolean show) {
		// Returns false when there are no text cells or the index is out of range. Returns true
		// when the request was handled, including when the slot is empty.
		if (mTextViews == null || id >= mTextViews.length) {
			return false;
		}
		TextView tv = mTextViews[id];
		if (tv == null) {
			return true;
		}
		if (show) {
			// Each index's dot is created once and then toggled. Hiding uses INVISIBLE, so the dot
			// keeps its space in the layout.
			if (mRedPointViews[id] == null) {
				ImageView redPoint = new ImageView(mContext);
				mRedPointViews[id] = redPoint;
				Drawable draw = mContext.getResources().getDrawable(
						R.drawable.poster_new);
				draw.setBounds(0, 0, draw.getMinimumWidth(),
						draw.getMinimumHeight());
				redPoint.setImageDrawable(draw);
				redPoint.setScaleType(ImageView.ScaleType.CENTER);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF, tv.getId());
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				RelativeLayout tvLayout = (RelativeLayout) tv.getParent();
				tvLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
				tvLayout.addView(redPoint, params);
			}
			mRedPointViews[id].setVisibility(View.VISIBLE);
		} else {
			if (mRedPointViews[id] != null) {
				mRedPointViews[id].setVisibility(View.INVISIBLE);
			}
		}
		return true;
	}

    public void setSelectedItem(int index) {
        for (int i = 0; i < mListSize; i++) {
            mOperationViews[i].setSelected((i == index));
            // This is a reference comparison: indicators exist only in text mode.
            if (mOperationViews == mTextViews) {
                mIndicateViews[i].setVisibility((i == index) ? View.VISIBLE
                        : View.GONE);
            }
        }
    }
    
    public void setSelectorType(int slectorType) {
        // Only stores the type; existing children are not rebuilt.
        mSelectorType = slectorType;
    }

	public void setTextSelectorList(int[] ids) {
		// An empty array is ignored.
		if (ids.length > 0) {
			mListSize = ids.length;
			mTextList = new ArrayList<String>();
			for (int i = 0; i < mListSize; ++i) {
				 mTextList.add(mContext.getResources().getString(ids[i]));
			}
			// Always rebuilds as equal-weight cells without the scroller, whatever the count.
			// mSelectedIndex is kept, so it must be below the new length.
			removeAllViews();
			refreshTextViews();
		}
	}

    public void setImageSelectorList() {

    }

    public interface OnSelectorClickedListener {
		/**
		 * Return true to let the bar mark index as selected.
		 */
		public boolean onIndexClick(int index);
	}

}
