package app.editor;

import android.opengl.GLES20;

/**
 * A linked GL program made from a vertex and a fragment shader. Call on the GL thread.
 */
public class GlProgram {
    private int programId;

    public void build(String fragmentShader, String vertexShader) {
        int vertex = GlUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragment = GlUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertex);
        GLES20.glAttachShader(programId, fragment);
        GLES20.glLinkProgram(programId);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        GlUtils.checkGlError("link program");
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(programId, name);
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public int getProgramId() {
        return programId;
    }
}
