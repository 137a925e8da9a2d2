package app.editor;

/**
 * One album of the image picker: a folder of pictures (or the "all pictures" album, whose path is
 * null), its cover picture and how many pictures it holds. index is the album's position when it
 * was found; the picker's images refer to their album by it.
 */
public class AlbumFolder {
    public int index;
    public String name;
    public String path;
    public String coverPath;
    public int coverId;
    public long modifiedTime;
    public int count = 1;
    public boolean selected;

    public AlbumFolder(int index, String name, String path, String coverPath, int coverId,
                       long modifiedTime, boolean selected) {
        this.index = index;
        this.name = name;
        this.path = path;
        this.coverPath = coverPath;
        this.coverId = coverId;
        this.modifiedTime = modifiedTime;
        this.selected = selected;
    }

    /**
     * An album that is not selected.
     */
    public AlbumFolder(int index, String name, String path, String coverPath, int coverId,
                       long modifiedTime) {
        this(index, name, path, coverPath, coverId, modifiedTime, false);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
