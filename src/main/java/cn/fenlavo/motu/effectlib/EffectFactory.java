/*
 * Creates effects by class name through reflection and runs them on the editor. A name is looked
 * up first in cn.fenlavo.motu.effectlib and then in cn.fenlavo.lib.filters.onekey, and built with
 * a LayoutController2 constructor when one works, else with a no-arg constructor. createEffect
 * wraps a OneKeyFilter in OneKeyEffectImpl and remembers the result in mCurrentEffect until
 * releaseEffect clears it; performEffect runs an effect's perform and then sets the editor
 * read-only.
 */
package cn.fenlavo.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.OneKeyFilter;

import app.editor.ImageEditor;
import app.editor.LayoutController2;

public class EffectFactory {
    public interface OnEffectRealTimeDisplayListener {
        public Bitmap getRealTimeEffectIcon(Bitmap b);
    }

    private final static String TAG = "EffFac";
    private static EffectFactory sInstance;
    private Effect mCurrentEffect = null;

    private EffectFactory(Context context) {

    }

    public Bitmap getIconEffectBitmap(Context context, Object object, Bitmap source,
            ImageEditor imageController) {
        Bitmap dest = null;
        try {
            // A OneKeyFilter yields the bitmap its apply returns; any other object must be a
            // OneKeyEffect, which works on source, and source itself is returned. Any failure,
            // including OutOfMemoryError, yields null.
            if (object instanceof OneKeyFilter) {
                OneKeyFilter oneKeyFilter = (OneKeyFilter) object;
                dest = oneKeyFilter.apply(context, source);
            } else {
                OneKeyEffect effect = (OneKeyEffect) object;
                effect.foregroundPerform(context, source);
                dest = source;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return dest;
    }

    public static Object getEffectFromClassName(String className, LayoutController2 layoutController) {
        Class<?> effectClass = null;
        String packageName = "cn.fenlavo.motu.effectlib";
        try {
            effectClass = Class.forName(packageName + "." + className);
        } catch (ClassNotFoundException e1) {
            try {
                // Fallback package, tried only when the first lookup fails; if both fail, null is
                // returned.
                packageName = "cn.fenlavo.lib.filters.onekey";
                effectClass = Class.forName(packageName + "." + className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        Object object = null;
        // Any exception from the controller constructor, including its absence, gives null, so the
        // no-arg constructor is tried next; a null controller goes straight there.
        if (layoutController != null) {
            object = getEffectObject(effectClass, layoutController);
        }

        if (object == null) {
            object = getEffectObject(effectClass);
        }
        return object;
    }

    /**
     * Lazily created singleton; the context passed on later calls is ignored, and the constructor
     * keeps none.
     */
    public static synchronized EffectFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EffectFactory(context);
        }
        return sInstance;
    }

    private static Object getEffectObject(Class<?> effectClass, LayoutController2 layoutController) {
        try {
            return effectClass.getConstructor(
                    new Class[] {
                        LayoutController2.class
                    }).newInstance(new Object[] {
                        layoutController
                    });
        } catch (Exception e) {
            return null;
        }
    }

    private static Object getEffectObject(Class<?> effectClass) {
        try {
            return effectClass.getConstructor(new Class[] {}).newInstance(new Object[] {});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void performEffect(final Effect effect, final ImageEditor editor) {
        try {
            if (effect != null) {
                effect.perform();
            }
            // Read-only is set even when effect is null; if perform throws, it is skipped, and an
            // OutOfMemoryError passes without a trace.
            editor.setReadOnly(true);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void performEffect(final Effect effect, final ImageEditor editor, String menuResType,
            int menuResId) {
        try {
            if (effect != null) {
                effect.perform(menuResType, menuResId);
            }
            editor.setReadOnly(true);
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void releaseEffect() {
        mCurrentEffect = null;
    }

    public Effect getmCurrentEffect() {
        return mCurrentEffect;
    }

    public Effect createEffect(String className, String id, LayoutController2 layoutController) {
        Effect effect = null;
        try {
            Object object = getEffectFromClassName(className, layoutController);
            // Filters get an effect wrapper; any other object is cast to Effect, and a
            // ClassCastException from a non-Effect is swallowed, leaving null.
            if (object instanceof OneKeyFilter) {
                OneKeyEffectImpl impl = new OneKeyEffectImpl(layoutController,
                        (OneKeyFilter) object);
                effect = impl;
            } else {
                effect = (Effect) object;
            }
        } catch (Exception e) {
        }
        // Overwritten on every call, also with null when creation failed.
        mCurrentEffect = effect;
        return effect;
    }

}
