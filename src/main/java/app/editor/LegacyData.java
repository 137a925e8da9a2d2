package app.editor;

import java.io.File;

import cn.garrilix.lib.Directories;

/**
 * Material left by an earlier install of the app, kept in its own folder under the app's root.
 */
public class LegacyData {

    /**
     * The folder of the earlier install's material, ending with a separator.
     */
    public static final String legacyRoot = Directories.getRootPath() + "legacy/";

    /**
     * Whether the earlier install left any material.
     */
    public static boolean hasLegacyData() {
        String[] names = new File(legacyRoot).list();
        return names != null && names.length > 0;
    }
}
