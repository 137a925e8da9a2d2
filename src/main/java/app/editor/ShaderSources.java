package app.editor;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Raw resource ids of the face effects' GLSL shaders.
 */
public class ShaderSources {
    /** Textured quad (TextureDisplay). */
    public static final int VERTEX = R.raw.texture_vertex;
    public static final int FRAGMENT = R.raw.texture_fragment;
    /** Final pass of the face deformation (FaceDeformationRenderer); draws the frame as it is. */
    public static final int VERTEX_SHADER = R.raw.texture_vertex;
    public static final int FRAGMENT_SHADER = R.raw.texture_fragment;
    /** Face mesh layer drawn with the effect's texture (FaceMouthEffect). */
    public static final int mouthVertex = R.raw.face_mesh_vertex;
    public static final int mouthFragment = R.raw.face_mesh_fragment;
    /** Face mesh layer of the closed-mouth face effect (FaceTextureModel). */
    public static final int faceTextureVertex = R.raw.face_mesh_vertex;
    public static final int faceTextureFragment = R.raw.face_mesh_fragment;
    /** Mouth deformation pass (MouthWarpFilter); draws the frame as it is. */
    public static final int mouthWarpVertex = R.raw.texture_vertex;
    public static final int mouthWarpFragment = R.raw.texture_fragment;
    /** Camera frame, an external texture, drawn through the texture transform (RotatedTextureFilter). */
    public static final int VERTEX_SHADER_ID = R.raw.camera_vertex;
    public static final int FRAGMENT_SHADER_ID = R.raw.camera_fragment;
    /** Beauty pass of the camera frame (FaceBeautyFilter); draws the frame as it is. */
    public static final int beautyVertex = R.raw.camera_vertex;
    public static final int beautyFragment = R.raw.camera_fragment;
    /** Motion sticker part, a texture on a quad placed by mvpMatrix (MotionStickerRenderer). */
    public static final int stickerVertex = R.raw.sticker_vertex;
    public static final int stickerFragment = R.raw.sticker_fragment;
}
