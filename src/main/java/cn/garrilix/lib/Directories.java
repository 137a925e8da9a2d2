/*
 * Builds the file-system paths the app uses under one root folder on external storage, plus a few
 * outside it: the device camera folder and an emoji GIF folder. Most getters just join constants,
 * but getTempPath also creates its folder. getCustomRootPath reads SettingUtil and falls back to
 * the default root when the chosen folder is missing. init creates the directory tree and replaces
 * EMOTION_GIF_DIR with a name from resources, so it should run before those paths are used.
 * getLastestFile finds the newest saved IMG_ image in the custom root.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import app.editor.Logger;
import app.editor.ImageLoadController;

public class Directories {
	private static final String			TAG					= "Directories";

	private static final String			BASENAME			= "一键美图大师";
	/**
	 * Ends with "/", so derived paths append subfolder names directly; the value is fixed at class
	 * load from the external storage directory.
	 */
	private static final String			sROOT				= Environment.getExternalStorageDirectory() + "/" + BASENAME + "/";
	private static final String			MATERIAL_DIR		= sROOT + "material/";
	public static final String			AD_INFO_DIR			= sROOT + "advertisement_info/";
	public static final String			CAMERA_IMAGE_PREFIX	= "IMG_";
	private static final String			CAMERA_IMAGE_DIR	= Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
	public static final String			EMOTION_GIF_PREFIX	= "EMOJI_";
	/**
	 * Not final because initEmotionGifPath overwrites it during init; until then it holds this
	 * default.
	 */
	public static String				EMOTION_GIF_DIR		= Environment.getExternalStorageDirectory() + "/表情相册/";

	/**
	 * Evaluated during static initialization, after sROOT, which is declared above, so getRootPath
	 * already returns the full root here.
	 */
	public static final String			IMAGE_DIR_FACE_STAR	= Directories.getRootPath() + ".temp/facestar.jpg";
	public static final String			CAMERA_IMAGE_TEMP_NAME	= "PhotoEditorCamera.jpg";
	private static Uri					latestCollageUri	= null;

	public static String getCacheDir() {
		return getTempPath() + "/cache/";
	};

	public static String getCachedFilePath(final String url) {
		// The URL's String.hashCode names the file and can be negative, e.g. a hash of -12345
		// gives "-12345.jpg"; URLs with equal hashes share one cache file.
		String hashCode = url.hashCode() + ".jpg";
		return getCacheDir() + hashCode;
	};

	public static String getCameraImageFileName() {
		final Date date = new Date(System.currentTimeMillis());
		// Second-resolution timestamp, so two calls within the same second return the same name.
		return CAMERA_IMAGE_PREFIX + new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	public static String getCameraImagePath() {
		return CAMERA_IMAGE_DIR;
	}

	public static Uri getCameraUri(final Intent intent) {
		// The same fixed temp file that setCameraIntent hands to the camera as EXTRA_OUTPUT, so
		// this URI points at the most recent capture.
		final File photoFile = new File(getTempPath(), CAMERA_IMAGE_TEMP_NAME);
		Uri uri = Uri.fromFile(photoFile);

		return uri;
	}
	
	public static Uri getCollageCameraUri(final Intent intent) {
		return latestCollageUri;
	}

	public static String getCrashLogRoot() {
		return getRootPath() + "CrashLogs/";
	}

	public static String getCustomRootPath() {
		// 使用默认目录或SD卡目录不存在
		if (SettingUtil.getIsDefaultDirectory()) {
			return getRootPath();
		} else {
			File file = new File(SettingUtil.getRootDirectoryPath());
			if (file.exists() && file.isDirectory()) {
				return SettingUtil.getRootDirectoryPath();
			} else {
				// When the saved folder no longer exists or is not a directory, the default root
				// is persisted as the choice, so later calls take the first branch.
				SettingUtil.setIsDefaultDirectory(true);
				String rootPath = getRootPath();
				SettingUtil.setRootDirectoryPath(rootPath);
				return rootPath;
			}
		}
	}

	public static String getDapianTVMaterialFolderPath() {
		return MATERIAL_DIR + "dapian_tv/";
	}

	public static String getEmotionGifFileName() {
		final Date date = new Date(System.currentTimeMillis());
		return EMOTION_GIF_PREFIX + new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	public static String getEmotionGifPath() {
		return EMOTION_GIF_DIR;
	}

	public static String getFaceStarLocalSharePath() {
		final String basename = getCameraImageFileName();

		// Suffixes count up from 1 until ImageLoadController reports no existing image of that
		// name in the custom root, e.g. if name_1 and name_2 exist the result ends in "_3"; the
		// returned path has no extension.
		int suffix = 1;
		while (ImageLoadController.imageFileExists(getCustomRootPath(), basename + "_" + String.valueOf(suffix), 0)) {
			suffix++;
		}
		String newImagePath = basename + "_" + String.valueOf(suffix);
		return getCustomRootPath() + newImagePath;
	}

	public static String getGifTempPath() {
		return getTempPath() + "gif_temp/";
	}

	public static String getHistoryHeadPath() {
		return sROOT + ".history_head/";
	}

	public static String getImageFileName() {
		final Date date = new Date(System.currentTimeMillis());
		return CAMERA_IMAGE_PREFIX + new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	/**
	 * 取得最后一次保存的文件路径
	 */
	public static File getLastestFile(final Context context) {
		String root = getCustomRootPath();
		final String filename = getLastestFilename(new File(root));
		// Reverse-ordered map whose first value is the greatest file name; with at most one entry
		// added here it just holds the single result.
		Map<String, String> filemap = new TreeMap<>(new Comparator<String>() {
			@Override
			public int compare(final String s1, final String s2) {
				return s2.compareTo(s1);// 倒序
			}
		});
		if (filename != null) {
			filemap.put(filename, root + "/" + filename);
		}
		String lastFilePath = null;
		if (!filemap.isEmpty()) {
			lastFilePath = filemap.values().iterator().next();
		}

		Logger.debug(TAG, "lastFilePath is ============ " + lastFilePath);


		// Null when the custom root holds no matching image.
		return lastFilePath != null ? new File(lastFilePath) : null;
	}

	/**
	 * 取得指定路径下最后一次保存的文件名
	 */
	private static String getLastestFilename(final File root) {
		String last = null;

		if (root == null) {
			return null;
		}

		final String[] childrenFile = root.list(new FilenameFilter() {

			@Override
			public boolean accept(final File dir, final String filename) {
				// Only non-empty files whose lowercased name starts with "img_" and ends in .jpg
				// or .png pass, so "IMG_1.JPG" also matches.
				final String pattern = "^(img_).*\\.(jpg|png)$";
				if (Pattern.matches(pattern, filename.toLowerCase())) {
					File file = new File(dir + File.separator + filename);
					if (file.exists() && file.length() > 0) {
						return true;
					}
				}
				return false;
			}
		});

		if (childrenFile != null && childrenFile.length > 0) {
			if (childrenFile.length > 1) {
				// Sorts ascending by last-modified time with ties broken by name; a file that
				// vanishes during the sort counts as time 0 and moves to the front.
				Arrays.sort(childrenFile, new Comparator<String>() {

					@Override
					public int compare(String name1, String name2) {
						File file1 = new File(root.getPath() + File.separator + name1);
						File file2 = new File(root.getPath() + File.separator + name2);
						long modifyTime1 = file1.exists() ? file1.lastModified() : 0;
						long modifyTime2 = file2.exists() ? file2.lastModified() : 0;
						// 使用最后修改时间比较
						if (modifyTime1 != modifyTime2) {
							return modifyTime1 > modifyTime2 ? 1 : -1;
						} else {
							// 修改时间一样再根据文件名比较
							return name1.compareTo(name2);
						}
					}
				});
			}

			// After the ascending sort the last entry is the newest file; with a single match it
			// is taken unsorted.
			last = childrenFile[childrenFile.length - 1];
		}

		Logger.debug(TAG, "root is " + root.getAbsolutePath());
		Logger.debug(TAG, "lastest filename is " + last);

		return last;
	}

	public static String getLongCacheDir() {
		return sROOT + "longcache/";
	}

	public static String getMaterialFolderPath() {
		return MATERIAL_DIR;
	}

	public static String getMaterialTempPath() {
		return sROOT + ".temp/material/";
	}

	public static String getPhotoWonderSettingDir() {
		return sROOT + "settings/";
	}

	public static String getRootPath() {
		return sROOT;
	}

	public static String getTempPath() {
		final String ROOT = sROOT + ".temp/";
		final File root = new File(ROOT);
		// Creating the folder here lets callers write into the temp path even before init has run.
		if (!root.exists()) {
			root.mkdirs();
		}
		return ROOT;
	}

	public static String getVideoTempPath() {
		return sROOT + ".video_temp/";
	}

	public static void init(final Context context) {
		new File(getRootPath()).mkdirs();
		new File(getPhotoWonderSettingDir()).mkdirs();
		new File(getTempPath()).mkdirs();
		new File(getGifTempPath()).mkdirs();
		new File(getCameraImagePath()).mkdirs();
		new File(getMaterialTempPath()).mkdirs();
		new File(getCacheDir()).mkdirs();

		// Must come before the mkdirs on getEmotionGifPath so the created folder uses the
		// resource-provided name instead of the default.
		initEmotionGifPath(context);
		new File(getEmotionGifPath()).mkdirs();
		new File(getHistoryHeadPath()).mkdirs();
        new File(EMOTION_GIF_DIR).mkdirs();
		new File(getLongCacheDir()).mkdirs();
		new File(getDapianTVMaterialFolderPath()).mkdirs();

		// Marks the default directory as in use whenever the resolved root does not exist on disk.
		if (!new File(getCustomRootPath()).exists()) {
			SettingUtil.setIsDefaultDirectory(true);
		}

	}

	private static void initEmotionGifPath(final Context context) {
		final String pathName = context.getString(R.string.emoji_save_folder_name);
		EMOTION_GIF_DIR = Environment.getExternalStorageDirectory() + "/" + pathName + "/";
	}

	public static void setCameraIntent(final Intent intent) {
		try {
			// 相机拍摄的图片保存到临时目录下的 PhotoEditorCamera.jpg
			final File root = new File(Directories.getTempPath());
			root.mkdirs();
			final File photoFile = new File(Directories.getTempPath(), CAMERA_IMAGE_TEMP_NAME);
			if (!photoFile.exists()) {
				// The empty file is created before the camera app writes to it; on IOException the
				// trace is printed and the intent gets no EXTRA_OUTPUT.
				photoFile.createNewFile();
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	public static String getBasename() {
		return BASENAME;
	}
}
