package app.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of items the notification SDK was last given through ConfigSaver.save, in the order
 * they are tried.
 */
public class NotificationStore {
    public static List<ResultGroup> resultGroups = new ArrayList<>();
}
