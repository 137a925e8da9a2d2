/*
 * Draws a rhombus pattern on a fresh ARGB canvas sized from destBitmap, reading only its width and
 * height and never its pixels. The canvas is rounded up to whole square cells of side pixels, and
 * each cell's diagonals split it into four triangles. Neighbouring triangles pair into diamonds:
 * COLOR3 for vertically adjacent cells and COLOR4 for horizontally adjacent ones. The unpaired
 * triangles along the edges are filled with COLOR1 at top and bottom and COLOR2 at left and right.
 * The result is cropped back to destBitmap's size. The colours are public static fields, so
 * changing them affects every later call.
 */
package cn.garrilix.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

/**
 * 菱形拼图
 */
public class MosaicUtils {

    public static int COLOR1 = Color.BLUE;
    public static int COLOR2 = Color.WHITE;
    public static int COLOR3 = Color.RED;
    public static int COLOR4 = Color.GREEN;

    /**
     * side must be positive; zero makes the modulo below throw ArithmeticException. side / 2
     * truncates, so for an odd side the apexes sit half a pixel up and left of the true cell
     * centre.
     */
    public static Bitmap RhombusMosaic(Bitmap destBitmap, int side) {
        int mosaicWidth, mosaicHeight; // 马赛克宽高

        // 马赛克需要的行列数
        int c;
        // Ceiling division: width 100 with side 30 gives 3 remainder 10, so c = 4 columns.
        if (destBitmap.getWidth() % side == 0) {
            c = destBitmap.getWidth() / side;
        } else {
            c = destBitmap.getWidth() / side + 1;
        }

        int r;
        // The same for rows: height 70 with side 30 gives r = 3.
        if (destBitmap.getHeight() % side == 0) {
            r = destBitmap.getHeight() / side;
        } else {
            r = destBitmap.getHeight() / side + 1;
        }

        // The padded canvas is 4 * 30 = 120 by 3 * 30 = 90 and is cropped back to 100 by 70 at the
        // end.
        mosaicWidth = c * side;
        mosaicHeight = r * side;

        Bitmap bitmap = Bitmap.createBitmap(mosaicWidth, mosaicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 第一层（顶部金字塔形蓝色三角形）
        {
            Path path = new Path();

            // 初始三个点
            Point[] points = new Point[]{new Point(0, 0), new Point(side, 0), new Point(side / 2, side / 2)};
            // Double-brace initialisation: an anonymous Paint subclass whose instance initializer
            // sets the colour, fill style and anti-aliasing.
            Paint paint = new Paint() {
                {
                    setColor(COLOR1);
                    setStyle(Style.FILL);
                    setAntiAlias(true);
                }
            };

            // Each pass fills the upper quarter of one first-row cell, between its top edge and
            // its centre, then moves all three vertices right by side. With side 30 the first is
            // (0,0), (30,0), (15,15).
            for (int col = 0; col < c; col++) {
                path.reset();
                path.moveTo(points[0].x, points[0].y);
                path.lineTo(points[1].x, points[1].y);
                path.lineTo(points[2].x, points[2].y);
                path.close();
                canvas.drawPath(path, paint);
                for (int i = 0; i < points.length; i++) {
                    points[i] = new Point(points[i].x + side, points[i].y);
                }
            }
        }

        // 第二层（底部金字塔形蓝色三角形）
        {
            Path path = new Path();

            // 初始三个点
            Point[] points = new Point[]{new Point(0, mosaicHeight), new Point(side / 2, mosaicHeight - side / 2), new Point(side, mosaicHeight)};

            Paint paint = new Paint() {
                {
                    setColor(COLOR1);
                    setStyle(Style.FILL);
                    setAntiAlias(true);
                }
            };

            // Mirror of the top block along the padded bottom edge, with the apex pointing up at
            // the cell centre. With side 30 and height 90 the first triangle is (0,90), (15,75),
            // (30,90).
            for (int col = 0; col < c; col++) {
                path.reset();
                path.moveTo(points[0].x, points[0].y);
                path.lineTo(points[1].x, points[1].y);
                path.lineTo(points[2].x, points[2].y);
                path.close();
                canvas.drawPath(path, paint);
                for (int i = 0; i < points.length; i++) {
                    points[i] = new Point(points[i].x + side, points[i].y);
                }
            }
        }

        // 第三层（顶点的四边形）
        {
            Path path = new Path();
            // 初始四个点
            Point[] originalPoints = new Point[]{new Point(side / 2, side / 2), new Point(side, side), new Point(side / 2, side * 3 / 2), new Point(0, side)};
            Paint paint = new Paint() {
                {
                    setColor(COLOR3);
                    setStyle(Style.FILL);
                    setAntiAlias(true);
                }
            };

            // points is a working copy: each column restarts from originalPoints, which itself
            // moves right by side after the column, so the downward steps do not carry over
            // between columns.
            Point[] points = new Point[originalPoints.length];
            for (int i = 0; i < originalPoints.length; i++) {
                points[i] = new Point(originalPoints[i]);
            }

            // Each diamond joins the lower quarter of one cell with the upper quarter of the cell
            // below, centred on a horizontal grid line. r - 1 per column covers every interior
            // boundary: with side 30 and r = 3, column 0 gets centres (15,30) and (15,60).
            for (int col = 0; col < c; col++) {// 重复列数
                for (int i = 0; i < originalPoints.length; i++) {// 恢复原来的坐标
                    points[i].set(originalPoints[i].x, originalPoints[i].y);
                }
                for (int i = 0; i < r - 1; i++) {
                    path.reset();
                    path.moveTo(points[0].x, points[0].y);
                    for (int j = 1; j < points.length; j++) {
                        path.lineTo(points[j].x, points[j].y);
                    }
                    path.close();
                    canvas.drawPath(path, paint);

                    // 所有点的y坐标向下移动一行
                    for (int j = 0; j < points.length; j++) {
                        points[j].set(points[j].x, points[j].y + side);
                    }
                }

                // x坐标向后平移一列
                for (int i = 0; i < points.length; i++) {
                    originalPoints[i].set(originalPoints[i].x + side, originalPoints[i].y);
                }
            }
        }

        // 第四层（左侧竖立的三角形）
        {
            Path path = new Path();

            // 初始三个点
            Point[] points = new Point[]{new Point(0, 0), new Point(side / 2, side / 2), new Point(0, side)};

            Paint paint = new Paint() {
                {
                    setColor(COLOR2);
                    setStyle(Style.FILL);
                    setAntiAlias(true);
                }
            };

            // One left quarter per row down the first column, apex at the cell centre: (0,0),
            // (15,15), (0,30) for side 30, then 30 lower each step.
            for (int row = 0; row < r; row++) {
                path.reset();
                path.moveTo(points[0].x, points[0].y);
                path.lineTo(points[1].x, points[1].y);
                path.lineTo(points[2].x, points[2].y);
                path.close();
                canvas.drawPath(path, paint);
                for (int i = 0; i < points.length; i++) {
                    points[i] = new Point(points[i].x, points[i].y + side);
                }
            }
        }

        // 第五层（右侧竖立的三角形）
        {
            Path path = new Path();
            // 初始三个点
            Point[] points = new Point[]{new Point(mosaicWidth, 0), new Point(mosaicWidth - side / 2, side / 2), new Point(mosaicWidth, side)};
            Paint paint = new Paint() {
                {
                    setColor(COLOR2);
                    setStyle(Style.FILL);
                    setAntiAlias(true);
                }
            };
            // Built from mosaicWidth, so these triangles sit on the padded right edge; when width
            // is not a multiple of side, the final crop removes them.
            for (int row = 0; row < r; row++) {
                path.reset();
                path.moveTo(points[0].x, points[0].y);
                path.lineTo(points[1].x, points[1].y);
                path.lineTo(points[2].x, points[2].y);
                path.close();
                canvas.drawPath(path, paint);
                for (int i = 0; i < points.length; i++) {
                    points[i] = new Point(points[i].x, points[i].y + side);
                }
            }
        }

        // 第六层
        {
            Path path = new Path();

            // 初始化四个点
            Point[] originalPoints = new Point[]{new Point(side, 0), new Point(side * 3 / 2, side / 2), new Point(side, side), new Point(side / 2, side / 2)};

            Paint paint = new Paint() {
                {
                    setColor(COLOR4);
                    setStyle(Style.FILL);
                    setAntiAlias(true);
                }
            };

            Point[] points = new Point[originalPoints.length];

            for (int i = 0; i < originalPoints.length; i++) {
                points[i] = new Point(originalPoints[i]);
            }

            // Each diamond joins the right quarter of one cell with the left quarter of its
            // neighbour, centred on a vertical grid line. There are c - 1 per row: with side 30
            // and c = 4, row 0 gets centres (30,15), (60,15) and (90,15).
            for (int row = 0; row < r; row++) {// 重复行数
                for (int i = 0; i < originalPoints.length; i++) {// 恢复原来的坐标
                    points[i].set(originalPoints[i].x, originalPoints[i].y);
                }
                for (int i = 0; i < c - 1; i++) {
                    path.reset();
                    path.moveTo(points[0].x, points[0].y);
                    for (int j = 1; j < points.length; j++) {
                        path.lineTo(points[j].x, points[j].y);
                    }
                    path.close();
                    canvas.drawPath(path, paint);
                    // 所有点的x坐标向右移动一列
                    for (int j = 0; j < points.length; j++) {
                        points[j].set(points[j].x + side, points[j].y);
                    }

                }
                // y坐标向下垂直移动一行
                for (int i = 0; i < points.length; i++) {
                    originalPoints[i].set(originalPoints[i].x, originalPoints[i].y + side);
                }
            }
        }

        // Takes the top-left region of destBitmap's size, dropping any padding on the right and
        // bottom.
        return Bitmap.createBitmap(bitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight());
    }

    // 返回第一个像素的颜色
    private static int getAverangeColor(int[] pixels) {
        return pixels[0];
    }
}
