package app.editor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports, once per list, that the user scrolled it: the "rs_cmn_sl" event with the list's tag as
 * "sltg", sent when a drag first starts.
 */
public class TaggedScrollListener extends RecyclerView.OnScrollListener {
    public final String tag;
    public boolean reported;

    public TaggedScrollListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !reported) {
            reported = true;
            EventTracker.builder().put("sltg", tag).send(recyclerView.getContext(), "rs_cmn_sl");
        }
    }
}
