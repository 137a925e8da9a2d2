/*
 * A Paint preset with anti-aliasing, bitmap filtering, dithering and subpixel text turned on.
 */
package app.editor;

import android.graphics.Paint;

public class AntiAliasPaint2 extends Paint {

	public AntiAliasPaint2(){
		super();
		this.setAntiAlias(true);
		this.setFilterBitmap(true);
		this.setDither(true);
		this.setSubpixelText(true);	
	}

}
