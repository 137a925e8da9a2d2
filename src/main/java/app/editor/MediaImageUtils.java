/*
 * Looks up gallery images through MediaStore, reads their rotation and decodes them for display.
 * queryImages chooses between a lookup by file path and a MIME-filtered query. getMediaOrientation
 * reads the orientation of the first matching row, and getRotation falls back to the EXIF tag when
 * that gives 0. decodeScaledBitmap loads through BitmapLoader, fits the image to the display box
 * by its shape, then rotates it by that rotation.
 */
package app.editor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.utils.ExifUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaImageUtils {
    /**
     * Column order matters: getMediaOrientation reads index 3, the ORIENTATION column.
     */
    public static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DATA};

    /**
     * Three entries, bound in order to the three placeholders of the MIME filter in queryImages.
     */
    public static final String[] MIME_TYPES = {
            "image/jpeg",
            "image/png",
            "image/gif"
    };

    public static Cursor queryImages(ContentResolver resolver, Uri uri) {
        try {
            String scheme = uri.getScheme();
            // File URIs are matched against the DATA column of the external images table; any
            // other URI is queried directly, filtered to these MIME types. A URI without a scheme
            // throws here and, like any query failure, gives null.
            if (scheme.startsWith("file")) {
                String[] selectionArgs = {""};
                selectionArgs[0] = uri.getPath();
                return MediaStore.Images.Media.query(resolver,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, "(" + MediaStore.Images.Media.DATA + "=?)", selectionArgs,
                        getSortOrder());
            } else {
                return MediaStore.Images.Media.query(resolver,
                        uri, PROJECTION, "(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?))", MIME_TYPES, getSortOrder());
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static int getRotation(Context context, Uri uri) {
        int mediaOrientation = getMediaOrientation(context, uri);
        // 0 covers both an upright image and no matching row, so either case tries EXIF.
        if (mediaOrientation == 0) {
            mediaOrientation = getExifRotation(uri);
        }
        return mediaOrientation;
    }

    public static int getExifRotation(Uri uri) {
        int rotation = 0;
        try {
            // Only file URIs have a path ExifInterface can open; other schemes keep rotation 0,
            // and a missing tag defaults to ORIENTATION_NORMAL before conversion.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                ExifInterface exifInterface = new ExifInterface(uri.getPath());
                rotation = (int) ExifUtils.exifOrientationToDegrees(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            }
        } catch (IOException e) { e.printStackTrace(); }
        return rotation;
    }

    public static int getMediaOrientation(Context context, Uri contentUri) {
        int orientation = 0;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = queryImages(resolver, contentUri);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(3);
            }
            cursor.close();
        }
        return orientation;
    }

    public static Bitmap decodeBitmap(Context context, Uri uri, int displayWidth, int displayHeight) throws OtherException, OutOfMemoryError, FileNotFoundException {
        return decodeScaledBitmap(context, uri, displayWidth, displayHeight, false);
    }

    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int displayWidth,
                                     int displayHeight, boolean useBitmapShader) throws OtherException, OutOfMemoryError, FileNotFoundException {
        Bitmap result;
        result = BitmapLoader.loadBitmap(context, uri, displayWidth, displayHeight);
        if (result == null) {
            // A failed load is reported as OtherException rather than a null return.
            throw new OtherException();
        }
        try {
            int width = result.getWidth();
            int height = result.getHeight();
            // Landscape images fit within displayWidth x displayHeight, while portrait ones get
            // the box swapped so it follows the image's shape.
            if (width > height) {
                //横图
                result = BitmapLoader.scaleBitmapToFit(result, displayWidth, displayHeight);
            } else {
                //竖图
                result = BitmapLoader.scaleBitmapToFit(result, displayHeight, displayWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A scaling failure is reported as OtherException, like a failed load.
            throw new OtherException();
        }

        int orientation = getRotation(context, uri);
        // The scaled bitmap is turned by the MediaStore or EXIF degrees; a 90 or 270 turn swaps
        // its width and height.
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation);
            result = Bitmap.createBitmap(result, 0, 0,
                    result.getWidth(), result.getHeight(),
                    matrix, true);
        }

        return result;
    }

    public static String getSortOrder() {
        // Newest first: DATE_TAKEN in milliseconds, or DATE_MODIFIED (in seconds) times 1000 when
        // DATE_TAKEN is null or 0, with _ID descending breaking ties.
        return "case ifnull(" + MediaStore.Images.Media.DATE_TAKEN + ",0) when 0 then "
                + MediaStore.Images.Media.DATE_MODIFIED + "*1000 else "
                + MediaStore.Images.Media.DATE_TAKEN + " end"
                + " DESC" + ", " + MediaStore.Images.Media._ID + " DESC";
    }
}
