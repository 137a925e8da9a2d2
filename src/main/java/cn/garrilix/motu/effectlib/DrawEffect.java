/*
 * An abstract Android editing tool for painting and erasing brush strokes on the ground image,
 * with a pen-width slider, a brush pager and an undo/redo bar. perform() builds both bars, binds
 * the slider, routes the image view's touches to inkCanvas and starts BrushLoadTask. That task
 * gathers brushes off the UI thread, from downloaded folders and then from built-in resource
 * arrays, and hands them to a BrushPagerAdapter. addInkCanvas is an empty hook here, and the
 * drawing methods dereference inkCanvas, so it must be set before they run. onOk commits through
 * drawInkCanvas before release tears down the brush, the undo history and the layouts.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;

import cn.garrilix.motu.layout.MosaicBarLayout;
import cn.garrilix.motu.layout.MosaicBarLayout.DrawType;
import cn.garrilix.motu.layout.MosaicUndoRedoLayout;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.model.DrawBrush;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.photowonder.MotuProgressDialog;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.editor.BitmapShaderHelper;
import app.editor.BrushPagerAdapter;
import app.editor.BrushView3;
import app.editor.EffectTool;
import app.editor.EncryptedKeyStore;
import app.editor.EraserStroke;
import app.editor.LayoutController;
import app.editor.ProductCatalog;
import app.editor.ScreenControl;
import app.editor.SeekBarBinder;
import app.editor.SmudgeTool;
import app.editor.StatsReporter;
import app.editor.TypeChecks;
import app.editor.Vec2;

public abstract class DrawEffect extends EffectTool implements SeekBarBinder.ProgressListener, MosaicBarLayout.TypeChangeListener, MosaicUndoRedoLayout.UndoRedoListener, BrushPagerAdapter.BrushClickListener {
    /**
     * Static and non-final, so it scales every width handed to inkCanvas; at 1.0 a pen width of 55
     * is passed through as 55.
     */
    public static float PEN_WIDTH_FACTOR = 1.0f;
	public int brushRes = R.array.mosaic_config;
	public ProductType mProductType = ProductType.MOSAIC;
	public int defaultBrushPosition = 0; //画笔默认位置
	public int defaultBrushId = -1;		//默认画笔类型号id，优先级高于defaultBrushPosition
    /**
     * Offset between slider progress and pen width: progress 0 gives width 5, and progress 50
     * gives 55.
     */
    public static final int MIN_PEN_WIDTH = 5;
	public BrushView3 inkCanvas = null;
	/**
	 * Slider start value; perform turns it into a pen width of 55 and a slider progress of 50.
	 */
	public int mInitialPenWidth = 50;
	public MosaicBarLayout mMenuLayout = null;
	public MosaicUndoRedoLayout mUndoRedoLayout = null;
	/**
	 * Screen point where the width-preview cursor is drawn while the slider moves.
	 */
	private Vec2 centerPoint = new Vec2();

    public BrushPagerAdapter mAdapter;

	public int mPenWidth = 50;
	private int mEraserWidth = mPenWidth;

	/**
	 * Chooses how slider changes and brush clicks are handled; starts in Image mode.
	 */
	private MosaicBarLayout.DrawType mDrawType = MosaicBarLayout.DrawType.Image;
    private BrushLoadTask mDataPrepareTask;
	
	public DrawEffect(LayoutController layoutController) {
		super(layoutController);
		// onOk re-enables face detection on the screen's detector only while this flag is true.
		mShouldDetectFace = true;
	}

    /**
     * Hook called from onPostExecute once the adapter is installed; it does nothing here.
     */
    public void addCheckPoint() {
        // do nothing here
    }

    private void prepareDataAsync() {
        // Cancelling an unfinished earlier load means its onPostExecute never runs; onCancelled
        // dismisses its dialog instead.
        if (mDataPrepareTask != null && mDataPrepareTask.getStatus() != AsyncTask.Status.FINISHED) {
            mDataPrepareTask.cancel(true);
        }

        mDataPrepareTask = new BrushLoadTask();
        // Runs on the shared thread pool rather than AsyncTask's default serial executor.
        mDataPrepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	private void release() {

        // Cancelling first stops a pending load from installing an adapter; onPostExecute also
        // returns early once mMenuLayout is nulled below.
        if (mDataPrepareTask != null) {
            mDataPrepareTask.cancel(true);
        }
		getScreenControl().releaseBrush(); // 释放画笔
		getLayoutController().getMosaicHelper().reset(); // 清楚操作记录

		releaseMenuLayout();
	}
	
	public void addInkCanvas() {
	}
	
	/**
	 * Hook called by clickBrush just before chooseBrush applies the brush.
	 */
	public void saveBrush(DrawBrush brush) {
		// do nothing
	}
	
	@Override
	public void perform(){
		// Cleared here because perform(String, int) calls this method first and stores the report
		// name only afterwards.
		mMaterialTypeReport = null;

        EncryptedKeyStore.loadKey(getLayoutController().getContext());

		// 设置支持返回
		setNewStateBack();
		
		// Width is the initial slider value plus the minimum, 50 + 5 = 55, so the slider bound at
		// 126 shows 50 and stays consistent.
		mPenWidth = mInitialPenWidth + MIN_PEN_WIDTH;
		mEraserWidth = mPenWidth;
		
		// 原图
		getGroundImage().reset();

		// 添加笔触
		addInkCanvas();
		
		//新增undoredo条
		mUndoRedoLayout = new MosaicUndoRedoLayout(getLayoutController().getContext(), null);
		getLayoutController().addMosaicLayout(mUndoRedoLayout);
		mUndoRedoLayout.setOnUndoRedoListener(this);
		mUndoRedoLayout.setVisibility(View.VISIBLE);
		// Both buttons start disabled, since no strokes exist yet.
		mUndoRedoLayout.setUndoRedoEnabled(false, false);
		
		// 初始化menulayout
		mMenuLayout = new MosaicBarLayout(getLayoutController().getContext(), null);
		addMosaicMenuLayout(mMenuLayout);
		mMenuLayout.setOnMosaicTypeChangeListener(this);
		// The binder forwards slider movement to update and stopUpdate.
		new SeekBarBinder(mMenuLayout.getDegreeBarLayout(), this, mPenWidth - MIN_PEN_WIDTH);
		mMenuLayout.setVisibility(View.VISIBLE);
		mMenuLayout.release();
        StatsReporter.getInstance(MainApplication.getAppInstance()).reportEvent("kes", "ve_mosaic");
		
		// 画面中心点（减去顶部菜单高度）
		centerPoint.x = ScreenControl.screenWidth / 2;
		// getDimension returns pixels; with a height of 1920 and a 150 px top menu, y is 960 − 150
		// = 810.
		centerPoint.y = ScreenControl.screenHeight / 2 - getGroundImage().getImageView().getContext().getResources().getDimension(R.dimen.top_menu_height);

		getGroundImage().getImageView().setOnTouchListener(inkCanvas);
        // Started last, so mMenuLayout already exists when onPostExecute checks it.
        prepareDataAsync();
	}
	
	/**
	 * Safe to call twice, because each field is nulled after its layout is removed.
	 */
	public void releaseMenuLayout(){
		if(mMenuLayout != null){
			removeMenuLayout(mMenuLayout);
			mMenuLayout = null;
		}
		if(mUndoRedoLayout != null){
			getLayoutController().removeMosaicLayout(mUndoRedoLayout);
			mUndoRedoLayout.setOnUndoRedoListener(null);
			mUndoRedoLayout = null;
		}
	}
	
	// 修改当前画笔
	public void chooseBrush(DrawBrush brush){
		if (brush == null)
			return;
		defaultBrushId = brush.getProductId();
		inkCanvas.setPenBrush(brush);
		mMenuLayout.setCurrentBrush(brush);
		// The current width is reapplied after the brush changes; with mPenWidth 55 the slider is
		// set to 50.
		inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
		mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(mPenWidth - MIN_PEN_WIDTH);
	}

	public boolean isLocked(){
        // False until the brush load has created the adapter.
        return mAdapter != null && mAdapter.getUnlockLevel() < 28;
	}
	
	public abstract void drawInkCanvas();

	@Override
	public boolean onOk() {
		// Strokes are committed before release resets the undo history.
		drawInkCanvas();
		release();
        if(mShouldDetectFace) {
            getScreenControl().getFaceDetector().setShouldDetectFace(true);
        }
		return true;
	}

	@Override
	public boolean onCancel() {
		release();
		return true;
	}

	@Override
	public void redo() {
			getLayoutController().getMosaicHelper().redoWith(inkCanvas);
	}

	@Override
	public void undo() {
		// When the helper has dropped its state, the current bitmap is recorded as a checkpoint
		// before stepping back.
		if(getLayoutController().getMosaicHelper().dropped)
			getLayoutController().getMosaicHelper().addCheckPoint(inkCanvas.bitmap, true);
		getLayoutController().getMosaicHelper().undoWith(inkCanvas);
	}

	private String mMaterialTypeReport;

	@Override
	public void perform(String materialTypeReport, int type) {
		// perform() runs before super.perform and before the report name is stored, because
		// perform() nulls mMaterialTypeReport at its start.
		defaultBrushId = type;
		perform();
		super.perform(materialTypeReport,type);
		mMaterialTypeReport = materialTypeReport;
	}

	@Override
	public void changeType(DrawType type) {
		if (type == DrawType.Image) {
			mDrawType = DrawType.Image;
			// The previous draw state is restored only if the eraser is active; the slider is
			// resynced in both branches, but the width is reapplied only for shader or smudge
			// tools.
			if (inkCanvas.getmDrawState() instanceof EraserStroke) {
				inkCanvas.restorePreDrawState();
				if (inkCanvas.getmDrawState() instanceof BitmapShaderHelper
						|| inkCanvas.getmDrawState() instanceof SmudgeTool) { 
					inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
					mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(mPenWidth - MIN_PEN_WIDTH);
				} else {
					mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(mPenWidth - MIN_PEN_WIDTH);
				}
			}
		} else {
			// The eraser shares mPenWidth with the pen, so switching modes keeps the same width.
			mDrawType = DrawType.Eraser;
			inkCanvas.updateDrawState();
			mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(mPenWidth - MIN_PEN_WIDTH);
			inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
		}
	}

	@Override
	public void update(int value) {
		// Both modes use the same mapping; progress 20 gives width 25.
		if (mDrawType == DrawType.Image) {
			mPenWidth = MIN_PEN_WIDTH + value;
			inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
		} else if (mDrawType == DrawType.Eraser) {
			mPenWidth = MIN_PEN_WIDTH + value;
			inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
		}
		// While dragging, a single-touch cursor previews the width at the screen centre.
		inkCanvas.touchPoint = centerPoint;
		inkCanvas.showCursor = true;
        inkCanvas.multiTouch = false;
		inkCanvas.invalidate();
	}

	@Override
	public void stopUpdate(int value, boolean isBeingDraged) {
		if (mDrawType == DrawType.Image) {
			mPenWidth = MIN_PEN_WIDTH + value;
			inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
		} else if (mDrawType == DrawType.Eraser) {
			mPenWidth = MIN_PEN_WIDTH + value;
			inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
		}
		inkCanvas.touchPoint = centerPoint;
		// Dragging has finished, so the preview cursor is hidden.
		inkCanvas.showCursor = false;
		inkCanvas.invalidate();
	}


    @Override
    public void clickBrush(DrawBrush brush) {
        // Clicks on locked brushes are ignored; an unlocked brush switches mDrawType back to
        // Image.
        if (!brush.isLocked()) {
            if (mDrawType == DrawType.Eraser) {
                mDrawType =  DrawType.Image;
            }

            saveBrush(brush);
            chooseBrush(brush);
        }

    }


    public class BrushLoadTask extends AsyncTask<Object, Void, ArrayList<DrawBrush>> {
        public Dialog progressDialog;
        @Override
		public ArrayList<DrawBrush> doInBackground(Object... params) {
			return  loadBrushes();
		}

        /**
         * Downloaded brushes come first and are sorted; built-in ones from resources are appended
         * after them unsorted.
         */
        public final ArrayList<DrawBrush> loadBrushes() {
            ArrayList<DrawBrush> brushes = new ArrayList<DrawBrush>();
            String destFolder = ProductCatalog.getProductFolder(mProductType);
            String srcFolder = ProductCatalog.getProductImageFolder(mProductType, true);
            // 新的画笔	   
            File[] files = new File(srcFolder).listFiles();
            if (files != null) {
                for (File file : files) {
                    try {
                        if (file != null && file.exists() && file.isDirectory()) {
                            // The folder name is appended to destFolder with no separator added;
                            // folders without a matching product entry are skipped.
                            if (!new File(destFolder + file.getName()).exists()) { 
                                continue;
                            }
                            File configFile = new File(file.getPath() + "/config");
                            if (configFile.exists() && configFile.isFile()) {
                                String configData = ProductCatalog.readFileText(configFile.getPath());
                                if (configData != null) {
                                    DrawBrush newDrawBrush = new DrawBrush(configData);
                                    newDrawBrush.setContext(getLayoutController().getContext());
                                    // The folder name is the product id; a non-numeric name throws
                                    // NumberFormatException, which is caught below and skips only
                                    // that folder.
                                    newDrawBrush.setProductId(Integer.parseInt(file.getName()));
                                    newDrawBrush.mLastModified = file.lastModified();
                                    if (newDrawBrush.isInitialized()) {
                                        // SCRAWL keeps known brush types and MOSAIC keeps extended
                                        // ones; any other product type adds nothing.
                                        if (mProductType.equals(ProductType.SCRAWL) && (TypeChecks.isKnownType(newDrawBrush.getBrushType()))) {
                                            brushes.add(newDrawBrush);
                                        } else if (mProductType.equals(ProductType.MOSAIC) && (TypeChecks.isExtendedType(newDrawBrush.getBrushType()))) {
                                            brushes.add(newDrawBrush);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (brushes.size() > 0) {
                    // Sorted by DrawBrush's natural ordering.
                    Collections.sort(brushes);
                }
            }
            // 读取预览图配置数组
            int previewConfigArrayRes = R.array.mosaic_config;
            if (mProductType.equals(ProductType.SCRAWL)) {
                previewConfigArrayRes = R.array.scrawl_config;
            } else if (mProductType.equals(ProductType.MOSAIC)) {
                previewConfigArrayRes = R.array.mosaic_config;
            }
            TypedArray previewTypedArray = getLayoutController().getContext().getResources().obtainTypedArray(previewConfigArrayRes);
            TypedArray oneBrushTypedArray = null;

            try {
                for (int j = 0; j < previewTypedArray.length(); j++) {
                    // 获取配置文件
                    int previewArrayId = previewTypedArray.getResourceId(j, 0);
                    oneBrushTypedArray = getLayoutController().getContext().getResources().obtainTypedArray(previewArrayId);
                    DrawBrush newDrawBrush = new DrawBrush(getLayoutController().getContext(), j, oneBrushTypedArray);
                    // Each inner array is recycled at once; nulling it means the cleanup below
                    // recycles one only if an exception struck mid-iteration.
                    oneBrushTypedArray.recycle();
                    oneBrushTypedArray = null;
                    if (newDrawBrush.isInitialized()) {
                        if (mProductType.equals(ProductType.SCRAWL) && (TypeChecks.isKnownType(newDrawBrush.getBrushType()))) {
                            brushes.add(newDrawBrush);
                        } else if (mProductType.equals(ProductType.MOSAIC) && (TypeChecks.isExtendedType(newDrawBrush.getBrushType()))) {
                            brushes.add(newDrawBrush);
                        }
                    }
                }
            } catch (Resources.NotFoundException e) {
                // A missing resource ends the loop but keeps the brushes gathered so far.
                e.printStackTrace();
            }
            if (previewTypedArray != null) {
                previewTypedArray.recycle();
            }
            if (oneBrushTypedArray != null ) {
                oneBrushTypedArray.recycle();
            }

            return brushes;
        }

        @Override
		public void onPostExecute(ArrayList<DrawBrush> result) {
			super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The tool has been released while loading, so no adapter is built.
            if (mMenuLayout == null) {
                return;
            }
            mAdapter = new BrushPagerAdapter(getActivity(), mProductType,getScreenControl(), getLayoutController());
            mAdapter.setBrushes(result);
            mAdapter.setListener(DrawEffect.this);
            addCheckPoint();
            // Integer division picks the starting page; position 25 gives page 2.
            mMenuLayout.setMosaicAdapter(mAdapter,defaultBrushPosition/12);
            mMenuLayout.setMosaicListVisible(true);
        }

        @Override
		public void onPreExecute() {
			super.onPreExecute();

            try {
                // If the window is gone, progressDialog stays null, and every dismissal checks for
                // null.
                progressDialog = MotuProgressDialog.showLoading(getActivity());
            } catch (WindowManager.BadTokenException e) {
                // 窗口已失效时不显示加载框
            }
		}

        @Override
        public void onCancelled(ArrayList<DrawBrush> result) {
            // A cancelled task skips onPostExecute, so the dialog is dismissed here instead.
            super.onCancelled(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

}
