package app.editor;

/**
 * CollageMainActivity's free tab.
 */
public class FreeCollageFragment extends BaseCollageFragment {
}
