package app.editor;

/**
 * One picture found by the collage picker's MediaStore scan: its file path, MediaStore id and
 * modification time, and the scan-time index of the album it belongs to.
 */
public class ImageItem {
    public int albumIndex;
    public String path;
    public int id;
    public long modifiedTime;

    public ImageItem(int albumIndex, String path, int id, long modifiedTime) {
        this.albumIndex = albumIndex;
        this.path = path;
        this.id = id;
        this.modifiedTime = modifiedTime;
    }
}
