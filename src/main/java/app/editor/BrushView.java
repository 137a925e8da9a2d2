/*
 * Turns single-finger touches on an image into brush strokes and passes multi-finger gestures to
 * the editor's effect state. onTouch keeps lastPoint in view coordinates for the cursor. It maps
 * each point into image space through the inverse of the main overlay's matrix and drives the
 * current drawState through startStroke, moveStroke and endStroke, in down, move, up order.
 * setPenBrush replaces drawState with a tool chosen by brush type, which draws through this view's
 * canvas into its bitmap. reset swaps a new bitmap into the view, the canvas and the tool
 * together, and onDraw paints a circular cursor sized from the tool's stroke width.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.fenlavo.motu.effectlib.IPaintUndoRedo;
import cn.fenlavo.motu.layout.MosaicBarLayout;
import cn.fenlavo.motu.material.model.DrawBrush;

public class BrushView extends ImageView implements View.OnTouchListener, IPaintUndoRedo {

    /**
     * Base image for the type 10 brush; setPenBrush fills it from the effect state's main bitmap
     * the first time it is needed while still null.
     */
    public Bitmap groundBaseBitmap;

    public StrokeTool2 getmDrawState() {
        return drawState;
    }

    public Bitmap getmGroundBaseBitmap() {
        return groundBaseBitmap;
    }

    public StrokeTool2 getmPreDrawState() {
        return preDrawState;
    }

    public Bitmap bitmap;
    public Canvas canvas;
    public Context context;
    public StrokeTool2 preDrawState;
    public LayoutController2 editorHost;
    public ZoomImageView2 brushStore;
    public int penWidth;

    protected BrushView() {
        super(null);
    }


    /**
     * Active stroke tool, null until setPenBrush picks one; every use checks for null, so touches
     * draw nothing without a tool.
     */
    public StrokeTool2 drawState;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cursor is drawn only while one finger is in use, cursorVisible is set and the tool
        // is not a BitmapFrameSprite. It is a translucent white disc (alpha 76 of 255) two pixels
        // larger than half the stroke width, plus a ring at exactly half; a width of 20 gives a
        // disc of radius 12 and a ring of radius 10.
        if ((!(this.multiTouch)) && (this.cursorVisible) && (this.drawState != null) &&
                (!(this.drawState instanceof BitmapFrameSprite))) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(Color.argb(76, 255, 255, 255));
            canvas.drawCircle(this.lastPoint.x, this.lastPoint.y, 2 + (this.drawState.getStrokeWidth() / 2), this.paint);

            this.paint.setStrokeWidth(this.context.getResources().getDimensionPixelSize(R.dimen.brush_cursor_stroke));
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(Color.argb(255, 255, 255, 255));
            canvas.drawCircle(this.lastPoint.x, this.lastPoint.y, this.drawState.getStrokeWidth() / 2, this.paint);

            // The invalidated square reaches 3 px plus the full stroke width from lastPoint, so
            // width 20 marks 23 px each way. Because this runs inside onDraw, the cursor area
            // keeps being redrawn while the cursor is shown.
            int delta = 3 + this.drawState.getStrokeWidth();
            invalidate((int) this.lastPoint.x - delta, (int) this.lastPoint.y - delta, (int) this.lastPoint.x + delta, (int) this.lastPoint.y + delta);
        }
    }

    public FloatPoint lastPoint;
    public AntiAliasPaint paint;
    /**
     * True from ACTION_DOWN until the stroke ends by ACTION_UP or a second finger; move and up
     * events are ignored while it is false.
     */
    public boolean drawing;
    public TouchEvent gestureDetector;
    /**
     * Set while more than one pointer is down, which hides the cursor in onDraw.
     */
    public boolean multiTouch;
    public boolean cursorVisible;

    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.gestureDetector.setEvent(motionEvent);
        if (this.gestureDetector.getPointerCount() == 1) {
            this.multiTouch = false;
            // The effect state's gesture detector sees the event first; if it consumes the event,
            // no stroke work happens.
            if (this.editorHost.getEffectState().getGestureDetector().onTouchEvent(motionEvent)) {
                return true;
            }
            this.gestureDetector.setEvent(motionEvent);
            if (this.gestureDetector.getPointerCount() == 1) {
                FloatPoint p = new FloatPoint();
                p.x = this.gestureDetector.getX();
                p.y = this.gestureDetector.getY();
                // lastPoint stays in view coordinates for the cursor, while p is mapped into image
                // coordinates before it reaches the tool.
                this.lastPoint = p;
                p = p.inverseTransform(this.editorHost.getEffectState().getMainOverlay().getMatrix());
                switch (this.gestureDetector.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.drawing = true;
                        this.cursorVisible = false;
                        if (this.drawState != null) {
                            // The tool takes the brush store's current matrix at the start of each
                            // stroke, so a zoom or pan made between strokes applies to the next
                            // one.
                            this.drawState.setMatrix(this.brushStore.getMatrix());
                        }
                        if (this.editorHost.getOverlayView() != null &&
                                this.editorHost.getOverlayView() instanceof MosaicBarLayout) {
                            ((MosaicBarLayout) this.editorHost.getOverlayView()).setBannerVisible(false);
                        }
                        if (this.drawState != null) {
                            this.drawState.startStroke(p);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // An up without a matching down, for example after a multi-finger gesture
                        // cleared drawing, is dropped.
                        if (this.drawing) {
                            this.drawing = false;
                            if (this.drawState != null) {
                                this.drawState.endStroke(p, this.gestureDetector.getPointerCount());
                            }
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (this.drawing) {
                            if (this.drawState != null) {
                                this.drawState.moveStroke(p, this.gestureDetector.getPointerCount());
                            }
                            break;
                        }
                        break;
                }
            }
        } else {
            // A second finger ends any stroke in progress at the last single-finger point and
            // clears the tool's path. The event then goes to the effect state instead of being
            // drawn.
            this.multiTouch = true;
            if (this.drawing) {
                if (this.drawState != null) {
                    FloatPoint p = this.lastPoint.inverseTransform(this.editorHost
                            .getEffectState().getMainOverlay().getMatrix());
                    this.drawState.endStroke(p, 1);
                }
            }
            this.drawing = false;
            if (this.drawState != null) {
                this.drawState.resetPath();
            }
            this.editorHost
                    .getEffectState()
                    .onTouch(view, motionEvent);
        }
        // Always returns true, so the view keeps receiving the rest of the gesture even when
        // nothing was drawn.
        return true;
    }

    public void clearCanvas() {

    }

    public void setPenColor(int color) {
        if (this.drawState != null)
            this.drawState.setColor(color);
    }

    /**
     * The width is remembered so that a tool chosen later by setPenBrush starts at the same width.
     */
    public void setPenWidth(int strokeWidth) {
        this.penWidth = strokeWidth;
        if (this.drawState != null)
            this.drawState.setStrokeWidth(strokeWidth);
    }

    public void setPenBrush(DrawBrush brush) {
        // Only the types handled below replace drawState; any other type keeps the previous tool.
        // Types 1 to 6 also take the brush's color.
        if (brush.getBrushType() == 7) {
            this.drawState = (new TiledMagnifier(brush.getDataDrawable(), this.canvas, this, this.bitmap, true, this.editorHost.getMosaicHelper()));
        } else if ((brush.getBrushType() == 8) || (brush.getBrushType() == 11)) {
            this.drawState = (new ShaderDrawer(brush.getDataDrawable(), this.canvas, this, this.bitmap, true, this.editorHost.getMosaicHelper()));
        } else if (brush.getBrushType() == 1) {
            this.drawState = (new ImageCanvasEffect(this.canvas, this, this.bitmap, false, this.editorHost.getMosaicHelper()));
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 2) {
            this.drawState = (new MarkerBrush(this.canvas, this, this.bitmap, this.editorHost.getMosaicHelper()));
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 3) {
            this.drawState = (new ShadowStrokeBrush2(this.canvas, this, this.bitmap, this.editorHost.getMosaicHelper()));
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 4) {
            this.drawState = (new EraserBrush2(this.canvas, this, this.bitmap, this.editorHost.getMosaicHelper()));
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 5) {
            this.drawState = (new BlurStrokeBrush(this.canvas, this, this.bitmap, this.editorHost.getMosaicHelper()));
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 6) {
            this.drawState = (new ShadowStrokeRenderer(this.canvas, this, this.bitmap, this.editorHost.getMosaicHelper()));
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 100) {
            // A downloaded frame brush uses its prepared bitmaps; if they are null the previous
            // tool stays.
            if (brush.isDownload()) {
                Bitmap[] bitmaps = brush.getDataDrawables();
                if (bitmaps != null) {
                    this.drawState = (new BitmapFrameSprite(bitmaps, brush.getSpace(), this.canvas, this, bitmap, this.editorHost.getMosaicHelper()));
                }
            } else {
                // A bundled frame brush reads its frames from a typed array resource; an empty
                // array leaves the previous tool in place.
                int imgResId = brush.getImgRes();
                TypedArray array = this.context.getResources()
                        .obtainTypedArray(imgResId);
                if ((array != null) && (array.length() > 0)) {
                    int length = array.length();
                    Drawable[] drawables = new Drawable[length];
                    for (int i = 0; i < length; ++i) {
                        drawables[i] = array.getDrawable(i);
                    }
                    this.drawState = (new BitmapFrameSprite(drawables, brush.getSpace(), this.canvas, this, bitmap, this.editorHost.getMosaicHelper()));
                }
                array.recycle();
            }
        } else if (brush.getBrushType() == 10) {
            // If neither groundBaseBitmap nor the main bitmap exists, the method returns early,
            // keeping the old tool and skipping the width step.
            if (getmGroundBaseBitmap() == null)
                setmGroundBaseBitmap(this.editorHost.getEffectState().getMainBitmap());

            if (getmGroundBaseBitmap() == null)
                return;

            this.drawState = (new MagnifyingBrush(getmGroundBaseBitmap(), brush.getDataDrawable(), this.canvas, this, this.bitmap, this.editorHost.getMosaicHelper()));
        }
        // A width of zero or less is not applied, so the new tool keeps its own default until
        // setPenWidth sets a positive value.
        if ((this.penWidth > 0) && (this.drawState != null))
            this.drawState.setStrokeWidth(this.penWidth);
    }

    public void setmGroundBaseBitmap(Bitmap groundBaseBitmap) {
        this.groundBaseBitmap = groundBaseBitmap;
    }


    @Override
    public void reset(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(this.bitmap);
        // The canvas is pointed at the new bitmap before the tool is updated, so later strokes
        // land in the bitmap the view now shows.
        this.canvas.setBitmap(this.bitmap);

        if (this.drawState != null) {
            this.drawState.setBitmap(this.bitmap);
        }
        invalidate();
    }
}
