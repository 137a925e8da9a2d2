package app.editor;

/**
 * Makes the requests that a DownloadQueue fetches.
 */
public class DownloadRequests {

    /** A url to fetch for a task, with the parameters it was queued with. */
    public static class Request {
        public final long taskId;
        public final String url;
        public DownloadTask.Params params;

        public Request(long taskId, String url) {
            this.taskId = taskId;
            this.url = url;
        }
    }

    public static Request create(long taskId, String url) {
        return new Request(taskId, url);
    }
}
