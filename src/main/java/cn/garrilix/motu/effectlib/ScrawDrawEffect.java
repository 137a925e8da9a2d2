/*
 * Runs a brush-painting session over the ground image. perform() builds the undo/redo bar and the
 * brush/size bar, routes image touches to the ink canvas, and fills the brush pager either from
 * the static sharedBrushes cache or through a ConfigLoader. ConfigLoader reads the built-in
 * brushes on a worker thread, caches them, then appends local and remote material items. Seek-bar
 * callbacks keep penSize at progress plus 5 and give the canvas penSize times widthScale.
 * Subclasses supply the canvas, the first checkpoint and the final merge through the hook methods.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;

import cn.garrilix.motu.layout.MosaicBarLayout;
import cn.garrilix.motu.layout.MosaicUndoRedoLayout;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.photowonder.MotuProgressDialog;

import com.teldato.resstore.model.BaseItem;
import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.editor.BitmapShaderHelper;
import app.editor.MaterialPagerAdapter;
import app.editor.BrushItem;
import app.editor.BrushView3;
import app.editor.Vec2;
import app.editor.EffectTool;
import app.editor.EncryptedKeyStore;
import app.editor.EraserStroke;
import app.editor.LayoutController;
import app.editor.MaterialManager;
import app.editor.ScreenControl;
import app.editor.SeekBarBinder;
import app.editor.SmudgeTool;
import app.editor.StatsReporter;

import org.json.JSONException;

public abstract class ScrawDrawEffect extends EffectTool implements
		SeekBarBinder.ProgressListener, MosaicBarLayout.TypeChangeListener,
		MosaicUndoRedoLayout.UndoRedoListener, MaterialPagerAdapter.OnItemSelectedListener {
	/**
	 * 画笔宽度缩放系数，所有的地方都使用它来确定Brush的大小
	 */
	public static float widthScale = 1.0F;


	public ProductType productType = ProductType.MOSAIC;

	public int brushIndex = 0;
	/**
	 * Stays -1 until perform(name, effectId) or a brush selection sets it; ScrawlEffect maps it to
	 * a pager position only when it is non-negative.
	 */
	public int brushId = -1;

	/**
	 * Seek-bar progress, not pen size: the default 50 gives penSize 55.
	 */
	public int initialProgress = 50;

	public MosaicBarLayout barLayout = null;

	public MosaicUndoRedoLayout undoRedoLayout = null;

	public BrushView3 inkCanvas;

	public Vec2 screenCenter = new Vec2();

	/**
	 * Always seek-bar progress plus 5; the canvas width is (int)(penSize * widthScale), e.g.
	 * progress 20 at scale 0.4 gives 25 and then 10.
	 */
	public int penSize = 50;

	public MosaicBarLayout.DrawType drawType = MosaicBarLayout.DrawType.Image;

	public MaterialPagerAdapter brushEffect;
	public ConfigLoader loadTask;

	/**
	 * Null until the first ConfigLoader finishes; after that, all later sessions reuse this same
	 * list, and material callbacks append to it in place.
	 */
	public static ArrayList<BrushItem> sharedBrushes;


	@SuppressWarnings("unchecked")
	public static void applyItems(ScrawDrawEffect effect, ArrayList items) {
		effect.setupBrushes(items);
	}

	public ScrawDrawEffect(LayoutController layoutController) {
		super(layoutController);
		mShouldDetectFace = true;
	}

	@Override
	public void perform() {
		EncryptedKeyStore.loadKey(getLayoutController().getActivity());
		setNewStateBack();

		penSize = initialProgress + 5;
		getGroundImage().reset();
		addInkCanvas();

		undoRedoLayout = new MosaicUndoRedoLayout(getLayoutController().getActivity(), null);
		getLayoutController().addMosaicLayout(undoRedoLayout);
		undoRedoLayout.setOnUndoRedoListener(this);
		undoRedoLayout.setVisibility(View.VISIBLE);
		// Both buttons start disabled because no stroke exists yet.
		undoRedoLayout.setUndoRedoEnabled(false, false);

		barLayout = new MosaicBarLayout(getLayoutController().getActivity(), null);
		if (this instanceof ScrawlEffect) {
			barLayout.getmGraffiti().setVisibility(View.VISIBLE);
		}
		addMosaicMenuLayout(barLayout);
		barLayout.setOnMosaicTypeChangeListener(this);

		new SeekBarBinder(barLayout.getDegreeBarLayout(), this, penSize -5);

		barLayout.setVisibility(View.VISIBLE);
		barLayout.release();

		StatsReporter.getInstance(MainApplication.getAppInstance())
				.reportEvent("kes", "ve_mosaic");

		screenCenter.x = ScreenControl.screenWidth / 2;
		screenCenter.y = ScreenControl.screenHeight / 2 - getGroundImage().getImageView().getContext().getResources()
				.getDimension(R.dimen.top_menu_height);

		getGroundImage().getImageView().setOnTouchListener(inkCanvas);

		// Only the first session loads asynchronously; later ones build the pager synchronously
		// from the cache.
		if (sharedBrushes == null) {
			prepareDataAsync();
		} else {
			setupBrushes(sharedBrushes);
		}
	}

	public final void prepareDataAsync() {
		// Cancels an unfinished earlier loader so that only one onPostExecute fills the pager.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new ConfigLoader();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * addCheckPoint runs after the adapter has items and before the bar gets it, so a subclass can
	 * select and apply a brush; brushIndex / 12 is passed along with the adapter, e.g. 25 gives 2.
	 * barLayout must be non-null here.
	 */
	public final void setupBrushes(ArrayList<BrushItem> items) {
		this.brushEffect = new MaterialPagerAdapter(getActivity(), productType, getScreenControl(), getLayoutController());
		this.brushEffect.setItems(items);
		this.brushEffect.setOnItemSelectedListener(this);

		addCheckPoint();

		this.barLayout.setMosaicAdapter(brushEffect, brushIndex / 12);
		this.barLayout.setMosaicListVisible(true);
	}

	public void addCheckPoint() {
	}

	public void addInkCanvas() {
	}

	@Override
	public boolean onCancel() {
		release();
		return true;
	}

	@Override
	public boolean onOk() {
		// Merges the strokes first, then releases the effect.
		drawInkCanvas();
		release();
		// Set to true by the constructor, so face detection is switched back on after a confirmed
		// edit.
		if (mShouldDetectFace) {
			getScreenControl().getFaceDetector().setShouldDetectFace(true);
		}
		return true;
	}

	public abstract void drawInkCanvas();

	/**
	 * Cancelling the loader triggers its onCancelled, which dismisses the dialog; nulling
	 * barLayout in releaseMenuLayout makes a late onPostExecute return early.
	 */
	public final void release() {
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
		}
		getScreenControl().exitEffect();

		getLayoutController().getMosaicHelper().reset();

		releaseMenuLayout();
	}

	@Override
	public void redo() {
		getLayoutController().getMosaicHelper().redoWith(inkCanvas);
	}

	@Override
	public void undo() {
		// When the helper's dropped flag is set, the current canvas bitmap is pushed as a
		// checkpoint before stepping back.
		if (getLayoutController().getMosaicHelper().dropped) {
			getLayoutController().getMosaicHelper().addCheckPoint(inkCanvas.bitmap, true);
		}
		getLayoutController().getMosaicHelper().undoWith(inkCanvas);
	}

	@Override
	public void changeType(MosaicBarLayout.DrawType drawType) {
		if (drawType == MosaicBarLayout.DrawType.Image) {
			this.drawType = MosaicBarLayout.DrawType.Image;

			if (inkCanvas.getmDrawState() instanceof EraserStroke) {
				inkCanvas.restorePreDrawState();
				if (inkCanvas.getmDrawState() instanceof BitmapShaderHelper
						|| inkCanvas.getmDrawState() instanceof SmudgeTool) {
					inkCanvas.setPenWidth((int) (penSize * widthScale));
					barLayout.getDegreeBarLayout().getSeekBar()
							.setProgress(penSize - 5);
				} else {
					barLayout.getDegreeBarLayout().getSeekBar()
					.setProgress(penSize - 5);
				}
			}
		} else {
			this.drawType = MosaicBarLayout.DrawType.Eraser;

			inkCanvas.updateDrawState();
			barLayout.getDegreeBarLayout().getSeekBar()
					.setProgress(penSize - 5);
			inkCanvas.setPenWidth((int) (penSize * widthScale));
		}
	}


	@Override
	public void stopUpdate(int paramInt, boolean paramBoolean) {
		if (drawType == MosaicBarLayout.DrawType.Image) {
			penSize = paramInt + 5;
			inkCanvas.setPenWidth((int) (penSize * widthScale));
		} else if (drawType == MosaicBarLayout.DrawType.Eraser) {
			penSize = paramInt + 5;
			inkCanvas.setPenWidth((int) (penSize * widthScale));
		}

		inkCanvas.touchPoint = screenCenter;
		inkCanvas.showCursor = false;
		inkCanvas.invalidate();
	}

	@Override
	public void update(int paramInt) {
		if (drawType == MosaicBarLayout.DrawType.Image) {
			penSize = paramInt + 5;
			inkCanvas.setPenWidth((int) (penSize * widthScale));
		} else if (drawType == MosaicBarLayout.DrawType.Eraser) {
			penSize = paramInt + 5;
			inkCanvas.setPenWidth((int) (penSize * widthScale));
		}

		inkCanvas.touchPoint = screenCenter;
		inkCanvas.showCursor = true;
		inkCanvas.multiTouch = false;
		inkCanvas.invalidate();
	}

	public void applyBrush(BrushItem brushItem) {
		// A null item is ignored; otherwise the brush and the current width are reapplied and the
		// seek bar is resynced to penSize.
		if (brushItem == null) {
			return;
		}
		brushId = brushItem.getIndex();

		inkCanvas.setPenBrush(brushItem);
		barLayout.setCurrentBrush(brushItem);
		inkCanvas.setPenWidth((int) (penSize * widthScale));

		barLayout.getDegreeBarLayout().getSeekBar().setProgress(penSize - 5);
	}

	@Override
	public void onItemSelected(BrushItem item) {
		// Ignored once released; choosing a brush always leaves eraser mode, and the subclass hook
		// sees the item before it is applied.
		if (barLayout != null) {
			if (drawType == MosaicBarLayout.DrawType.Eraser) {
				drawType = MosaicBarLayout.DrawType.Image;
			}
			onBrushChanged(item);
			applyBrush(item);
		}
	}

	public void onBrushChanged(BrushItem item) {
	}

	/**
	 * Nulling each layout makes a second call do nothing.
	 */
	public void releaseMenuLayout() {
		if (barLayout != null) {
			removeMenuLayout(barLayout);
			barLayout = null;
		}

		if (undoRedoLayout != null) {
			getLayoutController().removeMosaicLayout(undoRedoLayout);
			undoRedoLayout.setOnUndoRedoListener(null);
			undoRedoLayout = null;
		}
	}

	public class ConfigLoader extends
			AsyncTask<Object, Void, ArrayList<BrushItem>> {

		public Dialog progressDialog;

		public ConfigLoader() {
		}

		@Override
		public ArrayList<BrushItem> doInBackground(Object... params) {
			// Runs on a worker thread; the static cache is set on the main thread after loading.
			return buildConfigItems();
		}

		/**
		 * 从 scrawl_config 资源中读取内置画笔
		 */
		public final ArrayList<BrushItem> buildConfigItems() {
			ArrayList<BrushItem> brushItems = new ArrayList<BrushItem>();

			// Each entry of scrawl_config is the resource id of a typed array describing one
			// brush, indexed by its position i.
			TypedArray items = getLayoutController().getActivity().getResources()
					.obtainTypedArray(R.array.scrawl_config);
			TypedArray ts = null;
			try {
				for (int i = 0; i < items.length(); i++) {
					ts = getLayoutController().getActivity().getResources()
							.obtainTypedArray(items.getResourceId(i, 0));

					BrushItem brushItem = null;
					try {
						brushItem = new BrushItem(i, ts);
						brushItem.itemId = "_id";
						brushItem.setType(BaseItem.Type.STICKER_ASSETS);
					} catch (JSONException e) {
					}
					brushItems.add(brushItem);
					ts.recycle();
					// Nulled so the cleanup after the loop recycles ts only when an exception
					// stopped an iteration midway.
					ts = null;
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			if (items != null) {
				items.recycle();
			}
			if (ts != null) {
				ts.recycle();
			}
			return brushItems;
		}

		@Override
		public void onPostExecute(ArrayList<BrushItem> items) {
			super.onPostExecute(items);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (barLayout == null) {
				return;
			}
			sharedBrushes = items;
			applyItems(ScrawDrawEffect.this, sharedBrushes);

			MaterialManager.getInstance().loadLocal(MainApplication.getAppInstance(), new MaterialManager.ResultCallback<ArrayList<BrushItem>>() {
				@Override
				public void onSuccess(final ArrayList<BrushItem> localItems) {
					// Appends to the shared cache in place and then resets the adapter with it.
					sharedBrushes.addAll(localItems);
					brushEffect.setItems(sharedBrushes);

					MaterialManager.getInstance().fetchRemote(MainApplication.getAppInstance(), "1", new MaterialManager.ResultCallback<ArrayList<BrushItem>>() {
						@Override
						public void onSuccess(ArrayList<BrushItem> remoteItems) {
							if (remoteItems == null || remoteItems.isEmpty()) {
								return;
							}
							// 去掉本地已有的画笔
							ArrayList<String> existIds = new ArrayList<>();
							for (BrushItem item : localItems) {
								existIds.add(item.getItemId());
							}
							Iterator<BrushItem> iterator = remoteItems.iterator();
							while (iterator.hasNext()) {
								BrushItem item = iterator.next();
								if (existIds.contains(item.getItemId())) {
									iterator.remove();
								}
							}
							// Guards against the cache or adapter being cleared before the remote
							// reply arrives.
							if (sharedBrushes == null || brushEffect == null) {
								return;
							}
							sharedBrushes.addAll(remoteItems);
							brushEffect.setItems(sharedBrushes);
						}

						@Override
						public void onError(int errorCode, Throwable e) {
						}
					});
				}

				@Override
				public void onError(int errorCode, Throwable throwable) {
				}
			});
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				// BadTokenException is swallowed when the activity window cannot show a dialog;
				// progressDialog then stays null, and the null checks skip dismissal.
				progressDialog = MotuProgressDialog.showLoading(getActivity());
			} catch (WindowManager.BadTokenException e) {
			}
		}

		@Override
		public void onCancelled(ArrayList<BrushItem> items) {
			super.onCancelled(items);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void perform(String name, int effectId) {
		// brushId is set before perform() so that addCheckPoint, run from setupBrushes, can select
		// that brush.
		this.brushId = effectId;
		perform();
		super.perform(name, effectId);
	}
}
