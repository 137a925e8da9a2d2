package app.editor;

/**
 * Both ids are assigned once during class initialization and never change.
 */
public final class ResourceIds
{
	public final static int firstResId;
	public final static int secondResId;
	
	static{
		firstResId = 2131099934;
		secondResId = 2131099935;
	}
	
}
