/*
 * Shows an adapter's items in a grid, or an empty-state layout when the adapter has no items. The
 * adapter field must be set before onCreateView runs, and onDestroyView clears it, so it has to be
 * set again before the view is recreated.
 */
package app.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import cn.garrilix.motu.collage.ImagePickerActivity;

import com.selfie.beautycam.camera.makeup.R;

public class AlbumListFragment2 extends Fragment
{
    public ImagePickerAdapter adapter;

    public static final AlbumListFragment2 newInstance() {
        return new AlbumListFragment2();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not an ImagePickerActivity.
        ImagePickerActivity pickerActivity = (ImagePickerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter must be non-null here; its isEmpty result picks the layout, e.g. zero items
        // inflates albums_empty.
        if (this.adapter.isEmpty()) {
            return inflater.inflate(R.layout.albums_empty, container, false);
        }
        else {
            GridView gridView;
            gridView = (GridView) inflater.inflate(R.layout.albums_image_list, container, false);
            gridView.setAdapter(this.adapter);
            return gridView;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter means a later onCreateView needs a new one assigned first.
        this.adapter = null;
    }
}
