package cn.garrilix.lib.utils;

/**
 * The EXIF tags of a photo that the editor keeps when it saves: each tag's raw string value, or
 * null when the photo has none.
 */
public class ExifInfo {
    public String imageLength;
    public String imageWidth;
    public String make;
    public String orientation;
    public String model;
    public String datetime;
    public String flash;
    public String whiteBalance;
    public String latitude;
    public String latitudeRef;
    public String longitude;
    public String longitudeRef;
    public String iso;
    public String apertrue;
    public String exposureTime;
}
