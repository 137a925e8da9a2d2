/*
 * Holds face effects in fixed slots and passes frame size, view size, face-detection and release
 * calls to each non-null one. createEffects fills the slots through EffectFactory3, and until it
 * runs every slot is null and every call does nothing. setResourcesInfo gives each effect the
 * sub-resource stored under its slot name. onFaceDetected draws only the effects whose slot name
 * exists in the current resources, so nothing is drawn before resources are set.
 */
package app.editor;

import com.baidu.idl.facesdk.FaceInfo;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;

public class MotionStickerManager {
    /**
     * Its length sets the number of slots, and each value is the type passed to
     * EffectFactory3.create, so with every entry 2 each slot gets a new EyeShadowEffect.
     */
    public static final int [] SLOT_COUNTS = {2, 2, 2, 2};
    /**
     * Slot i reads its sub-resource under SLOT_NAMES[i], so this array must be at least as long as
     * SLOT_COUNTS.
     */
    public static final String [] SLOT_NAMES = {"front", "front2", "front3", "front4"};

    public BaseFaceFilter [] effects = new BaseFaceFilter[SLOT_COUNTS.length];
    public MsResourcesInfo resourcesInfo;

    public void updateFrame(int width, int height, EditSettings frameInfo) {
        for (BaseFaceFilter effect : effects) {
            if (effect != null) {
                effect.setFrameSize(width, height, frameInfo);
            }
        }
    }

    public void setResourcesInfo(MsResourcesInfo resourcesInfo) {
        this.resourcesInfo = resourcesInfo;

        // i counts every slot, null ones included, so it stays aligned with SLOT_NAMES. A slot
        // whose name is absent keeps whatever resources its effect already had.
        int i = 0;
        for (BaseFaceFilter effect : effects) {
            if (effect != null) {
                if (resourcesInfo.getSubResources().containsKey(SLOT_NAMES[i])) {
                    effect.setResources(resourcesInfo.getSubResources().get(SLOT_NAMES[i]));
                }
            }
            ++i;
        }
    }

    public void onFaceDetected(int faceCount,
                               float [] warpControlPoints, float [] backgroundControlPoints,
                               FaceInfo faceInfo) {
        // Draw calls made before setResourcesInfo, or with no sub-resources, are skipped.
        if (resourcesInfo == null || resourcesInfo.getSubResources() == null)
            return;

        int i = 0;
        for (BaseFaceFilter effect : effects) {
            if (effect != null && resourcesInfo.getSubResources().containsKey(SLOT_NAMES[i])) {
                effect.draw(faceCount, warpControlPoints, backgroundControlPoints, faceInfo);
            }
            ++i;
        }
    }

    public void release() {
        for (BaseFaceFilter effect : effects) {
            if (effect != null) {
                effect.release();
            }
        }
    }

    public void onSizeChanged(int width, int height) {
        for (BaseFaceFilter effect : effects) {
            if (effect != null) {
                effect.setViewSize(width, height);
            }
        }
    }

    public void createEffects() {
        for (int i = 0; i < SLOT_COUNTS.length; ++i) {
            effects[i] = EffectFactory3.create(SLOT_COUNTS[i]);
        }
    }
}
