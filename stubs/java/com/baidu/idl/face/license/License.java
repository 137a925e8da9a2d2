package com.baidu.idl.face.license;

import android.content.Context;

/**
 * Stand-in for the Baidu face SDK's licence store (see com.baidu.idl.facesdk.FaceSDK). No
 * licence file is ever kept, so there is none to delete.
 */
public class License {
    private static final License INSTANCE = new License();

    public static License getInstance() {
        return INSTANCE;
    }

    public void deleteErrorLicense(Context context) {
    }
}
