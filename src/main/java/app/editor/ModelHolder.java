/*
 * Holds a single string value and groups small nested holder types, of which only StringListHolder
 * carries data, a list per instance.
 */
package app.editor;

import java.util.LinkedList;
import java.util.List;

public class ModelHolder {
    public String value;

    public static class EmptyEntry {
    }

    public static class EmptyItem {
    }

    public static class EmptyElement {
    }

    public static class StringListHolder {
        public List<String> items = new LinkedList<String>();
    }

    public static class EmptyRecord {
    }
}
