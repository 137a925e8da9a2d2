/*
 * A selection overlay that adds a flag icon at the selected item's local point (width, 0), mapped
 * through the item's matrix. The constructor wraps the flag image in a CropSettings that cannot
 * scale or rotate, adds it to the screen's parent layout and keeps it invisible. showSelection
 * places and reveals the flag along with the selection, and hide hides both. dispatchTouchToFlag
 * reports hits only while the flag is visible.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.layer.CropSettings;

public class FlagOverlay extends SelectionOverlay
{
    public CropSettings flagHelper;

    public FlagOverlay(final ImageView maskImage, final Bitmap mask,
                       final ImageView maskContentImage, final Bitmap maskContent,
                       final ScreenControl screenControl)
    {
        super(maskImage, mask, maskContentImage, maskContent, screenControl);
        final ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        final Context localContext = maskImage.getContext();
        // container is inherited; here it is set to the screen's parent layout, which then hosts
        // the flag view.
        container = screenControl.getParentLayout();
        final ImageView flag = new ImageView(localContext);
        flag.setLayoutParams(layoutParams);
        flag.setScaleType(ImageView.ScaleType.MATRIX);

        final Drawable drawable = localContext.getResources().getDrawable(
                R.drawable.pe_flag_convert_n);
        // This cast requires pe_flag_convert_n to resolve to a BitmapDrawable, or a
        // ClassCastException is thrown.
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        flagHelper = new CropSettings(flag, bitmap, screenControl);
        flagHelper.setScalable(false);
        flagHelper.setRotateEnabled(false);

        container.addView(flagHelper.imageView);
        // INVISIBLE keeps the view in layout but hidden. hideFlag uses GONE instead.
        flagHelper.imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showSelection(final CropSettings cropSetting)
    {
        super.showSelection(cropSetting);
        // The flag is positioned after the superclass has shown the selection.
        positionFlag(cropSetting);
    }

    @Override
    public void hide()
    {
        super.hide();
        hideFlag();
    }

    public final void positionFlag(final CropSettings cropSetting)
    {
        final float mat[] = new float[9];
        cropSetting.getMatrix().getValues(mat);
        // The item's point (width, 0) is mapped into screen space, so the flag follows the item's
        // translation, scale and rotation.
        final Point flagLoc =
                Vec2.mapPoint(new Point(cropSetting.width, 0), cropSetting.getMatrix());
        final Matrix flagMatrix = new Matrix();
        // Subtracting half the flag size centers it on that point: a corner at (300,100) with a
        // 40x40 flag gives a translation of (280,80).
        flagMatrix.postTranslate(flagLoc.x - flagHelper.width / 2, flagLoc.y
                - flagHelper.height / 2);
        flagHelper.setMatrix(flagMatrix);
        // Raising the view keeps the flag drawn above sibling views in the container.
        flagHelper.imageView.bringToFront();
        flagHelper.imageView.setVisibility(View.VISIBLE);
    }

    public final void hideFlag()
    {
        // Nothing happens if flagHelper has not been assigned yet.
        if (flagHelper != null)
            flagHelper.imageView.setVisibility(View.GONE);
    }

    public boolean dispatchTouchToFlag(final Vec2 loc, final int touchPointCount)
    {
        // Both INVISIBLE and GONE return false, so only a shown flag can take touches.
        if (flagHelper.getView().getVisibility() == View.VISIBLE)
            return flagHelper.contains(loc, touchPointCount);
        else
            return false;
    }
}
