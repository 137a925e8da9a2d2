package com.baidu.idl.facesdk;

/**
 * Stand-in for the Baidu face SDK's face record (see {@link FaceSDK}): a face's box centre,
 * width and angle, its landmarks as x,y pairs and its head pose (yaw, pitch, roll).
 */
public class FaceInfo {
    public int mCenter_x;
    public int mCenter_y;
    public int mWidth;
    public int mAngle;
    public int[] landmarks;
    public float[] headPose;
}
