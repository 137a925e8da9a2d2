/*
 * Lets the user pan, zoom and rotate a photo, then hands the framed result to the scan screen.
 * start supplies the image URI, the source page and an optional report bundle, and onCreate loads
 * the image into a pinch view via Glide. Done captures what the view shows, saves it to a
 * temporary file and launches SeScanPhotoActivity before finishing. Rotate reloads the original
 * image from MediaStore and rotates it. Button actions send stats events under the page name
 * "epk".
 */
package com.zalratec.funface;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.fenlavo.motu.photowonder.BaseWonderActivity;

import com.zalratec.funface.view.PinchImageView;

import java.io.IOException;

import app.editor.ClickThrottle;
import app.editor.FaceImageSaver;
import app.editor.DebugConfig;
import app.editor.Logger;
import app.editor.StatsReporter;

import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class SeEditorPhotoActivity extends BaseWonderActivity implements View.OnClickListener{
    private PinchImageView imageView;
    private Button selectImage;
    private Uri uri;
    private ImageView back;
    private ImageView rotate;
    /**
     * The angle for the next rotate tap; it starts at 270 and drops by 90 after each tap.
     */
    private int degree=270;

    /**
     * Returns the view's drawing cache, so the result reflects the current pan and zoom rather
     * than the source file.
     */
    private Bitmap getViewBitmap(View view) {
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.SE_EDITOR_ACTIVITY);
        imageView = findViewById(R.id.SE_PINCHIMAGEVIEW);
        selectImage = findViewById(R.id.DONE_BTN);
        selectImage.setOnClickListener(this);
        back = findViewById(R.id.OLDAGE_BTN_BACK);
        back.setOnClickListener(this);
        rotate=findViewById(R.id.OLDAGE_BTN_HOME);
        rotate.setOnClickListener(this);
        uri = this.getIntent().getData();
        fromPage = this.getIntent().getStringExtra("from_page");
        RequestBuilder<Bitmap> request = Glide.with(SeEditorPhotoActivity.this).asBitmap();
        request.load(uri);
        request.into(imageView);
    }

    public static Bitmap rotateBitmap(final Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creates a new bitmap of the whole source rotated by angle, with filtering enabled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void start(Activity activity, Uri uri, String fromPage, Bundle reportBundle) {
        Intent intent = new Intent(activity, SeEditorPhotoActivity.class);
        intent.setData(uri);
        intent.putExtra("from_page", fromPage);
        // The report bundle is attached only when it is non-null.
        if (reportBundle != null) {
            intent.putExtra("ext_rpt_bndl", reportBundle);
        }
        activity.startActivity(intent);
    }
    @Override
    public String getPageName() {
        return "epk";
    }
    private void trackEvent(String eventName) {
        StatsReporter.EventBuilder b = newReportBuilder();
        b.setAction(eventName);
        b.put("epc", eventName);
        b.send(this, getPageName());
        JSONObject jo = new JSONObject();
    }
    @Override
    public void onBackPressed() {
        trackEvent("ech");
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (ClickThrottle.tryAcquire()) {
            return;
        }

        if (view == selectImage) {

            // If no temporary URI comes back, the screen stays open and nothing is reported.
            Uri saveUri= FaceImageSaver.saveTempBitmap(getViewBitmap(imageView));
            if (saveUri == null) {
                return;
            }
            SeScanPhotoActivity.launch(this, saveUri, fromPage, reportBundle);
            StatsReporter.EventBuilder b = newReportBuilder();
            b.setAction("eca");
            b.put("epc", "eca");
            // The event records the pinch view's offset and scale at the moment of confirming.
            b.put("ept", imageView.getOffsetX());
            b.put("eps", imageView.getScale());
            b.send(this, getPageName());
            finish();
        }else if(view==rotate){
            Bitmap bitmap = null;
            try {
                // Each tap rotates the original file, not the displayed bitmap, so the angle is
                // absolute. Java's remainder keeps the sign, so successive taps use 270, 180, 90,
                // 0, -90, -180, -270, then 0 again.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                imageView.setImageBitmap(rotateBitmap(bitmap, degree));
                degree=(degree-90)%360;
            } catch (IOException e) {
                // If reading fails, the image and the angle stay unchanged, but the rotate event
                // is still sent.
                if (DebugConfig.loggingEnabled) {
                    Logger.debug("BaseWonderActivity", e.getMessage());
                }
            }
            trackEvent("ecr");

        }
        else if(view==back){
            finish();
            trackEvent("ecb");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The page report is sent on every resume.
        this.reportPageExit();
    }

}
