/*
 * Copies a file byte for byte in 1 KB chunks and reports success as a boolean.
 */
package app.editor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static boolean copyFile(String sourcePath, String targetPath) {
        try (InputStream in = new FileInputStream(sourcePath);
                OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buf = new byte[1024];
            for (;;) {
                int n = in.read(buf);
                // read returns -1 at end of stream, which fails n > 0 and ends the loop.
                if (n > 0) {
                    out.write(buf, 0, n);
                } else {
                    break;
                }
            }
            in.close();
            out.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
