/*
 * Holds a name and a list of strings that starts empty and is exposed directly for callers to
 * fill.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

public class NamedStringList {
    public String name;
    public List<String> items;

    public NamedStringList(String name) {
        this.name = name;
        this.items = new ArrayList<>();
    }

    public String getName() {
        return this.name;
    }
}
