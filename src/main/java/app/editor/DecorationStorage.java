/*
 * Holds the decoration directory paths under the app's files dir and extracts zip archives into a
 * directory. unzip walks every entry, checks its path with resolveEntry, creates folders for
 * directory entries and copies file entries in 1 KB reads, closing both streams in finally blocks.
 */
package app.editor;

import cn.garrilix.motu.photowonder.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DecorationStorage {
	public static final String decorationDir;
	public static final String zipDir;
	
	static {
		decorationDir = MainApplication.getAppInstance().getFilesDir() + "/decoration/";
		zipDir = decorationDir + "zips/";
		String zipPath = zipDir + "pics.zip";
		String tempDir = decorationDir + "unziptemp/";
	}
	
	public static void unzip(String sourceName, String outputName) throws Exception {
		File dir = new File(outputName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(sourceName));
		try {
		ZipEntry zipEntry;
		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// strip the trailing separator of the folder name
				szName = szName.substring(0, szName.length() - 1);
				// Both branches resolve through resolveEntry, so an entry whose path leaves the
				// output directory throws and stops the whole extraction; entries already written
				// remain.
				File folder = resolveEntry(dir, outputName + File.separator + szName, zipEntry.getName());
				folder.mkdirs();
			} else {
				File file = resolveEntry(dir, outputName + File.separator + szName, zipEntry.getName());
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// An existing file of the same name is not an error; the stream opened next
				// truncates and overwrites it.
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				try {
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// A zero-length read ends the copy of this entry, the same as end of stream.
					if (len == 0) {
						break;
					}
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				} finally {
					out.close();
				}
			}
		}
		} finally {
			inZip.close();
		}
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. For example, output /f/out
	 * with entry "../x" resolves to /f/x, which fails the check and throws. Adding the separator
	 * to the prefix stops /f/outside from passing as inside /f/out.
	 */
	private static File resolveEntry(File baseDir, String path, String entryName) throws IOException {
		File target = new File(path);
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + entryName);
		}
		return target;
	}
}
