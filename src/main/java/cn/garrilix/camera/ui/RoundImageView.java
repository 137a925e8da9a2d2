/*
 * Image view whose image, and optionally its background, are wrapped in RoundedDrawable from the
 * roundedimageview library. This lets them draw with rounded corners or an oval, a border and tile
 * modes. Shape settings are kept in fields here and pushed to the wrapped drawables by
 * applyToDrawable, which is reached through updateDrawable for the image and updateBackground for
 * the background. Every image setter wraps the new drawable before handing it to ImageView, and
 * each shape setter re-applies the settings. The view keeps its own scale type for the drawables
 * and gives ImageView FIT_XY for the listed types, so scaling happens inside the drawable.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;
import app.editor.Logger;
import app.editor.StyleableIds;

public class RoundImageView extends ImageView {

    private static final String TAG = "RoundImageView";

    /**
     * Sentinel for an absent tile mode attribute, so it can be told apart from the explicit modes.
     */
    private static final int TILE_MODE_UNDEFINED = -2;
    /**
     * Attribute values that toTileMode maps to Shader tile modes.
     */
    private static final int TILE_MODE_CLAMP = 0;
    private static final int TILE_MODE_REPEAT = 1;
    private static final int TILE_MODE_MIRROR = 2;

    public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;

    public float cornerRadius = 0;
    public float borderWidth = 0;
    public ColorStateList borderColors = ColorStateList.valueOf(-16777216);
    /**
     * Scale type reported by getScaleType and given to the drawables; ImageView itself may hold
     * FIT_XY instead.
     */
    public ScaleType scaleType;
    public boolean oval = false;
    public Shader.TileMode tileModeX = DEFAULT_TILE_MODE;
    public Shader.TileMode tileModeY = DEFAULT_TILE_MODE;

    /**
     * Only when this is true does updateBackground wrap and shape the background.
     */
    public boolean useBackground = false;

    /**
     * Current image, already wrapped by one of the image setters.
     */
    public Drawable imageDrawable;
    public Drawable backgroundDrawable;
    /**
     * Resource id of the current image, or 0 when the image came from a bitmap, drawable or URI;
     * setImageResource reloads only when the id differs.
     */
    public int imageResource;

    /**
     * Indexed by the scale type attribute value, e.g. 6 selects CENTER_CROP.
     */
    public static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.roundImageViewAttrs, defStyle, 0);

        // A missing attribute yields -1, which falls back to FIT_CENTER.
        int index = a.getInt(0, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
        }

        // Absent dimensions come back as -1 and are clamped to 0 below.
        cornerRadius = a.getDimensionPixelSize(4, -1);
        borderWidth = a.getDimensionPixelSize(3, -1);

        if (cornerRadius < 0)
            cornerRadius = 0;
        if (borderWidth < 0)
            borderWidth = 0;

        // A missing color list falls back to the default border color.
        borderColors =
                a.getColorStateList(2);

        if (borderColors == null)
            borderColors = ColorStateList.valueOf(-16777216);

        useBackground =
                a.getBoolean(6, false);
        oval = a.getBoolean(7, false);

        // The general tile mode sets both axes first, and the per-axis attributes read after it
        // override it.
        final int tileMode =
                a.getInt(8, TILE_MODE_UNDEFINED);
        if (tileMode != TILE_MODE_UNDEFINED) {
            setTileModeX(toTileMode(tileMode));
            setTileModeY(toTileMode(tileMode));
        }

        final int tileModeX =
                a.getInt(9, TILE_MODE_UNDEFINED);
        if (tileModeX != TILE_MODE_UNDEFINED) {
            setTileModeX(toTileMode(tileModeX));
        }

        final int tileModeY =
                a.getInt(10, TILE_MODE_UNDEFINED);
        if (tileModeY != TILE_MODE_UNDEFINED) {
            setTileModeY(toTileMode(tileModeY));
        }

        updateDrawable();

        // Wraps the background held at this point and reinstalls it; with useBackground false the
        // drawable is passed on unwrapped.
        updateBackground(true);
        super.setBackgroundDrawable(backgroundDrawable);

        a.recycle();
    }

    /**
     * Unmatched values, including the sentinel, give null, and the tile mode setters store that
     * null.
     */
    public static Shader.TileMode toTileMode(int value) {
        switch (value) {
            case TILE_MODE_CLAMP:
                return Shader.TileMode.CLAMP;
            case TILE_MODE_REPEAT:
                return Shader.TileMode.REPEAT;
            case TILE_MODE_MIRROR:
                return Shader.TileMode.MIRROR;
            default:
                return null;
        }
    }

    /**
     * Resolves imageResource and wraps the result; it returns null without loading when there are
     * no Resources.
     */
    public final Drawable loadResourceDrawable() {
        int imageResource = this.imageResource;
        Resources rsrc = getResources();
        if (rsrc == null)
            return null;

        Drawable d = null;

        if (imageResource != 0) {
            try {
                d = rsrc.getDrawable(imageResource);
            } catch (Exception e) {
                Logger.logWarning(TAG, "Unable to find resource: " + this.imageResource, e);
                // Clearing the id lets a later setImageResource call with the same id try again
                // instead of being skipped.
                this.imageResource = 0;
            }
        }

        return RoundedDrawable.fromDrawable(d);
    }

    @Override
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so that both background setters wrap the drawable.
        setBackgroundDrawable(background);
    }

    public final void updateDrawable() {
        Drawable d = imageDrawable;
        if (d != null) {
            applyToDrawable(d);
        }
    }

    public final void updateBackground(boolean getCopy) {
        if (!useBackground)
            return;

        // true re-wraps the current background; false only re-applies the shape settings to the
        // existing wrapper.
        if (getCopy) {
            backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
        }

        applyToDrawable(backgroundDrawable);
    }

    public final void applyToDrawable(Drawable d) {
        if (d == null)
            return;

        // Only RoundedDrawable instances take the settings. A LayerDrawable is searched layer by
        // layer, and other types are left unchanged.
        if (d instanceof RoundedDrawable) {
            RoundedDrawable rd = ((RoundedDrawable) d);
            rd.setScaleType(scaleType);
            rd.setCornerRadius(cornerRadius);
            rd.setBorderWidth(borderWidth);
            rd.setBorderColor(borderColors);
            rd.setOval(oval);
            rd.setTileModeX(tileModeX);
            rd.setTileModeY(tileModeY);
        } else if (d instanceof LayerDrawable) {
            LayerDrawable ld = ((LayerDrawable) d);

            for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                // The recursion reaches RoundedDrawable layers nested at any depth.
                applyToDrawable(ld.getDrawable(i));
            }
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so that a state-dependent border color shows the new state.
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            // The drawable does its own scaling, so the view only stretches it to its bounds
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                // MATRIX, and any type not listed above, goes to ImageView unchanged.
                default:
                    super.setScaleType(scaleType);
                    break;
            }
            updateDrawable();
            updateBackground(false);
            invalidate();
        }
    }

    public int getBorderColor() {
        return borderColors.getDefaultColor();
    }

    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderColor(ColorStateList colors) {
        // A null argument never equals the current list, so it takes the default color below.
        if (this.borderColors.equals(colors))
            return;
        this.borderColors =
                (colors != null) ? colors :
                        ColorStateList.valueOf(-16777216);
        updateDrawable();
        updateBackground(false);
        // A color change is only visible when a border is drawn.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * Takes a dimension resource id. An int literal such as 5 resolves to this overload, not to
     * the float one.
     */
    public void setBorderWidth(int resId) {
        setBorderWidth(getResources().getDimension(resId));
    }

    public void setBorderWidth(float width) {
        if (this.borderWidth == width)
            return;

        this.borderWidth = width;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int resId) {
        setCornerRadius(getResources().getDimension(resId));
    }

    public void setCornerRadius(float radius) {
        if (this.cornerRadius == radius)
            return;

        this.cornerRadius = radius;
        updateDrawable();
        updateBackground(false);
    }

    public void setOval(boolean oval) {
        // Updates even when the value is unchanged.
        this.oval = oval;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    public Shader.TileMode getTileModeX() {
        return tileModeX;
    }

    public void setTileModeX(Shader.TileMode tileModeX) {
        if (this.tileModeX == tileModeX)
            return;

        this.tileModeX = tileModeX;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    public Shader.TileMode getTileModeY() {
        return tileModeY;
    }

    public void setTileModeY(Shader.TileMode tileModeY) {
        if (this.tileModeY == tileModeY)
            return;

        this.tileModeY = tileModeY;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing the id means a later setImageResource call with the previous id loads it again.
        imageResource = 0;
        imageDrawable = RoundedDrawable.fromBitmap(bm);
        updateDrawable();
        // ImageView receives the wrapped drawable, not the raw bitmap.
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        imageResource = 0;
        imageDrawable = RoundedDrawable.fromDrawable(drawable);
        updateDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        if (imageResource != resId) {
            imageResource = resId;
            imageDrawable = loadResourceDrawable();
            updateDrawable();
            super.setImageDrawable(imageDrawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // ImageView decodes the URI first, and its drawable is then wrapped through
        // setImageDrawable.
        setImageDrawable(getDrawable());
    }

    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Stored first so that updateBackground wraps this drawable; ImageView receives the
        // wrapped copy when useBackground is set.
        this.backgroundDrawable = background;
        updateBackground(true);
        super.setBackgroundDrawable(backgroundDrawable);
    }
}
