/*
 * Keeps a bounded history of bitmap checkpoints for undo and redo in an editor. addCheckPoint
 * starts an asynchronous PhotoSaver save for each bitmap. pendingCount goes up when a save begins
 * and down when its listener fires, and new checkpoints are skipped while more than one save is
 * pending unless the caller forces them. position indexes the current checkpoint and
 * checkPointCount counts the reachable ones. undo and redo move position, restore that checkpoint,
 * either in place or into a BrushTarget, and set the layout's two undo and redo flags. reset
 * deletes saved data and clears every list and counter.
 */
package app.editor;

import android.graphics.Bitmap;
import android.view.View;

import cn.garrilix.motu.layout.MosaicUndoRedoLayout;

import java.util.ArrayList;

public class UndoRedoQueue implements View.OnClickListener {
    /**
     * Saves begun but not yet finished; it is static, so all queues share one count.
     */
    public static int pendingCount = 0;
    public LayoutController owner;
    public ArrayList<PhotoSaver> checkPoints = new ArrayList<>();
    public ArrayList<BrushItem> pendingOps = new ArrayList<>();
    public int checkPointCount = 0;
    /**
     * -1 means empty; after each add below the cap, checkPointCount is position + 1.
     */
    public int position = -1;
    /**
     * Zero-length array used only as a monitor for pendingCount.
     */
    public byte[] lock = new byte[0];
    /**
     * True when the last addCheckPoint was skipped because saves were still pending.
     */
    public boolean dropped = false;
    public MosaicUndoRedoLayout undoLayout = null;

    public UndoRedoQueue(LayoutController mainLayoutController) {
        this.owner = mainLayoutController;
    }

    public void beginOperation() {
        synchronized (this.lock) {
            pendingCount++;
        }
    }

    public void endOperation() {
        synchronized (this.lock) {
            pendingCount--;
            // reset sets the count to 0 while saves may still be running, so their later
            // endOperation calls are clamped at 0.
            if (pendingCount < 0) {
                pendingCount = 0;
            }
        }
    }

    public final void clearCheckPointState() {
        PhotoSaver.deleteSingleDataFiles();
    }

    public LayoutController getOwner() {
        return this.owner;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
    }

    public void addCheckPoint(Bitmap result, boolean immediate) {
        // Adds when at most one save is running or the caller forces it.
        if (pendingCount <= 1 || immediate) {
            this.dropped = false;
            // Caps the history at 11 entries: at position 10 the oldest entry is removed, and
            // position and checkPointCount stay at 10 and 11.
            if (this.position < 10) {
                int i = this.position + 1;
                this.position = i;
                this.checkPointCount = i + 1;
            } else {
                this.checkPoints.remove(0);
            }
            // Counted before createCheckPoint starts the save, whose onSaved listener calls
            // endOperation.
            beginOperation();
            // Adding after an undo first drops the entries from position onward, which are no
            // longer reachable.
            while (this.checkPoints.size() > this.position) {
                this.checkPoints.remove(this.checkPoints.size() - 1);
            }
            // Example after an undo: at position 5 with 8 entries, position becomes 6, the list is
            // cut to 6 entries, and the new one goes in at index 6, so checkPointCount is 7.
            this.checkPoints.add(this.position, createCheckPoint(result));
            Logger.debug("OperationQueue", String.format("addCheckPoint. pos: %d    num: %d", Integer.valueOf(this.position), Integer.valueOf(this.checkPointCount)));
            // The flags passed to the layout follow whether an earlier and a later checkpoint
            // exist; after an add there is never a later one.
            if (this.checkPointCount > 1 && this.undoLayout != null) {
                this.undoLayout.setUndoRedoEnabled(true, false);
            } else if (this.undoLayout != null) {
                this.undoLayout.setUndoRedoEnabled(false, false);
            }
        } else {
            this.dropped = true;
        }
    }

    public boolean undo() {
        // Position 0 is the oldest checkpoint, so nothing is left to undo.
        if (this.position <= 0) {
            Logger.debug("OperationQueue", String.format("cannot undo. pos: %d    num: %d", Integer.valueOf(this.position), Integer.valueOf(this.checkPointCount)));
            return false;
        }
        this.position--;
        // Restores the entry now at position; for example undo from position 3 restores entry 2.
        applyCheckPoint(this.checkPoints.get(this.position));
        Logger.debug("OperationQueue", String.format("undo. pos: %d    num: %d", Integer.valueOf(this.position), Integer.valueOf(this.checkPointCount)));
        if (this.position <= 0 && this.undoLayout != null) {
            this.undoLayout.setUndoRedoEnabled(false, true);
        } else if (this.undoLayout != null) {
            this.undoLayout.setUndoRedoEnabled(true, true);
        }
        return true;
    }

    public boolean redo() {
        // checkPointCount - 1 is the newest reachable index; entries beyond it were cut off by
        // addCheckPoint.
        if (this.position >= this.checkPointCount - 1) {
            Logger.debug("OperationQueue", String.format("cannot redo. pos: %d    num: %d", Integer.valueOf(this.position), Integer.valueOf(this.checkPointCount)));
            return false;
        }
        this.position++;
        applyCheckPoint(this.checkPoints.get(this.position));
        if (this.position >= this.checkPointCount - 1 && this.undoLayout != null) {
            this.undoLayout.setUndoRedoEnabled(true, false);
        } else if (this.undoLayout != null) {
            this.undoLayout.setUndoRedoEnabled(true, true);
        }
        return true;
    }

    /**
     * Same steps as undo, but the checkpoint is restored into target.
     */
    public boolean undoWith(BrushTarget target) {
        if (this.position <= 0) {
            Logger.debug("OperationQueue", String.format("cannot undo. pos: %d    num: %d", Integer.valueOf(this.position), Integer.valueOf(this.checkPointCount)));
            return false;
        }
        this.position--;
        applyCheckPointWith(this.checkPoints.get(this.position), target);
        Logger.debug("OperationQueue", String.format("undo. pos: %d    num: %d", Integer.valueOf(this.position), Integer.valueOf(this.checkPointCount)));
        if (this.position <= 0 && this.undoLayout != null) {
            this.undoLayout.setUndoRedoEnabled(false, true);
        } else if (this.undoLayout != null) {
            this.undoLayout.setUndoRedoEnabled(true, true);
        }
        return true;
    }

    /**
     * Same steps as redo, but the checkpoint is restored into target.
     */
    public boolean redoWith(BrushTarget target) {
        if (this.position >= this.checkPointCount - 1) {
            Logger.debug("OperationQueue", String.format("cannot redo. pos: %d    num: %d", Integer.valueOf(this.position), Integer.valueOf(this.checkPointCount)));
            return false;
        }
        this.position++;
        applyCheckPointWith(this.checkPoints.get(this.position), target);
        if (this.position >= this.checkPointCount - 1 && this.undoLayout != null) {
            this.undoLayout.setUndoRedoEnabled(true, false);
        } else if (this.undoLayout != null) {
            this.undoLayout.setUndoRedoEnabled(true, true);
        }
        return true;
    }

    public void reset() {
        // Saved checkpoint files are deleted before the lists that refer to them are cleared.
        clearCheckPointState();
        this.checkPoints.clear();
        this.position = -1;
        this.checkPointCount = 0;
        pendingCount = 0;
        this.pendingOps.clear();
    }

    public void setUndoRedoLayout(MosaicUndoRedoLayout undoRedoLayout) {
        this.undoLayout = undoRedoLayout;
    }

    /**
     * The save begins at once, so the returned PhotoSaver may still be writing when it is stored.
     */
    public final PhotoSaver createCheckPoint(Bitmap bm) {
        Logger.debug("OperationQueue", "getCheckPoint");
        PhotoSaver tmpPhotoSaver = new PhotoSaver(this.owner.getEditorSession(), new PhotoSaver.SaveListener() {
            @Override
            public void onSaved() {
                UndoRedoQueue.this.endOperation();
            }
        });
        tmpPhotoSaver.startSave(bm);
        return tmpPhotoSaver;
    }

    public final void applyCheckPoint(PhotoSaver savedinfo) {
        Logger.debug("OperationQueue", "setCheckPoint");
        try {
            // Any failure to restore is passed to ErrorHandler.handleOutOfMemory with the editor
            // session.
            savedinfo.applyResult();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(this.owner.getEditorSession());
        }
    }

    public final void applyCheckPointWith(PhotoSaver savedinfo, BrushTarget target) {
        Logger.debug("OperationQueue", "setCheckPoint");
        try {
            savedinfo.applyResultTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(this.owner.getEditorSession());
        }
    }

    public void recordOperation(BrushItem op) {
        // Drop the operations from the one before the current position onward
        if (this.pendingOps.size() > this.position - 1 && this.position > 0) {
            // Example: at position 3 with 5 ops, rcnt is 3 and index 2 is removed three times,
            // leaving 2 ops.
            int rcnt = (this.pendingOps.size() - this.position) + 1;
            for (int i = 0; i < rcnt; i++) {
                this.pendingOps.remove(this.position - 1);
            }
        }
        // Keeps at most checkPointCount - 1 ops; for example 4 checkpoints allow 3, and further
        // ops are ignored.
        if (this.pendingOps.size() >= this.checkPointCount - 1) {
            return;
        }
        this.pendingOps.add(op);
    }
}
