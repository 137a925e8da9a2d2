/*
 * Connects a bottom gallery list to the editor: it builds the gallery adapter for the chosen
 * effect type, handles item clicks, loads the picked material as a bitmap and hands it to the
 * OnAddingListener. Gallery positions are offset by one, so sdFiles entries start at position 1
 * and assetNames follow them. Some frames go to the listener as DynamicFrameParams with a null
 * bitmap instead. Lace frames are unzipped on a background task whose result reaches the same
 * listener. Blush and eye line picks go through selectMakeup, which replaces the current accessory
 * layers but keeps their matrices.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import app.imagelayer.ImageLayer;
import app.material.MaterialPaths;
import cn.garrilix.lib.exception.EncryptException;
import cn.fenlavo.motu.effectlib.AddingEffectType;
import cn.fenlavo.motu.effectlib.DynamicFrameParams;
import cn.fenlavo.motu.material.utils.ProductType;
import cn.fenlavo.motu.photowonder.ImageAdapterActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.List;

public class EffectPicker implements AdapterView.OnItemClickListener {
	public LayoutController2 host = null;
	public Activity activity = null;
	
	public interface OnAddingListener {
		public ImageLayer onAdding(Bitmap bitmap, Object obj);
	}
	
	public OnAddingListener listener = null;
	public AddingEffectType effectType;
	
	public BottomGalleryAdapter adapter;
	
	
	
	public EffectPicker(AddingEffectType effectType, OnAddingListener listener,LayoutController2 host) {
		this(effectType, null, listener,host);
		
	}
	
	/**
	 * alphaEnabled starts true from its field initializer, which runs before this body, and is set
	 * false for blush, eye line, cool eye, lipstick and cleavage before the adapter reads it. When
	 * no list is passed, the host's effect list is used and made visible.
	 */
	public EffectPicker(AddingEffectType effectType, AdapterView list,
			OnAddingListener listener, LayoutController2 host) {
		this.host = host;
		activity = this.host.getActivity();
		this.effectType = effectType;
		
		try {
			DesKeyStore.initKey(activity);
		} catch (StackOverflowError e) {
			
		}
		
		if (this.effectType == AddingEffectType.Blush
				|| this.effectType == AddingEffectType.EyeLine
				|| this.effectType == AddingEffectType.Cooleye
				|| this.effectType == AddingEffectType.Lipstick
				|| this.effectType == AddingEffectType.Cleavage
				) {
			alphaEnabled = false;
		}
		this.listener = listener;
		if (list == null){
			list = host.getEffectList();
			list.setVisibility(View.VISIBLE);
		}
		
		// Every frame type lists FRAME_N products rather than its own effect type.
		if(this.effectType.isFrame()){
			adapter = new BottomGalleryAdapter(activity, ProductType.FRAME_N, alphaEnabled,host.getEffectState());
		}
		else{
			adapter = new BottomGalleryAdapter(activity, this.effectType, alphaEnabled,host.getEffectState());
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	
	public BottomGalleryAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Compares the id as text with sdFiles names and returns the list index plus one to match
	 * gallery positions, e.g. a match at index 2 gives 3; returns -1 when nothing matches or the
	 * list is empty.
	 */
	public int findPosition(int materialId){
		int position = -1;
		if(adapter != null && adapter.sdFiles != null && adapter.sdFiles.size()>0){
			for(int i=0; i < adapter.sdFiles.size();i++){
				if(adapter.sdFiles.get(i).getName().equals(materialId+"")){
					position = i + 1;
					break;
				}
			}
		}
		return position;
	}
	
	public boolean alphaEnabled = true;
	
	/**
	 * Unzips the sdFiles entry for a gallery position into outputPath off the main thread, then
	 * decodes the preview file on the main thread and passes a mutable copy to the listener,
	 * showing the progress dialog meanwhile.
	 */
	public class FrameExtractTask extends AsyncTask<Void, Void, Void> {
		public String outputPath;
		public String previewPath;
		public int index;
		
		public FrameExtractTask(String outputPath, String previewPath, int index) {
			super();
			this.outputPath = outputPath;
			this.previewPath = previewPath;
			this.index = index;
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// index is a gallery position, so index - 1 selects the sdFiles entry; unzip
				// errors are only logged, and a missing preview then ends in the null bitmap
				// branch below.
				FileUtils2.unzip(adapter.sdFiles.get(index-1).getPath(), outputPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			Bitmap bitmap = BitmapFactory.decodeFile(previewPath);
			if (bitmap == null) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				return;
			}
			// The decoded source is recycled once copy has returned a distinct ARGB_8888 bitmap.
			Bitmap effectBmp = bitmap.copy(
					Bitmap.Config.ARGB_8888, true);
			if (effectBmp != bitmap && bitmap != null) {
				bitmap.recycle();
			}
			if(listener != null) {
				listener.onAdding(effectBmp, new Integer(index));
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared dialog field so onPostExecute dismisses the same dialog.
			dialog = AppContext.getInstance().createDialog(host.getActivity());
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
		
	}

	// 位置0为添加按钮，其后依次为本地素材和assets中的素材
	public void applyEffect(int position){
		// When the adapter shows an add button, position 0 switches the host activity to the lace
		// frame product and applies nothing.
		if (adapter.isAddButton() && position == 0) {
			((ImageAdapterActivity)host.getActivity()).onProductChanged(ProductType.FRAME_HV);
			return;
		}
		
			// Plain Frame picks are first checked for frames described by params; if one is found,
			// the listener gets a null bitmap plus DynamicFrameParams and no bitmap is loaded.
			if (effectType == AddingEffectType.Frame && listener != null) {
				boolean isInnerFrame = false;
				DynamicFrameParams params = new DynamicFrameParams();
				// Positions 1 to sdFiles.size() index sdFiles, and larger ones index assetNames
				// after subtracting the sdFiles count, e.g. with 3 local files position 5 reads
				// assetNames[1].
				if (adapter.sdFiles != null
						&& position - 1 < adapter.sdFiles.size()) {
					if (isFrameFile(adapter.sdFiles.get(position - 1)
							.getPath())) {
						params.isDownlaod = true;
						params.inputString = adapter.sdFiles.get(position - 1)
								.getPath();
						// The unzip target under unzipDir is "frame/<name>/" if the path contains
						// the FRAME_N path, and "dynamicframe/<name>/" otherwise.
						if (params.inputString.contains(ProductType.FRAME_N
								.getPath())) {
							params.outputString = FileUtils2.unzipDir
									+ "frame" + "/"
									+ adapter.sdFiles.get(position - 1).getName()
									+ "/";
						} else {
							params.outputString = FileUtils2.unzipDir
									+ "dynamicframe" + "/"
									+ adapter.sdFiles.get(position - 1).getName()
									+ "/";
						}
						isInnerFrame = true;
						
					}
				} else {
					String name = null;
					if (adapter.sdFiles != null) {
						name = adapter.assetNames[position - 1
								- adapter.sdFiles.size()];
					} else {
						name = adapter.assetNames[position - 1];
					}
					// Asset names containing "cf" are passed by name with the text after the last
					// dot removed, e.g. "cf01.png" gives "cf01".
					if (name.contains("cf")) {
						isInnerFrame = true;
						params.isDownlaod = false;
						params.fileName = name;
						if (params.fileName.contains(".")) {
							params.fileName = params.fileName.substring(0,
									params.fileName.lastIndexOf("."));
						}

					}

				}
				if (isInnerFrame) {
					listener.onAdding(null, params);
					return;
				}
			}

		Bitmap effectBmp = null;
		Bitmap tempBitmap = null;
		try {
			// Frame picks that did not return above, including frame types other than Frame, load
			// a bitmap here.
			if (effectType.isFrame()) {
				if (adapter.sdFiles != null
						&& position - 1 < adapter.sdFiles.size()) {
					// Lace frame files are extracted under unzipDir/frame_lace/<name>/, and the
					// preview read is "v", or "h" when the main overlay is landscape. If that file
					// is absent, the task extracts it and finishes later, so this call returns at
					// once.
					if (adapter.sdFiles.get(position - 1).getPath()
							.contains(ProductType.FRAME_HV.getPath())) {
						String xieBaPath = FileUtils2.unzipDir + "frame_lace/"
								+ adapter.sdFiles.get(position - 1).getName()
								+ "/";
						String previewPath = xieBaPath + "v";
						if (host.getEffectState().getMainOverlay().isLandscape()) {
							previewPath = xieBaPath + "h";
						}
						File file = new File(previewPath);
						if (!file.exists()) {
							File dirFile = new File(xieBaPath);
							dirFile.mkdirs();
							new FrameExtractTask(xieBaPath, previewPath,
									position).executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[] {});
							return;
						} else {
							tempBitmap = BitmapFactory.decodeFile(previewPath);
							if (tempBitmap == null) {
								return;
							}
							effectBmp = tempBitmap.copy(
									Bitmap.Config.ARGB_8888, true);
						}
					} else {
						// Other local frame files go through EncryptedBitmapLoader2; an
						// EncryptException from it shows the decrypt toast below.
						tempBitmap = EncryptedBitmapLoader2.loadBitmap(
								adapter.sdFiles.get(position - 1).getPath());
						if (tempBitmap == null) {
							return;
						}
						effectBmp = tempBitmap.copy(
								Bitmap.Config.ARGB_8888, true);
					}
				} else {
					String name = null;
					if (adapter.sdFiles != null) {
						name = adapter.assetNames[position - 1
								- adapter.sdFiles.size()];
					} else {
						name = adapter.assetNames[position - 1];
					}
					// Asset frames are read from the FRAME_N asset folder plus "_img/v" or
					// "_img/h" and then the name; the stream is closed even if decoding throws.
					String folder = "_img/v";
					if (host.getEffectState().getMainOverlay().isLandscape()) {
						folder = "_img/h";
					}
					BufferedInputStream is = new BufferedInputStream(activity
							.getAssets().open(
									ProductType.FRAME_N.getPath() + folder
											+ name));
					try {
						tempBitmap = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
					if (tempBitmap == null) {
						return;
					}
					effectBmp = tempBitmap.copy(Bitmap.Config.ARGB_8888,
							true);
		
				}
			} else {
				// Non-frame effects load through the adapter from the position's data file, and a
				// null result ends the call with nothing added.
				tempBitmap = adapter.loadBitmap(position,MaterialPaths.DataType.DATA_FILE);
				if(tempBitmap != null){
					effectBmp = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				if(tempBitmap == null) {
					return;
				}
				
			}
		} catch (EncryptException e1) {
			ToastUtils.showLongToastRes(R.string.decrypt_failed);
			e1.printStackTrace();
			return;
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
			return;
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		
		// The source is recycled only when copy produced a different object, so the bitmap handed
		// to the listener stays usable.
		if (effectBmp != tempBitmap && tempBitmap != null) {
			tempBitmap.recycle();
		}
		
		if (this.listener != null) {
			this.listener.onAdding(effectBmp, new Integer(position));
		}		
	}
	
	/**
	 * Takes the name of the file's parent folder minus its last four characters, e.g.
	 * "/x/abc.zip/1" gives "abc". It then compares that name with the FRAME_N path, the
	 * DynamicFrame path, or the FRAME_N path plus ".charge". A path with no slash throws.
	 */
	public final boolean isFrameFile(String path) {
		String fromTo = path.substring(0,path.lastIndexOf("/"));
		String key = fromTo.substring(fromTo.lastIndexOf("/") + 1,
				fromTo.length() - 4);
		if (key.equals(ProductType.FRAME_N.getPath())
				|| key.equals(AddingEffectType.DynamicFrame.getPath())) {
			return true;
		} else if (key.equals(ProductType.FRAME_N.getPath() + ".charge")) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Last gallery position applied through selectMakeup, or -1 before the first pick.
	 */
	public int selectedIndex = -1;
	
	/**
	 * Swaps the makeup accessory layers for the new pick while keeping their placement. With no
	 * layers, it applies the pick and selects indicator item 1. A repeat of the same pick is
	 * ignored only when more than one layer exists.
	 */
	public final void selectMakeup(int index) {
		ImageEditor op = host.getEffectState();
		
		List<ImageLayer> list = op.getAccessories();
		int count = list.size();
			if(count == 0) {

				applyEffect(index);
				selectedIndex = index;
				op.pendingIndex = 1;
				op.leftIndicator.selectItem(1);
				return;
			}
		
		if (selectedIndex == index && count > 1) {
			return;
		}
		
		// Both matrices are saved before removal; index 0 is removed twice because the first
		// removal shifts the second layer down. After the pick is applied, the first layer is
		// moved to the end unless topOrderFlipped, and the saved matrices are restored bottom
		// first, then top.
		if(count == 2) {
			
			int currentIndex = op.pendingIndex;
			
			Matrix matrixBottom = list.get(0).getMatrix();
			Matrix matrixTop = list.get(1).getMatrix();
			
			op.removeAccessoryAt(0);
			op.removeAccessoryAt(0);
			
			applyEffect(index);
			if (!op.topOrderFlipped) {
				ImageLayer wrap = list.get(0);
				list.remove(0);
				list.add(wrap);
			}
			
			ImageLayer bottom = list.get(0);
			ImageLayer top = list.get(1);
			
			bottom.setMatrix(matrixBottom);
			top.setMatrix(matrixTop);
			
			// Restores the pendingIndex read before the layers were swapped.
			op.activeIndex = currentIndex;
			
			if (currentIndex >= 0) {
				op.leftIndicator.selectItem(1);
			} else {
				op.leftIndicator.reset();
			}
			
			selectedIndex = index;
		} else if (count == 1) {
			int currentIndex = op.pendingIndex;
			
			Matrix matrixBottom = list.get(0).getMatrix();
			
			op.removeAccessoryAt(0);
			
			applyEffect(index);
			if (!op.topOrderFlipped) {
				ImageLayer wrap = list.get(0);
				list.remove(0);
				list.add(wrap);
			}
			
			ImageLayer bottom = list.get(0);
			ImageLayer top = list.get(1);
			
			bottom.setMatrix(matrixBottom);
			top.setMatrix(op.savedMatrix);
			
			op.activeIndex = currentIndex;
			
			if (currentIndex >= 0) {
				op.leftIndicator.selectItem(1);
			}
			
			selectedIndex = index;
		}
	}
	
	/**
	 * Marks the clicked position in the adapter first. Blush and eye line go through selectMakeup;
	 * other types apply the pick and refresh the list. Errors, including out of memory, are caught
	 * and dropped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			adapter.setSelectedIndex(position);
			
			if (effectType == AddingEffectType.Blush
					|| effectType == AddingEffectType.EyeLine
					) {
					selectMakeup(position);
			}
			else {
				applyEffect(position);
				adapter.notifyDataSetChanged();
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Progress dialog shared by FrameExtractTask's pre and post steps.
	 */
	public Dialog dialog;


}
