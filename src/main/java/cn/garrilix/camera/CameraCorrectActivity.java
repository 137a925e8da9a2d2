/*
 * Runs a calibration flow that records how the camera preview and taken pictures must be rotated
 * for the front or back camera. onCreate opens the camera, shows the preview and a start dialog.
 * Its enter button leads to a preview-rotation choice, then to a shoot dialog that takes a
 * picture. The picture is written to a temp file, decoded and shown in a four-tile dialog with one
 * tile per quarter turn; Done saves the chosen turn through CameraUtils and finishes. Dismissing
 * any step, pausing or cancelling also finishes, so the flow runs once per launch.
 */
package cn.garrilix.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garrilix.camera.util.CameraAttrs;
import cn.garrilix.lib.CameraUtils;
import cn.garrilix.lib.Directories;
import app.editor.ToastUtils;
import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.utils.ImageFileAsync;
import cn.garrilix.motu.photowonder.BaseActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.editor.CameraCorrectPreview;
import app.editor.CommonDialogFragment;
import app.editor.CorrectShootDialog;
import app.editor.CorrectStartDialog;
import app.editor.Logger;
import app.editor.PreviewRotationDialog;

public class CameraCorrectActivity extends BaseActivity {

    /**
     * Picture decoded from the last shot, already flipped for the front camera; it is the source
     * of the four tiles.
     */
    public Bitmap bitmap;
    public FrameLayout previewFrame;
    /**
     * The four-tile dialog once shown, kept so onDestroy and configuration changes can dismiss it.
     */
    public CameraCorrect4PicDialog cameraDialog;
    public ImageView imageView;
    public Camera camera;
    public OrientationEventListener orientationListener;
    public CameraCorrectPreview preview;
    /**
     * Passed to setDisplayOrientation in degrees. rotatePreview adds 90 to it, modulo 360.
     */
    public int previewRotation;
    /**
     * orientation from accelerate sensor
     */
    public int orientation = 0;
    /**
     * rotation of the saved picture
     */
    public int pictureRotation;
    /**
     * Which camera is calibrated, read from the boolean intent extra "front"; false, the default,
     * means the back camera.
     */
    public boolean front;
    /**
     * Set from CameraUtils.getCameraId. When it is -1, the default camera is opened instead.
     */
    public int cameraId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_correct_activity);

        Intent intent = getIntent();
        front = intent.getBooleanExtra("front", false);

        imageView = (ImageView) findViewById(R.id.image);
        // Must run before openCamera, which applies previewRotation right after opening the
        // camera.
        initRotation();

        // openCamera may fail and call finish, leaving camera null; the check below stops the
        // setup in that case.
        openCamera();

        // Started before the null check, so the listener exists even when the activity finishes
        // early; onDestroy disables it.
        startOrientationListener();

        if (camera == null) {
            finish();
            return;
        }

        try {
            // If this throws, the activity finishes.
            camera.setDisplayOrientation(previewRotation);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        preview = new CameraCorrectPreview(this, camera);
        previewFrame = (FrameLayout) findViewById(R.id.preview_frame);
        previewFrame.addView(preview);


        updatePreviewSize();
        showFacingDialog(front);
    }

    /**
     * Start dialog of the flow: enter opens the rotation choice, and dismissing finishes the
     * activity.
     */
    public final void showFacingDialog(boolean front) {
        CorrectStartDialog.newInstance(new CommonDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDialogDismissed() {
                CameraCorrectActivity.this.finish();
            }
        }, new CommonDialogFragment.OnEnterButtonListener() {
            @Override
            public void onEnterClicked() {
                showRotationChoiceDialog();
            }
        }, front).show(getFragmentManager(), "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        if (cameraDialog != null && cameraDialog.isShowing()) {
            cameraDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause and the activity finishes, so leaving the screen
        // ends the calibration. A new launch opens the camera again.
        releaseCamera();

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public final void takePicture() {
        if (camera == null) {
            return;
        }

        // Display orientation in degrees for this camera; computePictureRotation divides it by 90.
        int display = CameraUtils.getDisplayRotation(this);
        int displayOri = CameraUtils.getDisplayOrientation(display, cameraId);
        Camera.Parameters parameters = camera.getParameters();
        int rotation = computePictureRotation(this, front, orientation, displayOri);
        // Rotation in degrees applied to the delivered JPEG, either to its pixels or to its EXIF
        // orientation tag.
        parameters.setRotation(rotation);
        camera.setParameters(parameters);

        try {
            // Only a JPEG callback is given. A RuntimeException, thrown for example when the
            // preview is not running, is only logged, and no picture follows.
            camera.takePicture(null, null, mPictureCallback);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the rotation of the taken picture from the sensor orientation (in quarter turns)
     * and the display orientation (in degrees).
     */
    public final int computePictureRotation(Context context, boolean front, int orientation, int displayOrientation) {
        int rotationClockwise;
        // The flip flags come from CameraAttrs and pick which of the two formulas below applies.
        boolean flip = front ? CameraAttrs.frontPictureFlipped : CameraAttrs.backPictureFlipped;
        // Converts the display orientation to quarter turns and offsets the result by one. The +5
        // (4 + 1) keeps the sum positive for orientation 0 to 3 and display orientation up to 270.
        // Example: orientation 0 and display 90 give (0 - 1 + 5) % 4 = 0.
        int rr = (orientation - displayOrientation / 90 + 5) % 4;
        // Unflipped, the example gives (0 + 1) * 90 % 360 = 90; flipped, it gives (4 - 0 + 3) * 90
        // % 360 = 270, the opposite direction. With orientation 1 and display 90, rr is 1 and both
        // formulas give 180.
        rotationClockwise = flip ? (4 - rr + 3) * 90 % 360 : (rr + 1) * 90 % 360;
        return rotationClockwise;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the preview for the new display size, dismisses the four-tile dialog and
        // restarts the flow from the start dialog.
        updatePreviewSize();
        if (cameraDialog != null) {
            cameraDialog.dismiss();
        }
        showFacingDialog(front);
    }

    /**
     * Writes the taken picture to a temp file and loads it
     */
    public Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Each shot overwrites the same file in the temp directory.
            File pictureFile = new File(new File(Directories.getTempPath()), "camera_correct");

            try {
                // The finally closes the stream even when the write fails; the IOException then
                // lands in a catch below.
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }

                // Runs only after a successful write. On a file error the message is only logged,
                // and no tile dialog appears.
                loadImage(pictureFile.getAbsolutePath());

            } catch (FileNotFoundException e) {
                Logger.debug("CameraCorrectActivity", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Logger.debug("CameraCorrectActivity", "Error accessing file: " + e.getMessage());
            }
        }
    };

    public final void openCamera() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                cameraId = 0;
                // Without a matching id, Camera.open() with no argument opens the first
                // back-facing camera.
                cameraId = CameraUtils.getCameraId(front);
                // Open the correct camera
                if (cameraId == -1) {
                    camera = Camera.open();
                } else {
                    camera = Camera.open(cameraId);
                }
            } else {
                // Camera.open(int) only exists from API 9, so on older releases front has no
                // effect here.
                camera = Camera.open();
            }
            // rotate for preview
            camera.setDisplayOrientation(previewRotation);

        } catch (Exception e) {
            // On any failure the activity finishes and camera may be left null; onCreate checks
            // for that.
            e.printStackTrace();
            finish();
        }
    }

    public final void startOrientationListener() {
        // start orientation listener
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Rounds the angle to the nearest quarter turn. 44° gives 89 / 90 = 0, 46° gives
                // 91 / 90 = 1, and 350° gives 395 % 360 / 90 = 0. The listener's unknown value,
                // -1, gives 44 / 90 = 0.
                int o = ((orientation + 45) % 360) / 90;
                if (CameraCorrectActivity.this.orientation != o) {
                    CameraCorrectActivity.this.orientation = o;
                }
            }
        };

        orientationListener.enable();
    }

    public final void updatePreviewSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point(display.getWidth(), display.getHeight());
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }

        Camera.Size previewSize = parameters.getPreviewSize();

        // resize preview view
        int width = size.x;
        // Preview sizes are reported in landscape, so width and height swap for the portrait
        // frame. A 1080-pixel-wide screen and a 1920x1080 preview give a height of 1080 * 1920 /
        // 1080 = 1920.
        int height = (int) (1.0f * width * previewSize.width / previewSize.height);

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The frame keeps the screen width and takes the derived height, so the preview keeps its
        // aspect ratio.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewFrame.getLayoutParams();
        params.width = width;
        params.height = height;
        previewFrame.setLayoutParams(params);
    }

    public final void initRotation() {
        // rotation of preview
        previewRotation = CameraUtils.getPreviewRotation(this, front);

        // initialize the rotation of picture
        pictureRotation = CameraUtils.getSavedPictureRotation(this, front);
        // A result of -1 falls back to 0, which marks the unrotated up-left tile in the four-tile
        // dialog.
        if (pictureRotation == -1) {
            pictureRotation = 0;
        }
        Logger.debug("XYZ", "initRotation  mPictureRot = " + pictureRotation);
    }

    public final void loadImage(String path) {
        new ImageFileAsync().loadImageAsync(this, Uri.fromFile(new File(path)), 640, 640,
                new ImageFileAsync.OnFileLoadedListener() {
                    @Override
                    public void onFileLoaded(int taskKey, Bitmap bitmap, Object object) {

                        // On a failed load no tile dialog is shown, and the preview stays visible.
                        if (bitmap == null) {
                            return;
                        }

                        Bitmap flippedBitmap = null;
                        if (front && bitmap != null) {
                            // Front-camera pictures go through ImageProcessUtils.flip before they
                            // become the tile source.
                            flippedBitmap = ImageProcessUtils.flip(bitmap, true);
                        } else {
                            flippedBitmap = bitmap;
                        }

                        CameraCorrectActivity.this.bitmap = flippedBitmap;
                        imageView.setImageBitmap(CameraCorrectActivity.this.bitmap);
                        // Hides the live preview, so the taken picture in imageView shows behind
                        // the dialog.
                        preview.setVisibility(View.GONE);
                        showFourPicDialog();

                    }
                });
    }

    public final void releaseCamera() {
        try {
            if (camera != null) {
                camera.release();
                // Nulled after release, so later calls do nothing.
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void rotatePreview() {
        try {
            // Adds a quarter turn modulo 360, so 270 becomes 0.
            previewRotation = (previewRotation + 90) % 360;
            // The preview is stopped around setDisplayOrientation, which before API 14 may not be
            // changed while the preview runs.
            camera.stopPreview();
            camera.setDisplayOrientation(previewRotation);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog that leads to taking the picture
     */
    public final void showRetakeDialog() {
        // Enter takes the picture; dismissing finishes the activity.
        CorrectShootDialog.newInstance(new CommonDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDialogDismissed() {
                CameraCorrectActivity.this.finish();
            }
        }, new CommonDialogFragment.OnEnterButtonListener() {
            @Override
            public void onEnterClicked() {
                takePicture();
            }
        }).show(getFragmentManager(), "");
    }

    public final void showRotationChoiceDialog() {
        PreviewRotationDialog.newInstance(
                new CommonDialogFragment.OnRadioSelectedListener() {
                    @Override
                    public void onRadioSelected(int which) {
                        // Choice 0 keeps the current preview rotation, saves it for this camera
                        // and moves on to shooting. Choice 1 only turns the preview another
                        // quarter turn.
                        if (which == 0) {
                            CameraUtils.savePreviewRotation(CameraCorrectActivity.this, front,
                                    previewRotation);
                            showRetakeDialog();
                        } else if (which == 1) {
                            rotatePreview();
                        }


                    }
                },
                new CommonDialogFragment.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismissed() {
                        CameraCorrectActivity.this.finish();
                    }
                }
        ).show(getFragmentManager(), "");
    }

    public final void showFourPicDialog() {
        // Each tile shows the picture turned by a set angle: up left 0°, up right 90°, down left
        // 180°, down right 270°. These match pictureRotation 0 to 3.
        final CameraCorrect4PicDialog dialog = new CameraCorrect4PicDialog(this);
        final Bitmap srcBitmap = bitmap;
        final Bitmap dstBitmap1 = ImageProcessUtils.rotate(srcBitmap, 90);
        final Bitmap dstBitmap2 = ImageProcessUtils.rotate(srcBitmap, 180);
        final Bitmap dstBitmap3 = ImageProcessUtils.rotate(srcBitmap, 270);


        // Each rotated copy is cropped by ImageProcessUtils.ImageCrop before it becomes a tile
        // background.
        dialog.setUpLeftDrawable(new BitmapDrawable(ImageProcessUtils.ImageCrop(srcBitmap)));
        dialog.setUpRightDrawable(new BitmapDrawable(ImageProcessUtils.ImageCrop(dstBitmap1)));
        dialog.setDownLeftDrawable(new BitmapDrawable(ImageProcessUtils.ImageCrop(dstBitmap2)));
        dialog.setDownRightDrawable(new BitmapDrawable(ImageProcessUtils.ImageCrop(dstBitmap3)));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = dm.density;

        Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.camera_select_confirm);
        // Marker side of 124 density-independent pixels, for example 372 pixels at density 3.0.
        int len = (int) (124.0f * density);
        // The confirm icon on a black background; this image layer marks the chosen tile.
        final Bitmap selectedImage = ImageProcessUtils.addBackgroundColorBitmap(original, len, len, 0xFF000000, 100);
        Bitmap temp = Bitmap.createBitmap(selectedImage);

        // Marks the tile of the saved or default rotation; a value outside 0 to 3 marks none.
        switch (pictureRotation) {
            case 0:
                dialog.setUpLeftBitmap(selectedImage);
                break;
            case 1:
                dialog.setUpRightBitmap(selectedImage);
                break;
            case 2:
                dialog.setDownLeftBitmap(selectedImage);
                break;
            case 3:
                dialog.setDownRightBitmap(selectedImage);
                break;
        }

        // board, made from a copy of the marker, is set on every tile before the chosen one gets
        // the marker again, so only one tile looks selected.
        final Bitmap board = ImageProcessUtils.setImageDrawable(temp, 0);
        dialog.withClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.setUpLeftBitmap(board);
                dialog.setUpRightBitmap(board);
                dialog.setDownLeftBitmap(board);
                dialog.setDownRightBitmap(board);
                // Tile codes only move the mark and change pictureRotation; nothing is saved until
                // Done.
                switch (which) {
                    case -4000: { // up left
                        dialog.setUpLeftBitmap(selectedImage);
                        pictureRotation = 0;
                        break;
                    }
                    case -4001: { // up right
                        pictureRotation = 1;
                        dialog.setUpRightBitmap(selectedImage);
                        break;
                    }
                    case -4002: { // down left
                        dialog.setDownLeftBitmap(selectedImage);
                        pictureRotation = 2;
                        break;
                    }
                    case -4003: { // down right
                        dialog.setDownRightBitmap(selectedImage);
                        pictureRotation = 3;
                        break;
                    }
                    // Done is the highlight button: it saves pictureRotation for the current
                    // camera and ends the activity.
                    case DialogInterface.BUTTON1: { // Done
                        dialogInterface.dismiss();
                        CameraUtils.savePictureRotation(CameraCorrectActivity.this, front,
                                pictureRotation);
                        Logger.debug("XYZ", "mFront = " + front + "   mPictureRot = " + pictureRotation);
                        ToastUtils.showLongToastRes(R.string.camera_correct_finish);
                        CameraCorrectActivity.this.finish();
                        break;
                    }
                }
            }
        });
        // Cancelling the dialog, by the cancel button or the back key, ends the activity without
        // saving.
        dialog.withCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                CameraCorrectActivity.this.finish();
            }
        });
        // A picture can arrive after the activity has started finishing; the dialog is not shown
        // then.
        if (!isFinishing()) {
            cameraDialog = dialog;
            dialog.show();
        }
    }

    @Override
    public String getPageName() {
        return "page_cam_correct";
    }

}
