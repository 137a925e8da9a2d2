/*
 * Extracts zip archives of decoration assets under the app's files directory. unzip recreates each
 * entry's relative path below the target directory and skips entries that resolve outside it.
 */
package app.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DecorationUnzipper {

    /**
     * Resolved at class load from MotionSticker's context, so that context must be available
     * before this class is first touched.
     */
    public static final String DECORATION_DIR = MotionSticker.getInstance().getContext().getFilesDir() + "/decoration/";
    public static final String ZIP_DIR = DECORATION_DIR + "zips/";

    static {
        String picsZipPath = ZIP_DIR + "pics.zip";
        String picsUnzipDir = DECORATION_DIR + "unziptemp/";
    }

    /**
     * Creates unzipDir if it is missing. Each non-directory entry is streamed to a file below it,
     * and existing files are truncated and overwritten. Failure to open the archive throws, and
     * both streams are closed in finally blocks.
     */
    public static void unzip(String zipPath, String unzipDir) throws Exception {
        File unzipDirFile = new File(unzipDir);
        if (!unzipDirFile.exists())
            unzipDirFile.mkdirs();
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry zipEntry;
        String filename;
        FileOutputStream fileOutputStream;
        File outFile;
        int length;
        try {
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            filename = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Directory entry names end with a separator, which is stripped before mkdirs.
                filename = filename.substring(0, filename.length() - 1);
                File file = new File(unzipDir + File.separator + filename);
                file.mkdirs();
                continue;
            }
            outFile = new File(unzipDir + File.separator + filename);
            // Skip entries that would be written outside the target directory
            if (!outFile.getCanonicalPath().startsWith(unzipDirFile.getCanonicalPath() + File.separator)) {
                continue;
            }
            // Parent folders are created here because a file entry may come before its directory
            // entry.
            if (!outFile.getParentFile().exists())
                outFile.getParentFile().mkdirs();
            outFile.createNewFile();
            fileOutputStream = new FileOutputStream(outFile);
            try {
            // Copies in 1 KB chunks until the entry's data is exhausted.
            byte[] buffer = new byte[1024];
            while ((length = zipInputStream.read(buffer)) != -1) {
                if (length == 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, length);
                fileOutputStream.flush();
            }
            } finally {
                fileOutputStream.close();
            }
        }
        } finally {
            zipInputStream.close();
        }
    }
}
