package com.baidu.idl.face.statistics;

import android.content.Context;

/**
 * Stand-in for the Baidu face SDK's usage statistics (see com.baidu.idl.facesdk.FaceSDK): it
 * records and sends nothing.
 */
public class Statistics {
    private static final Statistics INSTANCE = new Statistics();

    public static Statistics getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String licenseId) {
    }
}
