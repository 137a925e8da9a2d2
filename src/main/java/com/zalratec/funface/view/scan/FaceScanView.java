/*
 * Plays a face-scan animation over a list of face points. First an icon bar slides down, showing
 * dots only inside its band; then all dots fade in; then line paths built from the points are
 * revealed by a band sliding down the face. startScan sets up the geometry and starts three
 * animators as a chain, each started from the end listener of the one before: scanAnimator,
 * alphaAnimator, then sweepAnimator. The flags showFull and showPaths, set at these hand-offs,
 * choose what onDraw paints. One shared Paint is reconfigured by each drawing step.
 */
package com.zalratec.funface.view.scan;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.zalratec.funface.idl.FFPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.DisplayUtil;
import app.editor.FacePathBuilder;

public class FaceScanView extends View {
    public Paint paint;
    /**
     * Points shifted down by startScan's _y and kept in the given order, since startScan reads
     * fixed indices from it.
     */
    public List<FFPoint> facePoints = new ArrayList<>();
    public Map<Integer, FFPoint> pointMap = new HashMap<>(); // 用来存储去除不需要的点之后剩下的点
    /**
     * Filled when the fade ends.
     */
    public List<Path> paths = new ArrayList<>();

    public RectF scanRect; // 扫描区域
    public int scanRange;  // 扫描的范围（从顶部开始）
    public int scanOffset; // 图标移动的一个偏移值
    public int scanLeft;
    public int scanRight; // 相对最左边以及最右边的偏移值
    public int iconHeight;
    public RectF iconRect;
    public int sweepRange; // 划动线条的范围（从底部开始）
    public int sweepStart; // 划动线条起始y值

    public boolean showFull; // 开始人脸获取功能
    public boolean showPaths; // 显示线条
    public RectF sweepRect;

    public float pathStrokeWidth;

    public Drawable icon;

    /**
     * Driven from 0 to 255 by alphaAnimator; applied to the dots only in the fade stage.
     */
    public int paintAlpha;

    public ValueAnimator sweepAnimator;
    public ValueAnimator alphaAnimator;
    public ValueAnimator scanAnimator;


    public ScanCallback listener;

    public PorterDuffXfermode maskXfermode; // 取交集以添加遮罩层
    public PorterDuffXfermode cutXfermode; // 去除icon封面
    public PorterDuffXfermode clipXfermode; // 去除裁切

    public float dotStrokeWidth;

    public FaceScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Widths are converted from dp once, here.
        dotStrokeWidth = DisplayUtil.dpToPx(3.5F);
        pathStrokeWidth = DisplayUtil.dpToPx(1);
        initResources();
    }

    /**
     * Checks follow the chain order; end jumps an animator to its final value and runs its end
     * listener, which starts the next animator in the chain.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.end();
        }
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.end();
        }
        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            sweepAnimator.end();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // showPaths takes priority over showFull, so once the paths stage begins drawPathsLayer
        // draws the dots instead.
        if (showPaths) {
            drawPathsLayer(canvas);
        } else {
            drawScanFrame(canvas);
        }

    }

    public final void drawPoints(Canvas canvas) {
        // Only points left in pointMap are drawn; the stroke width and round cap set each dot's
        // size and shape.
        for (Point point : pointMap.values()) {
            canvas.drawPoint(point.x, point.y, paint);
        }
    }

    public final void applyClearMask(Canvas canvas) {
        int layerId = canvas.saveLayer(0, getTop(), getRight(), getBottom(), null, Canvas.ALL_SAVE_FLAG);

        paint.setXfermode(clipXfermode);
        paint.setXfermode(null);

        canvas.restoreToCount(layerId);
    }

    /**
     * The layer spans only sweepRect's rows; paths are stroked into it, then a SRC_IN fill of
     * sweepRect keeps path pixels only inside the rect, so lines show just within the moving band.
     */
    public final void drawPathsLayer(Canvas canvas) {
        int layerId;
        layerId = canvas.saveLayer(0, sweepRect.top, getRight(), sweepRect.bottom, null, Canvas.ALL_SAVE_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(pathStrokeWidth);
        paint.setColor(Color.WHITE);

        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }

        paint.setXfermode(maskXfermode);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(sweepRect, paint);
        // The xfermode is cleared before restoring so later draws with the shared paint composite
        // normally.
        paint.setXfermode(null);
        canvas.restoreToCount(layerId);

        // Dots are drawn after the layer is restored, so they are not clipped to the band.
        paint.setStrokeWidth(dotStrokeWidth);
        paint.setColor(Color.WHITE);
        drawPoints(canvas);

        applyClearMask(canvas);
    }

    public final void drawScanFrame(Canvas canvas) {
        // Fade stage: setColor comes before setAlpha because setColor resets the alpha to 255.
        if (showFull) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(dotStrokeWidth);
            paint.setColor(Color.WHITE);
            paint.setAlpha(paintAlpha);
            drawPoints(canvas);
            applyClearMask(canvas);
            return;
        }

        // Nothing is drawn in the scan stage until setScanBounds has given a nonzero left edge.
        if (scanLeft == 0) return;

        int lay;
        // Same masking as drawPathsLayer: dots are cut down to the band under scanRect, which
        // moves with the icon.
        lay = canvas.saveLayer(0, scanRect.top, getRight(), scanRect.bottom, null, Canvas.ALL_SAVE_FLAG);
        // 画点
        paint.setStrokeWidth(dotStrokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        drawPoints(canvas);

        paint.setXfermode(maskXfermode);
        paint.setColor(Color.WHITE);
        canvas.drawRect(scanRect, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(lay);

        applyClearMask(canvas);

        // A separate layer holds the icon, reaching two icon heights above the top.
        lay = canvas.saveLayer(getLeft(), getTop() - iconHeight * 2, getRight(), getBottom(), null, Canvas.ALL_SAVE_FLAG);

        // 画ICON
        icon.draw(canvas);

        // SRC_OUT with a transparent source clears the layer wherever iconRect covers it, hiding
        // the icon as it slides into that area below the face.
        paint.setXfermode(cutXfermode);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(iconRect, paint);
        paint.setXfermode(null);

        canvas.restoreToCount(lay); // 还原
    }

    public final void initResources() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        scanRect = new RectF();
        sweepRect = new RectF();
        iconRect = new RectF();

        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        icon = getResources().getDrawable(R.drawable.scanIcon);
        iconHeight = icon.getIntrinsicHeight();

        cutXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        clipXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    }

    /**
     * Called from startScan after the ranges are known, because ofInt takes scanRange and
     * sweepRange when the animator is built.
     */
    public final void initAnimators() {
        scanAnimator = ValueAnimator.ofInt(0, scanRange);
        scanAnimator.setDuration(1250);
        // One repeat, so the bar crosses the face twice, 2.5 s in all, before the end listener
        // runs.
        scanAnimator.setRepeatCount(1);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                // Moves the band down from scanOffset by up to scanRange and keeps the icon on the
                // same rows, between scanLeft and scanRight.
                scanRect.offsetTo(scanRect.left, scanOffset + offset);
                icon.setBounds(scanLeft, (int) scanRect.top, scanRight, (int) scanRect.bottom);
                FaceScanView.this.invalidate();
            }
        });
        scanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // showFull switches onDraw to the fade stage before the fade starts.
                showFull = true;
                alphaAnimator.start();
            }
        });

        alphaAnimator = ValueAnimator.ofInt(0, 255);
        alphaAnimator.setDuration(1000);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                paintAlpha = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Built paths are added to the list; nothing already in it is removed.
                paths.addAll(FacePathBuilder.buildPaths(facePoints));
                showPaths = true;
                sweepAnimator.start();
                if (listener != null) {
                    listener.onScanComplete();
                }
            }
        });


        sweepAnimator = ValueAnimator.ofInt(0, sweepRange);
        sweepAnimator.setDuration(2500);
        sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (int) animation.getAnimatedValue();
                // The band keeps its height while its top moves from sweepStart down by
                // sweepRange.
                sweepRect.offsetTo(sweepRect.left, sweepStart + offset);
                FaceScanView.this.invalidate();
            }
        });


    }

    /**
     * A nonzero left is needed before the scan stage draws anything; startScan also reads both
     * values for iconRect.
     */
    public void setScanBounds(int left, int right) {
        this.scanLeft = left;
        this.scanRight = right;
    }

    public interface ScanCallback {
        void onScanComplete();
    }

    /**
     * points needs at least 42 entries, because indices 6, 24 and 41 are read; null or empty input
     * returns before any state changes.
     */
    public void startScan(int _y, int detectRects, List<FFPoint> points, ScanCallback callback) {
        if (points == null || points.isEmpty()) {
            return;
        }
        for (FFPoint point : points) {
            facePoints.add(new FFPoint(point.x, point.y + _y));
        }
        getNeedDrawPoints(); // 得到需要画的点
        // The bar starts detectRects above the top and is one icon high.
        scanOffset = -detectRects;
        int bottom = scanOffset + iconHeight;
        scanRect.set(0, scanOffset, getRight(), bottom);
        sweepStart = -getHeight();
        Point p1 = facePoints.get(24);
        Point p2 = facePoints.get(41);
        // The sweep band runs from one view height above the top down to 10 dp above the higher of
        // points 24 and 41.
        int y = Math.min(p1.y, p2.y) - DisplayUtil.dpToPx(10);
        sweepRect.set(0, sweepStart, getRight(), y);
        Point p3 = facePoints.get(6);
        // The bar's top ends one icon height plus 20 dp below point 6; e.g. detectRects 100,
        // iconHeight 50, point 6 at y 800 and 20 dp as 60 px give bottom -50, scanRange 1010 and a
        // final top of 910.
        scanRange = p3.y - bottom + iconHeight * 2 + DisplayUtil.dpToPx(20);
        // iconRect starts 20 dp below point 6 and is two icon heights tall, so by the end of the
        // scan the bar lies wholly inside it and is fully cleared.
        int iconTop = p3.y + DisplayUtil.dpToPx(20);
        iconRect = new RectF(scanLeft, iconTop, scanRight, iconTop + iconHeight * 2);
        // The band's bottom ends at y + sweepRange, which is 3 dp below point 6.
        sweepRange = p3.y - y + DisplayUtil.dpToPx(3);

        initAnimators();
        scanAnimator.start();
        // Stored after the start, but read only when the fade ends.
        listener = callback;

    }

    /**
     * Keys keep the original indices; the eight removed points are left out of all dot drawing,
     * while facePoints still holds them for the paths.
     */
    private void getNeedDrawPoints() {
        int size = facePoints.size();
        for (int i = 0; i < size; ++i) {
            pointMap.put(i, facePoints.get(i));
        }
        pointMap.remove(21);
        pointMap.remove(38);
        pointMap.remove(66);
        pointMap.remove(67);
        pointMap.remove(68);
        pointMap.remove(69);
        pointMap.remove(70);
        pointMap.remove(71);
    }

}
