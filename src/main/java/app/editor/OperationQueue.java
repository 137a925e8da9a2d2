/*
 * Keeps an undo/redo history of image check points for the editor. Each check point is an
 * ImageCacheManager that saves a bitmap together with the editor's effect state. pushCheckPoint
 * writes after the current position, discarding redo entries and capping the history at ten. undo
 * and redo move position and restore that entry. The saved-state fields remember the position at
 * which a save happened.
 */
package app.editor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

public class OperationQueue implements View.OnClickListener {
    /**
     * Index of the current check point, or -1 while the history is empty; count is the number of
     * entries reachable by redo from the start.
     */
    public int position = -1;
    public int count = 0;
    public ArrayList<ImageCacheManager> checkPoints = new ArrayList<ImageCacheManager>();
    public boolean pendingSave = false;
    public Uri savedUri = null;
    public int savedPosition = 0;

    public OperationQueue(final LayoutController2 controller) {
        editor = controller;
    }

    public void pushBitmap(final Bitmap bmp) {
        pushCheckPoint(bmp, false);
    }

    public boolean redo() {
        // While ClickThrottle.tryAcquire() returns true the call is ignored and reports false;
        // undo uses the same gate.
        if (ClickThrottle.tryAcquire()) {
            return false;
        }

        // Redo needs an entry beyond position. For example, with position 2 and count 3 there is
        // nothing left to redo.
        if (position >= count - 1) {
            Logger.debug("OperationQueue", String.format("cannot pe_redo. pos: %d    num: %d", position, count));
            return false;
        }

        ++position;
        // The editor is told the current effect has finished before the check point's bitmap is
        // restored.
        editor.onEffectFinished();
        applyCheckPoint(checkPoints.get(position));
        Logger.debug("OperationQueue", String.format("pe_redo. pos: %d    num: %d", position, count));
        return true;
    }

    public boolean undo() {
        if (ClickThrottle.tryAcquire()) {
            return false;
        }

        // The first check point cannot be undone, so once something has been pushed, position
        // stays at 0 or above.
        if (position <= 0) {
            Logger.debug("OperationQueue", String.format("cannot pe_undo. pos: %d    num: %d", position, count));
            return false;
        }

        --position;
        editor.onEffectFinished();
        applyCheckPoint(checkPoints.get(position));
        Logger.debug("OperationQueue", String.format("pe_undo. pos: %d    num: %d", position, count));
        return true;
    }

    /**
     * Clears ImageCacheManager's shared cache and the list, returning to the state before the
     * first push.
     */
    public void reset() {
        releaseCheckPoints();
        checkPoints.clear();
        position = -1;
        count = 0;
    }

    /**
     * Example: after undos, with position 3 and count 8, a push sets position 4 and count 5. At
     * position 9 the oldest entry is removed instead, position stays 9 and count stays 10.
     */
    public void pushCheckPoint(final Bitmap bmp, boolean isDownloadItem) {
        // keeps at most ten check points, dropping the oldest one
        if (position < 9) {
            ++position;
            count = position + 1;
        } else {
            checkPoints.remove(0);
        }

        ImageCacheManager icm = createCheckPoint(position, bmp);
        icm.setActive(isDownloadItem);

        // Drops every entry from position onward, then inserts the new check point there, so any
        // redo history is lost after a new edit.
        checkPoints.subList(position, checkPoints.size()).clear();
        checkPoints.add(position, icm);

        // A new edit forgets the last saved Uri, while pendingSave and savedPosition keep their
        // values.
        savedUri = null;
        Logger.debug("OperationQueue", String.format("addCheckPoint. pos: %d    num: %d", position, count));
    }

    public ImageCacheManager getCurrentCheckPoint() {
        // Returns null before the first push or after reset, when position is -1.
        if (getPosition() < 0 || getPosition() >= checkPoints.size()) {
            return null;
        } else {
            return checkPoints.get(getPosition());
        }
    }

    public boolean canUndo() {
        return position > 0;
    }

    public boolean canRedo() {
        return position < count - 1;
    }

    @Override
    public void onClick(View v) {
    }

    public final void releaseCheckPoints() {
        ImageCacheManager.clearCache();
    }

    public final ImageCacheManager createCheckPoint(final int pos, final Bitmap bmp) {
        Logger.debug("OperationQueue", "getCheckPoint");

        // The check point records the position and the editor's current effect state, and the
        // bitmap is written asynchronously by saveAsync.
        ImageCacheManager cacheManager = new ImageCacheManager(pos, editor.getEffectState());
        cacheManager.saveAsync(bmp);

        return cacheManager;
    }

    public final void applyCheckPoint(final ImageCacheManager cacheManager) {
        Logger.debug("OperationQueue", "setCheckPoint");

        // A failure while restoring is only printed, so undo and redo still report true.
        try {
            cacheManager.restoreSavedBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Uri getSavedUri() {
        return savedUri;
    }

    public void setSavedState(boolean saved, Uri uri) {
        pendingSave = saved;
        savedUri = uri;
        // Stores the current position so that isAtSavedPoint can tell whether the user has since
        // moved to another step.
        savedPosition = position;
    }

    public boolean isAtSavedPoint() {
        return pendingSave && (position == savedPosition);
    }

    public LayoutController2 editor;

    public int getPosition() {
        return position;
    }

    public boolean reloadCurrent() {
        if (position >= 0 && position <= count) {
            applyCheckPoint(checkPoints.get(position));
            return true;
        }

        return false;
    }

    public boolean isSupported() {
        return false;
    }


}
