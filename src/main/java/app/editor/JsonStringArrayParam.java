package app.editor;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStringArrayParam extends StickerItem2
{
	public JsonStringArrayParam(JSONObject json) throws JSONException
	{
		super(json);
	}

	@Override
	public int getThumbCount()
	{
		// -1 means no thumbnail list, as opposed to 0 for an empty one.
		return thumbPaths == null ? -1 : thumbPaths.length;
	}

	@Override
	public String getThumbPath(int index)
	{
		// index is not range-checked, and the entry is appended to pathPrefix with no separator.
		return pathPrefix + thumbPaths[index];
	}

	@Override
	public String getPath(int index)
	{
		return pathPrefix + stickerPaths[index];
	}
}
