package app.editor;

public class PlaceholderPanel extends Magnifier {
    protected PlaceholderPanel() {
        // Passes null for every Magnifier constructor argument.
        super(null, null, null, null, null);
    }

	@Override
	public void hide() {
		throw null;
	}

	public boolean handleEvent(FloatPoint pts, int evtType) {
		throw null;
	}
}
