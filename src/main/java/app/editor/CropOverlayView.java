/*
 * Draws the crop overlay above the image: the area outside a four-corner quad is dimmed, the quad
 * gets a border, four third-lines and a width×height label. setCropInfo must run first, since it
 * maps the image bounds through the crop matrix into topLeft and bottomRight, sets up the paints
 * and allocates gridPoints. The quad corners and the label anchor are read from the static
 * ImageCornerEditor.corners array on every onDraw. Paths and paints are fields reused across
 * frames.
 */
package app.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.layer.CropSettings;

/**
 * 裁剪View
 */
public class CropOverlayView extends View
{
    /**
     * Static, so all instances share the values from the last setCropInfo call; onDraw fills the
     * dimming path to the view size instead.
     */
    public static int viewHeight, viewWidth;
    /**
     * Source of the crop settings and of the current crop rectangle; assigned by setCropInfo and
     * logged when onDraw fails.
     */
    public ScreenControl cropInfo;
    /**
     * Last label that was fitted; drawSizeText refits the font size only when the new text differs
     * from it.
     */
    public String sizeText = "";

    /**
     * Image origin and far corner mapped through the crop matrix; onDraw clips all drawing to the
     * rectangle they span.
     */
    public Vec2 topLeft, bottomRight;

    public AntiAliasPaint3 shadowPaint = new AntiAliasPaint3();
    public AntiAliasPaint3 borderPaint = new AntiAliasPaint3();
    public AntiAliasPaint3 bgPaint = new AntiAliasPaint3();
    public AntiAliasPaint3 textPaint = new AntiAliasPaint3();

    public int penWidth;
    public Context context;
    /**
     * Reset to the current view size on each onDraw, since getWidth and getHeight may still be 0
     * when setCropInfo runs.
     */
    public Rect clipRect;
    /**
     * Both paths are rebuilt and then reset within each onDraw; without the reset, contours from
     * earlier frames would pile up.
     */
    public Path bgPath = new Path();
    public Path clipPath = new Path();
    /**
     * Four grid lines, each row holding the two endpoints of one line; filled by drawGridLines and
     * set to null by releaseGrid.
     */
    public Vec2[][] gridPoints;

    public CropOverlayView(Context context)
    {
        super(context);
        this.context = context;
    }

    public void setCropInfo(ScreenControl cropInfo)
    {
        this.cropInfo = cropInfo;
        penWidth = context.getResources().getDimensionPixelSize(R.dimen.pen_width_1);
        CropSettings info = this.cropInfo.getCropSettings();
        // Mapping (0,0) and (imageWidth,imageHeight) gives the on-screen image bounds used as the
        // outer clip in onDraw.
        topLeft = new Vec2(0, 0).mapBy(info.getMatrix());
        bottomRight = new Vec2(info.imageWidth, info.imageHeight).mapBy(info.getMatrix());

        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getResources().getColor(R.color.crop_border));
        // The border is twice the grid line width; because onDraw clips away the inside of the
        // quad, only the outer half of this stroke shows.
        borderPaint.setStrokeWidth(penWidth * 2);

        bgPaint.setColor(context.getResources().getColor(R.color.crop_bg));
        bgPaint.setStyle(Paint.Style.FILL);

        clipRect = new Rect(0, 0, getWidth(), getHeight());

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(45.0F);
        textPaint.setShadowLayer(5.0F, 3.0F, 3.0F, -298634445);

        // Allocated once here and reused by drawGridLines, which overwrites all eight points each
        // frame.
        gridPoints = new Vec2[4][2];
        for(int i = 0; i < gridPoints.length; i++) {
            for(int j = 0; j < gridPoints[i].length; j++) {
                gridPoints[i][j] = new Vec2();
            }
        }

        viewHeight = this.cropInfo.getCropSettings().getBitmap().getHeight();
        viewWidth = this.cropInfo.getCropSettings().getBitmap().getWidth();
    }

    public void releaseGrid()
    {
        Vec2[][] tempPoints = new Vec2[4][2];
        for(int i = 0; i < tempPoints.length; i++) {
            for(int j = 0; j < tempPoints[i].length; j++) {
                tempPoints[i][j] = null;
            }
        }
        tempPoints = null;
        // After this gridPoints is null, so setCropInfo has to run again before drawGridLines can
        // draw.
        gridPoints = tempPoints;
    }

    // 按每个字符宽度向上取整后求和
    public static int measureTextWidth(Paint paint, String text)
    {
        // Example: two glyphs of width 10.2 count as 11 + 11 = 22, a little wider than the plain
        // sum; null or empty text gives 0.
        int textWidth = 0;

        if (text != null && text.length() > 0) {
            int stringLength = text.length();
            float[] widths = new float[stringLength];
            paint.getTextWidths(text, widths);

            for (int i = 0; i < stringLength; i++) {
                textWidth += (int) Math.ceil(widths[i]);
            }
        }

        return textWidth;
    }

    // 尺寸文字变化时调整字号，使其宽度适应最短边，字号不超过45
    public final void drawSizeText(Canvas canvas)
    {
        int[] buffer = new int[4];
        // Slots 2 and 3 of the filled array are used as the crop width and height shown in the
        // label.
        cropInfo.getCropRect(buffer);
        String textStr = buffer[2] + "×" + buffer[3];
        float width = measureTextWidth(textPaint, textStr);
        float height = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        // The font size moves in steps of 1. Example: with a limit of 200 and a 240-wide label at
        // size 45, the size drops until the label is under 200, then rises by one while below 45;
        // a narrower label grows until it reaches the limit or size 45.
        if (!sizeText.equals(textStr)) {
            float limit = ImageCornerEditor.minSideLength();
            if (limit <= width) {
                while (limit <= width) {
                    textPaint.setTextSize(textPaint.getTextSize() - 1);
                    width = measureTextWidth(textPaint, textStr);
                }
                if (limit > width && textPaint.getTextSize() < 45.0F) {
                    textPaint.setTextSize(textPaint.getTextSize() + 1);
                    width = measureTextWidth(textPaint, textStr);
                }
            } else {
                while (limit > width && textPaint.getTextSize() < 45.0F) {
                    textPaint.setTextSize(textPaint.getTextSize() + 1);
                    width = measureTextWidth(textPaint, textStr);
                }
            }
            // The centring offsets use measureText and the current font metrics, not the rounded
            // per-glyph sum used for fitting.
            width = textPaint.measureText(textStr);
            height = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
            sizeText = textStr;
        }
        textStr = sizeText;
        // The label is centred horizontally on corners[4], with the baseline half the font height
        // below that point.
        canvas.drawText(textStr, ImageCornerEditor.corners[4].x - width / 2, ImageCornerEditor.corners[4].y + height / 2, textPaint);
    }

    public final void drawGridLines(Canvas canvas)
    {
        // Each point lies a third or two thirds along a quad edge. Example: corners[0]=(0,0) and
        // corners[1]=(300,0) give gridPoints[0][0]=(100,0) and gridPoints[2][1]=(200,0). Rows 0
        // and 2 join edge 0–1 to edge 3–2; rows 1 and 3 join edge 1–2 to edge 0–3.
        gridPoints[0][0].set(ImageCornerEditor.corners[0].x * 2 / 3 + ImageCornerEditor.corners[1].x / 3,
                             ImageCornerEditor.corners[0].y * 2 / 3 + ImageCornerEditor.corners[1].y / 3);
        gridPoints[2][1].set(ImageCornerEditor.corners[0].x / 3 + ImageCornerEditor.corners[1].x * 2 / 3,
                             ImageCornerEditor.corners[0].y / 3 + ImageCornerEditor.corners[1].y * 2 / 3);
        gridPoints[1][0].set(ImageCornerEditor.corners[1].x * 2 / 3 + ImageCornerEditor.corners[2].x / 3,
                             ImageCornerEditor.corners[1].y * 2 / 3 + ImageCornerEditor.corners[2].y / 3);
        gridPoints[3][1].set(ImageCornerEditor.corners[1].x / 3 + ImageCornerEditor.corners[2].x * 2 / 3,
                             ImageCornerEditor.corners[1].y / 3 + ImageCornerEditor.corners[2].y * 2 / 3);
        gridPoints[2][0].set(ImageCornerEditor.corners[2].x * 2 / 3 + ImageCornerEditor.corners[3].x / 3,
                             ImageCornerEditor.corners[2].y * 2 / 3 + ImageCornerEditor.corners[3].y / 3);
        gridPoints[0][1].set(ImageCornerEditor.corners[2].x / 3 + ImageCornerEditor.corners[3].x * 2 / 3,
                             ImageCornerEditor.corners[2].y / 3 + ImageCornerEditor.corners[3].y * 2 / 3);
        gridPoints[3][0].set(ImageCornerEditor.corners[0].x / 3 + ImageCornerEditor.corners[3].x * 2 / 3,
                             ImageCornerEditor.corners[0].y / 3 + ImageCornerEditor.corners[3].y * 2 / 3);
        gridPoints[1][1].set(ImageCornerEditor.corners[0].x * 2 / 3 + ImageCornerEditor.corners[3].x / 3,
                             ImageCornerEditor.corners[0].y * 2 / 3 + ImageCornerEditor.corners[3].y / 3);

        // One paint draws a wider shadow pass first and then the line pass over it, so its colour
        // and width are set again before each pass.
        shadowPaint.setColor(context.getResources().getColor(R.color.crop_line_shadow));
        shadowPaint.setStrokeWidth(penWidth + 2);

        // 画线的阴影
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(gridPoints[i][0].x, gridPoints[i][0].y, gridPoints[i][1].x, gridPoints[i][1].y, shadowPaint);
        }

        shadowPaint.setColor(context.getResources().getColor(R.color.crop_line));
        shadowPaint.setStrokeWidth(penWidth);

        // 画线
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(gridPoints[i][0].x, gridPoints[i][0].y, gridPoints[i][1].x, gridPoints[i][1].y, shadowPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        try {
            // This clip to the image bounds is made before save, so it still applies after
            // restore, when the grid and the label are drawn.
            canvas.clipRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
            canvas.save();

            // The path runs through corners 0 to 3 and back to 0, closing the quad.
            clipPath.moveTo(ImageCornerEditor.corners[0].x, ImageCornerEditor.corners[0].y);
            clipPath.lineTo(ImageCornerEditor.corners[1].x, ImageCornerEditor.corners[1].y);
            clipPath.lineTo(ImageCornerEditor.corners[2].x, ImageCornerEditor.corners[2].y);
            clipPath.lineTo(ImageCornerEditor.corners[3].x, ImageCornerEditor.corners[3].y);
            clipPath.lineTo(ImageCornerEditor.corners[0].x, ImageCornerEditor.corners[0].y);

            clipRect.set(0, 0, getWidth(), getHeight());
            canvas.clipRect(clipRect);

            // If the DIFFERENCE clip throws, the error is printed and drawing goes on without the
            // cutout, so the dim fill below then covers the quad as well.
            try {
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Drawn while only the outside of the quad is clipped in, so the border shows just
            // outside the crop edge.
            canvas.drawPath(clipPath, borderPaint);

            bgPath.moveTo(0, 0);
            bgPath.lineTo(clipRect.right, 0);
            bgPath.lineTo(clipRect.right, clipRect.bottom);
            bgPath.lineTo(0, clipRect.bottom);
            bgPath.lineTo(0, 0);

            // Fills the whole view, but the active clips limit the dimming to the image area
            // outside the quad.
            canvas.drawPath(bgPath, bgPaint);
            bgPath.reset();
            clipPath.reset();
            // Restore drops the view and quad clips so the grid and the label can be drawn inside
            // the quad.
            canvas.restore();
            drawGridLines(canvas);
            drawSizeText(canvas);

        } catch (Exception e) {
            // Any failure, for example onDraw running before setCropInfo, is printed and logged
            // with cropInfo's string form instead of being thrown.
            e.printStackTrace();
            Logger.logError("CropOverlayView", String.valueOf(cropInfo));
        }
    }
}
