/*
 * A Paint whose no-argument constructor enables anti-aliasing, bitmap filtering, dithering and
 * subpixel text; the other copies a given paint.
 */
package app.editor;

import android.graphics.Paint;

public class AntiAliasPaint3 extends Paint {

	/**
	 * 创建一个具有抗锯齿和文本平滑化的Paint对象<br>
	 */
	public AntiAliasPaint3() {
		super();
		setAntiAlias(true);
		setFilterBitmap(true);
		setDither(true);
		setSubpixelText(true);
	}

	public AntiAliasPaint3(AntiAliasPaint3 antiAliasPaint) {
		super(antiAliasPaint);
	}
}
