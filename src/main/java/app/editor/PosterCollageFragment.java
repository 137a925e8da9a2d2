package app.editor;

/**
 * CollageMainActivity's poster tab.
 */
public class PosterCollageFragment extends BaseCollageFragment {
}
