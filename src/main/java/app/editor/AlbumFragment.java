/*
 * Shows a grid of album images, or a separate empty layout when the adapter has no items. The
 * adapter is assigned from outside before the view is built. It is read once in onCreateView and
 * dropped in onDestroyView.
 */
package app.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import cn.garrilix.motu.imagepicker.ImagePickerActivity;

import com.selfie.beautycam.camera.makeup.R;

public class AlbumFragment extends Fragment {
    /**
     * Must be assigned before onCreateView runs, since that method calls isEmpty on it. It is
     * cleared again when the view is destroyed.
     */
    public ImageGridAdapter adapter;

    public static final AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any host activity that is not an
        // ImagePickerActivity.
        ImagePickerActivity imagePickerActivity = (ImagePickerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (adapter.isEmpty()) {
            return inflater.inflate(R.layout.albums_empty, container, false);
        } else {
            View layout = inflater.inflate(R.layout.albums_image_list, container, false);
            GridView gv = (GridView) layout;
            gv.setAdapter(adapter);
            return layout;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, a later onCreateView needs a fresh adapter.
        adapter = null;
    }
}
