package app.editor;

/**
 * One filter of the motion-sticker camera's filter strip: its key (which filter
 * FilterPanel.createFilter builds), name, icon, group label, display path and strength percent.
 */
public class FilterParam {

    public String key;
    public String name;
    public int icon;
    public String path;
    /**
     * Strength 0..100.
     */
    public int percent = 80;
    private String label;

    public FilterParam(String key, String name, int icon, String path) {
        this.key = key;
        this.name = name;
        this.icon = icon;
        this.path = path;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Nothing is cached here; the camera builds the filter again from the key when it is set.
     */
    public void refresh() {
    }
}
