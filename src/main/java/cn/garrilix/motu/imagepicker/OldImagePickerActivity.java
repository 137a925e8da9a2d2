/*
 * Shows the device's pictures in a grid, grouped into folder albums, and opens the tapped picture
 * in the editor or makeup flow chosen by the launching intent. On each resume, an ImageScanThread
 * queries MediaStore and fills allImages, which is shared and guarded by locking on the list
 * itself. It also builds a folder list and posts it as message 1 to pickerHandler. On the main
 * thread that message replaces albumFolders, calls showAllPictures and refreshes the album
 * drop-down. onCreate must run first: it sets the layout, binds the views and shows the progress
 * dialog, which the scan result later dismisses.
 */
package cn.garrilix.motu.imagepicker;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.garrilix.lib.Directories;
import app.editor.ToastUtils;
import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.photowonder.MotuProgressDialog;
import cn.garrilix.motu.view.TopBarLayout;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import app.editor.AlbumFolder;
import app.editor.AlbumFragment;
import app.editor.AlbumListAdapter;
import app.editor.ClickThrottle;
import app.editor.FaceSelectedItemView;
import app.editor.StatsReporter;
import app.editor.ImageGridAdapter;
import app.editor.ImageLoader2;
import app.editor.LabeledId;
import app.editor.MakeupFlow;
import app.editor.PermissionUtils;
import app.editor.PhotoListFragment;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.AsyncTask;
import app.editor.PickedManager;

public class OldImagePickerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Resolved once when the class loads; the scan compares only its last path segment with each
     * image's grandparent folder.
     */
    public static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

    static {
        ListMode mode = ListMode.ImagesInFolder;
        Executors.newFixedThreadPool(6);
    }

    /**
     * Static, so it outlives any one instance; onResume only resets it to false.
     */
    public static boolean needRefresh = false;
    /**
     * One-shot request read in onStart: when set, it is cleared and the next started picker
     * finishes at once.
     */
    public static boolean shouldFinish = false;
    /**
     * Replaced only on the main thread by message 1. After a non-empty scan, position 0 holds the
     * "all pictures" header and the real folders follow.
     */
    public List<AlbumFolder> albumFolders = new ArrayList<>();
    /**
     * Written by the scan thread and read by the UI, so every access shown locks on this list.
     * Each entry's code is the index of the folder it belongs to.
     */
    public List<LabeledId> allImages = new ArrayList<>();
    public enum ListMode {
        HomeImages,
        HomeAlbums,
        ImagesInFolder,
        None,
    }
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity. Message 1 carries scan results, 2 creates the startup marker and 3 shows the
     * open-error toast.
     */
    public PickerHandler pickerHandler = new PickerHandler(this);
    public TopBarLayout topBar;
    public GridView photoGrid;
    public ListView albumListView;
    public ImageGridAdapter photoAdapter;
    public ImageLoader2 imageLoader;
    public boolean showImages = true;
    public ImageScanThread scanThread;
    public LinearLayout.LayoutParams itemLayoutParams;
    /**
     * onDestroy cancels any task in this list that is still running.
     */
    public ArrayList<ThumbnailTask> loadTasks = new ArrayList<>();
    public View emptyView;
    public AlbumListAdapter albumAdapter;
    public View albumArrow;
    public TextView albumNameText;
    public View albumListContainer;
    public MotuProgressDialog progressDialog;
    public View collagePreviewLayout;
    public PickedManager pickerManager;

    public RelativeLayout bannerContainer;
    public boolean shouldFinish() {
        return shouldFinish;
    }
    public View bannerView;

    public boolean showSavedPath = false;
    /**
     * Passed unchanged to ImageAdapterActivity.startEditor.
     */
    public int imageLimit = 0;

    /**
     * Rebuilt by each scan; holds the indices of the Camera folder and of the folders directly
     * under DCIM, which form the front of the scanned folder list.
     */
    public List<Integer> folderIds = new ArrayList<>();

    public StartupMarker startupMarker;

    /**
     * Read in onDestroy to decide whether the shared PickedManager is cleared.
     */
    public boolean clearStatus = false;
    public boolean fromDeeplink;
    public boolean fromDeeplinkNoti;
    public String fromSource;

    public Context appContext;

    /**
     * The arrow's selected state mirrors the drop-down's visibility, so every open and close goes
     * through here or sets both together.
     */
    public final void hideAlbumList() {
        albumListContainer.setVisibility(View.GONE);
        albumArrow.setSelected(false);
    }

    /**
     * Does no background work; onPostExecute wires a click on the already-filled thumbnail. The
     * activity, thumbView and clickable fields must be set before execute is called.
     */
    public class ThumbnailTask extends AsyncTask<Void, Void, Void> {

        public OldImagePickerActivity activity;
        public FaceSelectedItemView thumbView;
        public boolean clickable;

        /**
         * The thumbnail view comes in ready; the task's work is wiring its click afterwards.
         */
        @Override
        public Void doInBackground(Void... params) {
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            // Thumbnails marked not clickable get no listener.
            if (!clickable) {
                return;
            }
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When tryAcquire returns true the click is dropped, so rapid repeat taps do
                    // not remove twice.
                    if (ClickThrottle.tryAcquire()) {
                        return;
                    }
                    // Removes the thumbnail's image from the activity's picked set, keyed by the
                    // view's Uri.
                    getPickerManager(activity).removeImage(activity, thumbView.getUri());
                }
            });
            super.onPostExecute(v);
        }
    }

    /**
     * Filters allImages by album.index, which is the folder's creation order in the scan, not its
     * list position. For example, if the first image seen lies in Pictures, Pictures gets index 0;
     * a Camera folder found next gets index 1 but sits at position 0. The "all pictures" header's
     * index equals the real folder count, so no image matches it. That is why the drop-down routes
     * position 0 to showAllPictures instead.
     */
    public void showAlbumPhotos(AlbumFolder album) {
        albumNameText.setText(album.name);
        final int folderIndex = album.index;
        List<LabeledId> result = new ArrayList<LabeledId>();
        if (folderIndex < albumFolders.size()) {
            // Locked because a scan started by onResume may be replacing the list's contents at
            // the same time.
            synchronized (allImages) {
                for (LabeledId li : allImages) {
                    if (li == null) {
                        continue;
                    }
                    if (li.code == folderIndex) {
                        result.add(li);
                    }
                }
            }
        }

        // Before the first showAllPictures there is no adapter, so only the visibility below
        // changes.
        if (photoAdapter != null) {
            photoAdapter.setImages(result);
            photoAdapter.notifyDataSetChanged();
        }
        final int count = result == null ? 0 : result.size();
        // An empty album hides the grid and shows the empty view; any other count does the
        // reverse.
        if (count == 0) {
            photoGrid.setVisibility(View.GONE);
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            photoGrid.setVisibility(View.VISIBLE);
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Creates the grid adapter lazily on the first call and afterwards only rebinds it to
     * allImages. Ending with dismissProgressDialog closes the loading dialog opened in onCreate
     * once the first scan result arrives.
     */
    public final void showAllPictures() {
        albumNameText.setText(R.string.all_picture);
        synchronized (allImages) {
            if (photoAdapter == null) {
                photoAdapter = new ImageGridAdapter(OldImagePickerActivity.this);
                photoAdapter.setImages(allImages);
                photoGrid.setAdapter(photoAdapter);
            } else {
                photoAdapter.setImages(allImages);
                photoAdapter.notifyDataSetChanged();
            }

            if (allImages.size() == 0) {
                photoGrid.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                photoGrid.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
        dismissProgressDialog();
    }

    /**
     * The photo's label is a file path, turned into a file Uri. Sticker, makeup and recommendation
     * sources return early with their own editors. Otherwise a positive resource_id opens
     * ImageAdapterActivity with that frame, and any other case goes to startEditor.
     */
    public void openPhoto(LabeledId photo) {
        final Uri uri = Uri.fromFile(new File(photo.label));

        if (!TextUtils.isEmpty(fromSource)) {
            if (fromSource.equals("from_rs_st")) {
                Intent intent = getIntent();
                String stickerId = intent.getStringExtra("extra_st_id");
                // The sticker index defaults to 0 when the caller did not pass one.
                int stickerIndex = intent.getIntExtra("extra_st_ind", 0);
                ImageAdapterActivity.startStickerEditor(this, uri, fromSource, stickerId, stickerIndex);
                return;
            } else if (fromSource.equals("from_make_up_take_photo") ||
                    fromSource.equals("from_make_up_take_photo_result")) {
                // The result variant sends 1 and the plain variant 0; for example,
                // "from_make_up_take_photo_result" yields 1.
                int isFromResult = fromSource.equals("from_make_up_take_photo_result") ? 1 : 0;
                MakeupFlow.openImage(this, photo.label, 2, isFromResult);
                return;
            } else if (fromSource.equals("from_rec_detail")) {
                MakeupFlow.openImage(this, photo.label, 2, 0);
                return;
            }
        }
        int frameId = getIntent().getIntExtra("resource_id", 0);
        boolean openFrameRsTab = getIntent().getBooleanExtra(ImageAdapterActivity.TAB_ID_KEY, false);
        // The deep-link extras are forwarded only when true, so the frame editor sees them missing
        // rather than false otherwise.
        if (frameId > 0) {
            Intent intent = new Intent(this, ImageAdapterActivity.class);
            intent.putExtra("resource_id", frameId);
            intent.putExtra(ImageAdapterActivity.TAB_ID_KEY, openFrameRsTab);
            if (fromDeeplinkNoti) {
                intent.putExtra("from_deeplink_noti", fromDeeplinkNoti);
            }
            if (fromDeeplink) {
                intent.putExtra("from_deeplink", fromDeeplink);
            }
            intent.setData(uri);
            startActivity(intent);
        } else {
            if (TextUtils.isEmpty(fromSource)) {
                ImageAdapterActivity.startEditor(this, uri, false, imageLimit, fromSource);
            } else if (fromSource.equals("from_make_up_take_photo") ||
                    fromSource.equals("from_make_up_take_photo_result")) {

                int isFromResult = fromSource.equals("from_make_up_take_photo_result") ? 1 : 0;
                MakeupFlow.openImage(this, photo.label, 2, isFromResult);

            } else if (fromSource.equals("from_rec_detail")) {

                MakeupFlow.openImage(this, photo.label, 2, 0);

            } else if (fromSource.equals("from_rs_st")) {
                ImageAdapterActivity.startEditor(this, uri, false, imageLimit, fromSource);
            } else {
                ImageAdapterActivity.startEditor(this, uri, false, imageLimit, fromSource);
            }
        }
    }

    public final void dismissProgressDialog() {
        MotuProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public String getPageName() {
        // Both makeup sources report a separate page name; every other source, including null,
        // uses the default.
        if (!TextUtils.isEmpty(fromSource) &&
                (fromSource.equals("from_make_up_take_photo") || fromSource.equals("from_make_up_take_photo_result"))) {
            return "page_select_pic_make_up";
        }
        return "page_select_pic";
    }

    /**
     * Must run after setContentView, since every lookup here searches the inflated albums layout.
     */
    public final void initViews() {
        topBar = (TopBarLayout) findViewById(R.id.jigsaw_albums_topMenu);
        topBar.setOnBackClickListener(new TopBarLayout.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        emptyView = findViewById(R.id.albums_empty);
        final LinearLayout imageListPager = (LinearLayout) findViewById(R.id.albums_image_list);
        photoGrid = (GridView) imageListPager.findViewById(R.id.album_photo_view);
        bannerContainer = (RelativeLayout) imageListPager.findViewById(R.id.horizontal_banner);
        albumListView = (ListView) findViewById(R.id.albums_album_listview);

        albumListContainer = findViewById(R.id.albums_album_list_container);
        albumNameText = (TextView) findViewById(R.id.albums_package_text);
        albumArrow = findViewById(R.id.albums_package_arrow);

        // collage preview dialog
        collagePreviewLayout = findViewById(R.id.collage_preview_layout);
        ImageView collagePreviewImage = (ImageView) findViewById(R.id.collage_preview_image);

        final ViewGroup albumDetailContainer = (ViewGroup) findViewById(R.id.albums_package_container);
        ((ViewGroup) albumDetailContainer.getParent()).removeView(albumDetailContainer);
        // Clicks on the title toggle the album drop-down in onClick.
        albumDetailContainer.setOnClickListener(this);
        topBar.setTitleView(albumDetailContainer);
        albumListContainer.setOnClickListener(this);
        collagePreviewLayout.setOnClickListener(this);

        AlbumPagerAdapter albumPagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager());

        final int layout_color = getResources().getColor(R.color.tint_color);

        // recommendation banner
        bannerView = null;
        // The banner area starts hidden and is shown only when a banner view exists to fill it.
        bannerContainer.setVisibility(View.GONE);
        if (bannerView != null) {
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerView);
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Carries no data; message 2 only creates an instance and stores it in startupMarker.
     */
    public class StartupMarker {
    }

    public class PickerHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a destroyed activity in memory.
         */
        public WeakReference<OldImagePickerActivity> activityRef;

        public PickerHandler(OldImagePickerActivity picker) {
            activityRef = new WeakReference<>(picker);
        }

        @Override
        public void handleMessage(Message msg) {
            OldImagePickerActivity picker = activityRef.get();
            // Messages are dropped once the activity is gone or finishing, except 3: onResume
            // sends 3 and then finishes at once, so the error toast must still show.
            if (picker == null || (picker.isFinishing() && msg.what != 3)) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // A null payload keeps the previous folders but still refreshes the grid.
                    if (msg.obj != null) {
                        albumFolders.clear();
                        albumFolders.addAll((List<AlbumFolder>) msg.obj);
                    }
                    picker.showAllPictures();
                    // When opened from the saved-image preview, the grid switches from all
                    // pictures to the album whose name matches the app's save directory, if one
                    // exists.
                    String source = getIntent().getStringExtra("is_from");
                    if (source!=null && source.equals("SavedPreview")) {
                        for (AlbumFolder a : albumFolders) {
                            if (a.name != null && a.name.equals(Directories.getBasename())) {
                                showAlbumPhotos(a);
                                break;
                            }
                        }
                    }
                    // The drop-down adapter exists only once the list has been opened, so it is
                    // refreshed only in that case.
                    if (albumAdapter != null) {
                        albumAdapter.setAlbums(getAlbumFolderList());
                        albumAdapter.notifyDataSetChanged();
                    }

                    if (showSavedPath) {
                        for (int i = 0; i < albumFolders.size(); i++) {
                            AlbumFolder a = albumFolders.get(i);
                        }
                    }
                    break;

                case 2:
                    startupMarker = new StartupMarker();
                    break;

                case 3:
                    ToastUtils.showShortToastRes(R.string.open_error);
                    break;
            }
        }
    }

    /**
     * Position 0 yields the album fragment and 1 the photo list; any other position yields null,
     * which getCount of 2 keeps from being asked for.
     */
    public class AlbumPagerAdapter extends FragmentPagerAdapter {

        public AlbumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return AlbumFragment.newInstance();
            }
            if (position == 1) {
                return PhotoListFragment.newInstance(showImages);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every tap on the title is reported before the drop-down toggles.
            case R.id.albums_package_container: {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("page", "page_select_pic");
                    jsonObject.put("btn", "changeAlbums");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatsReporter.getInstance(this).sendEvent("click", jsonObject);

                if (albumListContainer.getVisibility() == View.VISIBLE) {
                    hideAlbumList();
                } else {
                    // Built on the first open with the live albumFolders list; later scans push
                    // new data through setAlbums in the handler.
                    if (albumAdapter == null) {
                        albumAdapter = new AlbumListAdapter(this, getAlbumFolderList());
                        albumListView.setAdapter(albumAdapter);
                        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                hideAlbumList();

                                AlbumFolder album = (AlbumFolder) albumAdapter.getItem(position);
                                // Position 0 is the "all pictures" header, which shows allImages
                                // directly, since filtering by its index would match nothing.
                                if (position == 0) {
                                    // all photos
                                    showAllPictures();
                                } else {
                                    showAlbumPhotos(album);
                                }
                            }
                        });
                    }
                    albumListContainer.setVisibility(View.VISIBLE);
                    albumArrow.setSelected(true);
                }
                break;
            }
            case R.id.albums_album_list_container: {
                    // A click on the list's container closes the drop-down.
                    hideAlbumList();
                break;
            }
            case R.id.collage_preview_layout: {
                // A click on the preview overlay hides it again.
                collagePreviewLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", "page_select_pic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this).sendEvent("show", jsonObject);

        Intent intent = getIntent();
        // Any intent carrying data counts as a deep link; fromSource is then fixed and the is_from
        // extra is not read.
        if (intent.getData() != null) {
            fromSource = "from_deep_link";
            fromDeeplink = true;
        } else {
            fromSource = intent.getStringExtra("is_from");
        }

        fromDeeplinkNoti = getIntent().getBooleanExtra("from_deeplink_noti", false);
        // Must follow the flag reads above, since it reports based on fromDeeplinkNoti and
        // fromDeeplink.
        reportDeepLinkSuccess();
        boolean isReturnDirectly = intent.getBooleanExtra("ImagePicker.ReturnDirectly", false);
        int callType = intent.getIntExtra("call_type_pick", -1);
        // Defaults to true, so onDestroy clears the shared PickedManager unless the caller
        // passed false.
        clearStatus = intent.getBooleanExtra("clear_status", true);
        showSavedPath = intent.getBooleanExtra("show_saved_path", false);
        reportFromIntent(intent);

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.albums_activity);
        appContext = this;
        pickerManager = PickedManager.getInstance();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader2.getInstance(this);
        initViews();

        initLayoutParams();
        // The dialog stays up until the first scan result reaches showAllPictures or the image
        // loader reports a load.
        showProgressDialog();

        // Handled only after onCreate returns, when the handler's looper next runs.
        Message msg = Message.obtain();
        msg.what = 2;
        pickerHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {

        // Only tasks still running are cancelled; finished or pending ones are left as they are.
        Iterator<ThumbnailTask> it = loadTasks.iterator();
        while (it.hasNext()) {
            ThumbnailTask task = it.next();
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }

        if (clearStatus) {
            PickedManager.getInstance().clear(this);
        }
        // The loader is dropped after clearing its cache, so it must not be used after
        // destruction.
        if (imageLoader != null) {
            imageLoader.clearCache();
            imageLoader = null;
        }
        // The dialog is closed before the window goes away.
        dismissProgressDialog();

        super.onDestroy();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and consumed, so the layered closing in handleBack replaces
        // the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override 
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent reads, in openPhoto and the handler, see
        // the new extras. fromSource is re-read from is_from only, while the deep-link flags keep
        // their earlier values.
        setIntent(intent);
        fromSource = intent.getStringExtra("is_from");
        reportFromIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without read access the picker cannot scan, so it queues the error toast and closes. The
        // handler lets message 3 through while finishing.
        if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            pickerHandler.sendEmptyMessage(3);
            finish();
            return;
        }

        // A fresh scan starts on every resume unless one is still running, so images added while
        // the picker was in the background appear on return.
        if (scanThread == null || !scanThread.isAlive()) {
            scanThread = new ImageScanThread();
            scanThread.start();
        }

        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
        if (bannerView != null && bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE) {
            try {
                JSONObject kvObject = new JSONObject();
                kvObject.put("hb_rec_show", "OldOldImagePickerActivity");
                kvObject.put("hb_rec_show_from", fromSource);
                StatsReporter.getInstance(appContext).sendEvent("hb_rec_k_img", kvObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        NotificationManager mng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mng.cancel(12345646);
        mng.cancel(11);

        // Set again on each resume; imageLoader is set in onCreate and cleared only in onDestroy,
        // so it is non-null here.
        imageLoader.setListener(mediaListener);

        if (needRefresh) {
            needRefresh = false;
        }
    }

    @Override 
    public void onStart() {
        super.onStart();
        // Consumes the static one-shot flag so only one started picker finishes because of it.
        if (shouldFinish()) {
            shouldFinish = false;
            finish();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    public List<AlbumFolder> getAlbumFolderList() {
        return albumFolders;
    }

    /**
     * Used by the scan on the list it is still building, before the header with a null path is
     * added. It returns the first folder whose path matches exactly, or null.
     */
    private AlbumFolder findAlbumIn(List<AlbumFolder> folders, String albumPath) {
        for (AlbumFolder album : folders) {
            if (album.path.equals(albumPath)) {
                return album;
            }
        }
        return null;
    }

    /**
     * Linear search by exact path; returns null when no album matches. The scan runs the same
     * search on the list it is building.
     */
    public final AlbumFolder findAlbumByPath(String albumPath) {
        for (int i = 0; i < albumFolders.size(); i++) {
            AlbumFolder album = albumFolders.get(i);
            if (album.path.equals(albumPath)) {
                return album;
            }
        }
        return null;
    }

    /**
     * Takes the text after the last dot, ignoring case: "IMG.JPEG" gives 0, "a.webp" gives 4 and
     * "a.heic" gives -1. A name with no dot is compared whole, so it yields -1 unless it is
     * exactly an extension.
     */
    public final int getImageTypeCode(String displayName) {
        int code = -1;
        String ext = displayName.substring(displayName.lastIndexOf(".") + 1);
        if ("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext) || "jpe".equalsIgnoreCase(ext)) {
            code = 0;
        } else if ("png".equalsIgnoreCase(ext)) {
            code = 1;
        } else if ("bmp".equalsIgnoreCase(ext)) {
            code = 2;
        } else if ("gif".equalsIgnoreCase(ext)) {
            code = 3;
        } else if ("webp".equalsIgnoreCase(ext)) {
            code = 4;
        }
        return code;
    }

    /**
     * Runs off the main thread and talks to the UI only by posting the finished folder list
     * through pickerHandler, and by locking allImages while replacing its contents.
     */
    public class ImageScanThread extends Thread {

        public Cursor cursor;

        @Override
        public void run() {
            String[] proj = { MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DISPLAY_NAME
            };

            // Sorted newest first, so each folder's cover comes from the first image seen in it
            // and allImages runs newest first.
            cursor = MediaStore.Images.Media.query(appContext.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            String cdn = getDcimPath();
            // For example, "/storage/emulated/0/DCIM" becomes "DCIM", matched against each image's
            // grandparent folder name.
            cdn = cdn.substring(cdn.lastIndexOf("/")+1);
            int newIndexCount = 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            List<AlbumFolder> folders = new ArrayList<AlbumFolder>();
            folderIds.clear();
            if (cursor != null && cursor.getCount() > 0) {
                List<LabeledId> imageList = new ArrayList<LabeledId>();
                cursor.moveToFirst();

                int folderIndex = 0;
                boolean camera = false;

                try {
                    do {
                        try {
                            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            File imageFile = new File(imagePath);
                            // Rows whose file is missing on disk, or whose path is empty, are
                            // skipped.
                            if (imagePath.equals("") || !imageFile.exists()) {
                                continue;
                            }
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));

                            // Only jpg, jpeg, jpe, png, bmp, gif and webp are listed. A null
                            // display name throws here and the row is skipped by the catch below.
                            if (getImageTypeCode(displayName) < 0) {
                                continue;
                            }

                            // For example, "/sdcard/DCIM/Camera/a.jpg" gives
                            // "/sdcard/DCIM/Camera", album name "Camera" and parent folder "DCIM".
                            String topFolderPath = imagePath.substring(0, imagePath.lastIndexOf("/"));

                            AlbumFolder album = findAlbumIn(folders, topFolderPath);
                            if (album == null) {
                                // A new folder's index is its creation order. It stays with the
                                // folder even when the folder is inserted ahead of others.
                                folderIndex = folders.size();
                                int lastSlash = topFolderPath.lastIndexOf("/");
                                String albumName = topFolderPath.substring(lastSlash + 1);
                                String parentPath = topFolderPath.substring(0, lastSlash);
                                String parentFolder = parentPath.substring(parentPath.lastIndexOf("/") + 1);
                                if ("Camera".equalsIgnoreCase(albumName)) { // Camera folder always on top
                                        album = new AlbumFolder(folderIndex, albumName, topFolderPath, imagePath, id, dateAdded);
                                        // Camera folders go to the front, ahead of every folder
                                        // found earlier.
                                        folders.add(0, album);
                                        ++newIndexCount;
                                        camera = true;

                                } else if (cdn.equalsIgnoreCase(parentFolder)) { // put DCIM after camera
                                    album = new AlbumFolder(folderIndex, albumName, topFolderPath, imagePath, id, dateAdded);
                                    // Folders directly under DCIM go to position 0 until a Camera
                                    // folder has been seen, and to position 1 after that. Each new
                                    // one therefore lands ahead of earlier DCIM folders. Together
                                    // with Camera, they always form the first newIndexCount
                                    // entries.
                                    if (!camera) {
                                        folders.add(0, album);
                                    } else {
                                        folders.add(1, album);
                                    }
                                    ++newIndexCount;
                                } else {
                                    album = new AlbumFolder(folderIndex, albumName, topFolderPath, imagePath, id, dateAdded);
                                    folders.add(album);
                                }
                            } else {
                                // Known folder: the image takes the folder's index and the
                                // folder's count grows by one.
                                folderIndex = album.index;
                                ++album.count;
                            }
                            // The stored code ties the image to its folder's index, which
                            // showAllPictures ignores and showAlbumPhotos filters on.
                            imageList.add(new LabeledId(folderIndex, imagePath, id, dateAdded));
                        } catch (Exception e ) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                } catch (StaleDataException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // The contents are swapped in one locked step, so the UI sees either the old list
                // or the complete new one.
                synchronized (allImages) {
                    allImages.clear();
                    allImages.addAll(imageList);
                }
                // Records the indices of the leading Camera and DCIM folders.
                for (int i = 0; i < newIndexCount; i++) {
                    if (folders.size() > i) {
                        folderIds.add(folders.get(i).index);
                    }
                }
            } else {
                // An empty or failed query clears the images. The folder list stays empty, and the
                // handler then clears albumFolders too.
                synchronized (allImages) {
                    allImages.clear();
                }
            }
            
            if (cursor != null) {
                cursor.close();
            }
            
            // The "all pictures" entry is added only after the loop, so the path search never
            // reaches its null path during the scan. Its index equals the old folder count,
            // which no image's code matches. It uses the cover of whichever folder is now first.
            // Its count is the total image count.
            if (folders.size() > 0 && folders.get(0) != null) {
                AlbumFolder firstAlbum = folders.get(0);
                AlbumFolder header = new AlbumFolder(folders.size(), getResources().getString(R.string.all_picture), null,
                                        firstAlbum.coverPath, firstAlbum.coverId, firstAlbum.modifiedTime);
                header.count = allImages.size();
                folders.add(0, header);
            }
            
            // After posting, the thread no longer touches folders; the main thread takes ownership
            // of the list.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = folders;
            pickerHandler.sendMessage(msg);
        }
    }

    /**
     * A notification deep link takes precedence over a plain one. Both report the same event key
     * and activity level 2, and neither reports anything otherwise.
     */
    public final void reportDeepLinkSuccess() {
        if (fromDeeplinkNoti) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deeplink_noti_jump_suc", "lvjing");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("deeplink_key", jsonObject);
            StatsReporter.getInstance(MainApplication.getAppInstance()).reportActiveLevel(2);
        } else if (fromDeeplink) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deeplink_noti_jump_suc", "dp_lvjing");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("deeplink_key", jsonObject);
            StatsReporter.getInstance(MainApplication.getAppInstance()).reportActiveLevel(2);
        }
    }

    /**
     * Accepts null. The cbnc flag and the float or screensaver sources are reported independently,
     * so one intent can produce both reports.
     */
    public final void reportFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean cbnc = intent.getBooleanExtra("cbnc", false);
        if (cbnc) {
            StatsReporter.getInstance(this).reportActiveLevel(2);
            StatsReporter.getInstance(this).reportEvent("n_c", "cbncl");
        }

        String pushFrom = intent.getStringExtra("is_from");
        if ("from_float_normal".equals(pushFrom) || "from_float".equals(pushFrom)) {
            StatsReporter.getInstance(this).reportEvent("n_c", pushFrom);
            StatsReporter.getInstance(this).reportActiveLevel(2);
        } else if ("from_screensaver".equals(pushFrom)) {
            StatsReporter.getInstance(this).reportEvent("n_c", pushFrom);
            StatsReporter.getInstance(this).reportActiveLevel(2);
        }
    }

    /**
     * Closes any open dialog first so only one is tracked. Nothing is shown once finishing, and a
     * failure to show is ignored.
     */
    public final void showProgressDialog() {
        dismissProgressDialog();
        try {
            if (!isFinishing()) {
                progressDialog = MotuProgressDialog.showLoading(this);
            }
        } catch (Exception e) {
        }
    }

    public final void initLayoutParams() {
        // list item layout params
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Thumbnails are square, with a left margin of a tenth of their width; a 100-pixel
        // dimension gives a 10-pixel margin.
        int thumbWidth = (int) getResources().getDimension(R.dimen.jigsawSelectedWidth);
        itemLayoutParams = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
        itemLayoutParams.setMargins(thumbWidth / 10, 0, 0, 0);
    }

    /**
     * Closes layers in order: the album drop-down first, then the collage preview, and only then
     * the picker itself.
     */
    public void handleBack() {

        if (albumListContainer.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else if (collagePreviewLayout.getVisibility() == View.VISIBLE) {
            collagePreviewLayout.setVisibility(View.GONE);
        } else {
            // A picker reached by deep link starts the main screen in a fresh task, so leaving
            // does not drop the user out of the app.
            if (fromDeeplinkNoti || fromDeeplink) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finish();
        }
    }

    public static String getDcimPath() {
        return DCIM_PATH;
    }

    /**
     * These static accessors expose the activity's fields and methods to code holding an instance.
     * Each one reads or writes the named member directly.
     */
    public static PickedManager getPickerManager(OldImagePickerActivity activity) {
        return activity.pickerManager;
    }

    public static List getAlbumFolders(OldImagePickerActivity activity) {
        return activity.albumFolders;
    }

    public static List getAllImages(OldImagePickerActivity activity) {
        return activity.allImages;
    }

    public static Context getAppContext(OldImagePickerActivity activity) {
        return activity.appContext;
    }

    public static AlbumFolder findAlbumFor(OldImagePickerActivity activity, String albumPath) {
        return activity.findAlbumByPath(albumPath);
    }

    public static boolean isShowImages(OldImagePickerActivity activity) {
        return activity.showImages;
    }

    public static int getFormatCodeFor(OldImagePickerActivity activity, String displayNameFormat) {
        return activity.getImageTypeCode(displayNameFormat);
    }

    public static List getFolderIds(OldImagePickerActivity activity) {
        return activity.folderIds;
    }

    public static PickerHandler getPickerHandler(OldImagePickerActivity activity) {
        return activity.pickerHandler;
    }

    public static AlbumListAdapter getAlbumAdapter(OldImagePickerActivity activity) {
        return activity.albumAdapter;
    }

    public static boolean isShowSavedPath(OldImagePickerActivity activity) {
        return activity.showSavedPath;
    }

    /**
     * Stores the marker on the activity and returns the same instance.
     */
    public static StartupMarker setStartupMarker(OldImagePickerActivity activity, StartupMarker startupMarker) {
        activity.startupMarker = startupMarker;
        return startupMarker;
    }

    public static void dismissProgressFor(OldImagePickerActivity activity) {
        activity.dismissProgressDialog();
    }

    public static void hideAlbumListFor(OldImagePickerActivity activity) {
        activity.hideAlbumList();
    }

    public static void triggerShowAll(OldImagePickerActivity activity) {
        activity.showAllPictures();
    }

    /**
     * Dismissal is posted to the main looper, so it runs on the UI thread whichever thread reports
     * the load.
     */
    public ImageLoader2.ImageLoadListener mediaListener = new ImageLoader2.ImageLoadListener() {
        @Override
        public void onImageLoaded() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
        }
    };
}
