/*
 * Builds a horizontal row of selectable items from XML attributes: images, inflated icon-and-text
 * layouts, or text labels. Text rows of more than four items are placed inside a horizontal scroll
 * view. The constructor reads the attributes and fills drawables, iconResIds or textList. It then
 * calls one setup method, which creates the child views, records them in the matching array and
 * points selectableItems at it. Each clickable item carries its index as its view id, so onClick
 * passes that index to the OnIndexClickListener. Only if the listener returns true does
 * setSelectedItem mark that one item selected and clear the rest.
 */
package cn.fenlavo.lib.view;

import com.selfie.beautycam.camera.makeup.R;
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

import java.util.ArrayList;
import java.util.List;

import app.editor.LocaleUtils2;
import app.editor.ScreenSize;

public class BottomSelectorView extends LinearLayout implements View.OnClickListener {

	/** Interface definition for a callback to be invoked when a item is clicked. */
	public interface OnIndexClickListener {
		/**
		 * Called when a view has been clicked. 
		 * If the action processed successfully, this method should return
		 * true and the item at the clicked position will be selected.
		 * 
		 * @param index The clicked index.
		 * @return Whether the click action has been processed successfully.
		 */
		public boolean onIndexClick(int index);
	}
	
	/**
	 * Backgrounds for the first, middle and last item, in that order. The array reference is
	 * final, but readAttributes may overwrite its entries, and that must happen before any item is
	 * created.
	 */
	public final int[] backgroundResIds = {R.drawable.SELECTOR_LEFT_BG, R.drawable.SELECTOR_CENTER_BG, R.drawable.SELECTOR_RIGHT_BG};
	public List<Drawable> drawables;
	public List<String> textList;
	public List<Integer> iconResIds;
	public OnIndexClickListener indexClickListener;
	public Context context;
	public int selectorType = 1;
	
	public ImageView[] imageViews = null;
	public TextView[] textViews = null;
	public ImageView[] badgeViews = null;
	public LinearLayout[] layoutItems;
	/**
	 * Points at whichever of imageViews, layoutItems or textViews the setup method filled.
	 * Selection and clearing go through it, so it stays null when no items were built.
	 */
	public View[] selectableItems = null;
	
	public int itemCount = 0;
	/**
	 * Index marked selected when the views are first built. Clicks never change it, so
	 * getDefaultSelectView keeps reporting this item.
	 */
	public int selectedIndex = 0;
	public int textAppearance;

	public LinearLayout.LayoutParams itemLayoutParams;

	/**
	 * All children are created here, during construction, from the XML attributes.
	 */
	public BottomSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	/**
	 * Clear the selected status of all items.
	 */
	public void clearSelection() {
		// Runs over itemCount, not the array length, so the two must match; with zero items the
		// loop does nothing.
		for (int i=0; i<itemCount; i++) {
			selectableItems[i].setSelected(false);
		}
	}
	
	/**
	 * Creates the image item for index id and stores it in imageViews. The item's view id is its
	 * index so onClick can report it.
	 */
	public final ImageView createImageItem(int id) {
		ImageView iv = new ImageView(context);
		imageViews[id] = iv;
		
		iv.setImageDrawable(drawables.get(id));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setId(id);
		iv.setOnClickListener(this);
		
		// The first item gets the left background, the last the right one, and the others the
		// center one. For three items: 0 left, 1 center, 2 right. With a single item, index 0
		// matches the first branch and gets the left background.
		if (id == 0) {
			iv.setBackgroundResource(backgroundResIds[0]);
		} else if (id == itemCount - 1) {
			iv.setBackgroundResource(backgroundResIds[2]);
		} else {
			iv.setBackgroundResource(backgroundResIds[1]);
		}
		
		return iv;
	}

	public final View createLayoutItem(int id) {
		// Inflated without attaching, so the caller can add it with its own layout params at a
		// fixed index.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.ITEM_LAYOUT, this, false);

		layout.setId(id);
		layout.setOnClickListener(this);
		
		TextView textView = (TextView) layout.findViewById(R.id.TEXT_VIEW);
		// textAppearance is 0 when the attribute is absent.
		textView.setTextAppearance(context, this.textAppearance);
		textView.setText(textList.get(id));
		ImageView imageView = (ImageView) layout.findViewById(R.id.ICON_VIEW);
		imageView.setImageResource(iconResIds.get(id));
		
		layoutItems[id] = layout;
		return layout;
	}

	/**
	 * Wraps a centered label of at most two lines in a RelativeLayout, which receives the click
	 * and the position-based background. textViews keeps the label, not the container, so the
	 * selected state is set on the label.
	 */
	public final View createTextItem(int id) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(id);
		layout.setOnClickListener(this);
		
		if (id == 0) {
			layout.setBackgroundResource(backgroundResIds[0]);
		} else if (id == itemCount - 1) {
			layout.setBackgroundResource(backgroundResIds[2]);
		} else {
			layout.setBackgroundResource(backgroundResIds[1]);
		}
		
		TextView textView = new TextView(context);
		textViews[id] = textView;

		textView.setText(textList.get(id));
		textView.setGravity(Gravity.CENTER);
		textView.setTextAppearance(context, R.style.DEFAULT_TEXT_STYLE);
		textView.setMaxLines(2);
		// The label id is offset by 100 from the container id so setBadgeVisible can anchor a
		// badge RIGHT_OF it.
		textView.setId(100 + id);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(textView, lp);
		return layout;
	}
	
	public final void readAttributes(AttributeSet attrs) {
		// Zero width with weight 1 gives each image or fixed text item an equal share of the row
		// width.
		this.itemLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		
		// Read the attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomSelectorView);
		
		// The selector type: 1 for images, 3 for inflated layouts, others for texts.
		this.selectorType = a.getInt(R.styleable.BottomSelectorView_selectorType, 1);
		
		// Set the items.
		int itemsResId = a.getResourceId(R.styleable.BottomSelectorView_items, 0);
		// Without an items array, itemCount stays 0 and no children are built.
		if (itemsResId != 0) {
			TypedArray items = context.getResources().obtainTypedArray(itemsResId);
			itemCount = items.length();
			
			if (selectorType == 1) {
				drawables = new ArrayList<Drawable>();
				
				for (int i=0; i<itemCount; i++) {
					drawables.add(items.getDrawable(i));
				}
			} else if (selectorType == 3) {
				// Only the layout mode reads textAppearance; it is 0 when unset.
				textAppearance = a.getResourceId(R.styleable.BottomSelectorView_textAppearance, 0);
				
				iconResIds = new ArrayList<Integer>();
				for (int i=0; i<itemCount; i++) {
					// In layout mode the items array holds icon resources; entries that are not
					// resource references become 0.
					iconResIds.add(items.getResourceId(i, 0));
				}
				int textResId = a.getResourceId(R.styleable.BottomSelectorView_textItems, 0);
				// Labels come from a second array read by the icon count, so it needs at least as
				// many entries as the items array.
				TypedArray textItems = context.getResources().obtainTypedArray(textResId);
				textList = new ArrayList<String>();
				for (int i=0; i<itemCount; i++) {
					textList.add(textItems.getString(i));
				}
				textItems.recycle();
			} else {
				
				textList = new ArrayList<String>();
				for (int i=0; i<itemCount; i++) {
					textList.add(items.getString(i));
				}
			}
			
			items.recycle();
		}

		// The item backgrounds.
		int backgroundStyle = a.getInt(R.styleable.BottomSelectorView_backgroundStyle, 0);
		// Style 0 sets every background id to 0, which setBackgroundResource treats as no
		// background. Style 2 replaces them from backgroundArray. Any other value keeps the
		// built-in drawables.
		if (backgroundStyle == 0) {
			backgroundResIds[2] = backgroundResIds[1] = backgroundResIds[0] = 0;
		} else if (backgroundStyle == 2){
			itemsResId = a.getResourceId(R.styleable.BottomSelectorView_backgroundArray, 0);
			if (itemsResId != 0) {
				TypedArray typedArray = context.getResources().obtainTypedArray(itemsResId);
				// An array of any length other than three leaves the current backgrounds
				// unchanged.
				if (typedArray.length() == 3) {
					backgroundResIds[0] = typedArray.getResourceId(0, backgroundResIds[0]);
					backgroundResIds[1] = typedArray.getResourceId(1, backgroundResIds[1]);
					backgroundResIds[2] = typedArray.getResourceId(2, backgroundResIds[2]);
				}
				typedArray.recycle();
			}
		}
		
		a.recycle();
		
		// With no items nothing is built, and the view arrays and selectableItems stay null.
		if ( itemCount <= 0 ) {
			return;
		}
		
		if (selectorType == 1) {
			setupImageSelector();
		} else if (selectorType == 3) {
			setupLayoutSelector();
		} else {
			// Five or more text items go into a scrolling row; up to four share the width equally.
			if (itemCount > 4) {
				setupScrollableTextSelector();
			} else {
				setupTextSelector();
			}
		}
	}

	/**
	 * Returns false only when LocaleUtils2.isJapanese reports the context's locale as Japanese.
	 * The result decides item width in the scrolling text row.
	 */
	public final boolean isNotTablet() {
		return !LocaleUtils2.isJapanese(getContext());
	}

	public final void setupImageSelector() {
		imageViews = new ImageView[itemCount];
		
		// Construct the widgets.
		for (int i = 0; i < itemCount; i++) {
			addView(createImageItem(i), i, itemLayoutParams);
		}
		
		// Select the default item.
		imageViews[selectedIndex].setSelected(true);
		selectableItems = imageViews;
	}

	/**
	 * Returns the parent of the item at selectedIndex. For image and layout items that is this
	 * view; for text items it is the RelativeLayout container, since selectableItems holds the
	 * labels.
	 */
	public View getDefaultSelectView() {
		return (View) selectableItems[selectedIndex].getParent();
	}

	public List<String> getTextList() {
		return textList;
	}
	
	public final void setupLayoutSelector() {
		// Layout items take an equal share of the width but keep their own height and sit
		// vertically centered.
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		clp.gravity = Gravity.CENTER_VERTICAL;
		
		layoutItems = new LinearLayout[itemCount];
		
		// Construct the widgets.
		for (int i = 0; i < itemCount; i++) {
			addView(createLayoutItem(i), i, clp);
		}
		
		// Select the default item.
		layoutItems[selectedIndex].setSelected(true);
		selectableItems = layoutItems;
	}
	
	public final void setupTextSelector() {
		textViews = new TextView[itemCount];
		// Badge slots start empty and are filled lazily by setBadgeVisible.
		badgeViews = new ImageView[itemCount];
		
		// Construct the widgets.
		for (int i = 0; i < itemCount; i++) {
			addView(createTextItem(i), i, itemLayoutParams);
		}
		
		// Select the default item.
		textViews[selectedIndex].setSelected(true);
		selectableItems = textViews;
	}
	
	public final void setupScrollableTextSelector() {
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		
		LinearLayout sl = new LinearLayout(context);
		addView(scrollView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// The context must be an Activity for this cast; its width sets the item size below.
		int dimenW = ScreenSize.getActivityWidth((Activity) getContext());
		scrollView.addView(sl, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		textViews = new TextView[itemCount];
		badgeViews = new ImageView[itemCount];
		
		LinearLayout.LayoutParams lp;
		// Outside a Japanese locale each item is the activity width divided by 4.5, so about four
		// and a half items show at once; for example, 1080 px gives 240 px items. Otherwise items
		// wrap their text with 25 px side margins.
		if (isNotTablet()) {
			lp = new LinearLayout.LayoutParams(
					(int) ( dimenW / 4.5f), LayoutParams.MATCH_PARENT);
		} else {
			lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.setMargins(25, 0, 25, 0);
		}
		
		// Construct the widgets.
		for (int i = 0; i < itemCount; i++) {
			// Items go into the inner row inside the scroll view, not directly into this view.
			sl.addView(createTextItem(i), i, lp);
		}
		
		// Select the default item.
		textViews[selectedIndex].setSelected(true);
		selectableItems = textViews;
	}
	
	/**
	 * Set whether there will be a badge on the right of
	 * the text at the specific index.
	 * 
	 * @param index Item index
	 * @param visible Whether the badge will be shown
	 * @return Whether the invoke is allowed under current situation
	 */
	public boolean setBadgeVisible(int index, boolean visible) {
		// Returns false when no text selector has been built or the index is past the end, so
		// image and layout selectors always get false.
		if (textViews == null || index >= textViews.length) {
			return false;
		}

		TextView textView = textViews[index];
		if (textView != null) {
			if (visible) {
				// The badge is created once and placed to the right of the label, vertically
				// centered in the item container. Later calls reuse it.
				if (badgeViews[index] == null) {
					// Create and add the new badge.
					ImageView badge = new ImageView(context);
					badgeViews[index] = badge;
					Drawable drawableNew = context.getResources().getDrawable(R.drawable.BADGE_ICON);
					drawableNew.setBounds(0, 0, drawableNew.getMinimumWidth(), drawableNew.getMinimumHeight());
					badge.setImageDrawable(drawableNew);
					badge.setScaleType(ImageView.ScaleType.CENTER);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.RIGHT_OF, textView.getId());
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					((RelativeLayout) textView.getParent()).setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
					((RelativeLayout) textView.getParent()).addView(badge, lp);
				}
				
				badgeViews[index].setVisibility(View.VISIBLE);
			} else if (badgeViews[index] != null){
				// Hiding uses INVISIBLE, so the badge keeps its space. Asking to hide a badge that
				// was never created does nothing but still returns true.
				badgeViews[index].setVisibility(View.INVISIBLE);
			}
		}
		
		return true;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The clicked view's id is the item index. The selection changes only if a listener is set
		// and returns true, so without a listener clicks change nothing.
		if (indexClickListener != null && indexClickListener.onIndexClick(id)) {
			setSelectedItem(id);
		}
	}
	
	/**
	 * Register a callback to be invoked when a item is clicked.
	 * 
	 * @param l The callback that will run
	 */
	public void setOnItemClickListener(OnIndexClickListener l) {
		this.indexClickListener = l;
	}
	
	/**
	 * Select a specific item.
	 * 
	 * @param index Item index
	 */
	public void setSelectedItem(int index) {
		// Selects exactly the item whose position equals index and clears all others; an index
		// outside 0..itemCount-1 clears every item.
		for (int i = 0; i < itemCount; i++) {
			selectableItems[i].setSelected(i == index);
		}
	}
	
	/**
	 * Only stores the value; the children built during construction are not rebuilt.
	 */
	public void setSelectorType(int type) {
		this.selectorType = type;
	}
	
	/**
	 * An empty array is ignored. Otherwise the labels are loaded from string resources and the row
	 * is rebuilt as a fixed-width text selector, even with more than four items. selectedIndex
	 * must still be below the new count.
	 */
	public void setTextSelectorList(int[] resIds) {
		if (resIds.length > 0) {
			itemCount = resIds.length;
			textList = new ArrayList<String>();
			for (int i=0; i<itemCount; i++) {
				textList.add(context.getResources().getString(resIds[i]));
			}
			
			// Existing children are removed before rebuilding so the old items do not remain.
			removeAllViews();
			setupTextSelector();
		}
	}
}
