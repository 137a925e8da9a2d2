package app.editor;

import android.content.res.TypedArray;

/**
 * Reads styled attributes that may come under either of two indexes.
 */
public class AttrUtils {

    /**
     * The first index when the array holds a value there, else the second: a text appearance
     * names its font under app:fontFamily or android:fontFamily.
     */
    public static int getIndexWithValue(TypedArray attributes, int first, int second) {
        return attributes.hasValue(first) ? first : second;
    }
}
