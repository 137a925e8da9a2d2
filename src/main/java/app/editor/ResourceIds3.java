package app.editor;

import com.selfie.beautycam.camera.makeup.R;

public final class ResourceIds3 {
    /**
     * The sticker lists (raw JSON) of the abs, chest muscle and tattoo pickers.
     */
    public static final int ABS = R.raw.abs;
    public static final int CHEST_MUSCLE = R.raw.chest_muscle;
    public static final int TATTOO = R.raw.tattoo;
}
