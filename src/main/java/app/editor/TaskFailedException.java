package app.editor;

/**
 * Ends a task as failed, with a status for the request and a reason for the log.
 */
public class TaskFailedException extends Exception {
    public final int status;
    public final String reason;

    public TaskFailedException(int status, String reason) {
        super(reason);
        this.status = status;
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
