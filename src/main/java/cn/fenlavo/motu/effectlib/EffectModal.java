/*
 * Holds one effect's title, class name, tag and default lock flag, read either from a resource
 * TypedArray or passed in directly. It works out at run time whether the effect is locked, using
 * stored settings and the packages installed on the device.
 */
package cn.fenlavo.motu.effectlib;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Iterator;
import java.util.Set;

import app.editor.AppSettings;
import app.editor.PackageChecker;

public class EffectModal {
    private String mTitle;
    private String mClassName;
    private String mTag;
    /**
     * Used as the fallback when settings hold no flag for mTag; the string constructor leaves it
     * false.
     */
    private boolean mDefaultLockStatus;

    public EffectModal(TypedArray typedArray) {
        this.mTitle = typedArray.getString(1);
        this.mClassName = typedArray.getString(2);
        this.mTag = typedArray.getString(3);
        // Index 4 exists only when the array has at least five entries, so shorter entries default
        // to unlocked.
        if (typedArray.length() >= 5) {
            this.mDefaultLockStatus = typedArray.getBoolean(4, false);
        } else {
            this.mDefaultLockStatus = false;
        }
    }

    public EffectModal(String title, String className, String tag) {
        this.mTitle = title;
        this.mClassName = className;
        this.mTag = tag;
    }

    public String getClassName() {
        return this.mClassName;
    }

    /**
     * Returns true for locked. For example, a stored flag of true with an unlock list naming one
     * installed package gives false, while a null list keeps the effect locked.
     */
    public boolean getLockStatus(Context context) {
        boolean enable = AppSettings.getEffectFlag(this.mTag, this.mDefaultLockStatus);
        if (enable) {
            Set<String> pnames = AppSettings.getEffectUnlockApps(this.mTag);
            if (pnames == null) {
                return enable;
            }
            // Installing any of the listed packages unlocks the effect
            Iterator<String> iterator = pnames.iterator();
            while (iterator.hasNext()) {
                String pname = iterator.next();
                if (PackageChecker.isPackageInstalled(context, pname)) {
                    return false;
                }
            }
            return enable;
        }
        return enable;
    }

    public String getTag() {
        return this.mTag;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public boolean isLockStatus() {
        return this.mDefaultLockStatus;
    }
}
