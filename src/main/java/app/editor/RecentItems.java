/*
 * Stores a most-recent-first list of decoration names as one comma-separated preference string.
 */
package app.editor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentItems {
    public static List<String> loadRecent() {
        List<String> recentItems = new ArrayList<>();

        String spStr = AppPrefs.getRecentDecorationList();
        if (!TextUtils.isEmpty(spStr)) {
            // The stored string ends with a comma, and split drops the trailing empty piece, so
            // "a,b," loads as [a, b].
            String[] strs = spStr.split(",");
            Collections.addAll(recentItems, strs);
        }

        return recentItems;
    }

    public static void addRecent(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }

        List<String> items = loadRecent();
        StringBuilder sb = new StringBuilder();
        sb.append(item).append(",");
        int i = 0;
        // The new item goes first, followed by at most 19 old entries with its earlier copy
        // skipped: "a,b,c," plus "b" gives "b,a,c,".
        while (i < 19 && i < items.size()) {
            if (!item.equals(items.get(i))) {
                sb.append(items.get(i)).append(",");
            }

            i++;
        }

        AppPrefs.setRecentDecorationList(sb.toString());
    }
}
