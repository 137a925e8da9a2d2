package app.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.garrilix.motu.collage.ImagePickerActivity;

/**
 * The collage picker's page of albums: the host's album list in a list view. pickMode is kept as
 * the host passed it.
 */
public class AlbumListFragment extends Fragment {
    public boolean pickMode;

    public static AlbumListFragment newInstance(boolean pickMode) {
        AlbumListFragment fragment = new AlbumListFragment();
        fragment.pickMode = pickMode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new AlbumListAdapter(getActivity(),
                ((ImagePickerActivity) getActivity()).getAlbumList()));
        return listView;
    }
}
