package app.editor;

import android.graphics.Bitmap;

import cn.fenlavo.motu.layout.MosaicUndoRedoLayout;

import java.util.ArrayList;

/**
 * In-tool undo history of the fenlavo editor (brushes and partial beauty tools): at most eleven
 * bitmap checkpoints, each kept in a cache file by ImageCacheManager. position is the current
 * index (-1 when empty) and count bounds the reachable entries. The undo/redo buttons of the
 * attached MosaicUndoRedoLayout follow the history.
 */
public class OperationQueue2 {
    public LayoutController2 host;
    public ArrayList<ImageCacheManager> checkPoints = new ArrayList<ImageCacheManager>();
    public int position = -1;
    public int count = 0;
    public MosaicUndoRedoLayout undoLayout = null;

    public OperationQueue2(LayoutController2 host) {
        this.host = host;
    }

    public LayoutController2 getHost() {
        return host;
    }

    public void setUndoRedoLayout(MosaicUndoRedoLayout undoRedoLayout) {
        this.undoLayout = undoRedoLayout;
    }

    /**
     * Records bitmap as the newest state. Adding after an undo drops the states past position; once
     * eleven are held, the oldest is dropped.
     */
    public void addCheckPoint(Bitmap bitmap, boolean immediate) {
        if (position < 10) {
            ++position;
            count = position + 1;
        } else {
            checkPoints.remove(0);
        }
        while (checkPoints.size() > position) {
            checkPoints.remove(checkPoints.size() - 1);
        }
        ImageCacheManager checkPoint = new ImageCacheManager(position, host.getEffectState());
        checkPoint.saveAsync(bitmap);
        checkPoints.add(checkPoint);
        updateButtons();
    }

    public boolean undo() {
        // Position 0 is the state the tool started from, so undo stops there.
        if (position <= 0) {
            return false;
        }
        --position;
        checkPoints.get(position).restoreSavedBitmap();
        updateButtons();
        return true;
    }

    public boolean redo() {
        if (position >= count - 1) {
            return false;
        }
        ++position;
        checkPoints.get(position).restoreSavedBitmap();
        updateButtons();
        return true;
    }

    /**
     * Forgets every state; the cache files go with the editor's checkpoints on release.
     */
    public void clear() {
        checkPoints.clear();
        position = -1;
        count = 0;
        updateButtons();
    }

    public boolean canUndo() {
        return position > 0;
    }

    public boolean canRedo() {
        return position < count - 1;
    }

    private void updateButtons() {
        if (undoLayout != null) {
            undoLayout.updateUndoRedo(canRedo(), canUndo());
        }
    }
}
