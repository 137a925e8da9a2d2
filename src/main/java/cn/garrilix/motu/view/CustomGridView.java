package cn.garrilix.motu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The collage picker's grid of pictures; its adapters size their cells by its column width.
 */
public class CustomGridView extends GridView {
    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
