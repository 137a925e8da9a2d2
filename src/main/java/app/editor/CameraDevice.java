package app.editor;

import android.hardware.Camera;

/**
 * The filter camera's device: {@link CameraProxy} wraps one opened {@link Camera} and is what the
 * camera screen talks to (parameters, focus, preview callback, shots, release).
 */
public class CameraDevice {

    /**
     * One opened camera. Calls run on the caller's thread, straight on the camera.
     */
    public static class CameraProxy {
        public Camera camera;
        public boolean takingPicture;

        public CameraProxy(Camera camera) {
            this.camera = camera;
        }

        public Camera getCamera() {
            return camera;
        }

        /**
         * Returns null when the camera is released or refuses to hand out its parameters.
         */
        public Camera.Parameters getParameters() {
            try {
                return camera == null ? null : camera.getParameters();
            } catch (RuntimeException e) {
                Logger.logError("CameraDevice", "getParameters failed", e);
                return null;
            }
        }

        public void setParameters(Camera.Parameters params) {
            camera.setParameters(params);
        }

        /**
         * Applies changed parameters (zoom, focus mode, focus areas) to the running camera.
         */
        public void updateParameters(Camera.Parameters params) {
            setParameters(params);
        }

        public void setDisplayOrientation(int degrees) {
            camera.setDisplayOrientation(degrees);
        }

        public void autoFocus(Camera.AutoFocusCallback callback) {
            camera.autoFocus(callback);
        }

        public void cancelAutoFocus() {
            camera.cancelAutoFocus();
        }

        public void setPreviewCallback(Camera.PreviewCallback callback) {
            camera.setPreviewCallback(callback);
        }

        public boolean isTakingPicture() {
            return takingPicture;
        }

        /**
         * Takes one picture; isTakingPicture() stays true until the JPEG arrives. The two trailing
         * values of the camera screen's request (it passes 1, 1) are not used by this device.
         */
        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, final Camera.PictureCallback jpeg,
                int unusedA, int unusedB) {
            takingPicture = true;
            Camera.PictureCallback done = new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    takingPicture = false;
                    if (jpeg != null) {
                        jpeg.onPictureTaken(data, camera);
                    }
                }
            };
            try {
                if (postview == null) {
                    camera.takePicture(shutter, raw, done);
                } else {
                    camera.takePicture(shutter, raw, postview, done);
                }
            } catch (RuntimeException e) {
                takingPicture = false;
                throw e;
            }
        }

        /**
         * Stops the preview and releases the camera; later calls do nothing.
         */
        public void release() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
