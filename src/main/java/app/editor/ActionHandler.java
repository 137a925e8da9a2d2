package app.editor;

/**
 * Handles one kind of pushed command, named by getName(). handle() returns 1 when it carried the
 * command out and 0 when the command is not for it or could not be run.
 */
public interface ActionHandler {

    int handle(ActionDispatcher.Command command);

    String getName();
}
