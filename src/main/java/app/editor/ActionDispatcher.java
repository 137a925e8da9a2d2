package app.editor;

/**
 * Pushed commands for the ActionHandlers. Only the command type is named by the code so far.
 */
public class ActionDispatcher {

    /**
     * One pushed command: payload is its JSON text, whose "work" names the handler.
     */
    public static class Command {
        public String payload;
    }
}
