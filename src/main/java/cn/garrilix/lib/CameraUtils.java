package cn.garrilix.lib;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.view.Surface;

import cn.garrilix.camera.util.CameraAttrs;

import app.editor.CameraOrientationHelper;

public class CameraUtils {

	/**
     * The camera id of specific camera
     *
     * @param isFront camera to look for, true = front, false = back
     * @return The camera id, or -1 if there is no camera
     */
    public static int getCameraId(boolean isFront) {
        // CameraInfo is read for every id before the lowest back and front ids are picked.
        int count = Camera.getNumberOfCameras();
        CameraInfo[] cameraInfos = new CameraInfo[count];
        for (int i = 0; i < count; i++) {
            cameraInfos[i] = new CameraInfo();
            Camera.getCameraInfo(i, cameraInfos[i]);
        }

        // Find the ids of the front and back camera respectively.
        int backId = -1;
        int frontId = -1;
        for (int i = 0; i < count; i++) {// Find the first back and front camera
            if(backId == -1 && cameraInfos[i].facing == CameraInfo.CAMERA_FACING_BACK) {
                backId = i;
            }else if(frontId == -1 && cameraInfos[i].facing == CameraInfo.CAMERA_FACING_FRONT) {
                frontId = i;
            }
        }

        if(frontId != -1 && isFront) {
            return frontId;
        }

        if(backId != -1 && !isFront) {
            return backId;
        }

        // If the requested facing is absent, a missing front falls back to the back id and a
        // missing back falls back to the front id. -1 is returned only when neither facing exists.
        if(isFront && (frontId == -1)) {
            return backId;
        } else if(frontId != -1) {// Default to use front camera.
            return frontId;
        } else if(backId != -1) {
            return backId;
        } else {
            return -1;
        }
    }

    /**
     * Get the display orientation.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int result;
        // Example: a front sensor at 270 with degrees 0 gives 270, then 90 after the mirror step.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the result non-negative. Example: a sensor at 90 with degrees 270
            // gives (90-270+360)%360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Get the rotation speced by the window manager.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        // Any value outside the four Surface constants leaves 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * Get the camera picture rotation.
     *
     * @param isFont whether it is front camera
     * @param displayRotation the display window's rotation
     * @param orientation the phone's orientation in degrees
     */
    public static int getPictureRotation(Context context, boolean isFont, int displayRotation, int orientation) {
        int degrees = getSavedPictureRotation(context, isFont);
        if(degrees == -1) { // If there is no saved rotation, use 0.
            degrees = 0;
        }

        // Sometimes we need to flip the picture, reverse the rotation
        boolean isFlipped = (isFont ? CameraAttrs.frontPictureFlipped : CameraAttrs.backPictureFlipped);

        // orientation is reduced to whole quarter turns (359 -> 3), while degrees and
        // displayRotation are added unscaled, so the sum counts quarter turns. With non-negative
        // inputs, +5 keeps it positive. Example: 0, 0 and orientation 90 give (0+0-1+5)%4 = 0.
        int curRotation = (degrees + displayRotation - orientation / 90 + 5) % 4;
        // The flipped result is the unflipped one negated modulo 360. Quarter turns 0..3 give 270,
        // 180, 90, 0 instead of 90, 180, 270, 0.
        if (isFlipped) {
            return ( ( 4 - curRotation + 3 ) * 90 ) % 360;
        }

        return ( (curRotation + 1) * 90 ) % 360;
    }

    /**
     * Get the camera preview rotation.
     */
    public static int getPreviewRotation(Context context, boolean isFont) {
        // true selects the saved preview value; -1 means nothing is saved. A saved value also
        // skips the model override below.
        int degrees = SettingUtil.getCameraRotation(isFont, true);
        if(degrees != -1) {// If a saved rotation was found, use it directly
            return degrees;
        }

        degrees = 90;// Default preview rotation
        try {
            // Camera.getCameraInfo needs API 9, so older devices keep the default of 90.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int cameraID = getCameraId(isFont);
                if(cameraID != -1) {// If a select camera found, get the rotation of camera preview
                    degrees = getDisplayOrientation(0, cameraID);
                }
            }
            // The model override runs last and replaces the camera-derived value. An exception
            // keeps whatever value had been reached, at least 90.
            if (CameraAttrs.applyRotationOverride()) {
                degrees = CameraAttrs.rotationOverride;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return degrees;
    }

    public static int getPreviewRotationGPUImage(CameraOrientationHelper orientationHelper,
            Activity activity, boolean isFont) {
        int degrees = SettingUtil.getCameraRotation(isFont, true);
        if(degrees != -1) {// If a saved rotation was found, use it directly
        	// Saved front values are turned half a turn, for example 270 -> 90. Values computed
        	// below are not turned.
        	if(isFont)
        	{
        		degrees += 180;
        		degrees = degrees % 360;
        	}
            return degrees;
        }

        degrees = 90;// Default preview rotation
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int cameraID = getCameraId(isFont);
                if(cameraID != -1) {// If a select camera found, get the rotation of camera preview
                    degrees = orientationHelper.getCameraDisplayOrientation(activity,cameraID);
                }
            }
            if (CameraAttrs.applyRotationOverride()) {
                degrees = CameraAttrs.rotationOverride;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return degrees;
    }

    public static int getSavedPictureRotation(Context context, boolean isFont) {
        return SettingUtil.getCameraRotation(isFont, false);
    }

    /**
     * Same scan as getCameraId but without a fallback: true only if the requested facing exists.
     */
    public static boolean hasCamera(boolean fromFront) {
        CameraInfo cameraInfos[] = null;
        int count = Camera.getNumberOfCameras();
        cameraInfos = new CameraInfo[count];
        for (int i = 0; i < count; i++) {
            cameraInfos[i] = new CameraInfo();
            Camera.getCameraInfo(i, cameraInfos[i]);
        }

        // Find the ids of the front and back camera respectively.
        int backId = -1;
        int frontId = -1;
        for (int i = 0; i < count; i++) {// Find the first back and front camera
            if(backId == -1 && cameraInfos[i].facing == CameraInfo.CAMERA_FACING_BACK) {
                backId = i;
            }else if(frontId == -1 && cameraInfos[i].facing == CameraInfo.CAMERA_FACING_FRONT) {
                frontId = i;
            }
        }

        if(frontId != -1 && fromFront) {
            return true;
        }

        if(backId != -1 && !fromFront) {
            return true;
        }

        return false;
    }

   /**
    * Checks whether the device has a front camera.
    */
   public static boolean hasFrontCamera() {

       // Camera.getNumberOfCameras needs API 9, so older devices report no front camera.
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
           return false;
       }

       int cameraCount = Camera.getNumberOfCameras();
       Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

       // One CameraInfo is reused for every id, since only facing is read.
       for (int i = 0; i < cameraCount; i++) {
           Camera.getCameraInfo(i, cameraInfo);
           if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
               return true;
           }
       }
       return false;
   }


    /**
     * Save the picture's rotation
     * @param isFront whether is front camera
     * @param rotation the rotation you want to save
     */
    public static void savePictureRotation(Context context, boolean isFront, int rotation) {
        // The second flag false stores the picture rotation. true is the preview slot read by
        // getPreviewRotation.
        if(isFront) {
            SettingUtil.setCameraRotation(true, false, rotation);
        } else {
            SettingUtil.setCameraRotation(false, false, rotation);
        }
    }

    /**
     * Save the camera preview's rotation
     * @param isFront whether is front camera
     * @param rotation the rotation you want to save
     */
    public static void savePreviewRotation(Context context, boolean isFront, int rotation) {
        if(isFront) {
            SettingUtil.setCameraRotation(true, true, rotation);
        } else {
            SettingUtil.setCameraRotation(false, true, rotation);
        }
    }
}
