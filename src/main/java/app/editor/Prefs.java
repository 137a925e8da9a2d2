package app.editor;

/**
 * Named values kept for one url: string, int and long values by name, a url row added with
 * addUrl and dropped with remove.
 */
public interface Prefs {

    String getString(String key);

    boolean putString(String key, String value);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    boolean putInt(String key, int value);

    boolean putLong(String key, long value);

    void remove(String key);

    void addUrl(String url);
}
