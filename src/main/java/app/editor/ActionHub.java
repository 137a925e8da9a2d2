/*
 * Connects a change callback to an editing model. The constructor builds a CanvasController, then
 * gives its model and this object, as animation listener, to a new DrawerHolder. Each
 * onValueChanged call sets the controller's tool and then notifies the callback.
 */
package app.editor;

public class ActionHub implements IndicatorAnimators.AnimationListener {

    public static interface ChangeListener {
        public void onStateChanged();
    }

	public ChangeListener listener ;

	public CanvasController actionStack;
    public DrawerHolder dispatcher;

    public ActionHub(ChangeListener aListener) {
        listener = aListener ;
        actionStack = new CanvasController();
        // Must come after actionStack is created, because the DrawerHolder is given that
        // controller's model.
        dispatcher = new DrawerHolder(actionStack.getModel(),this);


    }

    @Override
    public void onValueChanged(ColorItem val) {
        actionStack.setTool(val);
		// A null listener is allowed; the tool is still set.
		if (listener!=null) listener.onStateChanged();
    }

    public DrawerHolder getDispatcher() {
        return dispatcher;
    }

	public CanvasController getActionStack() { return actionStack; }

	public IndicatorOptions getCurrentState()	{
		return actionStack.getModel() ;
	}

}
