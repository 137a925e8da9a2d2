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
}
