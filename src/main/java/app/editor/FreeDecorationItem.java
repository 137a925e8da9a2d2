package app.editor;

import android.graphics.Rect;

/**
 * The one decoration of the free collage mode: a picture from the app's assets in the top left
 * corner of the template.
 */
public class FreeDecorationItem extends StickerItem3 {

    public FreeDecorationItem() {
        picPath = "collage/free/decoration.png";
        rect = new Rect(0, 0, 200, 200);
    }
}
