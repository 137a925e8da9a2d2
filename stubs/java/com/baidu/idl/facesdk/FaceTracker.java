package com.baidu.idl.facesdk;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Stand-in for the Baidu face SDK's video face tracker (see {@link FaceSDK}): without a licence
 * it tracks no face, so {@link #get_TrackedFaceInfo()} gives null.
 */
public class FaceTracker {

    public FaceTracker(AssetManager assets, Context context, String licenseId, String licenseFile,
            FaceSDK.AlignMethodType alignMethod, FaceSDK.ParsMethodType parsMethod) {
    }

    public void set_isFineAlign(boolean fineAlign) {
    }

    public void set_isVerifyLive(boolean verifyLive) {
    }

    public void set_min_face_size(int size) {
    }

    public void set_notFace_thr(float threshold) {
    }

    public int track(int[] argb, int width, int height, int imgType, int maxFaces) {
        return -1;
    }

    public FaceInfo[] get_TrackedFaceInfo() {
        return null;
    }
}
