package app.editor;

import java.util.HashMap;
import java.util.Map;

/**
 * The scheduled tasks still standing, by task id.
 */
public class TaskStore {

    public static final Map<Long, WorkScheduler.WorkItem> tasks = new HashMap<>();

    /** The task with that id, or null once it is gone. */
    public static synchronized WorkScheduler.WorkItem find(long taskId) {
        return tasks.get(taskId);
    }
}
