package app.editor;

/**
 * The download library's work scheduler, here only the work item that it hands to a WorkHandler.
 */
public class WorkScheduler {

    /**
     * One piece of scheduled work: the handler's work name, the task it belongs to, its JSON data
     * and its type.
     */
    public static class WorkItem {
        public String workName;
        public long taskId;
        public String jsonData;
        public String type;
    }
}
