/*
 * Lists the files in an icon subfolder of a named folder as sorted full paths.
 */
package app.editor;

import android.text.TextUtils;

import java.io.File;
import java.util.Collections;

public class IconFolderList extends NamedStringList {
    public IconFolderList(String container) {
        super(container);

        int index = 0;
        if (TextUtils.isEmpty(container)) {

        } else {
            // Takes the text after the last slash, so "themes/3" gives 3. A non-numeric tail makes
            // Integer.valueOf throw from the constructor.
            String value = container.substring(container.lastIndexOf("/") + 1, container.length());
            index = Integer.valueOf(value);
        }

        loadIcons();
    }

    public final void loadIcons() {
        // Any exception is swallowed, such as a null listing when the path is not a readable
        // directory, and items keeps whatever was added so far.
        try {
            String dir = name + "/icon";
            File file = new File(dir);

            if (file.exists() == false) {
                 return;
            }

            String[] list = new File(dir).list();
            for (String fileName : list) {
                if (!TextUtils.isEmpty(fileName)) {
                    items.add(dir + "/" + fileName);
                }
            }

            // The sort compares whole path strings, so icon/10.png comes before icon/2.png.
            Collections.sort(items);
            String index = name + "/index.png";
        } catch (Exception e) {
        }
    }
}
