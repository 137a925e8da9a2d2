package app.editor;

import android.graphics.Point;

import cn.fenlavo.motu.effectlib.GlobalMakeupEffect;

/**
 * Undo step for moving one makeup adjust point: running it puts the point at its new position,
 * undoing it puts the point back where it was.
 */
public class PointCommand extends Task {
    public int index;
    public Point oldPosition;
    public Point newPosition;
    public GlobalMakeupEffect listener;

    public PointCommand(int index, Point oldPosition, Point newPosition) {
        this.index = index;
        // Copies, because the effect replaces and may reuse the points it holds.
        this.oldPosition = new Point(oldPosition);
        this.newPosition = new Point(newPosition);
    }

    public void setPositionListener(GlobalMakeupEffect listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.commandPosition(index, new Point(newPosition));
        }
    }

    @Override
    public void onStop() {
        if (listener != null) {
            listener.commandPosition(index, new Point(oldPosition));
        }
    }
}
