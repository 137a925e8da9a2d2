/*
 * Exposes the normal and selected color resource ids as static constants, set in a static
 * initializer.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;

public final class ResourceIds
{
	public final static int normalColor;
	public final static int selectedColor;
	
	static{
		normalColor = R.color.normalColor;
		selectedColor = R.color.selectedColor;
	}
	
}
