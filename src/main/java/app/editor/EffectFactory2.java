/*
 * Creates image effects by class name through reflection and runs them with shared error handling.
 * loadEffect resolves the name in two packages and builds an instance. createEffect wraps a
 * OneKeyFilter in OneKeyEffectImpl and casts anything else to EffectTool. The perform and
 * applyFilter methods send OutOfMemoryError to ErrorHandler.handleOutOfMemory and print other
 * exceptions. The singleton has no fields besides itself and does not keep its Context.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.motu.effectlib.OneKeyEffect;
import cn.garrilix.motu.effectlib.OneKeyEffectImpl;

public class EffectFactory2 {
    public static EffectFactory2 instance;

    public EffectFactory2(Context context) {
    }

    /**
     * Looks in cn.garrilix.motu.effectlib first, then in cn.garrilix.lib.filters.onekey, and
     * returns null when neither has the class. It prefers a constructor taking LayoutController
     * and falls back to the no-args one.
     */
    public static Object loadEffect(String effectName, LayoutController layoutController) {
        Object object;
        Class<?> clazz;
        try {
            clazz = Class.forName("cn.garrilix.motu.effectlib." + effectName);
        } catch (ClassNotFoundException e) {
            try {
                clazz = Class.forName("cn.garrilix.lib.filters.onekey." + effectName);
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
                return null;
            }
        }

        // Null here means either no LayoutController was given or the class has no constructor
        // taking one, so the no-args constructor is tried next. A class with neither constructor
        // yields null.
        object = null;
        if (layoutController != null)
            object = instantiateWithParam(clazz, layoutController);

        if (object == null)
            object = instantiate(clazz);

        return object;
    }

    /**
     * Any failure, such as a missing public no-args constructor or an exception thrown inside it,
     * is printed and becomes null.
     */
    public static Object instantiate(Class<?> clazz) // no-args
    {
        try {
            return clazz.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing LayoutController constructor is expected and stays silent. Other reflective
     * failures are printed. Both cases return null so that loadEffect can fall back.
     */
    public static Object instantiateWithParam(Class<?> clazz, LayoutController layoutController) {
        try {
            return clazz.getConstructor(LayoutController.class).newInstance(layoutController);
        } catch (NoSuchMethodException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized EffectFactory2 getInstance(Context context) {
        if (instance == null) {
            instance = new EffectFactory2(context);
        }
        return instance;
    }

    /**
     * A loaded object that is neither a OneKeyFilter nor an EffectTool fails the cast, and the
     * caught ClassCastException makes the result null. A null from loadEffect passes through the
     * cast as null.
     */
    public EffectTool createEffect(String effectName,
                                   String prameter,
                                   LayoutController layoutController) {
        try {
            Object desc = loadEffect(effectName, layoutController);
            if (desc instanceof OneKeyFilter) {
                return new OneKeyEffectImpl(layoutController, (OneKeyFilter) desc);
            } else {
                return (EffectTool) desc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * For a OneKeyFilter, the result is whatever apply returns. Any other filter is cast to
     * OneKeyEffect, so a different type fails and yields null. Every exception returns null;
     * OutOfMemoryError also calls ErrorHandler when screenControl is not null.
     */
    public Bitmap applyFilter(Context context, Object filter,
                              Bitmap bmp, ScreenControl screenControl) {

        Bitmap outBitmap = null;
        try {
            if (filter instanceof OneKeyFilter) {
                outBitmap = ((OneKeyFilter) filter).apply(context, bmp);
            } else {
                // the effect works in place on the given bitmap
                ((OneKeyEffect) filter).applyEffect(context, bmp);
                outBitmap = bmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (screenControl != null) {
                ErrorHandler.handleOutOfMemory(screenControl);
            }
            return null;
        }
        return outBitmap;
    }

    /**
     * Marks the screen modified whenever nothing throws, even when effectTool is null. An
     * exception from perform skips setModified and is only printed. OutOfMemoryError goes to
     * ErrorHandler with the same screenControl.
     */
    public void performEffect(EffectTool effectTool, ScreenControl screenControl) {
        try {
            if (effectTool != null)
                effectTool.perform();

            screenControl.setModified(true);

        } catch (OutOfMemoryError e) {
            ErrorHandler.handleOutOfMemory(screenControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as performEffect, passing sortName and sortType through to perform.
     */
    public void performEffectWithArgs(EffectTool effectTool,
                                      ScreenControl screenControl,
                                      String sortName, int sortType) {

        try {
            if (effectTool != null)
                effectTool.perform(sortName, sortType);

            screenControl.setModified(true);

        } catch (OutOfMemoryError e) {
            ErrorHandler.handleOutOfMemory(screenControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
