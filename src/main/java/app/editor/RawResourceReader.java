/*
 * Reads a raw resource from the application instance as text, line by line, appending '\n' after
 * each line, so a\r\nb becomes a\nb\n. An IOException ends reading early and the text read so far
 * is returned, and the reader is closed in either case.
 */
package app.editor;

import cn.garrilix.motu.photowonder.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RawResourceReader {
    public static String readRawResource(final int resId) {
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(MainApplication.getAppInstance().getResources().openRawResource(resId)));
        final StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line).append('\n');
            }
        }
        catch (IOException ex) {
            // Keep whatever was read before the failure.
        }
        finally {
            try {
                bufferedReader.close();
            }
            catch (IOException ex2) {
            }
        }
        return sb.toString();
    }
}
