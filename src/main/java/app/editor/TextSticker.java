package app.editor;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A text bubble on the fenlavo editor's image: the bubble picture as a sticker layer, with the
 * text in a view of its own that moves to the front with it.
 */
public class TextSticker extends PhotoZoomView {

    /**
     * The bubble's style; value is its index in the bubble list.
     */
    public static class Style {
        public int value;

        public Style(int value) {
            this.value = value;
        }
    }

    public TextView textView;
    public Style style;

    public TextSticker(ImageView imageView, Bitmap bitmap, ImageEditor editor, TextView textView, Style style) {
        super(imageView, bitmap, editor);
        this.textView = textView;
        this.style = style;
    }

    public TextView getTextView() {
        return textView;
    }

    public Style getStyle() {
        return style;
    }
}
