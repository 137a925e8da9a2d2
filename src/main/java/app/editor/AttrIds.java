/*
 * Gives the entry, exit and countdown animations constant names for other code to reference.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Animation resource ids.
 */
public final class AttrIds {
    public static final int enterAnim = R.anim.enter_anim;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int countdownAnim = R.anim.countdown_anim;
}
