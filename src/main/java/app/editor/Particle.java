package app.editor;

import android.graphics.Canvas;

/**
 * One particle of a ParticleField, which draws each of its particles onto its own canvas.
 */
public interface Particle {
    void draw(Canvas canvas);
}
