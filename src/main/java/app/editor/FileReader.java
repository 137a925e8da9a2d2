package app.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Path building and text reading for the sticker store's folders.
 */
public class FileReader {

    /**
     * Joins a root folder, any number of sub folders and a last name with the file separator.
     */
    public static class PathBuilder {
        private final StringBuilder path;

        public PathBuilder(String root) {
            path = new StringBuilder(root);
        }

        public PathBuilder addDir(String dir) {
            path.append(File.separator).append(dir);
            return this;
        }

        public String getPath(String name) {
            return path + File.separator + name;
        }
    }

    /**
     * The whole file as UTF-8, line breaks kept; empty when it can't be read.
     */
    public static StringBuilder readText(File file) {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return text;
    }
}
