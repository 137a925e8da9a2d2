package app.editor;

import androidx.fragment.app.Fragment;

/**
 * The old image picker's second page. showImages is kept as the picker passed it.
 */
public class PhotoListFragment extends Fragment {
    public boolean showImages;

    public static PhotoListFragment newInstance(boolean showImages) {
        PhotoListFragment fragment = new PhotoListFragment();
        fragment.showImages = showImages;
        return fragment;
    }
}
