/*
 * Adds to the magnifier overlay a marker image centred on a layer's mapped top-right corner. The
 * constructor builds a non-rotatable, non-scalable ImageLayer from a drawable and adds it, hidden,
 * to the editor's content layout; showOverlay places it and hide removes it alongside the overlay.
 * markerVisible gates placement, and dispatchTouch reports marker hits only while it is visible.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.imagelayer.ImageLayer;

public class MarkerOverlay extends Magnifier{
    public boolean markerVisible = true;
    public ImageLayer marker;

    public MarkerOverlay(ImageView overlayView, Bitmap magnifier, ImageView mask, Bitmap maskBitmap, ImageEditor edit){
        super(overlayView,magnifier,mask,maskBitmap,edit);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context=overlayView.getContext();
        container = edit.getContentLayout();
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap distanceBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.overlay_marker)).getBitmap();
        marker = new ImageLayer(imageView, distanceBitmap, edit);
        marker.setRotatable(false);
        marker.setScalable(false);
        container.addView(marker.imageView);
        // INVISIBLE keeps its layout space; hideMarker later uses GONE.
        marker.imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOverlay(ImageLayer imageLayer) {
        super.showOverlay(imageLayer);
        placeMarker(imageLayer);
    }

    @Override
    public void hide(){
        super.hide();
        hideMarker();
    }


    public final void placeMarker(ImageLayer imageCurrent) {
        float [] dst=new float[9];
        imageCurrent.getMatrix().getValues(dst);
        // Image point (imageWidth, 0) mapped by the layer's matrix; subtracting half the marker
        // size centres it there. Target (300,80) with a 40x40 marker translates to (280,60).
        Point coord=new Point(imageCurrent.imageWidth, 0);
        Point target  = FloatPoint.mapPoint(coord, imageCurrent.getMatrix());
        if(markerVisible) {
            Matrix imageMatrix = new Matrix();
            imageMatrix.postTranslate(target.x - marker.imageWidth / 2, target.y - marker.imageHeight / 2);
            marker.setMatrix(imageMatrix);
            marker.imageView.bringToFront();
            marker.imageView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideMarker() {
        if(marker!=null)
            marker.imageView.setVisibility(View.GONE);
    }
    /**
     * A hidden or gone marker never claims the touch; otherwise its own containsPoint with
     * touchSlop decides.
     */
    public boolean dispatchTouch(FloatPoint touchStartPoint, int touchSlop) {
        if (marker.getImageView().getVisibility() == View.VISIBLE) {
            return marker.containsPoint(touchStartPoint, touchSlop);
        }
        return false;
    }
    public void setMarkerVisible(boolean markerVisible){
        this.markerVisible = markerVisible;
        marker.imageView.setVisibility(markerVisible? View.VISIBLE: View.INVISIBLE);
    }
}
