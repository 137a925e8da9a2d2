/*
 * Subclasses GLES20, inheriting its static GL calls, and declares one static GLES20 field.
 */
package app.editor;

import android.opengl.GLES20;

public class GlesWrapper extends GLES20 {
    public static GLES20 gles;
}
