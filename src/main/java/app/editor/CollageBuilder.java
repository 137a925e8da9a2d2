/*
 * Builds a collage from a fixed number of photos placed on a grid. setMode picks the photo count
 * for a mode, sets up one origin path and one output path per slot, and loads each slot's grid
 * cell from an embedded JSON table. Callers take the current slot's output file from nextPath and
 * move on with advance. When advance passes the last slot, renderAndNotify draws every output
 * image into its cell and reports the bitmap or the error to the callback. It then resets index to
 * 0 so a new round can start.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图生成器
 */

public class CollageBuilder {

    /**
     * Layout key. Modes 21, 22, 31 and 41 select layouts with more than one photo, and any other
     * value gets a count of 1. Of those other values only 1 has a table entry, so any other one
     * ends in onError from setMode.
     */
    public int mode;
    public int count;
    public JSONArray layout;
    /**
     * Slot that the next photo fills. advance raises it up to count, nextPath clamps it when
     * reading, and renderAndNotify sets it back to 0.
     */
    public int index;
    public String[] originPaths;
    public String[] outputPaths;
    public Context context;
    public CollageCallback callback;

    /**
     * Receives the result of renderAndNotify, which always passes null as the preview.
     */
    public interface CollageCallback {
        void onComposed(Bitmap output, Bitmap preview);

        void onError(Exception e);
    }

    public CollageBuilder(CollageCallback callback) {
        // Mode 1 is a single photo in cell (0,0).
        this(1, callback);
    }

    public CollageBuilder(int mode, CollageCallback callback) {
        this.callback = callback;
        // The application context is used later to find the output directory and to draw the
        // watermark.
        context = (MotionSticker.getInstance().getContext()).getApplicationContext();
        // setMode can call callback.onError, so the callback has to be assigned before this call.
        setMode(mode);
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;

        switch (mode) {
            case 21:
            case 22:
                count = 2;
                break;
            case 31:
                count = 3;
                break;
            case 41:
                count = 4;
                break;
            default:
                count = 1;
                break;
        }
        // Both arrays are rebuilt on every mode change, so paths from an earlier mode are dropped
        // and index starts over.
        originPaths = new String[count];
        outputPaths = new String[count];
        index = 0;

        for (int i = 0; i < count; i++) {
            // Each slot gets its own names. For example, slot 1 gets ".origin1.jpg" in the origin
            // directory and "1" plus the output suffix in the output directory.
            String oriFile = ".origin" + i + ".jpg";
            String outFile = i + AppPaths.OUTPUT_FILE_SUFFIX;

            File oriDirFile = new File(AppPaths.getOriginDir(), oriFile);
            File outDirFile = new File(AppPaths.getOutputDir(context), outFile);

            originPaths[i] = oriDirFile.getPath();
            outputPaths[i] = outDirFile.getPath();
        }

        // Each key is a mode and lists one cell per photo, with x as the column and y as the row.
        // 21 stacks two photos vertically, 22 puts them side by side, 31 stacks three, and 41 is a
        // 2x2 grid.
        final String json = "{\n  \"1\":[\n    {\n      \"x\":0,\n      \"y\":0\n    }\n  ],\n  \"21\":[\n    {\n      \"x\":0,\n      \"y\":0\n    },{\n      \"x\":0,\n      \"y\":1\n    }\n  ],\n  \"22\":[\n    {\n      \"x\":0,\n      \"y\":0\n    },{\n      \"x\":1,\n      \"y\":0\n    }\n  ],\n  \"31\":[\n    {\n      \"x\":0,\n      \"y\":0\n    },{\n      \"x\":0,\n      \"y\":1\n    },{\n      \"x\":0,\n      \"y\":2\n    }\n  ],\n  \"41\":[\n    {\n      \"x\":0,\n      \"y\":0\n    },{\n      \"x\":1,\n      \"y\":0\n    },{\n      \"x\":0,\n      \"y\":1\n    },{\n      \"x\":1,\n      \"y\":1\n    }\n  ]\n}";
        try {
            // For a mode without a key, such as 5, getJSONArray throws. The error goes to onError
            // and layout keeps its previous value, which is null on the first call.
            layout = (new JSONObject(json)).getJSONArray(String.valueOf(this.mode));

            // In case that JSON file is broken
            if (count != layout.length()) {
                throw (new JSONException("Image count in json failed to match count of mode"));
            }
        } catch (final JSONException e) {
            // Layout errors are not rethrown. They reach the caller only through the callback, if
            // one is set.
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Clamps index into 0..count-1 before reading. For example, with count 2 and index 2 after the
     * last advance, this returns outputPaths[1].
     */
    public synchronized String nextPath() {
        if (index >= count) {
            index = count - 1;
        } else if (index < 0) {
            index = 0;
        }
        return outputPaths[index];
    }

    /**
     * When index reaches count, renders synchronously on the calling thread. renderAndNotify then
     * resets index to 0.
     */
    public void advance() {
        index++;
        if (index >= count) {
            renderAndNotify();
        }
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns {columns, rows} as the largest x and y among the first count cells, plus one. For
     * example, mode 41 gives {2,2} and mode 31 gives {1,3}.
     */
    public final int[] computeGridSize() throws JSONException {
        int maxX = 0, maxY = 0;
        for (int i = 0; i < count; i++) {
            int tempX = layout.getJSONObject(i).getInt("x");
            int tempY = layout.getJSONObject(i).getInt("y");
            if (tempX > maxX) {
                maxX = tempX;
            }
            if (tempY > maxY) {
                maxY = tempY;
            }
        }
        return new int[] { maxX + 1, maxY + 1 };
    }

    /**
     * The first image sets the cell size for the whole canvas. Every later image is drawn unscaled
     * at its cell's top-left corner. A null read throws NullPointerException, and a bad layout
     * entry throws JSONException.
     */
    public final Bitmap composeBitmap(String[] paths, Paint paint) throws JSONException, NullPointerException {
        int i = 0, x, y;
        Bitmap bmp = BitmapLoader2.loadBitmap(paths[i], 2);
        if (bmp == null) {
            throw new NullPointerException("Failed to read bmp from " + paths[i]);
        }

        final int WIDTH = bmp.getWidth();
        final int HEIGHT = bmp.getHeight();
        final int[] GRID_SIZE = computeGridSize();
        // For example, mode 22 with an 800x600 first image gives a 2x1 grid and a 1600x600 canvas.
        final int CANVAS_WIDTH = GRID_SIZE[0] * WIDTH, CANVAS_HEIGHT = GRID_SIZE[1] * HEIGHT;
        Bitmap output = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, bmp.getConfig());
        Canvas canvas = new Canvas(output);

        x = layout.getJSONObject(i).getInt("x") * WIDTH;
        y = layout.getJSONObject(i).getInt("y") * HEIGHT;
        canvas.drawBitmap(bmp, x, y, paint);

        for (i = 1; i < count; i++) {
            x = layout.getJSONObject(i).getInt("x") * WIDTH;
            y = layout.getJSONObject(i).getInt("y") * HEIGHT;
            bmp = BitmapLoader2.loadBitmap(paths[i], 2);
            if (bmp == null) {
                throw new NullPointerException("Failed to read bmp from " + paths[i]);
            }
            canvas.drawBitmap(bmp, x, y, paint);
        }
        // 增加水印
        if (paths == outputPaths) {
            GlDrawUtil.drawWatermarkIfEnabled(context, canvas);
        }

        bmp.recycle();
        return output;
    }

    /**
     * Any exception from composing, including a failed image read, goes to onError. The finally
     * block resets index whether or not composing succeeded.
     */
    public final void renderAndNotify() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        try {
            Bitmap out = composeBitmap(outputPaths, paint);

            CollageCallback cb = callback;
            if (cb != null) {
                cb.onComposed(out, null);
            }

        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }

        } finally {
            index = 0;
        }
    }
}
