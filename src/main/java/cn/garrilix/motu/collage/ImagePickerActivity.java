/*
 * Shows the device's MediaStore images in a grid grouped into folder albums. In pick mode a tap
 * returns, previews or forwards one image; otherwise taps add images to a horizontal strip of
 * selections that the confirm button passes to the collage editor. MediaScanThread queries images
 * off the main thread, posts the finished lists to MainHandler, then sends message 1, which
 * refreshes the grid and album drop-down. Selections live in the PickedManager singleton, and
 * onResume compares each strip child with the PickedManager Uri at the same index, reloading any
 * that differ. CollageLimit, built from the optional template by message 2 sent in onCreate, sets
 * how many images may be chosen and drives the tip text and confirm button look.
 */
package cn.garrilix.motu.collage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.ProgressBarControl;
import cn.garrilix.lib.SettingUtil;
import app.editor.ToastUtils;
import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.template.CollageTemplate;
import cn.garrilix.motu.view.TopBarLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.selfie.beautycam.camera.makeup.R;


import app.editor.AlbumFolder;
import app.editor.AlbumListAdapter;
import app.editor.AlbumListFragment;
import app.editor.AlbumListFragment2;
import app.editor.ClickThrottle;
import app.editor.CollageConfig;
import app.editor.FaceSelectedItemView;
import androidx.fragment.app.FragmentPagerAdapter;
import app.editor.ImageItem;
import app.editor.ImageLoader2;
import app.editor.ImagePickerAdapter;
import androidx.fragment.app.FragmentManager;
import app.editor.PermissionDialog;
import app.editor.PermissionUtils;
import app.editor.PickedManager;
import app.editor.StatsReporter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.lib.utils.DisplayUtils;
import android.os.AsyncTask;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImagePickerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Chooses what getDisplayedImages returns. It is static, so every instance shares it;
     * showAllPictures sets None and showHomeImages sets HomeImages, and message 1 calls both in
     * that order, so HomeImages is left after each scan.
     */
    private static volatile ListMode listMode = ListMode.None;
    // 返回首页后关闭此页面
    private static boolean backToHome = false;
    /**
     * When true, the next onResume empties the selected strip; openEditor resets it to false
     * before leaving.
     */
    private static boolean clearSelectedOnResume = false;
    /**
     * Evaluated once when the class loads; the scan uses only its last path segment to rank
     * folders that sit directly under it.
     */
    private static final String DCIM_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getPath();// sd卡上DCIM文件夹的路径，该路径下存放的相机拍摄的照片
    /**
     * Shared by all instances; ImageLoadTask runs on these six threads so several strip reloads
     * can proceed in parallel.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(6);
    /**
     * Gates handlePhotoButton; onActivityResult sets it back to true when the camera returns data.
     */
    private boolean cameraEnabled = true;
    /**
     * From the is_pick_mode extra. When true a tap handles a single image and initViews skips the
     * selected strip, the confirm button and the tip text, which stay null.
     */
    private boolean pickMode = false;
    /**
     * Defaults to true; onDestroy clears the PickedManager selection only when this is set.
     */
    private boolean clearStatus = false;
    /**
     * In pick mode a tap opens a full-screen preview instead of returning, and message 1 switches
     * to the album whose path equals CollageConfig.getCollageDir().
     */
    private boolean showSavedPath;
    /**
     * The value "decoration" routes picked and captured images to onDecorationSelected.
     */
    private String fromSource;
    private ImageLoader2 resourceManager;
    /**
     * Every scanned image, newest first. The scan replaces the whole list through a main-thread
     * post, and readers lock the list object they iterate.
     */
    private List<ImageItem> allImages = new ArrayList<ImageItem>();
    private GridView imageGrid;
    private AlbumListAdapter albumAdapter;
    private ImagePickerAdapter imageAdapter;
    /**
     * Folder albums; when the scan found images, position 0 holds the all-pictures entry.
     * AlbumFolder.index is an id fixed at creation, not the position in this list.
     */
    private List<AlbumFolder> albums = new ArrayList<>();
    /**
     * AlbumFolder.index values of the camera folder and of the folders sitting directly in the
     * DCIM directory; HomeImages mode shows only images from these.
     */
    private List<Integer> albumIndexes = new ArrayList<>();
    private TopBarLayout topBar;
    private View albumListContainer;
    private ListView albumListView;
    private View albumArrow;
    private TextView albumNameText;
    private PickedManager pickedManager;
    private LinearLayout.LayoutParams itemLayoutParams;
    private LinearLayout selectedContainer;
    private HorizontalScrollView selectedScroll;
    private TextView selectedCountText;
    private TextView selectedTipText;
    private TextView confirmButtonText;
    private GridView homeImageGrid = null;
    private LayoutInflater layoutInflater = null;
    /**
     * Tasks started by the latest onResume; the list is cleared before new ones start, and
     * onDestroy cancels those still running.
     */
    private ArrayList<ImageLoadTask> loadTasks = new ArrayList<ImageLoadTask>();
    private ProgressBarControl progressBar;
    /**
     * Created while the activity is constructed on the main thread, so its messages and posts run
     * on the main looper.
     */
    private MainHandler handler = new MainHandler(this);
    /**
     * The last album chosen in the drop-down; message 1 applies it again after every rescan so a
     * rescan on resume keeps the chosen folder.
     */
    private AlbumFolder currentAlbum;
    private Context context;
    private View previewLayout;
    private ImageView previewImage;
    /**
     * Built by message 2 and, if still null, by addImageToCollage; openEditor relies on it already
     * existing.
     */
    private CollageLimit collageLimit;
    /**
     * Read from the material_model extra; null or a collage_classic type gives CollageLimit its
     * limit of nine.
     */
    private CollageTemplate collageTemplate; //拼图的模板对象

    /**
     * Uses request code 0. Only pick mode calls setResult, with the chosen file Uri as the data.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Hosts that are a PermissionBaseActivity ask for REQUIRED_PERMISSIONS first and open the
     * picker from onGranted. A denial marked do-not-ask-again shows the rationale; any other
     * denial asks again with this same callback. Other activities open the picker directly.
     */
    public static void startWithPermission(final Activity activity) {
        if (activity instanceof PermissionBaseActivity) {
            final PermissionBaseActivity permissionBaseActivity = (PermissionBaseActivity) activity;
            permissionBaseActivity.requestPermissions(PermissionBaseActivity.REQUIRED_PERMISSIONS,
                    new PermissionBaseActivity.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            ImagePickerActivity.start(activity);
                        }

                        @Override
                        public void onDenied(String[] permissions, boolean doNotAskAgain) {
                            if (doNotAskAgain) {
                                permissionBaseActivity.showPermissionRationale(permissions);
                            } else {
                                permissionBaseActivity.requestPermissionsInternal(permissions, this, false);
                            }
                        }
                    });
        } else {
            ImagePickerActivity.start(activity);
        }

    }

    /**
     * Must run after pickedManager is set, since the multi-select branch reads its selected text.
     * Finds the views, sends the toolbar, album header, drop-down backdrop and preview clicks to
     * onClick, and in multi-select mode shows the selected strip.
     */
    private void initViews() {

        topBar = (TopBarLayout) findViewById(R.id.jigsaw_albums_topMenu);
        topBar.setOnBackClickListener(new TopBarLayout.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        View emptyView = findViewById(R.id.albums_empty);
        imageGrid = (GridView) findViewById(R.id.albums_image_list);
        albumListView = (ListView) findViewById(R.id.albums_album_listview);
        albumListContainer = findViewById(R.id.albums_album_list_container);
        albumNameText = (TextView) findViewById(R.id.albums_package_text);
        albumArrow = findViewById(R.id.albums_package_arrow);
        previewLayout = findViewById(R.id.collage_preview_layout);
        previewImage = (ImageView) findViewById(R.id.collage_preview_image);
        TextView toolbarText = (TextView) findViewById(R.id.top_btn_text);
        toolbarText.setOnClickListener(this);
        findViewById(R.id.albums_package_container).setOnClickListener(this);
        albumListContainer.setOnClickListener(this);
        previewLayout.setOnClickListener(this);

        if (!pickMode) {
            findViewById(R.id.jigsaw_selected_rl_stub).setVisibility(View.VISIBLE);
            selectedCountText = (TextView) findViewById(R.id.jigsaw_selected_text);
            selectedCountText.setText(pickedManager.getSelectedText(this));
            selectedTipText = (TextView) findViewById(R.id.jigsaw_selected_text_tip);
            selectedScroll = (HorizontalScrollView) findViewById(R.id.hsv);

            // The strip overlays the grid's bottom; padding by its height keeps the last row of
            // thumbnails visible above it.
            int bottomPadding = getResources()
                    .getDimensionPixelSize(R.dimen.collage_jigsaw_selected_height);
            imageGrid.setPadding(0, 0, 0, bottomPadding);

            confirmButtonText = (TextView) findViewById(R.id.selected_ll_btn);
            confirmButtonText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openEditor();

                    // The stats event is sent on every tap with the current selected count,
                    // including taps where openEditor returned early.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("ipanv", PickedManager.getInstance().getSelectedNum());
                        StatsReporter.getInstance(context).sendEvent("ipank", obj);
                    } catch (JSONException jsonException) {
                    }
                }
            });
        }

        AlbumPagerAdapter adapter = new AlbumPagerAdapter(getSupportFragmentManager());

        Resources res = getResources();

        int strip_line_background = res.getColor(R.color.tint_color);

        selectedContainer = (LinearLayout) findViewById(R.id.selected_ll);
    }

    public List<AlbumFolder> getAlbumList() {
        return albums;
    }

    /**
     * Linear search for an exact dir match, null when there is none. The scan calls it once per
     * image, so its cost grows with images times albums.
     */
    private AlbumFolder findAlbumByPath(List<AlbumFolder> albums, String dirPath) {
        for (int i = 0; i < albums.size(); i++) {
            AlbumFolder album = albums.get(i);
            if (album.path.equals(dirPath)) {
                return album;
            }
        }
        return null;
    }

    /**
     * Maps the text after the last dot, ignoring case: jpg, jpeg or jpe gives 0, png 1, bmp 2, gif
     * 3, webp 4, anything else -1. Without a dot, lastIndexOf gives -1, so the whole name is the
     * suffix; for example "IMG_1.JPG" gives 0 and "a.heic" gives -1, which makes the scan skip it.
     */
    private int getImageFormat(String name) {
        String suffix = name.substring(name.lastIndexOf(".") + 1);

        if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("jpe")) {
            return 0;
        } else if (suffix.equalsIgnoreCase("png")) {
            return 1;
        } else if (suffix.equalsIgnoreCase("bmp")) {
            return 2;
        } else if (suffix.equalsIgnoreCase("gif")) {
            return 3;
        } else if (suffix.equalsIgnoreCase("webp")) {
            return 4;
        }
        return -1;
    }

    /**
     * 获取当前Grid中显示的图片列表
     */
    private List<ImageItem> getDisplayedImages() {
        // HomeImages builds a new list of the images whose album id is in albumIndexes; None hands
        // out the live allImages list itself; every other mode gets an immutable empty list.
        switch (listMode) {
            case HomeImages:
                List<ImageItem> items = new ArrayList<>();
                synchronized (allImages) {
                    for (ImageItem item : allImages) {
                        if (item == null) {
                            continue;
                        }
                        boolean addItem = false;
                        int album = item.albumIndex;
                        for (Integer index : albumIndexes) {
                            if (album == index) {
                                addItem = true;
                                break;
                            }
                        }
                        if (addItem) {
                            items.add(item);
                        }
                    }
                }

                return items;
            case None:
                return allImages;
            default:
                return Collections.emptyList();
        }
    }

    /**
     * Strip items are square at the jigsawSelectedWidth dimension, with left and top margins of
     * one-fourteenth of it; for example a width of 70 px gives 5 px margins.
     */
    private void initLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int imageWidth = (int) getResources().getDimension(R.dimen.jigsawSelectedWidth);
        itemLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        int marginP = imageWidth / 14;
        itemLayoutParams.setMargins(marginP, marginP, 0, 0);
    }

    private void hideAlbumList() {
        albumListContainer.setVisibility(View.GONE);
        albumArrow.setSelected(false);
    }

    private void showAllPictures() {
        listMode = ListMode.None;
        albumNameText.setText(R.string.all_picture);
        refreshImageGrid();
    }

    /**
     * 强制重新刷新Grid的信息
     */
    private void refreshImageGrid() {
        List<ImageItem> images = getDisplayedImages();
        if (imageAdapter == null) {
            imageAdapter = new ImagePickerAdapter(this);
            imageAdapter.setItems(images, true);
            imageGrid.setAdapter(imageAdapter);
            imageGrid.setOnItemClickListener(this);
        } else {
            imageAdapter.setItems(images, true);
            imageAdapter.notifyDataSetChanged();
        }
        progressBar.dismissLoading();
    }

    public boolean isBackToHome() {
        return ImagePickerActivity.backToHome;
    }

    /**
     * CollageLimit shows its own toast when it rejects. Pending toasts are cancelled so they don't
     * linger over the editor, and the editor intent carries no extras.
     */
    private void openEditor() {
        if (!collageLimit.hasMinimumSelected()) {
            return;
        }

        if (clearSelectedOnResume) {
            clearSelectedOnResume = false;
        }
        ToastUtils.cancelShortToast();
        Intent intent = new Intent(this, CollageEditorActivity.class);
        startActivity(intent);
    }

    /**
     * Closes the innermost layer first: the album drop-down, then the preview, and only then the
     * activity.
     */
    public void handleBackPress() {
        if (albumListContainer.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else if (previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void handlePhotoButton() {
        if (this.cameraEnabled) openGpuCamera();
    }

    /**
     * Pick mode never touches the strip; depending on the flags it previews, forwards to
     * decoration handling or returns the file Uri. In multi-select mode the image is appended to
     * the strip only after Glide delivers the bitmap; returning false from both callbacks still
     * lets Glide update its target.
     */
    private void onImageSelected(ImageItem image) {
        final Uri uri = Uri.fromFile(new File(image.path));

        if (pickMode) {
            if (showSavedPath) {
                try {
                    // Decoding is bounded by the screen size; any failure leaves the preview
                    // hidden.
                    final Bitmap photo = ImageFile.openImage(MainApplication.getAppInstance(), uri, DisplayUtils.sScreenWidth, DisplayUtils.sScreenHeight);
                    previewImage.setImageBitmap(photo);
                    previewLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            } else if ("decoration".equals(fromSource)) {
                // Forwarded only when resource_id is absent or not positive.
                int importType = this.getIntent().getIntExtra("resource_id", 0);
                if (importType <= 0) {
                    onDecorationSelected(uri);
                }
            } else {
                Intent intent = new Intent();
                intent.setData(uri);
                setResult(RESULT_OK, intent);
                finish();
            }
            return;
        }

        final FaceSelectedItemView itemView = new FaceSelectedItemView(this, layoutInflater, handler);
        itemView.setLayoutParams(itemLayoutParams);
        itemView.loadImageInto(uri, new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                addImageToCollage(itemView, uri, image.path, false);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                ToastUtils.showLongToastRes(R.string.open_error);
                return false;
            }
        });
    }

    private void onDecorationSelected(Uri uri) {
    }

    /**
     * executeOnExecutor uses the shared pool instead of the serial default; the task is kept so
     * onDestroy can cancel it.
     */
    private void startLoadTask(int index, Uri imageUri) {
        ImageLoadTask loadTask = new ImageLoadTask(index, imageUri);
        loadTask.executeOnExecutor(threadPool, new Void[0]);
        loadTasks.add(loadTask);
    }

    @Override
    public String getPageName() {
        return "page_select_pic_college";
    }

    /**
     * 做页面显示透传
     */
    private void reportPageShow() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("page", "pg_alg");

            StatsReporter.getInstance(this).sendEvent("page_show", obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only request code 100, the camera launched by openGpuCamera, is handled, and a null intent
     * returns before cameraEnabled is reset. The new file is announced to the media scanner and,
     * half a second later, a rescan runs so the grid includes it. Captured images go to the front
     * of the strip, unlike grid taps, which append.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data == null) {
                return;
            }
            cameraEnabled = true;
            if (null != data) {
                final Uri uri = (Uri) data.getParcelableExtra("share_uri");
                if (null != uri) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    MainApplication.postMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            (new MediaScanThread()).start();
                        }
                    }, 500L);
                    if ("decoration".equals(fromSource)) {
                        onDecorationSelected(uri);
                    } else {
                        final FaceSelectedItemView itemView = new FaceSelectedItemView(this, layoutInflater, handler);
                        itemView.setLayoutParams(itemLayoutParams);
                        itemView.loadImageInto(uri, new RequestListener<Bitmap>() {

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // For a file Uri getPath is the file-system path that
                                // addImageToCollage checks against the scale range.
                                addImageToCollage(itemView, uri, uri.getPath(), true);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                ToastUtils.showLongToastRes(R.string.open_error);
                                return false;
                            }
                        });
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A click on the album header toggles the drop-down; the backdrop and the preview close
        // themselves on a click.
        switch (view.getId()) {
            case R.id.top_btn_text:
                finish();
                break;

            case R.id.albums_package_container:
                if (albumListContainer.getVisibility() == View.VISIBLE) {
                    hideAlbumList();
                    break;
                }

                // The adapter and its listener are built the first time the list opens; after that
                // message 1 refreshes it through setAlbums.
                if (albumAdapter == null) {
                    albumAdapter = new AlbumListAdapter(this, getAlbumList());
                    albumListView.setAdapter(albumAdapter);
                    albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            hideAlbumList();
                            currentAlbum = (AlbumFolder) albumAdapter.getItem(position);
                            // Position 0 is the all-pictures entry that the scan puts at the head
                            // whenever it found images.
                            if (position == 0) {
                                showAllAlbums();
                            } else {
                                showAlbum(currentAlbum);
                            }
                        }
                    });
                }
                albumListContainer.setVisibility(View.VISIBLE);
                albumArrow.setSelected(true);
                break;
            case R.id.albums_album_list_container:
                hideAlbumList();
                break;
            case R.id.collage_preview_layout:
                previewLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Without camera permission the user is sent to MainActivity and this activity finishes before
     * any view exists. pickedManager is set before initViews, which reads it. The first scan
     * starts in onResume, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionUtils.hasCameraPermissions()) {
            MainActivity.startForPermissions(this, PermissionBaseActivity.REQUIRED_PERMISSIONS);
            finish();
            return;
        }
        Intent intent = getIntent();
        fromSource = intent.getStringExtra("is_from");
        intent.getBooleanExtra("ImagePicker.ReturnDirectly", false);
        pickMode = intent.getBooleanExtra("is_pick_mode", false);
        intent.getBooleanExtra("is_show_camera", false);
        intent.getIntExtra("call_type_pick", -1);
        clearStatus = intent.getBooleanExtra("clear_status", true);
        showSavedPath = intent.getBooleanExtra("show_saved_path", false);
        getIntent().getStringExtra("type");
        getIntent().getIntExtra("id", 0);

        this.collageTemplate = (CollageTemplate)getIntent().getSerializableExtra("material_model");

        setContentView(R.layout.albums_collage_activity);

        this.context = this;
        pickedManager = PickedManager.getInstance();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resourceManager = ImageLoader2.getInstance(this);

        initViews();
        initLayoutParams();

        progressBar = new ProgressBarControl();
        progressBar.showLoading(this);

        // Handled after onCreate returns, so CollageLimit is built once the template and the tip
        // views exist.
        Message message = Message.obtain();
        message.what = 2;
        handler.sendMessage(message);
    }


    /**
     * cancel(true) also interrupts tasks already inside doInBackground. With clearStatus set, the
     * shared selection is emptied when this screen goes away.
     */
    @Override
    protected void onDestroy() {

        for (ImageLoadTask loadTask : loadTasks) {
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        }
        if (clearStatus) {
            PickedManager.getInstance().clear(this);
        }

        resourceManager = null;
        super.onDestroy();
    }

    /**
     * View type 2 is handled as the camera tile; any other type is read as an ImageItem, and items
     * that are not one are ignored through the caught ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int it = parent.getAdapter().getItemViewType(position);
        view.invalidate();
        if (it != 2) {
            try {
                ImageItem item = ((ImageItem) imageAdapter.getItem(position));
                if (item != null) {
                    onImageSelected(item);
                }
            } catch (ClassCastException e) {
            }
        } else {
            handlePhotoButton();
        }
    }

    /**
     * Back is consumed here so that open overlays close before the activity does.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Frees ImageLoader2's cache whenever the screen leaves the foreground; onDestroy nulls
        // the reference only after this.
        resourceManager.clearCache();
    }

    /**
     * Without read-storage permission, message 3 shows an error toast and the activity finishes.
     * Otherwise each resume starts a fresh scan and reports the page. In multi-select mode each
     * strip child is compared with the PickedManager Uri at the same index, and only mismatches
     * are reloaded; for example if index 1 now holds a different image, one task rebuilds child 1.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            handler.sendEmptyMessage(3);
            finish();
            return;
        }

        (new MediaScanThread()).start();

        reportPageShow();

        resourceManager.setListener(loadListener);
        if (clearSelectedOnResume) {
            clearSelectedOnResume = false;
            if (selectedContainer != null) {
                selectedContainer.removeAllViews();
            }
        }
        if (!pickMode) {
            loadTasks.clear();

            for (int i = 0, count = selectedContainer.getChildCount(); i < count; i++) {
                FaceSelectedItemView loadedView = (FaceSelectedItemView) selectedContainer.getChildAt(i);
                Uri loadedUri = loadedView.getUri();
                Uri newUri = pickedManager.getImageUri(this, i);
                if (!loadedUri.equals(newUri)) {
                    startLoadTask(i, newUri);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // backToHome is static, so the flag set for one instance makes whichever picker starts
        // next finish and resets the flag.
        if (isBackToHome()) {
            backToHome = false;
            finish();
        }

        updateSelectedState();
    }

    /**
     * Acts only when PickedManager reports nothing selected: it empties the strip, shows 0 and
     * gives the confirm button its disabled look. Exceptions are logged.
     */
    private void updateSelectedState() {
        try {
            if (PickedManager.getInstance().getSelectedCount(this) == 0) {
                if (selectedContainer != null) {
                    selectedContainer.removeAllViews();
                }
                if (selectedTipText != null) {
                    selectedTipText.setText(String.valueOf(0));
                }
                if (confirmButtonText != null) {
                    confirmButtonText.setBackgroundResource(R.drawable.filter_ad_down_btn_unclickable_bg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing storage permission shows PermissionDialog. The camera opens only when the
     * conf_is_open_filter_camera string is "true", the SDK is at least FROYO and the camera type
     * setting is CAMERA_TYPE_PW; otherwise nothing happens. Request code 100 matches
     * onActivityResult.
     */
    private void openGpuCamera() {
        if (!PermissionUtils.hasStoragePermissions()) {
            PermissionDialog.newInstance().show(getFragmentManager(), "");
        } else {
            final String isOpenCompareCamera = getString(R.string.conf_is_open_filter_camera);
            if (isOpenCompareCamera.equalsIgnoreCase("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                    && SettingUtil.getCameraType() == SettingUtil.CAMERA_TYPE_PW) {

                startActivityForResult(new Intent(this, ActivityGPUCamera.class), 100);
            }
        }
    }

    /**
     * 显示所选目录下的图片
     */
    public void showAlbum(AlbumFolder album) {
        albumNameText.setText(album.name);
        int albumIndex = album.index;
        List<ImageItem> items = new ArrayList<ImageItem>();

        if (albumIndex < this.albums.size()) {
            synchronized (allImages) {
                for (ImageItem item : allImages) {
                    if (item == null) {
                        continue;
                    }
                    if (item.albumIndex == albumIndex) {
                        items.add(item);
                    }
                }
            }
        }

        imageAdapter.setItems(items, false);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 显示手机上的所有图片
     */
    public void showAllAlbums() {
        albumNameText.setText(R.string.all_picture);
        if (imageAdapter == null) {
            imageAdapter = new ImagePickerAdapter(this);
            imageAdapter.setItems(allImages, true);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageAdapter.setItems(allImages, true);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only sets the mode and tip text; the grid is not refreshed here. selectedScroll is non-null
     * only in multi-select mode, which is also the only mode where getTipText can reach
     * confirmButtonText.
     */
    private void showHomeImages() {
        listMode = ListMode.HomeImages;
        if (homeImageGrid != null) {
            homeImageGrid.setVisibility(View.GONE);
        }
        if (selectedScroll != null) {
            if (collageLimit != null) {
                selectedTipText.setText(collageLimit.getTipText());
            }
        }
    }

    /**
     * The limit and scale-range checks come before PickedManager.addImage, so a rejected image
     * leaves both the store and the strip untouched. insertFirst goes to the store and the strip
     * alike, keeping their indexes matched for onResume's comparison. The image is recorded before
     * the tip is set, so the tip counts it.
     */
    private void addImageToCollage(final FaceSelectedItemView itemView, Uri imageUri, String imagePath, boolean insertFirst) {
        if (collageLimit == null) {
            collageLimit = new CollageLimit();
        }
        if (!collageLimit.canSelectMore()) {
            return;
        }
        if (!ImageFile.inScaleRange(imagePath)) {
            ToastUtils.showShortToastRes(R.string.photo_size_scale_range_error);
            return;
        }
        pickedManager.addImage(this, imageUri, insertFirst);

        if (selectedContainer != null) {
          if (insertFirst) {
            selectedContainer.addView(itemView, 0);
          } else {
            selectedContainer.addView(itemView);
          }
        }

        itemView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View closeBtn) {
                // A true result from tryAcquire drops this tap.
                if (ClickThrottle.tryAcquire()) return;
                pickedManager.removeImage(ImagePickerActivity.this, itemView.getUri());
                selectedContainer.removeView(itemView);
                selectedTipText.setText(collageLimit.getTipText());
            }
        });

        selectedTipText.setText(collageLimit.getTipText());
        if (selectedContainer != null) {
            selectedContainer.invalidate();
        }
        if (selectedScroll != null) {
            selectedScroll.invalidate();
            // A positive fling scrolls the strip toward its end, where appended items appear.
            int velocityY = 5000;
            selectedScroll.fling(velocityY);
        }
    }

    /**
     * getDisplayedImages gives a real list only for HomeImages and None; HomeAlbums and
     * ImagesInFolder yield an empty list.
     */
    public static enum ListMode {
        HomeImages, HomeAlbums, ImagesInFolder, None,
    }

    /**
     * Rebuilds one strip entry at index for a Uri that no longer matches; the view is built and
     * loaded in doInBackground, and the swap happens on the main thread.
     */
    private final class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        private Uri imageUri;
        private FaceSelectedItemView loadedView;
        private boolean loaded;
        private int index;

        public ImageLoadTask(int index, Uri imageUri) {
            super();
            this.index = index;
            this.imageUri = imageUri;
        }

        @Override
        public Void doInBackground(Void... params) {
            // A task cancelled before it starts skips loading, so loaded stays false and
            // onPostExecute changes nothing.
            if (isCancelled()) {
                return null;
            }
            try {
                loadedView = new FaceSelectedItemView(ImagePickerActivity.this, layoutInflater, handler);
                if (loadedView != null) {
                    loadedView.setLayoutParams(itemLayoutParams);
                    loaded = loadedView.loadImage(imageUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The old child at index is swapped for the loaded view only when loading succeeded. Its
         * close handler also refreshes the selected count text, which the one in addImageToCollage
         * leaves alone.
         */
        @Override
        public void onPostExecute(Void result) {
            if (!loaded) {
                return;
            }
            if (selectedContainer == null) {
                return;
            }
            selectedContainer.removeViewAt(index);
            selectedContainer.addView(loadedView, index);
            loadedView.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View closeBtn) {
                    if (ClickThrottle.tryAcquire()) return;
                    pickedManager.removeImage(ImagePickerActivity.this, loadedView.getUri());
                    selectedContainer.removeView(loadedView);
                    selectedCountText.setText(pickedManager.getSelectedText(ImagePickerActivity.this));
                    selectedTipText.setText(collageLimit.getTipText());
                }
            });
            super.onPostExecute(result);
        }
    }

    /**
     * Looks up the activity through a weak reference and drops the message once it is gone.
     * Message 1 follows a scan, 2 builds CollageLimit and 3 shows the open-error toast.
     */
    private class MainHandler extends Handler {

        private WeakReference<ImagePickerActivity> activityRef;

        public MainHandler(ImagePickerActivity activity) {
            this.activityRef = new WeakReference<ImagePickerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImagePickerActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // showAllPictures builds the grid and dismisses the spinner; then the saved-path
                // album and the remembered album are applied in turn, so the remembered one wins
                // when both are set.
                case 1: {
                    activity.showAllPictures();
                    activity.showHomeImages();

                    if (activity.showSavedPath) {
                        for (int i = 0; i < activity.albums.size(); ++i) {
                            AlbumFolder album = activity.albums.get(i);
                            if (CollageConfig.getCollageDir().equals(album.path)) {
                                activity.showAlbum(album);
                                break;
                            }
                        }
                    }

                    if (null != activity.currentAlbum) {
                        activity.showAlbum(activity.currentAlbum);
                    }

                    if (null != activity.albumAdapter) {
                        activity.albumAdapter.setAlbums(activity.getAlbumList());
                    }

                    break;
                }
                case 2: {
                    // Built from the template the activity read in onCreate.
                    activity.collageLimit = ImagePickerActivity.this.new CollageLimit();
                    if (selectedTipText != null) {
                        selectedTipText.setText(collageLimit.getTipText());
                    }
                }
                break;
                // Sent from onResume just before the activity finishes for lack of storage
                // permission.
                case 3: {
                    ToastUtils.showLongToastRes(R.string.open_error);
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Runs the MediaStore query on its own thread. Every resume and every camera return starts
     * one, so scans can overlap; each posts its own lists and the last post wins.
     */
    private class MediaScanThread extends Thread {

        @Override
        public void run() {
            // The scan fills its own lists; the main thread takes them over before message 1, so
            // the adapters never see them change.
            final List<AlbumFolder> albums = new ArrayList<>();
            final List<Integer> albumIndexes = new ArrayList<>();
            final List<ImageItem> allImages = new ArrayList<ImageItem>();
            String[] projections = {ImageColumns.DATA, ImageColumns._ID, ImageColumns.TITLE, ImageColumns.DATE_MODIFIED, ImageColumns.DISPLAY_NAME};

            // Rows come newest first, so the first image kept is also the newest, and the
            // all-pictures entry uses it as its cover.
            Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
                    null, null, ImageColumns.DATE_MODIFIED + " desc");

            // The last segment of the DCIM path; for example a path ending in /DCIM gives DCIM.
            String dcimFolderName = DCIM_DIR.substring(DCIM_DIR.lastIndexOf("/") + 1);//获取拍摄的照片保存的文件夹名

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            boolean isCameraExist = false;
            int columnIndexData;
            String filePath;
            // The lists are taken over only when the query returns rows. With no rows, the previous
            // albums and images stay.
            final boolean scanned = cursor != null && cursor.getCount() > 0;
            if (scanned) {
                cursor.moveToFirst();
                int count = 0;
                do {
                    try {
                        // continue inside this do-while jumps to the moveToNext test, so skipped
                        // rows still advance the cursor.
                        columnIndexData = cursor.getColumnIndexOrThrow(ImageColumns.DATA);

                        // /storage/sdcard1/DCIM/WeiXin\bb7cf819-9e97-471e-870d-1c273017cf42.jpg
                        filePath = cursor.getString(columnIndexData);
                        File imgFile = new File(filePath);
                        if (filePath.equals("") || !imgFile.exists()) {
                            continue;
                        }

                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(ImageColumns._ID));
                        long modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED));

                        int albumIndex = -1;
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DISPLAY_NAME));
                        // Unsupported extensions are skipped before any album is created, so a
                        // folder holding only such files gets no album.
                        if (getImageFormat(displayName) < 0) {
                            continue;
                        }
                        // The directory is the path before its last slash; for a file in
                        // DCIM/Camera this gives packageName "Camera" and packPathName "DCIM".
                        String dir = filePath.substring(0, filePath.lastIndexOf("/"));
                        AlbumFolder album = findAlbumByPath(albums, dir);

                        if (album == null) {
                            // The id is the list size at creation, so front inserts that move
                            // albums later never change it; ImageItem refers to albums by this id.
                            albumIndex = albums.size();
                            String packageName = dir.substring(dir.lastIndexOf("/") + 1);
                            String packPath = dir.substring(0, dir.lastIndexOf("/"));
                            String packPathName = packPath.substring(packPath.lastIndexOf("/") + 1);
                            if ("Camera".equalsIgnoreCase(packageName)
                                    || "相机".equals(packageName)) {
                                album = new AlbumFolder(albumIndex, packageName, dir, filePath, id, modifyTime, false);
                                albums.add(0, album);
                                // count tallies the albums put at the front, the camera folder and
                                // the folders directly in DCIM, which the loop after the scan
                                // turns into albumIndexes.
                                ++count;
                                isCameraExist = true;
                            } else if (dcimFolderName.equalsIgnoreCase(packPathName)) { // 新添加的相册的优先级只小于相机
                                album = new AlbumFolder(albumIndex, packageName, dir, filePath, id, modifyTime, false);
                                if (!isCameraExist) {
                                    albums.add(0, album);
                                } else {
                                    // With a camera album present, folders directly in DCIM go
                                    // just after position 0, where that camera album was placed.
                                    albums.add(1, album);
                                }
                                ++count;
                            } else {
                                album = new AlbumFolder(albumIndex, packageName, dir, filePath, id, modifyTime, false);
                                albums.add(album);
                            }
                        } else {
                            albumIndex = album.index;
                            ++album.count;
                        }

                        synchronized (allImages) {
                            allImages.add(new ImageItem(albumIndex, filePath, id, modifyTime));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());

                // The first count entries are exactly the front-placed albums, since the
                // all-pictures entry is not added until after this loop.
                for (int i = 0; i < count && i < albums.size(); i++) {
                    AlbumFolder platAlbum = albums.get(i);
                    albumIndexes.add(platAlbum.index);
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // The all-pictures entry gets an id equal to the album count, distinct from every
            // folder id, a null path, the newest image as cover and the total image count, and is
            // placed at position 0.
            if (!albums.isEmpty() && !allImages.isEmpty()) {
                ImageItem homeImage = allImages.get(0);
                AlbumFolder home = new AlbumFolder(albums.size(), getResources().getString(R.string.all_picture), null, homeImage.path, homeImage.id, homeImage.modifiedTime, false);
                home.count = allImages.size();
                albums.add(0, home);
            }

            synchronized (allImages) {
                // Negating compareTo puts larger modifiedTime first; since the query already
                // returned this order, the sort mostly confirms it.
                Collections.sort(allImages, new Comparator<ImageItem>() {

                    @Override
                    public int compare(ImageItem lhs, ImageItem rhs) {
                        return -Long.valueOf(lhs.modifiedTime).compareTo(Long.valueOf(rhs.modifiedTime));
                    }
                });
            }

            if (scanned) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImagePickerActivity.this.albums = albums;
                        ImagePickerActivity.this.albumIndexes = albumIndexes;
                        ImagePickerActivity.this.allImages = allImages;
                    }
                });
            }
            // Message 1 is sent even when nothing was scanned, so the grid is still built and the
            // spinner dismissed with the previous lists.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }


    }

    /**
     * Position 0 gives AlbumListFragment2, position 1 gives AlbumListFragment with pickMode, and
     * any other position gives null.
     */
    private class AlbumPagerAdapter extends FragmentPagerAdapter {

        public AlbumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return AlbumListFragment2.newInstance();
            }
            if (position == 1) {
                return AlbumListFragment.newInstance(pickMode);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * onImageLoaded may arrive off the main thread, so the spinner is dismissed through a
     * main-looper post.
     */
    private ImageLoader2.ImageLoadListener loadListener = new ImageLoader2.ImageLoadListener() {

        @Override
        public void onImageLoaded() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.dismissLoading();
                }
            });

        }
    };

    /**
     * Holds the selection rule. mode 2 allows between 1 and maxCount images, while modes 1 and 3
     * block adding. Classic or missing templates get maxCount 9. Otherwise the template's image
     * counts are sorted: [3,1,2] runs 1..3 and gives mode 2 with maxCount 3, [2,4] breaks at the
     * first step and gives mode 3, and a single count gives mode 1. A null list keeps mode 2 with
     * maxCount 0, so nothing can be added.
     */
    private class CollageLimit {
        int mode = 2;
        int maxCount;

        public CollageLimit() {
            if (collageTemplate != null && !collageTemplate.getType().equals("collage_classic")) {
                ArrayList<Integer> imageNums = collageTemplate.getImageNums(ImagePickerActivity.this);
                if (imageNums == null)
                    return;
                Collections.sort(imageNums);
                int size = imageNums.size();
                if (size == 1) {
                    mode = 1;
                    Integer integer = imageNums.get(0);
                    return;
                } else if (size > 1) {
                    boolean discontinuous = false;
                    for (int i = 0; i < size; i++) {
                        int index = i + 1;
                        int next = imageNums.get(i);
                        if (index != next) {
                            discontinuous = true;
                            break;
                        }
                    }
                    if (discontinuous) {
                        mode = 3;
                    } else {
                        mode = 2;
                        maxCount = imageNums.get(size - 1);
                    }
                }

            } else {
                maxCount = 9;
            }
        }

        /**
         * For example with maxCount 9 and nine already picked, this toasts the limit and returns
         * false.
         */
        boolean canSelectMore() {
            int count = PickedManager.getInstance().getSelectedNum();
            if (mode != 2) {
                return false;
            }
            if (count < maxCount) {
                return true;
            }
            ToastUtils.showShortToastRes(R.string.collage_max_tips);
            return false;
        }

        /**
         * Modes other than 2 always allow opening the editor; mode 2 needs at least one pick and
         * otherwise toasts.
         */
        boolean hasMinimumSelected() {
            int count = PickedManager.getInstance().getSelectedNum();
            if (mode != 2) {
                return true;
            }
            if (count >= 1) {
                return true;
            }
            ToastUtils.showLongToastRes(R.string.collage_1_least);
            return false;
        }

        /**
         * Call only in multi-select mode: in mode 2 it also sets the confirm button to its
         * disabled look at zero and its enabled look otherwise, and that button exists only
         * outside pick mode. The count is returned as HTML-parsed text.
         */
        Spanned getTipText() {
            int count = PickedManager.getInstance().getSelectedNum();
            String string = count + "";
            switch (mode) {
                case 2:
                    if (count == 0) {
                        string = "0";
                        confirmButtonText.setBackgroundResource(R.drawable.filter_ad_down_btn_unclickable_bg);
                    } else {
                        string = count + "";
                        confirmButtonText.setBackgroundResource(R.drawable.filter_ad_down_btn_bg);
                    }
                    break;
            }

            return Html.fromHtml(string);
        }

    }

}
