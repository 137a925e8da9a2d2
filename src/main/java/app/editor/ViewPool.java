/*
 * Keeps at most five views for reuse: recycle appends and, when five are already held, drops the
 * oldest first. obtain prefers the first view whose Integer tag equals the requested type,
 * otherwise hands back the newest view, and returns null when the pool is empty.
 */
package app.editor;

import android.view.View;

import java.util.ArrayList;

public class ViewPool <T extends View>{

    public ArrayList<T> views = new ArrayList<T>();
    
    public void recycle(T view, int pageType){
        if(views.size() <5){
            views.add(view);
        } else {
            views.remove(0);
            views.add(view);
        }
    }

    public T obtain(int viewType) {
        int poolSize = views.size();
        if(poolSize > 0) {
            for(int index = 0; index < poolSize; index++) {
                T view = views.get(index);
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    if (viewType == ((Integer) tag).intValue()) {
                        views.remove(index);
                        return view;
                    }
                }
            }
            // No tag matched, so the most recently added view is returned whatever its type.
            return views.remove(poolSize - 1);
        } else {
            return null;
        }
    }
}
