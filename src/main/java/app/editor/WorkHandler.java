package app.editor;

/**
 * Takes on the work items of one kind (its work name) from the work scheduler.
 */
public interface WorkHandler {

    /** Takes on workItem; 0 when it is rejected, another value once it is taken on. */
    int validate(WorkScheduler.WorkItem workItem);

    String getWorkName();
}
