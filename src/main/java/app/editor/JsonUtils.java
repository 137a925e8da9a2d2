/*
 * Small helpers that convert between Java arrays and org.json arrays.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
	public static JSONArray toJsonArray(Object[] values)
	{
		// A null array yields a null JSONArray, not an empty one.
		if (values == null)
			return null;

		List<Object> list = new ArrayList<Object>();
		for (Object value : values)
		{
			list.add(value);
		}
		return new JSONArray(list);
	}

	public static String[] getStringArray(JSONObject json, String name) throws JSONException
	{
		// A key that is missing or does not hold an array gives null. Each element is read with
		// getString, which throws JSONException when it cannot be taken as a string.
		JSONArray array = json.optJSONArray(name);
		if (array != null)
		{
			String[] result = new String[array.length()];
			for (int i = 0; i < array.length(); ++i)
			{
				result[i] = array.getString(i);
			}
			return result;
		}
		return null;

	}
}
