package cn.garrilix.lib.filters;

import android.content.Context;

import app.editor.BaseParam;

/**
 * One step of a filter: works in place on a packed ARGB pixel array with the step's params.
 */
public abstract class SingleFilter {

    protected BaseParam mBaseParam;

    public SingleFilter(BaseParam baseParam) {
        mBaseParam = baseParam;
    }

    public abstract void perform(int[] pixels, int width, int height, Context context);
}
