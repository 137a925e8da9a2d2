/*
 * An image-picker screen that lists device photos in a three-column grid and sends a tapped photo
 * on to an editor or another screen. Each onResume checks read-storage permission and, if no scan
 * is running, starts MediaScanThread. The thread queries MediaStore images, newest first, and
 * groups them into albums by parent folder: Camera first, other DCIM subfolders next, everything
 * else after, with an all-pictures album put in front. The thread swaps the shared image list
 * under a lock on it and posts its album list to the main thread. It then sends message 1 so
 * MessageHandler refreshes the grid and picks an album. onItemClick chooses the target from the
 * extras bundle, the source string and intent extras.
 */
package cn.garrilix.motu.imagepicker;

import android.content.Intent;
import android.database.StaleDataException;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.lib.Directories;
import app.editor.ToastUtils;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.MainApplication;

import com.teldato.resstore.ui.dlg.LoadingDialog;

import java.io.File;
import java.util.List;

import app.editor.AlbumFolder;
import app.editor.AlbumPickerAdapter;
import app.editor.ClickThrottle;
import app.editor.ImageLoader2;
import app.editor.LabeledId;
import app.editor.MakeupFlow;
import app.editor.PermissionUtils;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.lib.utils.DisplayUtils;
import app.editor.PickedManager;

public class ImagePickerActivity extends cn.garrilix.motu.photowonder.BaseActivity implements AlbumPickerAdapter.OnImageClickListener {
    
    public android.content.Context context;

    public android.widget.LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Shared by the scan thread and the main thread; the scan swaps its contents and refreshViews
     * and selectAlbum read it, each inside a synchronized block on this list.
     */
    public java.util.List<LabeledId> images = new java.util.ArrayList<LabeledId>();

    public java.util.List<AlbumFolder> albums = new java.util.ArrayList<AlbumFolder>();

    /**
     * After a scan with rows, receives the index of each leading Camera or DCIM-subfolder album,
     * since those are the ones the scan inserts at the front of the list.
     */
    public java.util.List<java.lang.Integer> selectedPositions = new java.util.ArrayList<java.lang.Integer>();

    public ImageLoader2 mediaManager;

    /**
     * Static, so a value read from the bundle's "RES" entry stays for later instances;
     * reportPageShow sends "7" when it is still null.
     */
    public static java.lang.String pageFrom = null;

    /**
     * Set in readIntent, defaulting to true when the extra is absent; when true, onDestroy clears
     * the PickedManager state.
     */
    public boolean clearStatus = false;

    public boolean fromDeeplin = false;

    public boolean fromDeeplinkNoti = false;

    public java.lang.String source;

    public java.lang.String function;

    public boolean fromCamera = false;

    public AlbumPickerAdapter adapter;

    public android.view.View albumsEmptyView;

    public cn.garrilix.motu.imagepicker.ImagePickerActivity.MediaScanThread scanThread;

    public android.widget.ImageView backButton;

    public androidx.recyclerview.widget.RecyclerView recyclerView;

    public androidx.recyclerview.widget.GridLayoutManager gridLayoutManager;

    public cn.garrilix.motu.imagepicker.ImagePickerActivity.Token pendingTag;

    public android.widget.FrameLayout bannerAdContainer;

    public android.os.Bundle extrasBundle;

    public boolean showSavedPath;

    /**
     * Passed to startEditorWithFunction from onItemClick; the shown code keeps it at 0.
     */
    public int selectedIndex = 0;

    /**
     * Set on every resume and cleared by the first drag, so at most one slide event is reported
     * per resume.
     */
    public boolean pendingRefresh = false;

    /**
     * Evaluated once at class load; the scan keeps only its last path segment to recognise albums
     * that sit directly under the DCIM folder.
     */
    public static final java.lang.String dcimPath = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getPath();

    public com.teldato.resstore.ui.dlg.LoadingDialog loadingDialog;

    /**
     * Registered on mediaManager in onResume; the loader may call it off the main thread, so the
     * dialog is closed through runOnUiThread.
     */
    public ImageLoader2.ImageLoadListener scanListener = new ImageLoader2.ImageLoadListener() {
        @java.lang.Override
        public void onImageLoaded() {
            runOnUiThread(new java.lang.Runnable() {
                @java.lang.Override
                public void run() {
                    dismissLoading();
                }
            });
        }
    };

    /**
     * Started from onResume only when no earlier scan is alive, so one resume never runs two scans
     * at once.
     */
    public class MediaScanThread extends java.lang.Thread {
        /**
         * Opened and closed inside run; it is closed after the loop even when a StaleDataException
         * or NullPointerException ended the loop early.
         */
        public android.database.Cursor cursor;

        @java.lang.Override
        public void run() {
            // The scan fills its own album list; the main thread takes it over before message 1,
            // so the album views never see it change.
            final java.util.List<AlbumFolder> albums = new java.util.ArrayList<AlbumFolder>();

            java.lang.String[] IMAGE_PROJECTION = new java.lang.String[]{
                    android.provider.MediaStore.Images.ImageColumns.DATA,
                    android.provider.MediaStore.Images.ImageColumns._ID,
                    android.provider.MediaStore.Images.ImageColumns.TITLE,
                    android.provider.MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME};
            // Sorted by DATE_MODIFIED descending, so the first row seen for a folder is its newest
            // image, and that image becomes the album cover.
            cursor = android.provider.MediaStore.Images.Media.query(context.getContentResolver(),
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                    null, null, android.provider.MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
            // For a DCIM path ending in "/DCIM" this gives "DCIM", which is compared
            // case-insensitively with each album's parent folder name.
            java.lang.String dcim = dcimPath.substring(dcimPath.lastIndexOf("/") + 1);
            android.graphics.BitmapFactory.Options op = new android.graphics.BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            // Tells the first Camera folder apart from later ones: only the first is marked
            // selected and placed at position 0; later Camera folders go to position 1.
            boolean hasCamera = false;
            if (cursor != null && cursor.getCount() > 0) {
                java.util.List<LabeledId> images = new java.util.ArrayList<LabeledId>();
                int albumNum = 0;
                cursor.moveToFirst();
                try {
                    do {
                        try {
                            java.lang.String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.ImageColumns.DATA));
                            java.io.File file = new java.io.File(imagePath);
                            // Rows with an empty path or a missing file are skipped; a row whose
                            // path read throws is dropped by the inner catch, so one bad row does
                            // not stop the scan.
                            if (!imagePath.equals("") && file.exists()) {
                                int id = cursor.getInt(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.ImageColumns._ID));
                                long modifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.ImageColumns.DATE_MODIFIED));
                                java.lang.String name = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME));
                                // Only the extensions getImageType knows give type >= 0; other
                                // files are left out of both images and albums.
                                int type = getImageType(name);
                                if (type >= 0) {
                                    // Example: "/sdcard/DCIM/Camera/a.jpg" gives albumPath
                                    // "/sdcard/DCIM/Camera", folderName "Camera", preName
                                    // "/sdcard/DCIM" and preFolderName "DCIM".
                                    java.lang.String albumPath = imagePath.substring(0, imagePath.lastIndexOf("/"));
                                    AlbumFolder album = findAlbumByPath(albums, albumPath);
                                    int albumIndex;
                                    if (album == null) {
                                        // The index is the list size at creation, not the album's
                                        // final position, because later front insertions shift
                                        // positions. It works as a stable key: each image is built
                                        // with it, and selectAlbum matches images whose code
                                        // equals the album's index.
                                        albumIndex = albums.size();
                                        int index = albumPath.lastIndexOf("/");
                                        java.lang.String folderName = albumPath.substring(index + 1);
                                        java.lang.String preName = albumPath.substring(0, index);
                                        java.lang.String preFolderName = preName.substring(preName.lastIndexOf("/") + 1);
                                        // Camera 相册排在最前面, DCIM 下的其他相册紧随其后
                                        if ("Camera".equalsIgnoreCase(folderName)) {
                                            if (hasCamera) {
                                                album = new AlbumFolder(albumIndex, folderName, albumPath, imagePath, id, modifiedTime, false);
                                            } else {
                                                album = new AlbumFolder(albumIndex, folderName, albumPath, imagePath, id, modifiedTime, true);
                                            }
                                            // The first Camera folder goes to 0, and any later
                                            // Camera folder goes right behind it at 1.
                                            albums.add(hasCamera ? 1 : 0, album);
                                            albumNum++;
                                            hasCamera = true;
                                        } else {
                                            // A folder whose parent is DCIM goes to the front, or
                                            // behind an existing Camera album. A Camera folder
                                            // found later still goes to 0, so Camera ends up first
                                            // either way.
                                            if (dcim.equalsIgnoreCase(preFolderName)) {
                                                album = new AlbumFolder(albumIndex, folderName, albumPath, imagePath, id,
                                                        modifiedTime, false);
                                                if (!hasCamera) {
                                                    albums.add(0, album);
                                                } else {
                                                    albums.add(1, album);
                                                }
                                                albumNum++;
                                            } else {
                                                album = new AlbumFolder(albumIndex, folderName, albumPath, imagePath,
                                                        id, modifiedTime, false);
                                                // All other folders are appended in the order first
                                                // met, which is newest-image order.
                                                albums.add(album);
                                            }

                                        }
                                    } else {
                                        // A folder already seen reuses its stable index for the
                                        // image and raises its count.
                                        albumIndex = album.index;
                                        album.count++;
                                    }
                                    LabeledId labeledId = new LabeledId(albumIndex, imagePath, id, modifiedTime);
                                    images.add(labeledId);
                                }
                            }
                        } catch (java.lang.Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                } catch (StaleDataException e) {
                    e.printStackTrace();
                } catch (java.lang.NullPointerException e) {
                    e.printStackTrace();
                }

                // The contents are swapped in one block under the list's lock, so refreshViews and
                // selectAlbum on the main thread never see a half-filled list.
                synchronized (ImagePickerActivity.this.images) {
                    ImagePickerActivity.this.images.clear();
                    ImagePickerActivity.this.images.addAll(images);
                }
                // The first albumNum entries are exactly the Camera and DCIM-subfolder albums,
                // because only those were inserted at positions 0 or 1.
                for (int i = 0; i < albumNum; i++) {
                    if (albums != null && albums.size() > i) {
                        selectedPositions.add(albums.get(i).index);
                    }
                }

            } else {
                // With no cursor or no rows, the image list is emptied and the album list stays
                // empty, so refreshViews shows the empty view.
                ImagePickerActivity.this.images.clear();

            }
            if (cursor != null) {
                cursor.close();
            }
            // Puts an all-pictures album in front, using the first album's cover, unless the first
            // album already has that name. It is added after the loop, so findAlbumByPath, which
            // calls path.equals, never meets its null path during this scan.
            if (albums.size() > 0 && albums.get(0) != null) {
                AlbumFolder allPictureAlbum = albums.get(0);
                if (!getResources().getString(com.selfie.beautycam.camera.makeup.R.string.all_picture).equals(allPictureAlbum.name)) {
                    AlbumFolder album;
                    // The all-pictures album is marked selected only when there is no Camera
                    // album; otherwise the first Camera album keeps the selection, and message 1
                    // opens it.
                    if (hasCamera == true) {
                        album = new AlbumFolder(albums.size(), getResources().getString(com.selfie.beautycam.camera.makeup.R.string.all_picture), null, allPictureAlbum.coverPath, allPictureAlbum.coverId, allPictureAlbum.modifiedTime, false);
                    } else {
                        album = new AlbumFolder(albums.size(), getResources().getString(com.selfie.beautycam.camera.makeup.R.string.all_picture), null, allPictureAlbum.coverPath, allPictureAlbum.coverId, allPictureAlbum.modifiedTime, true);
                    }
                    // Its count is the total number of published images, not a per-folder count.
                    album.count = ImagePickerActivity.this.images.size();
                    albums.add(0, album);
                }
            }
            // Posted before message 1 on the same handler, so the main thread installs the new
            // album list before case 1 reads ImagePickerActivity.this.albums.
            handler.post(new java.lang.Runnable() {
                @java.lang.Override
                public void run() {
                    ImagePickerActivity.this.albums = albums;
                }
            });
            android.os.Message msg = new android.os.Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created while the activity is being built on the main thread, so its messages and posts run
     * on the main thread.
     */
    public ImagePickerActivity.MessageHandler handler = new ImagePickerActivity.MessageHandler(this);

    /**
     * Message 2 stores a fresh instance of this empty class in pendingTag.
     */
    public class Token {}

    /**
     * Checks a weak reference to the activity and ignores messages once it is gone or finishing.
     * It also reads the enclosing activity's fields directly.
     */
    public class MessageHandler extends android.os.Handler {

        public java.lang.ref.WeakReference<cn.garrilix.motu.imagepicker.ImagePickerActivity> activityRef;

        public MessageHandler(cn.garrilix.motu.imagepicker.ImagePickerActivity activity) {
            this.activityRef = new java.lang.ref.WeakReference<cn.garrilix.motu.imagepicker.ImagePickerActivity>(activity);
        }

        @java.lang.Override
        public void handleMessage(android.os.Message msg) {
            cn.garrilix.motu.imagepicker.ImagePickerActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case 1: {
                        // refreshViews first shows all images. Then, when opened from a saved
                        // preview, the album named Directories.getBasename() is chosen. A selected
                        // Camera album is chosen after that, so it replaces the earlier choice
                        // when both exist.
                        activity.refreshViews();
                        //从保存预览过来时要选择该相册
                        java.lang.String source = activity.getIntent().getStringExtra("is_from");
                        if (source != null && source.equals("SavedPreview")) {
                            for (AlbumFolder albumFolder : ImagePickerActivity.this.albums) {
                                if (albumFolder.name != null && albumFolder.name.equals(Directories.getBasename())) {
                                    activity.selectAlbum(albumFolder);
                                    break;
                                }
                            }
                        }
                        for (AlbumFolder folder : ImagePickerActivity.this.albums) {
                            if (folder != null && folder.isSelected() && "Camera".equals(folder.name)) {
                                activity.selectAlbum(folder);
                                break;
                            }
                        }
                        // Passes the same list instance that getAlbumList returns, not a copy.
                        if (ImagePickerActivity.this.adapter != null) {
                            ImagePickerActivity.this.adapter.setAlbums(activity.getAlbumList());
                        }

                        if (ImagePickerActivity.this.showSavedPath) {
                            for (int i = 0; i < ImagePickerActivity.this.albums.size(); i++) {
                                AlbumFolder albumFolder = ImagePickerActivity.this.albums.get(i);
                            }
                        }

                        break;
                    }
                    case 2: {
                        ImagePickerActivity.this.pendingTag = ImagePickerActivity.this.new Token();
                        break;
                    }
                    case 3: { // 未开启读写 sd 卡权限
                        ToastUtils.showShortToastRes(com.selfie.beautycam.camera.makeup.R.string.open_error);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Gives the adapter the full image list; the empty view shows only when there are no images
     * and no albums, and the loading dialog is closed in both cases.
     */
    public void refreshViews() {
        synchronized (images) {
            adapter.setImages(images, fromCamera);
            if (images.size() == 0 && getAlbumList().size() == 0) {
                recyclerView.setVisibility(android.view.View.GONE);
                albumsEmptyView.setVisibility(android.view.View.VISIBLE);
            }
            else {
                recyclerView.setVisibility(android.view.View.VISIBLE);
                albumsEmptyView.setVisibility(android.view.View.GONE);
            }
        }
        dismissLoading();
    }

    /**
     * Returns the live list, which is replaced on the main thread after each scan.
     */
    public List<AlbumFolder> getAlbumList() {
        return this.albums;
    }

    @Override
    public void onItemClick(LabeledId image) {

        // A tap is dropped when ClickThrottle.tryAcquire returns true.
        if (ClickThrottle.tryAcquire()) {
            return;
        }
        StatsReporter.getInstance(MainApplication.getAppInstance()).reportPageClick("pg_abm", "3");
        // The image's label is used as its file path to build a file URI for every route below.
        Uri uri = Uri.fromFile(new File(image.label));

        String jumpClsName = null;
        if (extrasBundle != null) {
            jumpClsName = extrasBundle.getString("extr_nx_act_cls_nm");
        }

        // When the bundle names a target class, that activity is started with the URI, a key/value
        // extra taken from the bundle, and the bundle itself. If the class cannot be loaded,
        // routing falls through to the source checks.
        if (!TextUtils.isEmpty(jumpClsName)) {
            try {
                Intent intent = new Intent(this, Class.forName(jumpClsName));
                intent.setData(uri);
                intent.putExtra(extrasBundle.getString("ext_tar_key"), extrasBundle.getString("ext_tar_value"));
                intent.putExtra("extr_nx_act_bndl", extrasBundle);

                startActivity(intent);
                return;
            } catch (ClassNotFoundException e) {

            }
        }
        // Each known source value starts its own flow and returns before the resource_id check
        // below.
        if (!TextUtils.isEmpty(source)) {
            if (source.equals("from_rs_st")) {
                if (extrasBundle != null) {
                    String stickerId = extrasBundle.getString("extra_st_id");
                    int indexCount = extrasBundle.getInt("extra_st_ind", 0);
                    ImageAdapterActivity.startStickerEditor(ImagePickerActivity.this, uri, source, stickerId, indexCount);
                }
                return;
            }

            if (source.equals("from_make_up_take_photo") || source.equals("from_make_up_take_photo_result")) {
                boolean multiPlexVip = source.equals("from_make_up_take_photo_result");
                MakeupFlow.openImage(ImagePickerActivity.this, image.label, 2, multiPlexVip ? 1 : 0);
                return;
            }

            if(source.equals("from_rec_detail")) {
                if(extrasBundle != null) {
                    int fromType = extrasBundle.getInt("from_t", 0);
                    int fromPosition = extrasBundle.getInt("from_p", 0);
                    MakeupFlow.startWithRecommend(ImagePickerActivity.this, image.label, 2, 0, fromType, fromPosition);
                }
                return;
            }
        }

        // 点击图片
        int resid = getIntent().getIntExtra("resource_id", 0);
        boolean isFromRandomSt = getIntent().getBooleanExtra(ImageAdapterActivity.EXTRA_FROM_RANDOM_STICKER, false);
        if (resid > 0) {
            Intent intent = new Intent(this, ImageAdapterActivity.class);
            intent.putExtra("resource_id", resid);
            intent.putExtra(ImageAdapterActivity.TAB_ID_KEY, getIntent().getBooleanExtra(ImageAdapterActivity.TAB_ID_KEY, false));
            intent.putExtra(ImageAdapterActivity.EXTRA_FROM_RANDOM_STICKER, isFromRandomSt);
            if (fromDeeplinkNoti) {
                intent.putExtra("from_deeplink_noti", fromDeeplinkNoti);
            }
            if (fromDeeplin) {
                intent.putExtra("from_deeplink", fromDeeplin);
            }
            intent.setData(uri);
            startActivity(intent);
        } else if (TextUtils.isEmpty(source)) {
            ImageAdapterActivity.startEditorWithFunction(ImagePickerActivity.this, uri, false, selectedIndex, source, function);
        } else if (source.equals("from_make_up_take_photo") || source.equals("from_make_up_take_photo_result")) {
            boolean multiPlexVip = source.equals("from_make_up_take_photo_result");
            MakeupFlow.openImage(ImagePickerActivity.this, image.label, 2, multiPlexVip ? 1 : 0);
        } else if (source.equals("from_rec_detail")) {
            MakeupFlow.openImage(ImagePickerActivity.this, image.label, 2, 0);
        } else {
            ImageAdapterActivity.startEditorWithFunction(ImagePickerActivity.this, uri, false, selectedIndex, source, function);
        }
    }

    /**
     * Linear search by exact path equality, run once for each accepted image during a scan.
     */
    public final AlbumFolder findAlbumByPath(java.util.List<AlbumFolder> albums, java.lang.String dir) {
        for (int i = 0; i < albums.size(); i++) {
            AlbumFolder album = albums.get(i);
            if (album.path.equals(dir)) {
                return album;
            }
        }
        return null;
    }

    /**
     * 根据文件名后缀, 判断图片类型
     *
     * @param filename
     * @return 图片类型, 不支持的格式返回 -1
     */
    public final int getImageType(java.lang.String filename) {
        // Example: "IMG.JPG" gives "JPG", which returns 0. A name with no dot gives lastIndexOf
        // -1, so the whole name is compared, and "photo" returns -1.
        java.lang.String subfix = filename.substring(filename.lastIndexOf(".") + 1);
        if (subfix.equalsIgnoreCase("jpg") || subfix.equalsIgnoreCase("jpeg")
                || subfix.equalsIgnoreCase("jpe"))
            return 0;
        if (subfix.equalsIgnoreCase("png"))
            return 1;
        if (subfix.equalsIgnoreCase("bmp"))
            return 2;
        if (subfix.equalsIgnoreCase("gif"))
            return 3;
        if (subfix.equalsIgnoreCase("webp"))
            return 4;
        return -1;
    }

    @java.lang.Override
    public void onBackPressed() {
        super.onBackPressed();
        StatsReporter.getInstance(MainApplication.getAppInstance()).reportPageClick("pg_abm", "5");
    }

    @java.lang.Override
    public void onCreate(android.os.Bundle savedInstanceState) {

        // readIntent must come before setupRecycler because the adapter takes extrasBundle, and
        // initViews must come before it because it needs recyclerView. Message 1 only follows the
        // scan started in onResume, so the adapter exists by then.
        super.onCreate(savedInstanceState);

        setContentView(com.selfie.beautycam.camera.makeup.R.layout.activity_new_image_picker);

        context = this;
        mediaManager = ImageLoader2.getInstance(this);
        readIntent();
        initViews();
        startLoad();
        setupRecycler();
        setupLayoutParams();
        reportPageShow();
    }

    @java.lang.Override
    public void onDestroy() {
        if (clearStatus) {
            PickedManager.getInstance().clear(ImagePickerActivity.this);
        }
        if (bannerAdContainer != null) {
            bannerAdContainer.removeAllViews();
            bannerAdContainer = null;
        }
        // mediaManager is set to null here; onResume calls setListener on it, which is only valid
        // before destroy.
        if (mediaManager != null) {
            mediaManager.clearCache();
            mediaManager = null;
        }
        super.onDestroy();
    }

    @java.lang.Override
    public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the "is_from" check in case 1 and the
        // resource_id read in onItemClick, see the new intent. extrasBundle is not read again.
        setIntent(intent);
        source = intent.getStringExtra("is_from");
        handleNotificationIntent(intent);
    }

    @java.lang.Override
    public void onPause() {
        super.onPause();
    }

    @java.lang.Override
    public void onResume() {
        super.onResume();
        pendingRefresh = true;
        // Permission is checked on every resume; without it the screen shows a toast and finishes
        // before any scan starts.
        if (!PermissionUtils.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ToastUtils.showShortToastRes(com.selfie.beautycam.camera.makeup.R.string.open_error);
            finish();
            return;
        }

        // Starting a scan on each resume picks up photos added while the screen was in the
        // background.
        if (scanThread == null || !scanThread.isAlive()) {
            scanThread = new cn.garrilix.motu.imagepicker.ImagePickerActivity.MediaScanThread();
            scanThread.start();
        }
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Cancels the notifications posted under these two ids whenever the picker comes to the
        // front.
        notificationManager.cancel(12345646);
        notificationManager.cancel(11);
        mediaManager.setListener(scanListener);
    }

    @java.lang.Override
    public void onStop() {
        super.onStop();
    }

    @java.lang.Override
    public java.lang.String getPageName() {
        return "pg_abm";
    }

    /**
     * Builds square item params from the dimension resource, with a left margin of one tenth; a
     * width of 100 px gives a 10 px margin.
     */
    public final void setupLayoutParams() {
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int selectImgWidth = (int) getResources().getDimension(com.selfie.beautycam.camera.makeup.R.dimen.jigsawSelectedWidth);
        itemLayoutParams = new android.widget.LinearLayout.LayoutParams(selectImgWidth, selectImgWidth);
        itemLayoutParams.setMargins(selectImgWidth / 10, 0, 0, 0);
    }

    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Shows the dialog before the scan starts; refreshViews or scanListener closes it.
     */
    public final void startLoad() {
        showLoading();
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    public final void initViews() {
        backButton = findViewById(com.selfie.beautycam.camera.makeup.R.id.iv_back_image_pick_activity);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            @java.lang.Override
            public void onClick(android.view.View v) {
                finish();
                StatsReporter.getInstance(MainApplication.getAppInstance()).reportPageClick("pg_abm", "1");
            }
        });
        
        recyclerView = ((androidx.recyclerview.widget.RecyclerView) findViewById(com.selfie.beautycam.camera.makeup.R.id.rl_image_picker_activity));
        recyclerView.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
                // 每次进入页面只上报第一次拖动
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING && pendingRefresh) {
                    // Cleared before reporting, so later drags in the same visit are not reported.
                    pendingRefresh = false;
                    StatsReporter.getInstance(MainApplication.getAppInstance()).reportPageSlide("pg_abm", "2");
                }
            }
        });
        albumsEmptyView = findViewById(com.selfie.beautycam.camera.makeup.R.id.albums_empty);
        android.view.LayoutInflater inflater = (android.view.LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        bannerAdContainer = findViewById(com.selfie.beautycam.camera.makeup.R.id.fl_banner_ad);
    }

    public final void readIntent() {

        android.content.Intent intent = getIntent();

        // An intent carrying a data URI counts as a deeplink, and its "is_from" extra is then not
        // read.
        if (intent.getData() != null) {
            source = "from_deep_link";
            fromDeeplin = true;
        } else {
            source = intent.getStringExtra("is_from");
            intent.getIntExtra("ad_from", 0);
        }

        // The bundle is kept for onItemClick and the adapter; without it, pageFrom, fromCamera and
        // function keep their earlier or default values.
        if(null != (extrasBundle = intent.getBundleExtra("extr_nx_act_bndl"))){
            pageFrom = extrasBundle.getString("RES");
            fromCamera = extrasBundle.getBoolean("ext_frm_cam", false);
            // Defaults to an empty string when the bundle lacks the key.
            function = extrasBundle.getString("function", "");
        }

        fromDeeplinkNoti = getIntent().getBooleanExtra("from_deeplink_noti", false);
        reportDeeplink();

        intent.getBooleanExtra("ImagePicker.ReturnDirectly", false);
        intent.getIntExtra("call_type_pick", -1);
        clearStatus = intent.getBooleanExtra("clear_status", true);
        showSavedPath = intent.getBooleanExtra("show_saved_path", false);
    }

    public final void handleNotificationIntent(android.content.Intent intent){
        if (intent == null) {
            return;
        }
        // The "cbnc" extra reports an active-level event before the source-based checks below.
        if (intent.getBooleanExtra("cbnc", false)) {
            StatsReporter.getInstance(this).reportActiveLevel(2);
            StatsReporter.getInstance(this).reportEvent("n_c", "cbncl");
        }
        // This local value is read from the given intent and hides the source field.
        java.lang.String source = intent.getStringExtra("is_from");

        if ("from_float_normal".equals(source) || "from_float".equals(source)
                || "from_screensaver".equals(source)) {
            StatsReporter.getInstance(this).reportEvent("n_c", source);
            StatsReporter.getInstance(this).reportActiveLevel(2);
        }
    }

    public final void reportDeeplink() {
        // A notification deeplink takes precedence, so only one of the two events is sent even if
        // both flags are set.
        if (fromDeeplinkNoti) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("deeplink_noti_jump_suc", "lvjing");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("deeplink_key", obj);
            StatsReporter.getInstance(MainApplication.getAppInstance()).reportActiveLevel(2);
        } else if (fromDeeplin) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("deeplink_noti_jump_suc", "dp_lvjing");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("deeplink_key", obj);
            StatsReporter.getInstance(MainApplication.getAppInstance()).reportActiveLevel(2);
        }
    }

    public final void reportPageShow() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("page", "pg_abm");
            obj.put("pg_fm", pageFrom == null ? "7" : pageFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this).sendEvent("page_show", obj);
    }

    public final void setupRecycler() {
        adapter = new AlbumPickerAdapter(this, extrasBundle);
        adapter.setListener(this);

        // Three columns; items of view type 0 take all three spans and so fill a row by
        // themselves.
        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 根据 Adapter 中定义的 item 类型，来定义不同视图如何在网格中展示。
                int viewType = adapter.getItemViewType(position);
                if (viewType == 0) {
                    return 3;
                }
                return 1;
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Position 0 gets no offsets. The rest are placed by position % 3: 1 is the left
                // column, 2 the middle and 0 the right, so positions 1, 2, 3 get a 10dp left gap,
                // 5dp on each side, and a 10dp right gap.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    return;
                }

                // 一行有三项，onTop 是第一项，onBottom 是第三项。
                int maxCount = 3;
                int onTopIndex = position % maxCount;

                // 设置 item 左右的间隔
                if (onTopIndex == 1) {
                    outRect.left = DisplayUtils.dpToPx(10); // onTop item 左边和 RecyclerView 边界的间隔
                } else if (onTopIndex == 0) {
                    outRect.right = DisplayUtils.dpToPx(10); // onBottom item 右边和 RecyclerView 边界的间隔
                } else {
                    outRect.left = DisplayUtils.dpToPx(5);
                    outRect.right = DisplayUtils.dpToPx(5);
                }

                // 设置 item 底部间隔
                outRect.bottom = DisplayUtils.dpToPx(5);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public final void showLoading() {
        // Any earlier dialog is closed first so that only one shows. Errors from showing it are
        // swallowed, and it cannot be cancelled by the user.
        dismissLoading();
        try {
            if (!ImagePickerActivity.this.isFinishing()) {
                loadingDialog = new LoadingDialog(ImagePickerActivity.this);
                loadingDialog.show();
                loadingDialog.setCancelable(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Filters the shared images by album index under their lock. An index at or beyond the album
     * count gives an empty selection, and the grid stays visible whenever albums exist.
     */
    public void selectAlbum(AlbumFolder album) {
        int albumIndex = album.index;
        java.util.List<LabeledId> albumImages = new java.util.ArrayList<LabeledId>();
        if (albumIndex < albums.size()) {
            synchronized (images) {
                for (LabeledId image : images) {
                    if (image == null) {
                        continue;
                    }
                    if (image.code == albumIndex) {
                        albumImages.add(image);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.setImages(albumImages, fromCamera);
        }
        if (albumImages.size() == 0 && getAlbumList().size() == 0) {
            recyclerView.setVisibility(android.view.View.GONE);
            albumsEmptyView.setVisibility(android.view.View.VISIBLE);
        } else {
            recyclerView.setVisibility(android.view.View.VISIBLE);
            albumsEmptyView.setVisibility(android.view.View.GONE);
        }
    }
}
