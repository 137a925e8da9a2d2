/*
 * Builds and drives an editable photo collage: it takes a given template or the first one loaded
 * from assets in the background, builds a LayerData for it, and decodes the picked photos on a
 * worker thread, lowering the decode scale after memory failures. The thread posts its result to
 * the handler, and onLoadResult then renders the background, picture, sticker, text and overlay
 * views into a scrolling container. Touch edits (drag-swap, move, rotate/scale, edit-mode
 * selection) change per-picture offsets and pivots in the shared LayerData and recompute each
 * view's image matrix. The bitmaps and imageViews arrays are parallel and indexed by picture
 * position. A backgroundColor of Color.GREEN selects a blurred background throughout. exportImage
 * redraws the same layers onto one bitmap, shrinking it until allocation succeeds.
 */
package app.editor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.PointsCaculation;
import cn.garrilix.lib.ProgressBarControl;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.filters.GaussianBlur;
import cn.garrilix.motu.collage.BorderEditText;
import cn.garrilix.motu.collage.CollageEditorActivity;
import cn.garrilix.motu.collage.CompatEditorActivity;
import cn.garrilix.motu.collage.JigsawTextView;
import cn.garrilix.motu.collage.JointScrollView;
import cn.garrilix.motu.template.CollageTemplate;

import com.selfie.beautycam.camera.makeup.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import bolts.Continuation;
import bolts.Task;
import cn.garrilix.motu.collage.GestureHandler;

/**
 * Acts as the click listener that createTextViews registers on every text view.
 */
public class CollageRenderer implements BorderEditText.BorderClickListener {

	public CompatEditorActivity activity;
	public ProgressBarControl loadingControl;
	public Bitmap patternBitmap;
	/**
	 * Index into the CollageConfig palettes, or FILTER_NONE when the current color is not in
	 * vividColors; it is range-checked against basicPaletteColors before each use.
	 */
	public int filterIndex = FILTER_NONE;
	/**
	 * Color.GREEN is not drawn as a green fill: setFilter, renderAll, createPictureViews and
	 * exportImage treat it as blurred-background mode.
	 */
	public int backgroundColor = Color.WHITE;
	
	public LayerData layoutInfo;
	public RelativeLayout.LayoutParams scrollLayoutParams = null;
	
	public BorderImageView[] imageViews;
	public ImageView overlayView = null;
	public Bitmap overlayBitmap = null;
	/**
	 * Parallel to imageViews and sized from PickedManager's selected count; a slot is null where
	 * decoding failed.
	 */
	public Bitmap[] bitmaps;
	/**
	 * Cache built lazily by getBlurredBackground from the picture at selectedIndex.
	 */
	public Bitmap blurBitmap;
	/**
	 * Picture whose blurred copy forms the background; swapBitmaps moves this index along with its
	 * bitmap.
	 */
	public int selectedIndex = 0;
 	
	public JointScrollView scrollView;
	public RelativeLayout contentLayout;
	public ImageView backgroundView;	
	
	/**
	 * Floating translucent copy shown only during a drag; null at all other times.
	 */
	public BorderImageView dragPreview = null;
	/**
	 * Picture currently highlighted as the drop target, or INVALID_INDEX.
	 */
	public int mouseOverIndex = INVALID_INDEX;

	/**
	 * Picture in edit mode and the target of rotate/flip and replaceImage; INVALID_INDEX when
	 * none.
	 */
	public int editIndex = INVALID_INDEX;
	/**
	 * Multiplier on the template size used as the decode target; loadBitmaps lowers it after
	 * failures, so later loads reuse the reduced value.
	 */
	public float scale = DEFAULT_INSAMPLESIZE;
	
	/**
	 * When true, updateScrollState disables gestures and lets the scroll view intercept touches.
	 */
	public boolean inEditMode;
	public int sourceId;
	public Handler handler;
	
	public JigsawTextView[] textViews;
	public BorderImageView[] decorationViews;
	public BorderImageView[] extraViews;
	public BorderEditText editingText = null;
	
	public CollageTemplate template;
	public List<CollageTemplate> templates;
	
	public LayoutHelper layoutHelper;
	public boolean freeMode = false;
	/**
	 * Added to the text's top margin in adjustScrollForText; setupLayoutParams resets it to -1.
	 */
	public int scrollOffset = -1;
	public GestureHandler gestureHandler;
	
	/**
	 * A null template defers setup until the async template load picks the first template.
	 */
	public CollageRenderer(CompatEditorActivity activity, int sourceId, Handler handler) {
		this(activity, null, sourceId, handler);
	}
	
	/**
	 * Each asset entry name is parsed as an integer template id, and only templates whose
	 * hasTemplate check passes for this width are kept. An IOException can only come from
	 * assets.list, before anything is added, so that failure returns an empty list.
	 */
	public static List<CollageTemplate> loadTemplates(Context appContext, int thumbWidth) {
		List<CollageTemplate> list = new ArrayList<CollageTemplate>();
		AssetManager assets = appContext.getAssets();
		try {
			String[] paths = assets.list("collage/collage_classic_img");
			if (paths != null && paths.length > 0) {
				for (String path : paths) {
					if (TextUtils.isEmpty(path)) continue;
					CollageTemplate template = new CollageTemplate(Integer.valueOf(path));
					if (template.hasTemplate(appContext, thumbWidth)){
						template.setThumbnailId(thumbWidth);
						list.add(template);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Loads the templates off the UI thread, then on the UI thread, when no template is set yet,
	 * takes the first one and sets up the view. If loading failed, nothing is assigned and setup
	 * does not run.
	 */
	public final void loadTemplatesAsync() {
		Task.callInBackground(new Callable<List<CollageTemplate>>() {
			@Override
			public List<CollageTemplate> call() throws Exception {
				// sourceId is passed as the thumbnail width.
				return loadTemplates(activity.getApplicationContext(), sourceId);
			}
		}).continueWith(new Continuation<List<CollageTemplate>, Object>() {
			@Override
			public Object then(Task<List<CollageTemplate>> task) throws Exception {
				if (!task.isFaulted()) {
					templates = task.getResult();
					// When the constructor already received a template, the loaded list only fills
					// templates and setup is not run a second time.
					if (template == null) {
						template = templates.get(0);
						layoutHelper = new LayoutHelper(activity);
						setupView();
					}
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
		
	}

	public CollageRenderer(CompatEditorActivity activity, CollageTemplate template, int sourceId, Handler handler) {
		// With a null activity every field keeps its default and nothing is shown or loaded.
		if(activity == null){
			return;
		}		
		this.activity = activity;
		this.handler = handler;
		this.sourceId = sourceId;
		this.template = template;
		freeMode = false;
		loadingControl = new ProgressBarControl();
		// The indicator stays up until onLoadResult dismisses it after the render thread reports.
		loadingControl.showLoading(this.activity);
		// With no template, setup is deferred to the async load. A classic template also triggers
		// the list load so getTemplates can offer alternatives.
		if (this.template == null || this.template.getType().equals("collage_classic")) {
			loadTemplatesAsync();
		}
		// With a template given, setup runs at once on the calling thread; the async load then
		// only fills templates, because template is non-null.
		if (this.template != null) {
			layoutHelper = new LayoutHelper(activity);
			setupView();
		}
		
	}
	
	public List<CollageTemplate> getTemplates() {
		return templates;
	}
	
	/**
	 * The background view is rebuilt on each call and stretched with FIT_XY; addBackground
	 * attaches it later.
	 */
	public final void findViews() {
		scrollView = (JointScrollView)activity.findViewById(R.id.render_scroll_view);
		contentLayout = (RelativeLayout)activity.findViewById(R.id.mainLayoutInner);
		backgroundView = new ImageView(activity);
		backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * Blurs the selected picture, center-crops it to the template's aspect ratio, then trims 3 px
	 * from every edge. Example: a 1000x800 blur with a 600x600 template gives srcRatio 1.25 > 1.0,
	 * so width becomes 800 and x 100; after trimming the crop is x 103, y 3, 794x794. With equal
	 * ratios only the trim applies. It needs layoutInfo set and bitmaps[selectedIndex] non-null.
	 */
	public final Bitmap createBlurredBackground(){
		Bitmap src = GaussianBlur.gaussianBlurFilter(bitmaps[selectedIndex], 0xff, GAUSSIAN_RADIUS);
		 
		LayerData layerData = this.layoutInfo;
		int templateWidth = layerData.width;
		int templateHeight = layerData.height;
		int sw = src.getWidth();
		int sh = src.getHeight();
		int x = 0;
		int y = 0;
		int width = sw;
		int height = sh;
		float srcRatio = (1f * sw)/sh;
		float tplRatio = (1f * templateWidth)/templateHeight;
		if(srcRatio > tplRatio){
			width = (int)(tplRatio * height);
			x = (src.getWidth() - width) / 2;
		}else if(srcRatio < tplRatio){
			height = (int)(width/tplRatio);
			y = (src.getHeight() - height) / 2;
		}
		x += BACKGROUND_EXTRA_WIDTH;
		y += BACKGROUND_EXTRA_HEIGHT;
		width -= BACKGROUND_EXTRA_WIDTH * 2;
		height -= BACKGROUND_EXTRA_HEIGHT * 2;
		return Bitmap.createBitmap(src, x, y, width, height);
	}
	
	/**
	 * Returns the cached blur; renderAll replaces the cache when its aspect ratio drifts from the
	 * template's.
	 */
	public Bitmap getBlurredBackground(){
		if(blurBitmap == null){
			blurBitmap = createBlurredBackground();
		}
		return blurBitmap;
	}
		
	/**
	 * hit test by main view coordinates
	 */
	public int findPictureAt(float mainX, float mainY){
		return layoutHelper.findPicture(imageViews, new Vec2(mainX, mainY), bitmaps, layoutInfo);
	}
	
	
	/**
	 * The decode target is the template size times scale: a 1000x1500 template at scale 1.3 asks
	 * for 1300x1950. Out-of-memory, a missing file or OtherException yields null, which
	 * loadBitmaps reads as a signal to shrink scale and retry.
	 */
	public final Bitmap loadImage(Uri uri) {
		LayerData layerData = this.layoutInfo;
		int templateWidth = layerData.width;
		int templateHeight = layerData.height;
		int tw = (int)(templateWidth * getScale());
		int th = (int)(templateHeight * getScale());		
		Bitmap bitmap = null;
		try {
			bitmap = ImageFile.openImage(activity, uri, tw, th);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OtherException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Falls back to an identity matrix when no layoutHelper exists yet or the slot has no bitmap.
	 */
	public final Matrix getImageMatrix2(int pictureIndex){
		Matrix matrix;
		if(layoutHelper != null && bitmaps[pictureIndex] != null){
			matrix = layoutHelper.computeImageMatrix(bitmaps[pictureIndex].getWidth(), bitmaps[pictureIndex].getHeight(), layoutInfo, pictureIndex, imageViews);
		}else{
			matrix = new Matrix();
		}
		return matrix;
	}
	
	public LayerData getLayoutInfo(){
		return layoutInfo;
	}
	
	
	public final void setLayoutInfo(LayerData data){
		layoutInfo = data;
	}
	
	/**
	 * test if the point hits the corner handle of the selected picture
	 * @return OVERLAY_INDEX if the corner handle is hit, otherwise INVALID_INDEX
	 */
	public int hitTestOverlay(float mainX, float mainY) {
		// Maps the touch into the selected bitmap's own coordinates through the inverse of its
		// matrix, then tests a square centered on the bitmap's bottom-right corner. Dividing
		// BORDER_CLICK_WIDTH by scaleRate keeps the on-screen target near 90 px at any zoom.
		// Example: scaleRate 2 gives refValue 45 and an integer half of 22, so x must lie in
		// (w-22, w+22].
		int selectedIdx = getSelectedIndex();
		int refValue = -1;
		if (selectedIdx != INVALID_INDEX) {
			float scaleRate = imageViews[selectedIdx].getScaleRate();
			refValue = (int) (BORDER_CLICK_WIDTH / scaleRate);
			Vec2 bitmapPoint = (new Vec2(mainX, mainY)).mapByInverse(getImageMatrix2(selectedIdx));
			if (bitmapPoint.x > bitmaps[selectedIdx].getWidth() - refValue / 2 && bitmapPoint.x <= bitmaps[selectedIdx].getWidth() + refValue / 2 &&
					bitmapPoint.y > bitmaps[selectedIdx].getHeight() - refValue / 2 && bitmapPoint.y <= bitmaps[selectedIdx].getHeight() + refValue / 2) {
				return OVERLAY_INDEX;
			}
		}
		return INVALID_INDEX;
	}
	
	public void moveImage(int locIndex, int deltaX, int deltaY) {
		// Offsets and pivot move together so the rotation and scale center follows the picture.
		// updateRotateScale calls this with zero deltas just to reapply the matrix and selection.
		// An exception is printed and abandons the rest of the step, possibly after the offsets
		// have already changed.
		if (locIndex != INVALID_INDEX) {
			try {
				getLayoutInfo().offsetX[locIndex] += deltaX;
				getLayoutInfo().offsetY[locIndex] += deltaY;
				getLayoutInfo().pivotX[locIndex] += deltaX;
				getLayoutInfo().pivotY[locIndex] += deltaY;
				imageViews[locIndex].setImageMatrix(getImageMatrix2(locIndex));
				selectPicture(locIndex);
				imageViews[locIndex].invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param destIdx INVALID_INDEX is defined when not on a photo,selectedIdx is itself if its on its own photo.
	 */
	public void showDragPreview(int selectedIdx, int destIdx, int marginX, int marginY) {
		// On the first call of a drag, the preview is created from the dragged bitmap and its
		// current matrix, placed over the picture's slot, and the original is hidden.
		if (selectedIdx != INVALID_INDEX) {
			activity.onReset();
			updateScrollState();
			if (dragPreview == null) {
				dragPreview = getLayoutInfo().createImageView(activity, selectedIdx);
				dragPreview.setImageBitmap(bitmaps[selectedIdx]);
				dragPreview.setImageMatrix(imageViews[selectedIdx].getImageMatrix());
				contentLayout.addView(dragPreview, layoutHelper.createLayoutParams(layoutInfo.left[selectedIdx], layoutInfo.top[selectedIdx], layoutInfo.size[selectedIdx]));
				imageViews[selectedIdx].setImageVisible(false);
			}
			if (destIdx == INVALID_INDEX) {
				if (mouseOverIndex != INVALID_INDEX) {
					imageViews[mouseOverIndex].setMouseOver(false);
				}
			}else{
				// Hovering over its own slot still highlights the dragged picture.
				if (destIdx == selectedIdx) {
					if (mouseOverIndex != INVALID_INDEX) {
						imageViews[mouseOverIndex].setMouseOver(false);
					}
					imageViews[destIdx].setMouseOver(true);
				} else if (destIdx != mouseOverIndex) {
					if (mouseOverIndex != INVALID_INDEX){
						imageViews[mouseOverIndex].setMouseOver(false);
					}
					imageViews[destIdx].setMouseOver(true);
					
					if(layoutInfo.hasOverlayLayers()){
						imageViews[selectedIdx].bringToFront();
					}
				}
			}

			mouseOverIndex = destIdx;

			// With overlay layers, the dragged picture is raised so it is not drawn under the
			// other slots.
			if(layoutInfo.hasOverlayLayers()){
				imageViews[selectedIdx].bringToFront();
			}
			
			// ImageView.setAlpha(int) takes 0 to 255, so 180 leaves the preview translucent.
			dragPreview.setAlpha(180);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dragPreview.getLayoutParams();
			// marginX and marginY are added to the current margins, so callers pass the movement
			// since the previous call, not an absolute position.
			lp.leftMargin += marginX;
			lp.topMargin += marginY;
			dragPreview.setLayoutParams(lp);
			contentLayout.invalidate();
		}
	}
	
	/**
	 * ends a drag and swaps the dragged picture with the one it was dropped on
	 */
	public void finishDrag(int selectedIndex, int destIndex) {
		activity.onReset();
		inEditMode = false;
		
		if (mouseOverIndex != INVALID_INDEX) {
			imageViews[mouseOverIndex].setMouseOver(false);
		}
		
		if (selectedIndex != INVALID_INDEX) {
			// The original is shown again before the swap so that both slots display their new
			// bitmaps.
			imageViews[selectedIndex].setImageVisible(true);
			if (dragPreview != null) {
				contentLayout.removeView(dragPreview);
				dragPreview = null;
			}
			swapBitmaps(selectedIndex, destIndex);
		}

		contentLayout.invalidate();
		mouseOverIndex = INVALID_INDEX;
		updateScrollState();
	}

	public final void swapBitmaps(int locIndex1, int locIndex2) {
		// Returns early for an invalid index on either side or for a swap of a slot with itself.
		if (locIndex1 == INVALID_INDEX || locIndex2 == INVALID_INDEX || locIndex2 == locIndex1) return;
		// Per-slot layer state is invalidated first, then each slot refreshes from its new bitmap
		// and gets a freshly fitted matrix.
		layoutInfo.invalidateLayer(locIndex1);
		layoutInfo.invalidateLayer(locIndex2);
		Bitmap bitmap = bitmaps[locIndex1];
		bitmaps[locIndex1] = bitmaps[locIndex2];
		bitmaps[locIndex2] = bitmap;
		imageViews[locIndex1].setImageBitmap(bitmaps[locIndex1]);
		imageViews[locIndex2].setImageBitmap(bitmaps[locIndex2]);
		layoutInfo.refreshBitmap(bitmaps, locIndex1);
		layoutInfo.refreshBitmap(bitmaps, locIndex2);
		imageViews[locIndex1].setImageMatrix(getImageMatrix2(locIndex1));
		imageViews[locIndex2].setImageMatrix(getImageMatrix2(locIndex2));
		
		// The blur-source index follows its bitmap. Example: with selectedIndex 0, swapBitmaps(0,
		// 2) sets it to 2, so the background still comes from the same photo.
		if(locIndex1 == selectedIndex){
			selectedIndex = locIndex2;
		}else if(locIndex2 == selectedIndex){
			selectedIndex = locIndex1;
		}
	}

	/**
	 * Returned by hitTestOverlay for a corner-handle hit; it differs from INVALID_INDEX and
	 * FILTER_NONE, which are both -1.
	 */
	public static final int OVERLAY_INDEX = -2;
	public static final int FILTER_NONE = -1;
	private static final int INVALID_INDEX = -1;
	private static final float DEFAULT_INSAMPLESIZE = 1.3f;  // scale of sampling image
	public static final int BORDER_CLICK_WIDTH = 90;  // the effective click width around the corner handle
	private static final int BACKGROUND_EXTRA_WIDTH = 3;  // width cropped from each side of the blurred image
	private static final int BACKGROUND_EXTRA_HEIGHT = 3;  // height cropped from each side of the blurred image
	/**
	 * Radius passed to GaussianBlur.gaussianBlurFilter in createBlurredBackground.
	 */
	private static final int GAUSSIAN_RADIUS = 13;
	
	/**
	 * LOAD_STOP is loadBitmaps' success result and ERROR_LIMIT_REACHED its failure result; both
	 * travel in arg1 of MSG_RENDER_IMAGE_FINISHED.
	 */
	private static final int LOAD_STOP = 6;
	private static final int ERROR_LIMIT_REACHED = 7;
	/**
	 * Sent to the activity's handler by scheduleRefresh, not to the constructor's handler.
	 */
	private static final int MSG_RENDER_TEXT_CREATED = 5;
	private static final int MSG_RENDER_IMAGE_FINISHED = 9;

	
	/**
	 * setFilter turns borders on only in blurred mode, and createPictureViews does the same for
	 * new views.
	 */
	public final void setBordersVisible(boolean visible){
		if(imageViews != null){
			for(BorderImageView img : imageViews){
				img.setIsShowBorder(visible);
				img.invalidate();
			}
		}
	}
	
	/**
	 * show decorations in free mode, and create them if not yet created.
	 */
	public final void showDecorations(){
		// hideDecorations keeps the views but makes them invisible, and exportImage's drawViews
		// then leaves them out because it draws only VISIBLE views.
		if(isFreeMode()){
			if(decorationViews == null || decorationViews.length <= 0){
				createDecorations();
			}
			for (ImageView img : decorationViews) {
				if(img != null){
					img.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public final void hideDecorations(){
		if(decorationViews != null && decorationViews.length > 0){
			for (ImageView img : decorationViews) {
				if(img != null){
					img.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * draws the logo of the given config into bitmap, if a config is given
	 */
	public Bitmap applyWatermark(ImageSource config, Bitmap bitmap) {
		if(config != null){
			//adding logo
			drawLogo(config, bitmap);
		}
		return bitmap;
	}
	
	/**
	 * draw logo at the bottom-left corner, a quarter of the bitmap width wide
	 */
	public final Bitmap drawLogo(ImageSource config, Bitmap bitmap) {
		// Draws in place, so the bitmap must be mutable. The width is divided by 4 in integer
		// arithmetic before the division by logoW. Example: a 1200-wide output and a 300x100 logo
		// give ratio 1.0, drawing the logo at 300x100 with its top-left at (25, H-125).
		Canvas canvas = new Canvas(bitmap);
		AntiAliasPaint paint = new AntiAliasPaint();
		Matrix matrix = new Matrix();
		float logoW = config.getBitmap().getWidth();
		float logoH = config.getBitmap().getHeight();
		float ratio = bitmap.getWidth() / 4 / logoW;
		matrix.postScale(ratio, ratio);
		matrix.postTranslate(25,bitmap.getHeight() - ratio * logoH - 25);
		canvas.drawBitmap(config.getBitmap(), matrix, paint);  // draw logo
		return bitmap;
	}
	
	public void refreshActivity() {
		if (activity != null) {
			activity.onEditModeEntered();
			activity.onTextDeleted();
			activity.onEditModeExited();
		}
	}

	/**
	 * The order matters: views are found first, the layout info comes next because the render
	 * thread's decoding reads its size and processBitmap, and the thread is started last.
	 */
	public final void setupView() {
		findViews();
		showMainLayout();
		setupLayoutInfo();
		startRenderThread();
	}

	/**
	 * loads the source pictures, then reports the result to the handler
	 */
	public class RenderThread extends Thread {
		@Override
		public void run() {
			int ret;
			try {
				ret = loadBitmaps();
			} catch (Exception e) {
				e.printStackTrace();
				ret = ERROR_LIMIT_REACHED;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				ret = ERROR_LIMIT_REACHED;
			}
			// The result is sent even on failure, so onLoadResult can always dismiss the loading
			// indicator.
			Message msg = new Message();
			msg.what = MSG_RENDER_IMAGE_FINISHED;
			msg.arg1 = ret;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Recycles the previous bitmaps, then decodes each picked photo in order. A null decode lowers
	 * scale by 0.5 and a failed probe by 0.25; then the earlier bitmaps are recycled and loading
	 * restarts from picture 0. Example from scale 1.3: repeated null decodes give 0.8, 0.3, then
	 * -0.2, and the next pass returns ERROR_LIMIT_REACHED. A null URI also returns that value.
	 * Success returns LOAD_STOP.
	 */
	public final int loadBitmaps() {
		System.gc();
		PickedManager source = PickedManager.getInstance();
		int count = source.getSelectedNum();
		// clear old bitmaps
		if(bitmaps != null && bitmaps.length > 0){
			for(Bitmap bitmap: bitmaps){
				if(bitmap != null && ! bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}	
		bitmaps = null;
		bitmaps = new Bitmap[count];
		boolean loadSucceeded = false;
		while (!loadSucceeded) {
			boolean outOfMemory = false;
			for (int i = 0; i < count; i++) {
				// The GC call and 100 ms pause before every decode are acceptable only because
				// this runs on RenderThread.
				System.gc();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (scale <= 0.2f) {
					return ERROR_LIMIT_REACHED;
				}
				Uri uri = source.getImageUri(activity, i);
				if (uri == null) {
					return ERROR_LIMIT_REACHED;
				}
				// load bitmap
				bitmaps[i] = loadImage(uri);
				bitmaps[i] = getLayoutInfo().processBitmap(activity, bitmaps[i], i);

				// After the last picture decodes, a bitmap 1.5 times the output size at the
				// current scale is allocated and freed at once, to confirm that later rendering
				// has headroom.
				if (i == count - 1 && bitmaps[i] != null) {
					// check that a bitmap larger than the output still fits in memory
					try{
						Bitmap testSize = Bitmap.createBitmap((int)(getLayoutInfo().width * scale * 1.5), 
								(int)(getLayoutInfo().height * scale * 1.5), Bitmap.Config.ARGB_8888);
						if(testSize != null){
							testSize.recycle();
						}
					}catch(OutOfMemoryError e){
						e.printStackTrace();
						outOfMemory = true;
					}
					// loadSucceeded is set before the probe result is checked; the retry path
					// below clears it again when outOfMemory is set.
					loadSucceeded = true;
				}
				if (bitmaps[i] != null && !outOfMemory) {
					continue;
				}
				if (bitmaps[i] == null) {
					scale -= 0.5f;
				} else {
					scale -= 0.25f;
				}
				for (int j = 0; j < i; j++) {
					bitmaps[j].recycle();
					bitmaps[j] = null;
				}
				loadSucceeded = false;
				break;
			}
		}
		return LOAD_STOP;
	}

	/**
	 * Renders at ratio 1 (template size) and retries after each failed allocation with 0.25 less:
	 * 1, 0.75, 0.5, 0.25, then gives up with null at 0. Success stops the loop even when saving
	 * throws, which leaves the returned uri null.
	 */
	public Uri exportImage() {
		float ratio = 1;
		Bitmap bitmap = null;
		int success = 0;
		Uri uri = null;

		try {
			while (success != 1) {
				System.gc();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ratio <= 0.2f) {
					return uri;
				}
				bitmap = null;
				try {
					bitmap = Bitmap.createBitmap((int) (this.layoutInfo.width * ratio), (int)(this.layoutInfo.height * ratio), Bitmap.Config.ARGB_8888);
					success = 1;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					success = 0;
				}

				// Layer order, bottom to top: background, visible decorations, pictures, stickers,
				// text, overlay frame, optional watermark. View bounds are multiplied by ratio
				// because contentLayout is laid out at the template's size.
				if (bitmap != null) {
					Canvas canvas = new Canvas(bitmap);
					AntiAliasPaint3 paint = new AntiAliasPaint3();
					// draw background
					if (backgroundColor != Color.GREEN) {
						canvas.drawColor(backgroundColor);
						if (patternBitmap != null) {
							Rect dst = new Rect(0, 0, (int)(getLayoutInfo().width * ratio), (int)(getLayoutInfo().height * ratio));
							Rect src = new Rect(0, 0, patternBitmap.getWidth(), patternBitmap.getHeight());
							canvas.drawBitmap(patternBitmap, src, dst, paint);
						}
					} else if (blurBitmap != null) {
						Rect dst = new Rect(0, 0, (int)(getLayoutInfo().width * ratio), (int)(getLayoutInfo().height * ratio));
						Rect src = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
						canvas.drawBitmap(blurBitmap, src, dst, paint);
					}
					
					drawViews(canvas, ratio, decorationViews);
					layoutHelper.drawOverlay(ratio, imageViews, bitmaps, getLayoutInfo(), canvas);
					drawExtraViews(canvas, ratio);
					
					drawTextViews(canvas, ratio);
					//  overlay
					if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
						Rect src = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
						Rect dst = new Rect(0, 0, (int)(getLayoutInfo().width * ratio), (int)(getLayoutInfo().height * ratio));
						canvas.drawBitmap(overlayBitmap, src, dst, paint);
					}

					if (AppPrefs.isWatermarkAdded()) {
						applyWatermark(WatermarkManager.getInstance(activity).getCurrentWatermark(), bitmap);
					}
					
					try {
						uri = ImageLoadController.saveBitmap(activity, bitmap);
					} catch (OtherException e) {
						e.printStackTrace();
					} catch (SDCardFullException e) {
						e.printStackTrace();
					}                   
					bitmap.recycle();
				} else {
					// retry with a smaller size
					ratio -= 0.25f;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}
	
	/**
	 * Each sticker's drawing cache is stretched into its bounds scaled by ratio; the cache is
	 * switched off again after each draw. No visibility check is made here.
	 */
	public final void drawExtraViews(Canvas c, float ratio){
		if(extraViews == null) return;
		int count = extraViews.length;
		for(int i = 0; i < count; i++){
			ImageView view = extraViews[i];
			view.setDrawingCacheEnabled(true);
			c.drawBitmap(view.getDrawingCache(), null, 
					new Rect((int)(view.getLeft() * ratio), (int)(view.getTop() * ratio), 
					         (int)(view.getRight() * ratio), (int)(view.getBottom() * ratio)), null);
			view.setDrawingCacheEnabled(false);
		}
	}
	
	/**
	 * Only VISIBLE views are drawn, which is how hidden decorations stay out of the export.
	 */
	public final void drawViews(Canvas c, float ratio, BorderImageView[] views){
		if(views == null){
			return;
		}
		for(ImageView view : views){
			if(view.getVisibility() == View.VISIBLE){
				view.setDrawingCacheEnabled(true);
				c.drawBitmap(view.getDrawingCache(), null, 
						new Rect((int)(view.getLeft() * ratio), (int)(view.getTop() * ratio), 
						         (int)(view.getRight() * ratio), (int)(view.getBottom() * ratio)), null);
				view.setDrawingCacheEnabled(false);
			}
		}
	}
	
	/**
	 * A null drawing cache is skipped; a non-null one is recycled right after it is drawn.
	 */
	public final void drawTextViews(Canvas c, float ratio) {
		if(textViews == null || textViews.length == 0){
			return;
		}
		int numTextViews = textViews.length;
		for (int i = 0; i < numTextViews; i++) {
			TextView textView = textViews[i];
			textView.setDrawingCacheEnabled(true);
			Bitmap textBitmap = textView.getDrawingCache();
			if (textBitmap != null) {
				c.drawBitmap(textBitmap, null, 
						new Rect((int)(textView.getLeft() * ratio), (int)(textView.getTop() * ratio), 
						         (int)(textView.getRight() * ratio),(int) (textView.getBottom() * ratio)), null);
				
				textBitmap.recycle();
				textBitmap = null;
			}
			textView.setDrawingCacheEnabled(false);							
		}
	}
	
	/**
	 * Releases the previous LayerData before building one for the current template and
	 * initializing it with the activity's dimensions. A pattern is created only when none exists,
	 * so a chosen pattern survives template changes.
	 */
	public final void setupLayoutInfo(){
		LayerData layoutData;
		layoutData = getLayoutInfo();
		if(layoutData != null){
			layoutData.release();
		}
		layoutData = layoutHelper.createLayoutInfo(activity, template);
		setLayoutInfo(layoutData);
		getLayoutInfo().init(activity, activity.getEndIndex(), activity.getStartIndex());
		if (patternBitmap == null) {
			patternBitmap = getLayoutInfo().createBackground(activity);
		}
	}


	/**
	 * Clears the edit frame, re-enables gestures, stops touch interception and removes text focus;
	 * any exception is printed and the remaining steps are skipped.
	 */
	public void exitEditMode() {
		try {
			if (editIndex != INVALID_INDEX) {
				if (editIndex < imageViews.length) {
					imageViews[editIndex].setEditModel(false);
					editIndex = INVALID_INDEX;
				}
			}
			if(gestureHandler != null){
				gestureHandler.setGesturesEnabled(true);
			}
			if(scrollView != null){
				scrollView.disableTouchIntercept();
			}
			dismissTextEdits();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void setBackgroundBitmap(Bitmap bitpattern) {
		int minSize = 0;
		setEditBarVisible(true);
		showDecorations();
		
		// The view lets go of the old pattern before it is recycled, so the view never draws a
		// recycled bitmap.
		if(patternBitmap != null){
			backgroundView.setImageBitmap(null);
			patternBitmap.recycle();
			patternBitmap = null;
		}		

		// A null argument means a color background: the current palette tint is reapplied only
		// when filterIndex is in range.
		if (bitpattern == null) {
			// color background
			if (filterIndex >= 0 && filterIndex < CollageConfig.basicPaletteColors.length) {
				applyColorFilter();
			}
		} else {
			// image background
			if(template.getType() == "collage_classic"){
				minSize = 1012;
			}else if(template.getType() == "collage_simple34"){
				minSize = 1350;
			}else{
				minSize = 1080;
			}
			patternBitmap = BitmapUtils2.generateBitmapByRepeatedPattern(getLayoutInfo().width, getLayoutInfo().height, bitpattern, minSize);
			if (patternBitmap != null) {
				backgroundView.setImageBitmap(patternBitmap);
			}
		}
	}
	
	/**
	 * An out-of-range index is still stored in filterIndex, but nothing else changes apart from
	 * the edit bar.
	 */
	public void setFilter(int index) {
		setEditBarVisible(true);
		filterIndex = index;
		if (filterIndex >= 0 && filterIndex < CollageConfig.basicPaletteColors.length) {
			// Remembers whether blur was active before the switch, so that leaving GREEN mode puts
			// the pattern image back on the background view.
			boolean blur = backgroundColor == Color.GREEN;
			backgroundColor = CollageConfig.vividColors[filterIndex];
			if (backgroundView != null) {
				showDecorations();
				if (backgroundColor == Color.GREEN) {
					backgroundView.setImageBitmap(getBlurredBackground());				
				} else {
					backgroundView.setBackgroundColor(backgroundColor);
					if(blur && patternBitmap != null){
						backgroundView.setImageBitmap(patternBitmap);
					}
				}
				setBordersVisible(backgroundColor == Color.GREEN);
				applyColorFilter();				
			}
		}
	}

	/**
	 * Gives the loaded bitmaps to the LayerData and renders; out-of-memory is reported to the
	 * activity as a load failure.
	 */
	public final void rebuild() {
		try {
			getLayoutInfo().setBitmaps(bitmaps);
			renderAll();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			activity.onLoadFailed();
		}
	}

	public boolean isFreeMode(){
		return freeMode;
	}
	
	/**
	 * Rebuilds the layout for the current template, renders again, then reapplies any nonzero gap
	 * and border clips read from the activity, which must be a CollageEditorActivity here or the
	 * cast throws.
	 */
	public final void reloadLayout(boolean keepZoom, boolean bestFit) {
		setEditBarVisible(true);
		setupLayoutInfo();
		getLayoutInfo().setBitmaps(bitmaps);
		renderAll();
		int vGap = ((CollageEditorActivity) activity).gapSize;
		int hGap = ((CollageEditorActivity) activity).borderSize;
		if (vGap != 0) {
			applyVerticalClip(vGap);
		}

		if (hGap != 0) {
			applyHorizontalClip(hGap);
		}
	}

	public void setTemplate(CollageTemplate templateName, boolean keepZoom) {
		this.template = templateName;
		freeMode = false;
		reloadLayout(keepZoom, true);
	}
	
	/**
	 * Expects the arg1 that RenderThread sent: ERROR_LIMIT_REACHED fails the load, and any other
	 * value builds the views.
	 */
	public void onLoadResult(int ret) {
		loadingControl.dismissLoading();

		if (ret == ERROR_LIMIT_REACHED) {
			activity.onLoadFailed();
		} else {
			rebuild();
		}
	}

	/**
	 * Only ClipLayerData layouts get clip paths; vGap goes in the second argument with -1 in the
	 * others. The paths are indexed like imageViews.
	 */
	public void applyVerticalClip(int vGap) {
		setEditBarVisible(true);
		Path[] paths = null;
		if (getLayoutInfo() instanceof ClipLayerData) {
			paths = ((ClipLayerData) getLayoutInfo()).getClipPaths(-1, vGap, -1);
			for (int i = 0; i < paths.length; i++) {
				imageViews[i].setClipPath(paths[i]);
			}
		}
	}

	/**
	 * Same as applyVerticalClip, but hGap goes in the third argument.
	 */
	public void applyHorizontalClip(int hGap) {
		setEditBarVisible(true);
		Path[] paths = null;
		if (getLayoutInfo() instanceof ClipLayerData) {
			paths = ((ClipLayerData) getLayoutInfo()).getClipPaths(-1, -1, hGap);
			for (int i = 0; i < paths.length; i++) {
				imageViews[i].setClipPath(paths[i]);
			}
		}
	}

	/**
	 * Only the height is clamped to the activity's height, while contentLayout keeps the full
	 * template size, so a taller template scrolls. Example: a 1080x1440 template in a 1080x1200
	 * activity gives a 1080x1200 scroll view with leftMargin and topPadding 0. Classic templates
	 * use a fixed dimension for the top margin instead of the centered padding.
	 */
	public final void setupLayoutParams() {
		scrollOffset = -1;
		LayerData layerData = this.layoutInfo;
		int templateWidth = layerData.width;
		int templateHeight = layerData.height;
		int activityWidth = activity.getEndIndex();
		int activityHeight = activity.getStartIndex();

		int verticalMargin = activity.getResources().getDimensionPixelSize(R.dimen.renderTargetVerticalMargin);
		int topMargin = activity.getResources().getDimensionPixelSize(R.dimen.renderTargetTopMargin);

		int setWidth = templateWidth;

		int setHeight = templateHeight;
		if (activityHeight < templateHeight) {
			setHeight = activityHeight;
		}

		int leftMargin = (activityWidth - setWidth) / 2;
		int topPadding = (activityHeight - setHeight) / 2;

		scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		scrollLayoutParams.width = setWidth;
		scrollLayoutParams.height = setHeight;
		scrollLayoutParams.leftMargin = leftMargin + verticalMargin;
		if (template.getType() == "collage_classic") {
			scrollLayoutParams.topMargin = activity.getResources().getDimensionPixelSize(
					R.dimen.collage_layout_controller_margin_top);
		} else {
			scrollLayoutParams.topMargin = topPadding + topMargin;
		}
		scrollView.setLayoutParams(scrollLayoutParams);
		FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		contentLayoutParams.width = this.layoutInfo.width;
		contentLayoutParams.height = this.layoutInfo.height;
		contentLayout.setLayoutParams(contentLayoutParams);
	}

	/**
	 * Each view releases its bitmap before it is removed; removeViewInLayout requests no new
	 * layout pass.
	 */
	public final void removePictureViews() {
		if (imageViews != null) {
			for (BorderImageView img : imageViews) {
				if (img != null) {
					img.setImageBitmap(null);
					contentLayout.removeViewInLayout(img);
				}
			}
		}
	}

	/**
	 * The array length comes from PickedManager's selected count, the same count loadBitmaps used
	 * for bitmaps. Slots without a bitmap keep a null view. Each view gets its bitmap's size as
	 * its box, the current free-mode flag and the slot's position and size.
	 */
	public final void createPictureViews() {
		int maxView = PickedManager.getInstance().getSelectedNum();
		removePictureViews();
		imageViews = new BorderImageView[maxView];
		for (int i = 0; i < maxView; i++) {
			if (bitmaps[i] == null) {
				continue;
			}
			imageViews[i] = getLayoutInfo().createImageView(activity, i);
			imageViews[i].setImageBitmap(bitmaps[i]);
			if(backgroundColor == Color.GREEN){
				imageViews[i].setIsShowBorder(true);
			}
			layoutHelper.setupImageView(imageViews[i]);
			imageViews[i].setImageMatrix(getImageMatrix2(i));
			imageViews[i].boxWidth = bitmaps[i].getWidth();
			imageViews[i].boxHeight = bitmaps[i].getHeight();
			imageViews[i].setIsFreeMode(isFreeMode());
			contentLayout.addView(imageViews[i], layoutHelper.createLayoutParams(layoutInfo.left[i], layoutInfo.top[i],
					layoutInfo.size[i]));
		}
		contentLayout.invalidate();
	}
	
	/**
	 * Only drops the references; the views leave contentLayout through renderAll's removeAllViews.
	 */
	public final void clearDecorations(){
		if(decorationViews != null && decorationViews.length > 0){
			for(int i = 0; i < decorationViews.length; i++){
				decorationViews[i] = null;
			}
		}
		decorationViews = null;
	}
	
	/**
	 * Creates a single decoration and scales its template-space rect to display space. Example:
	 * rect (100,200,300,400) at scale 0.5 becomes (50,100,150,200), a 100x100 view.
	 */
	public final void createDecorations(){
		clearDecorations();
		decorationViews = new BorderImageView[1];
		StickerItem3 item;
		BorderImageView imgView;
		Bitmap decoBitmap;
		Rect decoRect, displayRect;
		float scale = layoutInfo.getScaleRatio(activity.getEndIndex(), activity.getStartIndex());
		
		item = new FreeDecorationItem();
		decoBitmap = item.loadScaledBitmap(activity, 1f);
		decoRect = item.getRect();
		displayRect = new Rect((int)(decoRect.left * scale), (int)(decoRect.top * scale), 
				               (int)(decoRect.right * scale), (int)(decoRect.bottom * scale));
		imgView = new BorderImageView(activity, null);
		
		imgView.setImageBitmap(decoBitmap);
		imgView.boxWidth = displayRect.width();
		imgView.boxHeight = displayRect.height();
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setColorFilterEnabled(item.isColorFilterEnabled());
		contentLayout.addView(imgView, layoutHelper.createLayoutParams(new Vec2(displayRect.left, displayRect.top),
				displayRect.width(), displayRect.height()));
		decorationViews[0] = imgView;
	}

	public final void clearExtraViews(){
		if(extraViews != null && extraViews.length > 0){
			for(int i = 0; i < extraViews.length; i++){
				extraViews[i] = null;
			}
		}
		extraViews = null;
	}
	
	/**
	 * A null or empty item list leaves extraViews null, which the draw and tint loops treat as
	 * having no stickers.
	 */
	public final void createExtraViews() {
		clearExtraViews();
		ArrayList<StickerItem3> items = layoutInfo.getPictureItems();
		if(items == null){
			return;
		}
		int count = items.size();
		if(count == 0){
			return;
		}
		
		extraViews = new BorderImageView[count];
		float scale = layoutInfo.getScaleRatio(activity.getEndIndex(), activity.getStartIndex());
		for (int i = 0; i < count; i++) {
			StickerItem3 item = items.get(i);
			Bitmap itemBitmap = item.loadScaledBitmap(activity, 1f);
			Rect itemRect = item.getRect();
			Rect displayRect = new Rect((int)(itemRect.left * scale), (int)(itemRect.top * scale), 
                    (int)(itemRect.right * scale), (int)(itemRect.bottom * scale));
			BorderImageView extraView = new BorderImageView(activity, null);
			extraView.setImageBitmap(itemBitmap);
			extraView.boxWidth = displayRect.width();
			extraView.boxHeight = displayRect.height();
			extraView.setScaleType(ImageView.ScaleType.FIT_XY);
			extraView.setColorFilterEnabled(item.isColorFilterEnabled());
			contentLayout.addView(extraView, layoutHelper.createLayoutParams(new Vec2(displayRect.left, displayRect.top),
					displayRect.width(), displayRect.height()));
			extraViews[i] = extraView;
		}
	}
	
	public final void clearTextViews(){
		if(textViews != null && textViews.length > 0){
			for(int i = 0; i < textViews.length; i++){
				textViews[i] = null;
			}
		}
		textViews = null;
	}

	/**
	 * Each text element gets a JigsawTextView with this class as its click listener and the
	 * highlight animation as its background. The delayed refresh is scheduled only when at least
	 * one view was created.
	 */
	public final void createTextViews() {
		clearTextViews();
		ArrayList<TextElement> items = layoutInfo.getTextItems();
		if(items == null){
			return;
		}
		int count = items.size();
		if(count == 0){
			return;
		}
		
		textViews = new JigsawTextView[count];
		float scale = layoutInfo.getScaleRatio(activity.getEndIndex(), activity.getStartIndex());
		
		for (int i = 0; i < count; ++i) {
			TextElement textElement = items.get(i);
			Rect itemRect = textElement.getRect();
			Rect displayRect = new Rect((int)(itemRect.left * scale), (int)(itemRect.top * scale), 
					                    (int)(itemRect.right * scale), (int)(itemRect.bottom * scale));
			
			JigsawTextView textView = new JigsawTextView(activity, textElement, scale);
			textView.setmBackgroundDrawable((AnimationDrawable)activity.getResources().getDrawable(R.drawable.collage_textview_highlight_animlist));
			textView.setOnBorderEditTextClickListener(this);
			textView.initListeners();
			textView.setColorFilterEnabled(textElement.isColorFilterEnabled());
			contentLayout.addView(textView, layoutHelper.createLayoutParams(new Vec2(displayRect.left, displayRect.top),
					displayRect.width(), displayRect.height()));
			textViews[i] = textView;
		}
		scheduleRefresh();
	}
	
	/**
	 * notify the activity's handler after 2s
	 */
	public final void scheduleRefresh() {
		Handler textHandler = activity.getHandler();
		Message msg = textHandler.obtainMessage(MSG_RENDER_TEXT_CREATED);
		textHandler.sendMessageDelayed(msg, 2000);
	}
	
	/**
	 * add the background to contentLayout
	 */
	public final void addBackground() {
		backgroundView.setImageBitmap(patternBitmap);
		FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(getLayoutInfo().width, getLayoutInfo().height);
		bgLayoutParams.gravity = Gravity.CENTER;
		contentLayout.addView(backgroundView,bgLayoutParams);
	}
	
	/**
	 * Clears every child, sizes the scroll view, then adds layers bottom to top, ending with the
	 * overlay frame in updateOverlay. A new GestureHandler is bound on each render. onSaveStarted
	 * fires only when both gapSize and borderSize are zero.
	 */
	public final void renderAll() {
		setEditBarVisible(true);
		contentLayout.removeAllViews();
		if (this.overlayBitmap != null && !overlayBitmap.isRecycled()) {
			this.overlayBitmap.recycle();
			this.overlayBitmap = null;
		}

		setupLayoutParams();
		this.addBackground();
		if(isFreeMode()){
			createDecorations();
			hideDecorations();
		}else{
			clearDecorations();
		}
		createPictureViews();
		createExtraViews();
		createTextViews();
		
		// The blur is rebuilt when its aspect ratio differs from the template's by more than 0.1.
		// Example: a template at 1.0 with a cached blur at 0.8 gives 0.2, so it is rebuilt.
		if (backgroundColor == Color.GREEN) {
			if (Math.abs(1f * getLayoutInfo().width / getLayoutInfo().height - 
					     1f * getBlurredBackground().getWidth() / getBlurredBackground().getHeight()) > 0.1f) {
				blurBitmap = createBlurredBackground();
			}			
			backgroundView.setImageBitmap(getBlurredBackground());
			applyColorFilter();
			activity.onSizeChanged(0);
		} else {
			setBackgroundColorValue(getLayoutInfo().getBackgroundColor(activity));
		}
		gestureHandler = new GestureHandler(this);
		updateScrollState();
		layoutHelper.bindGestureHandler(contentLayout, gestureHandler);
		
		// load overlay image
		updateOverlay();	
		int top = ((CollageEditorActivity) activity).gapSize;
		int bottom = ((CollageEditorActivity) activity).borderSize;
		if (top == 0 && bottom == 0) {
			activity.onSaveStarted();
		}
	}
	
	/**
	 * update the overlay image, the layoutInfo should be set before calling this method.
	 */
	public final void updateOverlay(){		
		// A layout without an asset path gets its overlay view and bitmap removed.
		if (layoutInfo.assetPath == null || layoutInfo.assetPath.length() == 0) {
			if(overlayView != null){
				overlayView.setImageBitmap(null);
				contentLayout.removeView(overlayView);
			}
			if(overlayBitmap != null){
				overlayBitmap.recycle();
				overlayBitmap = null;
			}
		}else{
			// The overlay view is reused across renders; re-adding it works because renderAll has
			// already removed it from contentLayout.
			if(overlayView == null){
				overlayView = new ImageView(activity);
				overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if(overlayBitmap != null && !overlayBitmap.isRecycled()){
				overlayBitmap.recycle();
			}
			
			RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(getLayoutInfo().width, getLayoutInfo().height);
			contentLayout.addView(overlayView, overlayLayoutParams);
			
			overlayBitmap = BitmapUtils2.loadAssetBitmap(activity, layoutInfo.assetPath);
			overlayView.setImageBitmap(overlayBitmap);
		}
	}
	
	/**
	 * enable gestures and scrolling unless in edit mode
	 */
	public final void updateScrollState() {
		// Needs gestureHandler and scrollView, so it can only be called after renderAll.
		if (inEditMode == false) {
			gestureHandler.setGesturesEnabled(true);
			scrollView.disableTouchIntercept(); 
		} else {
			gestureHandler.setGesturesEnabled(false);
			scrollView.enableTouchIntercept();
		}
	}

	public void applyRotateOrFlip(ModeConstants rotType) {
		// Acts only on a valid editIndex and replaces that bitmap with the rotated or flipped
		// result.
		if(bitmaps != null && editIndex >= 0 && editIndex < bitmaps.length){
			bitmaps[editIndex] = BitmapUtils2.applyOrientation(rotType, bitmaps[editIndex], true);
			refreshPicture(editIndex);
		}
	}
	
	public final void refreshPicture(int index){
		// Both callers pass editIndex, so the parameter and the field name the same picture.
		getLayoutInfo().refreshBitmap(bitmaps, editIndex);
		getLayoutInfo().invalidateLayer(index);
		imageViews[editIndex].setImageBitmap(bitmaps[editIndex]);
		imageViews[editIndex].setImageMatrix(getImageMatrix2(editIndex));
		imageViews[editIndex].invalidate();
	}

	public void replaceImage(Uri uri) {
		// Storing the new URI means a later loadBitmaps reloads the replacement. The new image is
		// decoded at the current scale.
		PickedManager.getInstance().getUris().set(editIndex, uri);
		bitmaps[editIndex].recycle();
		bitmaps[editIndex] = null;
		bitmaps[editIndex] = loadImage(uri);
		bitmaps[editIndex] = getLayoutInfo().processBitmap(activity, bitmaps[editIndex], editIndex);		
		refreshPicture(editIndex);
		// When the replaced picture is the blur source, an existing blur is rebuilt and shown if
		// blurred mode is active.
		if(editIndex == selectedIndex){
			if(blurBitmap != null){
				blurBitmap = createBlurredBackground();
			}
			if(backgroundColor == Color.GREEN){
				backgroundView.setImageBitmap(blurBitmap);
			}
		}
	}

	public final int getSelectedIndex() {
		// Returns the first view marked selected, or INVALID_INDEX.
		int count = imageViews.length;
		for (int i = 0; i < count; i++) {
			if (imageViews[i].getSelected()) {
				return i;
			}
		}
		return INVALID_INDEX;
	}

	public void beginRotate(int pid, int x, int y) {
		// Records the touch's angle and distance to the pivot, the bitmap's diagonal, and that
		// diagonal at the current scaleRate as the scale base.
		int idx = getSelectedIndex();
		
		if(idx != INVALID_INDEX){
			// record the start angle and distance to the pivot
			startAngle = PointsCaculation.caculateTwoPointsAngle(x, y, layoutInfo.pivotX[idx], layoutInfo.pivotY[idx]);
			startDistance = PointsCaculation.caculateTwoPointsDis(x, y, layoutInfo.pivotX[idx], layoutInfo.pivotY[idx]);
			diagonal = PointsCaculation.caculateTwoPointsDis(0, 0, bitmaps[idx].getWidth(), bitmaps[idx].getHeight());
			double scaleRate = this.imageViews[idx].getScaleRate();
			scaleBase = diagonal * scaleRate;
		}
	}

	/**
	 * Gesture state kept between beginRotate and the updateRotateScale calls that follow it.
	 */
	public double diagonal = 0;
	public double startAngle;
	public double startDistance;
	public double scaleBase = 0;

	/**
	 * Rotation is incremental: each call rotates by the angle change since the previous event and
	 * then stores the new angle. Scale is absolute: (scaleBase + 2*(distance - startDistance)) /
	 * diagonal. Example: diagonal 500 at scaleRate 1 gives scaleBase 500, and moving 50 px further
	 * out gives 1.2. That value is divided by currentScale before scaleLayer receives it.
	 */
	public void updateRotateScale(int pid, int x, int y) {
		int idx = getSelectedIndex();
		
		if(idx != INVALID_INDEX){
			double distance = PointsCaculation.caculateTwoPointsDis(x, y, layoutInfo.pivotX[idx], layoutInfo.pivotY[idx]);
			double endAngle = PointsCaculation.caculateTwoPointsAngle(x, y, layoutInfo.pivotX[idx], layoutInfo.pivotY[idx]);
			getLayoutInfo().rotateLayer(idx, endAngle - startAngle);
			startAngle = endAngle;

			//  scale
		    float currentScale = getLayoutInfo().angles[idx];
	        double scale = (scaleBase + (distance - startDistance) * 2.0) / diagonal;
	        getLayoutInfo().scaleLayer(idx, (float) scale / currentScale);
			moveImage(idx, 0, 0);            
		}
	}

	/**
	 * Tints the pattern when the activity reports a selected index and a pattern exists; otherwise
	 * the pattern image is cleared and its reference dropped.
	 */
	public final void applyFilterColor(int filterIndex) {
		if (filterIndex < 0 || filterIndex >= CollageConfig.basicPaletteColors.length || backgroundView == null) {
			return;
		}
		if(activity.getSelectedIndex() >= 0 && patternBitmap != null){
			backgroundView.setColorFilter(CollageConfig.basicPaletteColors[filterIndex]);
		}else{
			backgroundView.setImageBitmap(null);
			patternBitmap = null;
		}
	}

	/**
	 * Clears every selection first, so an out-of-range index such as INVALID_INDEX just deselects
	 * all.
	 */
	public final void selectPicture(int locIndex) {
		for (BorderImageView img : imageViews) {
			img.setSelected(false);
		}
		
		if (locIndex >= 0 && locIndex < imageViews.length) {
			imageViews[locIndex].setSelected(true);
		}
	}

	
	/**
	 * A plain color removes any tint. filterIndex is found by searching vividColors, and the first
	 * match wins. Example: a color equal to vividColors[3] sets filterIndex 3 and reports 3 to the
	 * activity; no match gives FILTER_NONE.
	 */
	public  void setBackgroundColorValue(int color) {
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(color);
			backgroundView.setColorFilter(null);
			activity.onSizeChanged(activity.getSelectedIndex());
			backgroundColor = color;
			for (int i = 0; i < CollageConfig.vividColors.length; i++) {
				if (color == CollageConfig.vividColors[i]) {
					filterIndex = i;
					activity.onColorChanged(filterIndex);
					return;
				}
			}
			filterIndex = FILTER_NONE;
			activity.onColorChanged(FILTER_NONE);
		}
	}

	/**
	 * In blurred mode the background stays untinted. With a palette index, stickers and
	 * decorations that allow it get the fullPaletteColors tint and text gets it as its text color;
	 * FILTER_NONE runs only the background step.
	 */
	public final void applyColorFilter(){
		if(backgroundColor == Color.GREEN){
			backgroundView.clearColorFilter();			
		}else{
			applyFilterColor(filterIndex);
		}
		if (filterIndex >= 0 && filterIndex < CollageConfig.basicPaletteColors.length) {
			if (extraViews != null) {
				for(BorderImageView img : extraViews){
					if(img.getColorFilterEnabled()){
						img.setColorFilter(CollageConfig.fullPaletteColors[filterIndex]);
					}
				}
			}
			if (decorationViews != null) {
				for(BorderImageView img : decorationViews){
					if(img.getColorFilterEnabled()){
						img.setColorFilter(CollageConfig.fullPaletteColors[filterIndex]);
					}
				}
			}
			if (textViews != null) {
				for (JigsawTextView textView : textViews) {
					if(textView.getColorFilterEnabled()){
						textView.setTextColor(CollageConfig.fullPaletteColors[filterIndex]);
					}
				}
			}
		}

	}

	public void dismissTextEdits() {
		if (textViews != null && textViews.length > 0) {
			for (JigsawTextView textView : textViews) {
				textView.clearFocus();				
			}
		}
	}

	
	public final float getScale() {
		return this.scale;
	}

	public final void showMainLayout() {
		activity.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
	}
	
	public void setEditBarVisible(boolean show){
		activity.setLoading(show);
	}
	
	/**
	 * Each call starts a new thread.
	 */
	public final void startRenderThread() {
		new RenderThread().start();
	}

	@Override
	public void onBorderEditTextClick(BorderEditText editText) {
		dismissTextEdits();
		editingText = editText;
		if(editingText instanceof JigsawTextView){
			notifyTextEdit((JigsawTextView)editingText);
		}
		activity.onEditModeEntered();
		activity.onTextDeleted();
		adjustScrollForText((JigsawTextView)editingText);
	}
	
	public final void notifyTextEdit(JigsawTextView textView) {
		activity.onJigsawTextSelected(textView);
	}

	/**
	 * An invalid index, a refused selection or a second tap on the current picture leaves edit
	 * mode. A different picture moves the edit frame to it. Example: with editIndex 1, tapping 3
	 * clears view 1 and enters edit mode on 3; tapping 3 again resets.
	 */
	public void selectForEdit(int index, int viewScrollX, int viewScrollY) {
		int currentIdx = this.editIndex;
		
		if(index == INVALID_INDEX || !layoutHelper.canSelect()){
			activity.onReset();
			inEditMode = false;
		}else if (index != editIndex) {
			if(editIndex != INVALID_INDEX){
				if(editIndex < imageViews.length){
					imageViews[editIndex].setEditModel(false);
				}
			}
			activity.onPositionChanged(viewScrollX, viewScrollY);
			inEditMode = true;
			if(currentIdx < imageViews.length && index < imageViews.length){
				editIndex = index;
				imageViews[editIndex].setEditModel(true);
			}			
			contentLayout.invalidate();			
		} else {
			activity.onReset();
			inEditMode = false;
		}
		updateScrollState();
	}

	/**
	 * Corner-handle hits are ignored. The picture is raised only in layouts with overlay layers,
	 * and the selection is then updated.
	 */
	public void bringSelectedToFront(int index){
		if(index == OVERLAY_INDEX){
			return;
		}
		if(index != INVALID_INDEX && layoutInfo.hasOverlayLayers()){
			imageViews[index].bringToFront();
		}
		selectPicture(index);
	}
	
	/**
	 * The text's on-screen bottom is its height plus its top margin plus scrollOffset, minus the
	 * scroll position. If that lies below the screen height minus the style panel's height, the
	 * scroll view moves up by the overflow. Example: a bottom of 1500 against a limit of 1300
	 * lifts it by 200. Fresh LayoutParams leave scrollLayoutParams unchanged for later layouts.
	 */
	public final void adjustScrollForText(JigsawTextView textView){
		RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		
		int textBottom = textParam.height + textParam.topMargin + this.scrollOffset - scrollView.getScrollY();
		int scrollBottom = ScreenSize.getScreenHeight() - activity.getResources().getDimensionPixelSize(R.dimen.collage_text_style_height);
		if(textBottom < scrollBottom){
			return;
		}
		
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(this.scrollLayoutParams.width, this.scrollLayoutParams.height);
		scrollParams.leftMargin = this.scrollLayoutParams.leftMargin;
		scrollParams.topMargin = this.scrollLayoutParams.topMargin - (textBottom - scrollBottom);
		scrollView.setLayoutParams(scrollParams);
	}

}
