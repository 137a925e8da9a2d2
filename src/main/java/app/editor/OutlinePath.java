package app.editor;

import android.graphics.Path;

/**
 * The path a touch draws, handed to a TouchPointListener with the main pointer's position.
 */
public class OutlinePath extends Path {
}
