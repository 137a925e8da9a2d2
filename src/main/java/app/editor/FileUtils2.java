package app.editor;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils2 {

	public static final String rootDir = Environment
			.getExternalStorageDirectory() + "/photowonder/";
	public static final String zipDir = rootDir + "zips/";

	public static final String unzipDir;

	static {
		new StringBuilder(zipDir).append("pics.zip").toString();
		unzipDir = rootDir + "unzip/";
	}

	/**
	 * Creates descDir when absent. Entries whose canonical path falls outside the canonical
	 * destination are skipped. A directory entry may equal the destination, but a file must lie
	 * strictly inside it. Exceptions propagate to the caller.
	 */
	public static void unzip(String zipFile, String descDir) throws Exception {
		File pathFile = new File(descDir);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		// 目标目录的规范路径,用于跳过解压到该目录之外的条目
		String destPath = pathFile.getCanonicalPath();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
		try {
		for (ZipEntry entry = null; (entry = zip.getNextEntry()) != null;) {
			String zipEntryName = entry.getName();
			if (entry.isDirectory()) { // 检测当前ZipEntry是否为目录
				// Directory entry names end in a separator, which is stripped here.
				zipEntryName = zipEntryName
						.substring(0, zipEntryName.length() - 1);
				File folder = new File(descDir + File.separator + zipEntryName);
				String folderPath = folder.getCanonicalPath();
				if (!folderPath.equals(destPath)
						&& !folderPath.startsWith(destPath + File.separator)) {
					continue;
				}
				folder.mkdirs();

			} else { // 否则为文件，需要在descDir下创建
				File file = new File(descDir + File.separator + zipEntryName);
				if (!file.getCanonicalPath().startsWith(destPath + File.separator)) {
					continue;
				}
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				try {
				byte[] buff = new byte[1024];
				int length;
				// Copies in 1 KB chunks. A zero-length read also ends the entry.
				while ((length = zip.read(buff)) != -1) {
					if (length == 0) {
						break;
					}
					out.write(buff, 0, length);
					out.flush();
				}
				} finally {
					out.close();
				}
			}
		}
		} finally {
			zip.close();
		}
	}

	public static boolean isAccessory(String sticker) {
		return AccessoryUtils.isAccessory(sticker);
	}

}
