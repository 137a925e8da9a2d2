/*
 * Paint subclass whose no-argument constructor turns on antialiasing, bitmap filtering, dithering
 * and subpixel text; the other copies a given paint.
 */
package app.editor;

import android.graphics.Paint;

public class AntiAliasPaint extends Paint {
    public AntiAliasPaint() {
        super();
        this.setAntiAlias(true);
        this.setFilterBitmap(true);
        this.setDither(true);
        this.setSubpixelText(true);
    }
    
    public AntiAliasPaint(AntiAliasPaint p) {
        super(p);
    }

}
