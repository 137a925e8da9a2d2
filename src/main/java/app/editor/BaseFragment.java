package app.editor;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages that the collage editor's tabs hold.
 */
public class BaseFragment extends Fragment {
}
