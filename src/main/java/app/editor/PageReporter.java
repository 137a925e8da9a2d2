package app.editor;

import androidx.fragment.app.FragmentManager;

/**
 * Reports the fragment pages an activity showed when it closes. BaseWonderFragmentActivity hands
 * its fragment manager to onResult and then calls onDone, when a reporter is set.
 */
public interface PageReporter {
    void onResult(FragmentManager fragmentManager);

    void onDone();
}
