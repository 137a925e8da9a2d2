/*
 * Supplies the items of a bottom material gallery, with an optional "add" button at position 0,
 * then files found on disk, then bundled asset files; bubble galleries use parsed text bubbles
 * instead of files. Each constructor picks one loader (loadFrames, loadBubbles or loadItems),
 * which fills sdFiles, assetNames or bubbles and sums itemCount. A position maps to those sources
 * in that order: with the button, position 0 is the button, 1..sdFiles.size() are disk files, and
 * the rest index assetNames. getView loads a bitmap for the position through loadThumbnail,
 * loadBitmap or the bubble's icon, frames the selected one, and collapses any item whose bitmap is
 * null.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.material.MaterialPaths;
import app.material.MaterialPaths.DataType;
import cn.garrilix.lib.exception.DataTypeException;
import cn.garrilix.lib.exception.EncryptException;
import cn.fenlavo.motu.effectlib.AddingEffectType;
import cn.fenlavo.motu.material.model.ProductInformation;
import cn.fenlavo.motu.material.model.TextBubble;
import cn.fenlavo.motu.material.utils.ProductType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 底部素材列表适配器
 *
 */
public class BottomGalleryAdapter extends BaseAdapter {

	/**
	 * Disk entries occupy the positions right after the add button; loadItems sorts them newest
	 * first, while loadFrames keeps listing order.
	 */
	public List<File> sdFiles = new ArrayList<File>(); // SD卡上的素材文件
	/**
	 * Indexed by position minus the disk-file count minus the button offset.
	 */
	public String[] assetNames; // assets资源文件名称
	public AssetManager assets; // assets资源管理器

	public Context context;

	/**
	 * Add button (0 or 1) plus disk files plus asset names, or plus bubbles. Example: button, 3
	 * disk files and 5 assets give 9, and position 4 maps to assetNames[0].
	 */
	public int itemCount = 0; // 项总数

	/**
	 * Each loader overwrites this from its argument.
	 */
	public boolean addButton = true; // 是否增加一个按钮项

	/**
	 * File names are appended straight onto these strings, so they must end with a path separator.
	 */
	public String dataDir; // 贴纸大图路径
	public String iconDir; // 贴纸缩略图路径

	/**
	 * -1 means nothing is selected; setSelectedIndex ignores values outside 0..itemCount-1.
	 */
	public int selectedIndex = -1;

	/**
	 * Filled only by loadBubbles; getItem reads from it and returns null while it is null.
	 */
	public List<ProductInformation> bubbles = null;

	public ImageEditor host;

	public  AddingEffectType effectType;

	public ProductType productType;

	/**
	 * Every frame type is turned into FRAME_N before loading. Any type that is neither a frame nor
	 * BUBBLE loads nothing, so getCount returns 0. effectType stays null here.
	 */
	public BottomGalleryAdapter(Context context, ProductType type, boolean addFrame, ImageEditor host) {
		this.context = context;
		this.host = host;

		productType = type;

		if(type.isFrame()) {
			productType = ProductType.FRAME_N; // 相框类型应该都是这种了。
			loadFrames(addFrame);
		} else if (productType.equals(ProductType.BUBBLE)) {
			loadBubbles(addFrame);
		}
	}
	
	/**
	 * productType stays null here, so getView always goes through loadBitmap for these adapters.
	 */
	public BottomGalleryAdapter(Context context, AddingEffectType effectType, boolean addButton, ImageEditor host) {
		this.context = context;
		this.host =host;
		this.effectType = effectType;
		loadItems(addButton);
	}

	/**
	 * Returns null for the add button, for DynamicFrame data files and when loading fails. The
	 * disk branch is reachable only when the button is present (offset 1).
	 */
	public final Bitmap loadBitmap(int position, MaterialPaths.DataType dataType) throws DataTypeException, EncryptException, OutOfMemoryError {
		Bitmap bitmap = null;
		// 判断是否是sd卡的贴纸还是assets资源的贴纸
		int offset = addButton ? 1 : 0;
		
		if (addButton && position == 0) {
			bitmap = null;
		} else if (offset == 1 && sdFiles != null && position < sdFiles.size() + offset) {
			try {
				// sd卡贴纸
				String materialDir = null;
				if (dataType == DataType.ICON_FILE) {
					materialDir = iconDir;
				} else if (dataType == DataType.DATA_FILE) {
					materialDir = dataDir;
				} else {
					throw new DataTypeException("BottomGalleryAdapter on sdcard");
				}
				// Example: with the button, position 2 uses sdFiles.get(1)'s name under iconDir or
				// dataDir.
				String filePath = materialDir + sdFiles.get(position - offset).getName();

				if(effectType == AddingEffectType.DynamicFrame && dataType == DataType.DATA_FILE) {
					// 不考虑相框中的预览
				} else {
					bitmap = EncryptedBitmapLoader2.loadBitmap(filePath);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (position < itemCount) {
			// assets贴纸
			int sdCount = 0;
			if (sdFiles != null) {
				sdCount = sdFiles.size();
			}
			try {
				String dir = null; // 子目录后缀
				if (dataType == DataType.ICON_FILE) {
					// Text icons outside a Chinese locale come from the "_en/" variant of the
					// effect's asset folder.
					if(effectType == AddingEffectType.Text &&
							!LocaleUtils2.isChinese(context)) {
						dir = "_en/";
					} else {
						dir = "/";
					}

				} else if (dataType == DataType.DATA_FILE) {
					dir = "_img/";
				} else {
					throw new DataTypeException("BottomGalleryAdapter on assets");
				}
				String assetName = assetNames[position - sdCount- offset];
				
				if(dataType == DataType.DATA_FILE
						&& effectType != AddingEffectType.Frame) {
					AddingEffectType landType = AddingEffectType.FrameLand;
				}
				// Example: a data file resolves to effectType.getPath() + "_img/" + assetName.
				String filePath =  effectType.getPath() + dir + assetName;
				BufferedInputStream bis;
					bis = new BufferedInputStream(assets.open(filePath));
				// The stream is closed even when decoding throws.
				try {
					bitmap = BitmapFactory.decodeStream(bis);
				} finally {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public boolean isAddButton() {
		return addButton;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public ProductInformation getItem(int position) {
		int offset = addButton ? 1 : 0;
		// Accepts only 0 <= position - offset < bubbles.size(), so the add button position yields
		// null.
		if(bubbles != null && bubbles.size() + offset > position && position - offset >=0) {
			return bubbles.get(position - offset);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Works like loadBitmap, but disk entries use each file's full path, and icons go through
	 * MaterialPaths.resolvePath. A data type other than icon or data on disk leaves the result
	 * null instead of throwing.
	 */
	public Bitmap loadThumbnail(int position, MaterialPaths.DataType dataType)
			throws DataTypeException, EncryptException, OutOfMemoryError {
		Bitmap bitmap = null;
		// 判断是否是sd卡的贴纸还是assets资源的贴纸
		int offset = addButton ? 1 : 0;
		if (addButton && position == 0) {
			// 第一项为添加按钮图标
		} else if (offset == 1 && sdFiles != null && position < sdFiles.size() + offset) {
			try {
				if (dataType == MaterialPaths.DataType.ICON_FILE) {
					bitmap = EncryptedBitmapLoader2.loadBitmap(MaterialPaths.resolvePath(sdFiles.get(position - offset).getPath()));

				}  else if (dataType == DataType.DATA_FILE){
					final String dataFile = sdFiles.get(position - offset).getPath();
					bitmap = EncryptedBitmapLoader2.loadBitmap(dataFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (position < itemCount) {
			// assets贴纸
			int sdCount = 0;
			String dir = null; // 子目录后缀
			if (sdFiles != null) {
				sdCount = sdFiles.size();
			}
			try {
				if (dataType == MaterialPaths.DataType.ICON_FILE) {
					dir = "/";
				} else if (dataType == MaterialPaths.DataType.DATA_FILE) {
					dir = "_img/";
				} else {
					throw new DataTypeException("BottomGalleryAdapter on assets");
				}

				String assetName = assetNames[position - sdCount - offset];

				BufferedInputStream bis;

				// Frame adapters are built without an effectType, so their asset root comes from
				// productType.
				if(productType != null && productType.isFrame()) {
					bis = new BufferedInputStream(assets.open(productType.getPath() + dir + assetName));
				} else {
					bis = new BufferedInputStream(assets.open(effectType.getPath() + dir + assetName));
				}

				bitmap = BitmapFactory.decodeStream(bis);
				bis.close();
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Bitmap bitmap = null;
		try {
			if (productType != null && productType.isFrame()) {
				bitmap = loadThumbnail(position,
						DataType.ICON_FILE);

			} else if(productType != null && productType.equals(ProductType.BUBBLE)) {
				int offset = addButton ? 1 : 0;
				// Bubble rows skip the add button position, where getItem would return null.
				if(!(position == 0 && offset == 1))
				bitmap = ((TextBubble)getItem(position)).getIconBitmap(); // 这里其实没有加载大图
			} else {
				bitmap = loadBitmap(position,
						DataType.ICON_FILE);
			}

			// Cleavage marks its selection with a background drawable further down instead of a
			// frame drawn into the bitmap.
			if (position == selectedIndex && effectType !=AddingEffectType.Cleavage) {
				if(productType == null || (!productType.isFrame() && !productType.equals("bubble")) || position != 0) {
					Bitmap framed = BitmapUtils2.addFrame(bitmap, context.getResources().getDimension(R.dimen.selected_frame_width), context.getResources().getColor(R.color.selected_frame_color), 3);
					// If framing returns null, the unframed bitmap is kept.
					if (framed != null) {
						bitmap = framed;
					}
				}
			}

		} catch (DataTypeException e) {

			e.printStackTrace();
		} catch (EncryptException e) {

			e.printStackTrace();
		} catch (OutOfMemoryError e) {

			e.printStackTrace();
		}
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 加入prefab view
		int offset = addButton ? 1 : 0;
		RelativeLayout view;

		// add first button
		if (offset == 1 && position == 0) {
			view = (RelativeLayout) inflater.inflate(R.layout.gallery_item, parent, false).findViewById(R.id.prefab_panel);
			ImageView v = (ImageView) view.findViewById(R.id.prefab_icon);
			// The full icon appears when downloads exist: a positive count under the product path
			// for non-frames, or frame resources for frames.
			if(productType != null && ((!productType.isFrame() && AppSettings.getCount(productType.getPath()) > 0)
					|| (productType.isFrame() && AppSettings.hasFrameResources()))) {
				v.setImageResource(R.drawable.add_button_full);
			} else {
				v.setImageResource(R.drawable.add_button_empty);
			}
			return view;
		}

		// Only visible, non-button rows are reused, and their background is reset so an earlier
		// Cleavage selection does not carry over. Collapsed rows (GONE) are inflated again.
		if (convertView != null && convertView instanceof RelativeLayout && convertView.getId() != R.id.prefab_panel
				&& convertView.getVisibility() == View.VISIBLE) {
			view = (RelativeLayout) convertView;
			((ImageView)view.findViewById(R.id.item_background)).setBackgroundResource(R.drawable.item_bg_normal);
		} else {
			// One layout holds several panels; the panel picked depends on the adapter kind.
			View convertV = inflater.inflate(R.layout.gallery_item, parent, false);
			if(effectType == AddingEffectType.Cleavage) {
				view = (RelativeLayout) convertV.findViewById(R.id.cleavage_panel);
			} else if (productType != null && productType.isFrame()) {
				view = (RelativeLayout) convertV.findViewById(R.id.frame_panel);
			} else {
				view = (RelativeLayout) convertV.findViewById(R.id.normal_panel);
			}
		}
		
		if (position == selectedIndex && effectType == AddingEffectType.Cleavage) {
			((ImageView)view.findViewById(R.id.item_background)).setBackgroundResource(R.drawable.item_bg_selected);
		}

		// set image
		if (bitmap != null) {
			if(effectType == AddingEffectType.Cleavage) {
				((ImageView) view.findViewById(R.id.item_background)).setImageBitmap(bitmap);
			} else {
				((ImageView) view.findViewById(R.id.item_image)).setImageBitmap(bitmap);
			}
		} else {
			// Zero width plus GONE takes the item out of the gallery without leaving a gap.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = 0;
			view.setLayoutParams(params);
			view.setVisibility(View.GONE);
		}
		return view;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		if (selectedIndex >= 0 && selectedIndex < itemCount) {
			this.selectedIndex = selectedIndex;
			// Redraws so that the selection frame or background moves to the new index.
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载特效素材数据
	 * @param addButton
	 */
	public final void loadItems(boolean addButton) {
		
		// Directory fields come from effectType, so the second constructor must set effectType
		// before calling this.
		this.addButton = addButton;
		iconDir = MaterialPaths.materialDir(effectType);
		dataDir = MaterialPaths.materialImageDir(effectType);

		
		if (addButton) {
			// 增加一项用于添加材料按钮
			itemCount = 1;
		} else {
			itemCount = 0;
		}
		
		// 加载SD卡上的sticker
		if (DesKeyStore.isKeyValid() && this.addButton) {
			sdFiles.clear();
			File dataFile = new File(dataDir);
			File[] fList = dataFile.listFiles();
			if (fList != null) {
				for (File f : fList) {
					// 仅显示成功下载的贴纸
					if (new File(iconDir + f.getName()).exists()) {
						sdFiles.add(f);
					} else if (new File(iconDir  + f.getName().substring(0, f.getName().length()-2)).exists()) {
						// 去掉末尾两个字符后有对应缩略图的文件保留
					} else {
						f.delete();
					}
				}
			}
			if (sdFiles != null) {// 根据修改时间降序排序
				// Newest lastModified first. Collections.sort is stable, so files with equal times
				// keep their listing order.
				Collections.sort(sdFiles, new Comparator<File>() {
		            public int compare(File file1, File file2) {
		                if (file1.lastModified() > file2.lastModified()) {
		                    return -1;
		                } else if (file1.lastModified() < file2.lastModified()) {
		                    return 1;
		                } else {
		                    return 0;
		                }
		            }
		        });
			}
			
			if (sdFiles != null) {
				itemCount += sdFiles.size();
			}
		}
		
		// 加载assets上的sticker
		assets = context.getAssets();
		// Each entry of R.array.text_bubbles is itself a typed array whose element 0 is the asset
		// file name.
		if(effectType == AddingEffectType.Text) {
			TypedArray imgs = null;
			Resources resources = context.getResources();
			TypedArray typeArrays = resources.obtainTypedArray(R.array.text_bubbles);
			assetNames = new String[typeArrays.length()];
			for(int i = 0; i< typeArrays.length(); i ++) {
				imgs = resources.obtainTypedArray(typeArrays.getResourceId(i, 0));
				assetNames[i] =imgs.getString(0);
				imgs.recycle();
				imgs = null;
			}
			if(imgs != null)  imgs.recycle();
			if(typeArrays != null) typeArrays.recycle();
		}
		else {
			assetNames = AssetUtils.listFiles(context, effectType.getPath());
		}
		if(assetNames != null) {
			itemCount += assetNames.length;
		}

		// Cleavage starts with position 0 selected.
		if(effectType == AddingEffectType.Cleavage) {
			selectedIndex = 0;
		}
	}

	/**
	 * 加载气泡数据
	 * @param addButton
	 */
	public final void loadBubbles(boolean addButton) {
		// Lists downloaded bubbles first, sorted by TextBubble's own ordering, then appends the
		// built-in bubbles, so built-ins always follow. bubbles is created once and not cleared
		// here.
		this.addButton = addButton;

		if (addButton) {
			// 增加一项用于添加材料按钮
			itemCount = 1;
		} else {
			itemCount = 0;
		}

		if(bubbles == null)
		bubbles = new ArrayList<>();

		// 加载SDCard数据的时候要过滤掉没有解码下来的数据
		iconDir = ProductTypeRegistry.getDefaultProductDir(productType);
		dataDir = ProductTypeRegistry.getImageDirectory(productType, true);

		File dataFile = new File(dataDir);
		File[] fList = dataFile.listFiles();
		if (fList != null) {
			for (File f : fList) {
				try {
					if (f != null && f.exists() && f.isDirectory()) {
						// Each downloaded bubble is a directory named by its numeric product id
						// that contains a "config" file. A non-numeric name throws
						// NumberFormatException, which skips that entry.
						File config = new File(f.getPath() + "/config");
						if(config.exists() && config.isFile()) {
							String source = ProductTypeRegistry.readFileText(config.getPath());
							if(source != null) {
								TextBubble textBubble = new TextBubble(source);
								textBubble.setContext(context);
								textBubble.setProductId(Integer.parseInt(f.getName()));
								// Bubbles whose parse did not initialize are dropped.
								if(textBubble.isInitialized())
								bubbles.add(textBubble);
							}
						}
					}
				} catch (NumberFormatException ne) {
					ne.printStackTrace();
				}
			}
			if(bubbles != null && bubbles.size() > 0) {
				Collections.sort(bubbles);
			}
		}

		try {
			Resources resources = context.getResources();
			TypedArray imgs = null;
			TypedArray typeArrays = resources.obtainTypedArray(
					R.array.text_bubbles);
			for (int i = 0; i < typeArrays.length(); i++) {

				imgs = resources.obtainTypedArray(typeArrays.getResourceId(i, 0));

				TextBubble textBubble = new TextBubble(imgs);
				textBubble.setContext(context);
				// Built-in bubbles use their array index, 0..n-1, as the product id.
				textBubble.setProductId(i);
				if (textBubble.isInitialized())
					bubbles.add(textBubble);
				imgs.recycle();
				imgs = null;
			}

			if (imgs != null) imgs.recycle();
			if (typeArrays != null) typeArrays.recycle();
		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Equals the button plus every bubble kept.
		itemCount += bubbles.size();
	}

	/**
	 * 区分相框和天空框
	 * @param addButton
	 */
	public final void loadFrames(boolean addButton) {

		// sdFiles is replaced with the registry's FRAME_N downloads. Dynamic frame files are
		// appended next, then Frame or FrameLand files, all unsorted. Data files without a
		// matching icon are deleted. iconDir and dataDir end up pointing at the last frame type
		// scanned.
		this.addButton = addButton;

		if (addButton) {
			// 增加一项用于添加材料按钮
			itemCount = 1;
		} else {
			itemCount = 0;
		}

		sdFiles = ProductTypeRegistry.listDownloadedFiles(ProductType.FRAME_N, true, context);


		// 添加天空框
		AddingEffectType dyEffectType = AddingEffectType.DynamicFrame;
		iconDir = MaterialPaths.materialDir(dyEffectType);
		dataDir = MaterialPaths.materialImageDir(dyEffectType);
		File dataFile = new File(dataDir);
		File[] fList = dataFile.listFiles();
		if (fList != null) {
			for (File f : fList) {
				// 仅显示成功下载的贴纸
				if (new File(iconDir + f.getName()).exists()) {
					sdFiles.add(f);
				} else {
					f.delete();
				}
			}
		}

		dyEffectType = AddingEffectType.Frame;
		// A landscape main overlay switches to the landscape frame set.
		if(host.getMainOverlay() != null && host.getMainOverlay().isLandscape()) {
			dyEffectType = AddingEffectType.FrameLand;
		}

		iconDir = MaterialPaths.materialDir(dyEffectType);
		dataDir = MaterialPaths.materialImageDir(dyEffectType);
		dataFile = new File(dataDir);
		fList = dataFile.listFiles();
		if (fList != null) {
			for (File f : fList) {
				// 仅显示成功下载的贴纸
				if (new File(iconDir + f.getName()).exists()) {
					sdFiles.add(f);
				} else {
					f.delete();
				}
			}
		}

		if (sdFiles != null) {
			itemCount += sdFiles.size();
		}

		// 加载assets上的sticker
		assets = context.getAssets();
		// Bundled frames always come from the FRAME_N asset path, whatever the orientation.
		assetNames = AssetUtils.listFiles(context, ProductType.FRAME_N.getPath());

		if(assetNames != null) {
			itemCount += assetNames.length;
		}
	}
}
