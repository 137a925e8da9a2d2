/*
 * Keeps a bounded undo/redo history of bitmap checkpoints for an editing screen. addCheckPoint
 * saves a bitmap through ImageSaver at the next index and drops the redo entries past it. undo and
 * redo move position and apply the checkpoint there by waiting for its save. position indexes
 * checkPoints and count is the number of reachable entries. savedPosition records where
 * setSavedUri was last called, so isSaved can tell whether the image has changed since then.
 */
package app.editor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

public class EditOperationQueue implements View.OnClickListener {

    //region Constructor
    public EditOperationQueue(LayoutController mainScreen) {

        // -1 means empty, so the first checkpoint lands at index 0.
        position = -1;
        count = 0;
        checkPoints = new ArrayList<ImageSaver>();
        hasUri = false;
        uri = null;
        savedPosition = 0;
        host = mainScreen;
    }
    //endregion

    //region Public Members
    public boolean canRedo() {
        // Redo is possible while entries past position are still reachable, e.g. position 1 with
        // count 3.
        return position < count - 1;
    }

    public boolean canUndo() {
        // Index 0 is the oldest state, so undo stops there rather than going to -1.
        return position > 0;
    }

    public void addCheckPoint(Bitmap bitmap, int button) {
        // store checkPoints
        if (position < 9) {
            // Below index 9 the history grows. At index 9 the oldest entry is removed instead, so
            // at most ten checkpoints are kept and position stays 9. Example: position 2 with
            // count 5, after undos, becomes position 3 with count 4.
            position++;
            count = position + 1;
        } else {
            checkPoints.remove(0);
        }

        // Entries past the new position are no longer reachable and are dropped.
        while (checkPoints.size() > position) {
            checkPoints.remove(checkPoints.size() - 1);
        }

        // The bitmap save is started here, and applyCheckPoint later waits for it to finish.
        ImageSaver cp = createCheckPoint(position, bitmap);
        if (cp != null)
            cp.setIndex(button);

        // The new entry becomes the last reachable one.
        checkPoints.add(position, cp);

        // A new edit clears the saved uri, so getSavedUri returns null until the next save.
        uri = null;
        hasUri = false;

        Logger.debug(
                "OperationQueue",
                String.format("addCheckPoint. pos: %d    num: %d", position, count));
    }

    public void reset() {
        clearCheckPoints();

        // position, count and the list are all rewound, and clearCheckPoints deletes temp files
        // only.
        position = -1;
        count = 0;
        checkPoints.clear();
    }

    public ImageSaver getCurrent() {
        // Returns null while the list is empty, as before the first checkpoint or after reset.
        if (getPosition() >= 0 && getPosition() < checkPoints.size()) {
            return (checkPoints.get(getPosition()));
        }
        return (null);
    }


    public boolean redo() {
        boolean canRedo = canRedo();

        if (canRedo) {
            ++position;

            ImageSaver cp = checkPoints
                    .get(position);

            applyCheckPoint(cp);

             Logger.debug(
             "OperationQueue",
             String.format("redo. pos: %d    num: %d", position,
             count));
        } else {
            Logger.debug(
                    "OperationQueue",
                    String.format("cannot redo. pos: %d    num: %d", position,
                            count));
        }

        return canRedo;
    }

    public boolean undo() {
        boolean canUndo = canUndo();

        if (canUndo) {
            --position;

            ImageSaver cp = checkPoints
                    .get(position);

            applyCheckPoint(cp);

            Logger.debug(
                    "OperationQueue",
                    String.format("undo. pos: %d    num: %d", position, count));
        } else {
            Logger.debug("OperationQueue",
                    String.format("cannot undo. pos: %d    num: %d", position,
                            count));
        }

        return canUndo;
    }

    public boolean applyCurrent() {
        // A negative position, as after reset, gives false without touching the list.
        if (position < 0 || position > count) {
            return false;
        }

        ImageSaver cp = checkPoints.get(position);
        applyCheckPoint(cp);
        return true;
    }

    public Uri getSavedUri() {
        return uri;
    }

    public void setSavedUri(boolean hasSaved, Uri uri) {
        this.hasUri = hasSaved;
        this.uri = uri;

        // Recording the position lets isSaved report false once undo or redo moves away from the
        // saved state, and true again on return.
        savedPosition = position;
    }
    //endregion

    //region Getters
    public int getPosition() {
        return position;
    }

    public boolean isSaved() {
        return hasUri && position == savedPosition;
    }
    //endregion

    //region View Event
    @Override
    public void onClick(View v) {
    }
    //endregion

    //region Checkpoint Helpers
    public final ImageSaver createCheckPoint(int currentPos, Bitmap bitmap) {
        Logger.debug("OperationQueue", "getCheckPoint");

        ImageSaver imageSaver = new ImageSaver(currentPos, host.getEditorSession());
        imageSaver.startSave(bitmap);

        return imageSaver;
    }


    public final void applyCheckPoint(ImageSaver cp) {
        Logger.debug("OperationQueue", "setCheckPoint");

        // Any exception while waiting for the checkpoint goes to the out-of-memory handler with
        // the editor session and is not rethrown.
        try {
            cp.finishOrWait();
        } catch (Exception ex){
            ErrorHandler.handleOutOfMemory(host.getEditorSession());
        }
    }

    public final void clearCheckPoints() {
        // A static ImageSaver call, so it does not depend on this queue's list.
        ImageSaver.deleteTempFiles();
    }
    //endregion

    //region Members
    public int position;
    public int count;
    public ArrayList<ImageSaver> checkPoints;

    public boolean hasUri;
    public Uri uri;
    public int savedPosition;

    public LayoutController host;
    //endregion
}
