/*
 * Declares, as abstract methods, the callbacks an editor activity must supply to the collage code.
 * These cover selection and range indices, text edit events, size, color and position changes,
 * edit mode, save, reset, loading and failure notices, plus the Handler that other code posts
 * results to.
 */
package cn.garrilix.motu.collage;

import android.os.Handler;

import cn.garrilix.motu.photowonder.BaseActivity;

public abstract class CompatEditorActivity extends BaseActivity {
    public abstract int getSelectedIndex();

    public abstract int getStartIndex();

    public abstract int getEndIndex();

    public abstract void onTextDeleted();

    public abstract void onLoadFailed();

    public abstract void onJigsawTextSelected(JigsawTextView jigsawTextView);

    public abstract void onSizeChanged(int newSizeIndex);

    public abstract void onColorChanged(int newColorIndex);

    public abstract void onPositionChanged(int gravityFlag, int index);

    public abstract void onEditModeEntered();

    public abstract void onEditModeExited();

    public abstract void onSaveStarted();

    public abstract void onReset();

    public abstract void setLoading(boolean loading);

    public abstract boolean isEditing();

    public abstract Handler getHandler();
}
