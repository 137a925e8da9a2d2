/*
 * A touch-driven drawing view layered over the editor's ground image. It owns an ARGB bitmap the
 * size of the ground image's bitmap, and the renderer held in currentState draws strokes into it.
 * onTouch first offers each single-pointer event to the session's gesture detector. Otherwise it
 * maps the touch through the inverse of the ground image's matrix and passes down, move and up to
 * currentState. A second pointer ends any open stroke and hands the event to the session. The
 * setPenBrush overloads choose the renderer from a brush type code, updateDrawState swaps in an
 * eraser that restorePreDrawState can undo, and reset retargets the view, canvas and renderer to a
 * new bitmap.
 */
package app.editor;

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

import java.util.Arrays;

import cn.garrilix.lib.PwMotion;
import cn.garrilix.motu.layout.MosaicBarLayout;
import cn.garrilix.motu.model.DrawBrush;

import com.selfie.beautycam.camera.makeup.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;

public class BrushView3 extends ImageView implements View.OnTouchListener, BrushTarget {
    /**
     * Gives pointer count, coordinates and action of the last event passed to setEvent, so
     * setEvent must run before any of those reads.
     */
    public PwMotion motion = new MotionTracker();
    /**
     * Null until a brush is chosen; the sticker branch of setPenBrush can replace it later from a
     * load callback.
     */
    public StrokeRenderer currentState;
    /**
     * Holds the last renderer that was not an EraserStroke, so restorePreDrawState returns to a
     * drawing brush and not to an earlier eraser.
     */
    public StrokeRenderer preDrawState;
    public GroundImage renderer;
    public Context context;
    public boolean isPreview;
    /**
     * Kept in view coordinates for the cursor; when a second pointer arrives, the open stroke ends
     * at this last single-pointer position.
     */
    public Vec2 touchPoint = new Vec2();
    public boolean isDrawing = false;
    public boolean showCursor = false;
    /**
     * Reapplied to each renderer that setPenBrush(BrushItem) builds, so the width survives brush
     * changes.
     */
    public int penWidth = 50;
    /**
     * Recorded with every finished stroke outside preview mode, and compared by the sticker
     * callbacks to detect that another brush was chosen.
     */
    public BrushItem penBrush;
    public boolean multiTouch = false;
    public Bitmap bitmap;
    public Canvas canvas;
    public LayoutController host;
    public AntiAliasPaint3 cursorPaint = new AntiAliasPaint3();

    /**
     * Filled lazily from the session's current bitmap the first time a type-10 brush is set, then
     * kept for later type-10 brushes.
     */
    public Bitmap groundBaseBitmap = null;

    public StrokeRenderer getmDrawState() {
        return currentState;
    }

    public Bitmap getmGroundBaseBitmap() {
        return groundBaseBitmap;
    }

    public StrokeRenderer getmPreDrawState() {
        return preDrawState;
    }

    /**
     * In preview mode the eraser draws on this view's own bitmap; otherwise it draws on the
     * session's drawingLayer bitmap and canvas.
     */
    public void updateDrawState() {
        if (isPreview) {
            if (!(currentState instanceof EraserStroke)) {
                preDrawState = currentState;
            }
            currentState = new EraserStroke(canvas, this, bitmap, isPreview, host.getMosaicHelper());
        } else {
            if (!(currentState instanceof EraserStroke)) {
                preDrawState = currentState;
            }
            BitmapPair layer = host.getEditorSession().drawingLayer;
            currentState = new EraserStroke(layer.canvas, this, layer.bitmap,
                    isPreview, host.getMosaicHelper());
        }
    }

    public void restorePreDrawState() {
        if (preDrawState != null)
            currentState = preDrawState;
    }

    /**
     * The ground image's bitmap must already be loaded, because its width and height size the
     * drawing bitmap here; the canvas wraps the same bitmap the view shows.
     */
    public BrushView3(Context context, boolean isPreview, LayoutController host) {
        super(context);
        this.host = host;
        this.renderer = host.getEditorSession().getGroundImage();
        setScaleType(ImageView.ScaleType.MATRIX);
        this.context = context;
        this.isPreview = isPreview;
        bitmap = Bitmap.createBitmap(renderer.getBitmap().getWidth(), renderer.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        setImageBitmap(bitmap);
        canvas = new Canvas(bitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No cursor during a pinch or pan, and none for sticker brushes below.
        if (multiTouch) return;
        if (!showCursor)
            return;
        if (currentState != null) {
            if (currentState instanceof BitmapArrayBrush) {
                return;
            }
            cursorPaint.setStyle(Paint.Style.FILL);
            cursorPaint.setColor(Color.argb(76, 255, 255, 255));
            // With a stroke width of 50, the filled disc has radius 50/2+2 = 27 and the ring below
            // has radius 25, so the fill shows just outside the ring.
            canvas.drawCircle(touchPoint.x, touchPoint.y, currentState.getStrokeWidth() / 2 + 2, cursorPaint);
            cursorPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.round_line_width));
            cursorPaint.setStyle(Paint.Style.STROKE);
            cursorPaint.setColor(Color.argb(255, 255, 255, 255));
            canvas.drawCircle(touchPoint.x, touchPoint.y, currentState.getStrokeWidth() / 2, cursorPaint);
            // With width 50, ir is 53, so a 106-pixel square around the touch point is redrawn,
            // which covers both circles.
            int ir = currentState.getStrokeWidth() + 3;
            invalidate((int) touchPoint.x - ir, (int) touchPoint.y - ir,
                    (int) touchPoint.x + ir, (int) touchPoint.y + ir);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        motion.setEvent(event);
        if (motion.getPointerCount() == 1) {
            multiTouch = false;
            // handle event for other listener
            if (host.getEditorSession().getGestureDetector().onTouchEvent(event)) {
                return true;
            }
            motion.setEvent(event);
            // single pointer: drive the current stroke
            if (motion.getPointerCount() == 1) {
                touchPoint = new Vec2();
                touchPoint.x = motion.getX();
                touchPoint.y = motion.getY();
                // p is in bitmap coordinates, which the renderer needs; touchPoint stays in view
                // coordinates for the cursor.
                Vec2 p = touchPoint.mapByInverse(host.getEditorSession().getGroundImage().getImageMatrix());
                switch (motion.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isDrawing = true;
                        showCursor = false;
                        // The matrix is refreshed on every down, so a stroke follows any zoom or
                        // pan done since the previous stroke.
                        if (currentState != null)
                            currentState.setMatrix(renderer.getImageMatrix());
                        if (host.getOverlayView() != null && host.getOverlayView() instanceof MosaicBarLayout) {
                            MosaicBarLayout layout = (MosaicBarLayout) host.getOverlayView();
                            layout.setMosaicListVisible(false);
                        }
                        if (currentState != null)
                            currentState.startStroke(p);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (isDrawing) {
                            isDrawing = false;
                            if (currentState != null) {
                                currentState.endStroke(p, motion.getPointerCount());
                                // penBrush can still be null here if only setPenBrush(DrawBrush)
                                // was ever called.
                                if (!isPreview)
                                    host.getMosaicHelper().recordOperation(penBrush);
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (isDrawing)
                            if (currentState != null)
                                currentState.continueStroke(p, motion.getPointerCount());
                        break;
                    }
                }
            }
        } else {
            multiTouch = true;
            if (isDrawing) {
                if (currentState != null) {
                    // The new event's coordinates are not used; the stroke closes at the last
                    // single-pointer position, with pointer count 1.
                    currentState.endStroke(touchPoint.mapByInverse(host.getEditorSession().getGroundImage().getImageMatrix()), 1);
                    if (!isPreview)
                        host.getMosaicHelper().recordOperation(penBrush);
                }
            }
            isDrawing = false;
            // drop the unfinished stroke path before the session handles the gesture
            if (currentState != null)
                currentState.clearPath();
            host.getEditorSession().onTouch(view, event);
        }
        // Every event is consumed, including those handed on to the gesture detector or the
        // session.
        return true;
    }

    @Override
    public void reset(Bitmap result) {
        bitmap = result;
        setImageBitmap(bitmap);
        // The canvas is pointed at the new bitmap, so later renderers built from this.canvas also
        // draw into it.
        canvas.setBitmap(bitmap);
        if (currentState != null)
            currentState.setBitmap(bitmap);
        invalidate();
    }

    /**
     * Types 7, 8, 11 and 10 are handled; any other type leaves currentState as it was. Unlike the
     * BrushItem overload, this neither applies penWidth nor changes penBrush.
     */
    public void setPenBrush(DrawBrush brush) {
        if (brush.getBrushType() == 7) {
            currentState = new RepeatShaderPainter(brush.getDataBitmap(),
                    canvas, this, bitmap, true, host.getMosaicHelper());
        } else if (brush.getBrushType() == 8 || brush.getBrushType() == 11) {
            currentState = new BitmapShaderHelper(brush.getDataBitmap(),
                    canvas, this, bitmap, true, host.getMosaicHelper());
        } else if (brush.getBrushType() == 10) {
            // For type 10 with no base bitmap available yet, the method returns and the previous
            // renderer stays active.
            if (getmGroundBaseBitmap() == null)
                setmGroundBaseBitmap(host.getEditorSession().getCurrentBitmap());
            if (getmGroundBaseBitmap() == null) {
                // 还没有初始化好
                return;
            }
            currentState = new SmudgeTool(getmGroundBaseBitmap(),
                    brush.getDataBitmap(), canvas, this, bitmap, host.getMosaicHelper());
        }
    }

    public void setPenColor(int color) {
        if (currentState != null)
            currentState.setColor(color);
    }

    /**
     * Stored even when no renderer exists, so the next brush built by setPenBrush(BrushItem)
     * starts at this width.
     */
    public void setPenWidth(int width) {
        penWidth = width;
        if (currentState != null) {
            currentState.setStrokeWidth(width);
        }
    }

    public void setmGroundBaseBitmap(Bitmap groundBaseBitmap) {
        this.groundBaseBitmap = groundBaseBitmap;
    }

    public void setPenBrush(BrushItem brushItem) {
        // Set before any load starts, so callbacks from an earlier sticker set see the change and
        // skip building.
        penBrush = brushItem;
        if (brushItem.getBrushType() == 1) {
            currentState = new FixedImageLayer(canvas, this, bitmap, false, host.getMosaicHelper());
            currentState.setColor(brushItem.getBrushColor());
        } else if (brushItem.getBrushType() == 2) {
            currentState = new DotBrushState(canvas, this, bitmap, host.getMosaicHelper());
            currentState.setColor(brushItem.getBrushColor());
        } else if (brushItem.getBrushType() == 3) {
            currentState = new ShadowStrokeBrush(canvas, this, bitmap, host.getMosaicHelper());
            currentState.setColor(brushItem.getBrushColor());
        } else if (brushItem.getBrushType() == 4) {
            currentState = new EraserBrush(canvas, this, bitmap, host.getMosaicHelper());
            currentState.setColor(brushItem.getBrushColor());
        } else if (brushItem.getBrushType() == 5) {
            currentState = new PatternBrushState(canvas, this, bitmap, host.getMosaicHelper());
            currentState.setColor(brushItem.getBrushColor());
        } else if (brushItem.getBrushType() == 6) {
            currentState = new StampBrushState(canvas, this, bitmap, host.getMosaicHelper());
            currentState.setColor(brushItem.getBrushColor());
        } else {
            // Stickers load asynchronously. The brush is built only after every path has arrived
            // or failed, from the stickers that loaded. Stickers are stored in arrival order, not
            // path order.
            if (brushItem.isAllSelected()) {
                String[] stickerPaths = brushItem.getThumbPaths();
                final Bitmap[] stickers = new Bitmap[stickerPaths.length];
                // [0] stickers loaded, [1] requests finished, counted for this set only
                final int[] setCount = new int[2];
                // Captured so a callback can tell whether currentState was replaced while the set
                // loaded.
                final StrokeRenderer stateAtRequest = currentState;
                for (int i = 0; i < stickerPaths.length; i++) {
                    RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
                    builder.load(stickerPaths[i]);
                    final BrushItem item = brushItem;
                    final String[] paths = stickerPaths;
                    SimpleTarget<Bitmap> bt;
                    bt = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // Example: 3 paths where 2 load and 1 fails end with setCount {2, 3},
                            // and the brush is built from the 2 arrivals. If all fail, setCount[0]
                            // stays 0 and no brush is built.
                            if (setCount[0] < stickers.length)
                                stickers[setCount[0]++] = resource;
                            setCount[1]++;
                            buildIfDone();
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            setCount[1]++;
                            buildIfDone();
                        }

                        private void buildIfDone() {
                            // Skipped if another brush was chosen while the set was loading.
                            if (setCount[1] != paths.length || setCount[0] == 0
                                    || penBrush != item || BrushView3.this.currentState != stateAtRequest)
                                return;
                            int spcae = item.getSpacing();
                            BrushView3.this.currentState = new BitmapArrayBrush(Arrays.copyOf(stickers, setCount[0]), spcae,
                                    BrushView3.this.canvas, BrushView3.this, BrushView3.this.bitmap, host.getMosaicHelper());
                            // Needed here because the width set at the end of setPenBrush ran
                            // before this callback built the renderer.
                            currentState.setStrokeWidth(penWidth);
                        }
                    };
                    builder.into(bt);
                }
            } else {
                int iconId = brushItem.getIconResId();
                // The icon resource is a typed array of drawables; if it is empty, no new renderer
                // is built and the previous one stays.
                TypedArray ar = context.getResources().obtainTypedArray(iconId);
                if (ar != null && ar.length() > 0) {
                    int len = ar.length();
                    Drawable[] res = new Drawable[len];
                    for (int i = 0; i < len; i++) {
                        res[i] = ar.getDrawable(i);
                    }
                    int spcae = brushItem.getSpacing();
                    this.currentState = new BitmapArrayBrush(res, spcae, canvas, this, bitmap, host.getMosaicHelper());
                }
                ar.recycle();
            }
        }
        // stickers load asynchronously, so there may be no state yet
        if (currentState != null)
            currentState.setStrokeWidth(penWidth);
    }
}
