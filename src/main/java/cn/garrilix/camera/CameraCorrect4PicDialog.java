/*
 * Dialog that shows four image tiles and reports which one the user taps. Each tile has two
 * layers: the Drawable setters set the tile background, and the Bitmap setters set the image drawn
 * over it. Taps on the tiles reach the client listener with codes -4000 to -4003 (up left, up
 * right, down left, down right), and the highlight button sends BUTTON1. The listener is set with
 * withClickListener, which returns the dialog so calls can be chained.
 */
package cn.garrilix.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

public class CameraCorrect4PicDialog extends Dialog implements View.OnClickListener, DialogInterface {


    public ImageView downLeftImage;
    public ImageView downRightImage;
    public ImageView upLeftImage;
    public ImageView upRightImage;
    public OnClickListener clickListener;

    /**
     * The content view is set here rather than in onCreate, so the tile views exist and can be
     * filled before show() is called.
     */
    public CameraCorrect4PicDialog(Context context) {
        super(context, R.style.camera_dialog);

        setContentView(R.layout.dialog_camera_4pic_correct);

        TextView title = (TextView) findViewById(R.id.title);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_highlight).setOnClickListener(this);

        upLeftImage = (ImageView) findViewById(R.id.select_up_left_image);
        upRightImage = (ImageView) findViewById(R.id.select_up_right_image);
        downLeftImage = (ImageView) findViewById(R.id.select_down_left_image);
        downRightImage = (ImageView) findViewById(R.id.select_down_right_image);

        upLeftImage.setOnClickListener(this);
        upRightImage.setOnClickListener(this);
        downLeftImage.setOnClickListener(this);
        downRightImage.setOnClickListener(this);
    }

    /**
     * Returns this dialog, so the call can be chained after withClickListener.
     */
    public CameraCorrect4PicDialog withCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        return this;
    }

    public void setDownLeftDrawable(Drawable drawable) {
        applyBackground(downLeftImage, drawable);
    }

    public void setDownLeftBitmap(Bitmap bitmap) {
        downLeftImage.setImageBitmap(bitmap);
    }

    public void setDownRightDrawable(Drawable drawable) {
        applyBackground(downRightImage, drawable);
    }


    public void setDownRightBitmap(Bitmap bitmap) {
        downRightImage.setImageBitmap(bitmap);
    }

    /**
     * setBackground exists only from API 16 (Jelly Bean). Older releases use
     * setBackgroundDrawable, which does the same.
     */
    public final void applyBackground(ImageView imageView, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(drawable);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }
    }


    public CameraCorrect4PicDialog withClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public void setUpLeftDrawable(Drawable drawable) {
        applyBackground(upLeftImage, drawable);
    }

    public void setUpLeftBitmap(Bitmap bitmap) {
        upLeftImage.setImageBitmap(bitmap);
    }

    public void setUpRightDrawable(Drawable drawable) {
        applyBackground(upRightImage, drawable);
    }


    public void setUpRightBitmap(Bitmap bitmap) {
        upRightImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        if (clickListener == null) {
            return;
        }

        // The cancel button is handled here and not passed on. Each tile and the highlight button
        // are forwarded to the listener with their own code.
        switch (view.getId()) {
            case R.id.btn_cancel: {
                // The isShowing check keeps a cancel on a hidden dialog from firing the cancel
                // listener.
                if (isShowing()) {
                    cancel();
                    dismiss();
                }
                break;
            }

            case R.id.btn_highlight: {
                if (clickListener != null) {
                    clickListener.onClick(this, DialogInterface.BUTTON1);
                }
                break;
            }

            // The four negative codes sit apart from the DialogInterface button constants, which
            // are -1 to -3, so the listener can tell tiles from buttons.
            case R.id.select_up_left_image: { // up left
                clickListener.onClick(this, -4000);
                break;
            }
            case R.id.select_up_right_image: { // up right
                clickListener.onClick(this, -4001);
                break;
            }
            case R.id.select_down_left_image: { //down left
                clickListener.onClick(this, -4002);
                break;
            }
            case R.id.select_down_right_image: { //down right
                clickListener.onClick(this, -4003);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
