/*
 * Abstract image operation that holds a Context and exposes a tag, a validity check and a process
 * step.
 */
package app.editor;

import android.content.Context;

public abstract class ImageControlBase {
	public Context context;

	public ImageControlBase(Context _context){
		context = _context;
	}
	
	public abstract String getTag();
	public abstract boolean isValid();
	public abstract void process();

	
}
