package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalratec.motionstickerlib.display.MsResourcesInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the frames of motion stickers and the pieces of a collage.
 */
public class BitmapLoader2 {

    /**
     * The path of frame index of a sticker part: folder/name/name_index plus the extension, e.g.
     * "msdata/fox/front/front_3.png".
     */
    public static String buildFramePath(String folder, String name, int index, String extension) {
        return folder + "/" + name + "/" + name + "_" + index + extension;
    }

    /**
     * Decodes path from the assets when loadOption is MsResourcesInfo.LOAD_FROM_ASSETS, else
     * from the file system; null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String path, int loadOption) {
        if (loadOption != MsResourcesInfo.LOAD_FROM_ASSETS) {
            return BitmapFactory.decodeFile(path);
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // already read
                }
            }
        }
    }

    /**
     * Decodes the file at path at 1/sampleSize of its size; null when it can't be read.
     */
    public static Bitmap loadBitmap(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
