package cn.garrilix.lib.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static EXIF helpers built on the platform ExifInterface. IOExceptions are printed, never
 * rethrown.
 */
@SuppressWarnings("deprecation")
public final class ExifUtils {

    /**
     * Infinity number
     */
    public static final int INFINITY = Integer.MAX_VALUE;

    /**
     * Invalid number
     */
    public static final int INVALID = -1;

    /**
     * Create argb value use take float
     * 
     * @param a 0 ~ 1.0
     * @param r 0 ~ 1.0
     * @param g 0 ~ 1.0
     * @param b 0 ~ 1.0
     * @return argb value
     */
    public static int argb(float a, float r, float g, float b) {
        // Each channel is truncated, not rounded, so 0.5 gives 127. Inputs outside 0 to 1 are not
        // clamped here.
        return Color.argb((int) (255 * a), (int) (255 * r), (int) (255 * g), (int) (255 * b));
    }

    /**
     * Clamp int value
     * 
     * @param x the number need to be clamped
     * @param min the minimum value
     * @param max the maximum value
     * @return the clamped int value
     */
    public static int clamp(int x, int min, int max) {
        // min is tested first, so if min exceeds max, an x below min still returns min.
        if (x < min) {
            return min;
        }
        if (x > max) {
            return max;
        }
        return x;
    }

    /**
     * Clamp long value
     * 
     * @param x the number need to be clamped
     * @param min the minimum value
     * @param max the maximum value
     * @return the clamped long value
     */
    public static long clamp(long x, long min, long max) {
        if (x < min) {
            return min;
        }
        if (x > max) {
            return max;
        }
        return x;
    }

    /**
     * Return exif orientation
     * 
     * @param degrees the image rotation degrees
     * @return exif orientation
     */
    public static int degreesToExifOrientation(float degrees) {
        // Only exactly 0, 90, 180 and 270 match. Values such as 360, -90 or 45 fall back to
        // NORMAL, so normalize first.
        if (degrees == 0) {
            return ExifInterface.ORIENTATION_NORMAL;
        } else if (degrees == 90) {
            return ExifInterface.ORIENTATION_ROTATE_90;
        } else if (degrees == 180) {
            return ExifInterface.ORIENTATION_ROTATE_180;
        } else if (degrees == 270) {
            return ExifInterface.ORIENTATION_ROTATE_270;
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Exif orientation to image rotation degrees
     * 
     * @param exifOrientation the image exif orientation
     * @return image rotation degrees
     */
    public static float exifOrientationToDegrees(int exifOrientation) {
        // UNDEFINED and every other orientation, including the mirrored ones, read as 0 degrees.
        if (exifOrientation == ExifInterface.ORIENTATION_NORMAL) {
            return 0;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Get exif info tags return by Android platform.
     * <p>
     * ISO, aperture and exposure time are only read on {@link android.os.Build.VERSION_CODES#HONEYCOMB} and above.
     * </p>
     * 
     * @param filePath the image file absolute path
     * @return exif info object; its fields stay empty if the exif can't be read
     */
    @SuppressLint("InlinedApi")
    public static ExifInfo getFileExifInfo(String filePath) {
        ExifInterface exifInterface = null;
        ExifInfo info = new ExifInfo();
        try {
            // If the file cannot be read, info is still returned with all fields null.
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {
            info.imageLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            info.imageWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            info.make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            info.orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            info.model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            info.datetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            info.flash = exifInterface.getAttribute(ExifInterface.TAG_FLASH);
            info.whiteBalance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            info.latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            info.latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            info.longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            info.longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            // 11 is HONEYCOMB, the first level where these tag constants exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                info.iso = exifInterface.getAttribute(ExifInterface.TAG_ISO);
                info.apertrue = exifInterface.getAttribute(ExifInterface.TAG_APERTURE);
                info.exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            }
        }
        return info;
    }

    /**
     * Get image orientation
     * 
     * @param info exif info object
     * @return image rotation degrees
     */
    public static int getImageOrientation(ExifInfo info) {
        // Throws NumberFormatException when orientation is null or not numeric, as it is after
        // getFileExifInfo finds no tag.
        return (int) exifOrientationToDegrees(Integer.valueOf(info.orientation));
    }

    /**
     * Get rotation degrees from exif information
     * 
     * @param imageUri path of image
     * @return rotation degrees
     */
    public static int getRotationFromExif(Uri imageUri) {
        ExifInterface exif;
        int result = 0;
        try {
            // Only file URIs are read, and every other scheme, or none, returns 0.
            if ("file".equals(imageUri.getScheme())) {
                exif = new ExifInterface(imageUri.getPath());
                result = (int) exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int midPointIterator(int i) {
        // For i = 0, 1, 2, 3, 4 this gives 0, 1, -1, 2, -2, stepping outward from a midpoint on
        // alternate sides.
        if (i == 0) {
            return 0;
        }
        return ((i - 1) / 2 + 1) * ((i - 1) % 2 == 0 ? 1 : -1);
    }


    /**
     * Check if number is power of 2
     * 
     * @param number The number need to be checked
     * @return True if number is power of 2
     */
    public static boolean isPowerOf2(int number) {
        // number & -number keeps only the lowest set bit. Because of this, 0 and Integer.MIN_VALUE
        // also return true.
        return (number & -number) == number;
    }

    /**
     * Get next power of 2 number
     * 
     * @param number The number need to be get have next power of two
     * @return The next number which is power of 2
     */
    public static int nextPowerOf2(int number) {
        // Subtracting one first leaves an exact power unchanged: 8 gives 8, and 5 → 4 → 7 → 8. An
        // input of 0 gives 0. Inputs above 2^30 overflow to Integer.MIN_VALUE.
        number -= 1;
        number |= number >>> 16;
        number |= number >>> 8;
        number |= number >>> 4;
        number |= number >>> 2;
        number |= number >>> 1;
        return number + 1;
    }

    public static int prevPowerOf2(int number) {
        if (isPowerOf2(number))  {
            return nextPowerOf2(number);
        }
        return nextPowerOf2(number) >>> 1;
    }

    /**
     * Normalize positive degrees
     * 
     * @param degrees image rotate degrees
     * @return normalized degrees (positive)
     */
    public static float normalizePositive(float degrees) {
        // For example, -90 → 270, 450 → 90, and both 360 and -360 → 0. Values strictly between 0
        // and 360 come back unchanged.
        if (degrees == 0) {
            return 0;
        }
        float ret = degrees / 360;
        int factor = 0;
        if (degrees < 0) {
            // The int cast truncates toward zero, so one extra turn is subtracted first: -90 / 360
            // = -0.25 becomes -1 turn, and the result is 270.
            factor = (int) (ret - 1);
        } else if (degrees > 360) {
            factor = (int) ret;
        }
        ret = degrees - factor * 360.0f;
        if (ret == 360) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Save new exif info to the image file
     * <p>
     * See {@link ExifInterface#saveAttributes()} of the ways of platform exif save implementation.
     * </p>
     * 
     * @param path the save path of the image file
     * @param info the new exif info
     * @return true if the exif was saved
     */
    @SuppressLint({ "InlinedApi", "SimpleDateFormat" })
    public static boolean saveExifToFile(String path, ExifInfo info) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Blank fields keep the file's current value. A null info only refreshes the
            // timestamp.
            if (info != null) {
                setAttribute(exif, ExifInterface.TAG_IMAGE_LENGTH, info.imageLength);
                setAttribute(exif, ExifInterface.TAG_IMAGE_WIDTH, info.imageWidth);
                setAttribute(exif, ExifInterface.TAG_MAKE, info.make);
                setAttribute(exif, ExifInterface.TAG_ORIENTATION, info.orientation);
                setAttribute(exif, ExifInterface.TAG_MODEL, info.model);
                setAttribute(exif, ExifInterface.TAG_FLASH, info.flash);
                setAttribute(exif, ExifInterface.TAG_WHITE_BALANCE, info.whiteBalance);
                setAttribute(exif, ExifInterface.TAG_GPS_LATITUDE, info.latitude);
                setAttribute(exif, ExifInterface.TAG_GPS_LATITUDE_REF, info.latitudeRef);
                setAttribute(exif, ExifInterface.TAG_GPS_LONGITUDE, info.longitude);
                setAttribute(exif, ExifInterface.TAG_GPS_LONGITUDE_REF, info.longitudeRef);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    setAttribute(exif, ExifInterface.TAG_APERTURE, info.apertrue);
                    setAttribute(exif, ExifInterface.TAG_ISO, info.iso);
                    setAttribute(exif, ExifInterface.TAG_EXPOSURE_TIME, info.exposureTime);
                }
            }
            // The EXIF date layout, in the device's default time zone. The timestamp is rewritten
            // on every save.
            DateFormat dateformat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            exif.setAttribute(ExifInterface.TAG_DATETIME, dateformat.format(new Date(System.currentTimeMillis())));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Null or empty values are skipped, so they never overwrite an existing tag.
     */
    public static void setAttribute(ExifInterface exif, String tag, String value) {
        if (!TextUtils.isEmpty(value)) {
            exif.setAttribute(tag, value);
        }
    }

    /**
     * Set exif orientation
     * 
     * @param filePath filePath the physical file path of the image
     * @param degrees rotation degrees
     */
    public static void setExifOrientation(String filePath, int degrees) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            int oldOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int orientation = degreesToExifOrientation(degrees);
            // The file is saved only when the mapped value differs from the stored one.
            // Unsupported degrees are written as NORMAL.
            if (oldOrientation != orientation) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation + "");
                exif.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scale one rectangle relative to another rectangle
     * 
     * @param srcWidth the source rectangle width
     * @param srcHeight the source rectangle height
     * @param dstWidth the destination rectangle width
     * @param dstHeight the destination rectangle height
     * @param fitIn true to return the larger of the two ratios, false for the smaller one
     * @return the matched ratio
     */
    public static float scaleToFit(float srcWidth, float srcHeight, float dstWidth, float dstHeight, boolean fitIn) {
        // htRatio is the width ratio and wRatio the height ratio. For a 100×200 source and a 50×50
        // target they are 0.5 and 0.25, so fitIn true returns 0.5 and false returns 0.25. A zero
        // source size gives Infinity or NaN.
        float htRatio = dstWidth / srcWidth;
        float wRatio = dstHeight / srcHeight;
        if (fitIn ? !(htRatio > wRatio) : !(htRatio < wRatio)) {
            return wRatio;
        }
        return htRatio;
    }
}
