/*
 * Builds the asset URL prefix once at class load, ending with a path separator.
 */
package app.editor;

import java.io.File;

public class AssetPaths {
   public static final String ASSET_BASE_URL;

   static {
      ASSET_BASE_URL = "file:///android_asset/84650004" + File.separator;
   }

   public AssetPaths() {
   }
}
