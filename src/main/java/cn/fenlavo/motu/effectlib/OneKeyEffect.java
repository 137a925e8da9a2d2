/*
 * Applies an image effect to a layer's bitmap off the UI thread, queuing requests so that only one
 * runs at a time. perform picks the target layer, enqueues a BackProcess and starts the queue.
 * Each task locks the top bar's back view and shows a loading dialog. In the background it reuses
 * a same-sized cached result, or runs foregroundPerform on a copy and saves a further copy to
 * OneKeyEffectCache. It then writes the pixels back into the layer. onPostExecute refreshes the
 * view, unlocks the controls, clears sRunning and starts the next queued task. sRunning and sQueue
 * are static, so every instance shares one queue.
 */
package cn.fenlavo.motu.effectlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garrilix.lib.filters.SmoothSkinProcessor;
import cn.garrilix.motu.view.TopBarLayout;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.editor.AppContext;
import app.editor.LayoutController2;

import app.imagelayer.ImageLayer;

public abstract class OneKeyEffect extends Effect implements
		EffectFactory.OnEffectRealTimeDisplayListener {
	private static final String TAG = OneKeyEffect.class.getSimpleName();

	/**
	 * Set when a task is started in runBackProcess and cleared in onPostExecute; while it is true,
	 * new requests only wait in sQueue.
	 */
	private static boolean sRunning = false; // 防止后台任务并行执行
	private static Queue<BackProcess> sQueue = new LinkedBlockingQueue<BackProcess>();

	// 效果作用的图层
	public ImageLayer mEffectControl = null;

	// 顶部菜单
	public TopBarLayout topMenuBar;

	public Thread mOneKeyEffectCacheAddThread;

	public OneKeyEffect(LayoutController2 layoutController) {
		super(layoutController);
		topMenuBar = getLayoutController().getTopBar();

		mShouldDetectFace = true;
	}

	public String getLabel() {
		// For a toString of the form "a.b.Foo@1f2e", the text between the last '.' and the last
		// '@' gives "Foo"; this label keys the cache and the dialog check.
		String fullname = toString();
		return fullname.substring(fullname.lastIndexOf('.') + 1,
				fullname.lastIndexOf('@'));
	}

	/**
	 * Runs the effect in place on the given bitmap and returns that same object; an
	 * OutOfMemoryError is swallowed, so the bitmap may come back unchanged.
	 */
	@Override
	public Bitmap getRealTimeEffectIcon(Bitmap bitmap) {
		try {
			foregroundPerform(getLayoutController().getActivity(), bitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public boolean onCancel() {
		// 关闭人脸美容的缓存.
		SmoothSkinProcessor.closeCache();
		// 清缓存
		OneKeyEffectCache.clear();

		// Rebuilds the content area so that only the ground image view remains, dropping any
		// preview view added for the effect.
		getScreenControl().getContentLayout().removeAllViews();
		getScreenControl().addContentView(getGroundImage().getImageView());
		return true;
	}

	@Override
	public boolean onOk() {
		// 关闭人脸美容的缓存.
		SmoothSkinProcessor.closeCache();
		// 清缓存
		OneKeyEffectCache.clear();
		getScreenControl().getContentLayout().removeAllViews();
		getScreenControl().addContentView(getGroundImage().getImageView());
		if (mShouldDetectFace) {
			// Only effects that keep face detection on ask the gesture listener to refresh.
			getScreenControl().getGestureListener().setNeedUpdate(true);
		}
		return true;
	}

	@Override
	public void perform() {
		// Falls back to the ground image; subclasses set mEffectControl before calling
		// super.perform to filter another layer.
		if (mEffectControl == null) {
			mEffectControl = getGroundImage();
		}

		// Enqueue first, so a request made while a task is running waits its turn instead of being
		// dropped.
		sQueue.add(new BackProcess());
		runBackProcess();
	}

	public void runBackProcess() {
		// 当前不在运行的情况下, 才去开始运行
		if (sRunning == false
				&& !sQueue.isEmpty()) {
			sRunning = true;
			BackProcess next = sQueue.poll();
			// The layer bitmap is read here, when the task starts, not when it was queued.
			next.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					next.layerBitmap());
		}
	}

	//显示缓存的缓存控件接口
	public void setCache() {
		// Opts this label into OneKeyEffectCache; without it, add and get ignore the label.
		OneKeyEffectCache.addInclude(getLabel());
	}

	abstract public boolean foregroundPerform(final Context cx,
			final Bitmap bitmap);

	/***
	 * 执行后台任务 到参数里面去的bitmap是整个改变的bitmap
	 * 
	 */
	public class BackProcess extends AsyncTask<Bitmap, String, Boolean> {
		private Dialog mDialog;

		// 本任务所属效果的图层位图
		private Bitmap layerBitmap() {
			return mEffectControl.getBitmap();
		}

		// 在执行后台任务前, 显示等待对话框
		@Override
		public void onPreExecute() {
			// 禁用返回按钮
			topMenuBar.getLeftView().setEnabled(false);
			topMenuBar.getLeftView().setClickable(false);
			// The original-image effect gets no dialog, so mDialog stays null and onPostExecute
			// checks for that.
			if (!getLabel().equals("OneKeyOriginalEffect")) {
				mDialog = AppContext.getInstance().createLoadingDialog(getLayoutController().getActivity());
				mDialog.show();
			}

			super.onPreExecute();
		}

		// 执行效果, 如果能打开缓存的话, 在后台开启缓存的线程
		@Override
		public Boolean doInBackground(Bitmap... bitmaps) {

			// A missing or recycled input returns false and leaves the layer untouched.
			if (bitmaps == null || bitmaps.length <= 0 || bitmaps[0] == null
					|| bitmaps[0].isRecycled()) {
				return false;
			}

			final Context cx = getActivity();
			final String label = getLabel();

			// 检查缓存
			boolean isCached = false;
			Bitmap b = OneKeyEffectCache.get(cx, label);
			// 如果缓存命中, 并且缓存的图片大小跟传进来的大小一样才使用缓存
			isCached = (b != null) && !b.isRecycled(); 
			if (isCached){
				// A cached 800x600 result for a 1024x768 input is rejected and the effect is
				// recomputed.
				if (b.getWidth() != bitmaps[0].getWidth() || 
						b.getHeight() != bitmaps[0].getHeight()){
					isCached = false;
				}
			}
			
			if (!isCached){
				try {
					// The effect runs on a mutable copy, so the layer bitmap changes only if the
					// whole effect completes.
					b = bitmaps[0].copy(bitmaps[0].getConfig(), true);
					foregroundPerform(getLayoutController().getActivity(), b);
				} catch (OutOfMemoryError e) {
					return false;
				} catch (Exception e) {
					return false;
				}
				// b现在肯定是不会recycled的
				try {
					// The cache thread gets its own copy because b is recycled in the finally
					// below while the thread may still be writing.
					final Bitmap bmp = b
							.copy(b.getConfig(), true);
					Thread t = new Thread() {
						@Override
						public void run() {
							if (bmp == null || bmp.isRecycled()) {
								return;
							}
							OneKeyEffectCache.add(cx, label, bmp);
							// 加入缓存后就可以recycle掉
							bmp.recycle();
						}
					};
					t.start();
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
					// 内存不足, 就不缓存了.
				}
			}
			// 把效果图设置到原图上去
			
			if (b != null && !b.isRecycled()) {
				try {
					final int w = b.getWidth();
					final int h = b.getHeight();
					
					// setPixels uses the same stride and region as getPixels, so both bitmaps must
					// share their size.
					if (w != bitmaps[0].getWidth() || h != bitmaps[0].getHeight()){
						return false;
					}
					
					// Needs w*h ints; 1000x1000 takes 1,000,000 ints (about 4 MB), and an
					// OutOfMemoryError here falls through to return false.
					int pixels[] = new int[w * h];
					b.getPixels(pixels, 0, w, 0, 0, w, h);
					bitmaps[0].setPixels(pixels, 0, w, 0, 0, w, h); // 下面就可以回收
					
					return true;
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
				} finally {
					// Runs on every path, including after return true, since the pixels already
					// live in bitmaps[0].
					b.recycle();
				}
			} else {
				return false;
			}

			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (result == true) {
				// 刷新显示效果结果
				mEffectControl.invalidateView();
			}

			// 恢复返回按钮
			topMenuBar.getLeftView().setEnabled(true);
			topMenuBar.getLeftView().setClickable(true);

			// 移除在执行前, 显示的对话框
			if (mDialog != null)
				mDialog.dismiss();
			// Cleared before runBackProcess so the next queued task is allowed to start.
			sRunning = false;
			// 继续执行后台任务
			runBackProcess(); // 执行下一个任务, 队列空的话, 什么都不会做
		}

	}

}
