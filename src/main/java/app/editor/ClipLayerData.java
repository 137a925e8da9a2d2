package app.editor;

import android.graphics.Path;
import android.graphics.RectF;

import cn.garrilix.motu.template.CollageTemplate;

/**
 * A layout whose slots can be shrunk by a gap and rounded at the corners, by clip paths in each
 * picture view's own coordinates.
 */
public class ClipLayerData extends LayerData {
    public int border;
    public int gap;
    public int cornerRadius;

    public ClipLayerData(CollageTemplate template, int layoutId) {
        super(template, layoutId);
    }

    /**
     * One clip path per slot. A value of -1 keeps the one set before. Each slot is inset by half
     * the gap on every side (by the border too where it touches the collage's edge) and rounded
     * by the corner radius.
     */
    public Path[] getClipPaths(int border, int gap, int cornerRadius) {
        if (border != -1) {
            this.border = border;
        }
        if (gap != -1) {
            this.gap = gap;
        }
        if (cornerRadius != -1) {
            this.cornerRadius = cornerRadius;
        }
        Path[] paths = new Path[left.length];
        float half = this.gap / 2f;
        for (int i = 0; i < paths.length; i++) {
            float l = left[i] == 0 ? this.border + half : half;
            float t = top[i] == 0 ? this.border + half : half;
            float r = size[i].x - (left[i] + size[i].x >= width - 1 ? this.border + half : half);
            float b = size[i].y - (top[i] + size[i].y >= height - 1 ? this.border + half : half);
            paths[i] = new Path();
            paths[i].addRoundRect(new RectF(l, t, r, b), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        }
        return paths;
    }
}
