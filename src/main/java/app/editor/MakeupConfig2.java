/*
 * Parses a makeup set from a JSON string into its icon, index and a list of unit entries, each an
 * id with an alpha and, for lipstick ids, a type. toMakeupUnits resolves each id against stored
 * JSON in MakeupStore.prefs, parses it, and applies the entry's alpha and lipstick type. It skips
 * ids that have no stored entry or fail to parse. The copy constructor builds a new unit list that
 * holds the same entry objects.
 */
package app.editor;

import android.text.TextUtils;

import cn.fenlavo.motu.effectlib.MakeupConstants.MakeupType;
import cn.fenlavo.motu.effectlib.MakeupUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美妆套组信息, 从json中解析出来, {@link #units}记录了 ID 和对应的 Alpha
 */
public class MakeupConfig2 {
	/**
	 * 美妆套组内的美妆单元信息.
	 */
	public static class MakeupUnitInfo {
		/** This is also the key in prefs */
		public String id;
		/** 0 ~ 100 */
		public int alpha;
		/** Only reserved for LIPSTICK*/
		public int type;
		
		public String getId() {
			return id;
		}
		
		/**
		 * Upper-cases the text before the first underscore and looks it up as a MakeupType, e.g.
		 * "lipstick_3" gives LIPSTICK; an unknown prefix falls back to FOUNDATION.
		 */
		public MakeupType getMakeupType() {
			try {
				final String[] segments = id.split("_");
				final String typeString = segments[0].toUpperCase();
				return MakeupType.valueOf(typeString);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return MakeupType.FOUNDATION;
		}
		
		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public void setType(int type) {
			this.type = type;
		}
	}
	
	public String icon = null;
	public List<MakeupUnitInfo> units = null;
	public int index;
	public boolean higlight;
	
	/**
	 * Throws JSONException when the string is not a JSON object or a units item is not an object;
	 * a missing units array gives an immutable empty list.
	 */
	public MakeupConfig2(final String jsonString) throws JSONException {
		final JSONObject json = new JSONObject(jsonString);
		final JSONArray unitItems = json.optJSONArray("units");
		if (unitItems != null) {
			units = new ArrayList<MakeupUnitInfo>(unitItems.length());
			for (int i = 0; i < unitItems.length(); i++) {
				final MakeupUnitInfo unitInfo = new MakeupUnitInfo();
				final JSONObject unitItem = unitItems.getJSONObject(i);
				unitInfo.setId(unitItem.optString("id"));
				// Entries with a missing or empty id are dropped, so units can be shorter than the
				// JSON array.
				if (TextUtils.isEmpty(unitInfo.getId())) {
					continue;
				}
				// A missing alpha becomes 50 and a missing lipstick type becomes 2; lipstick ids
				// are matched on the lower-case prefix "lipstick".
				unitInfo.setAlpha(unitItem.optInt("alpha", 50));
				if (unitInfo.getId().startsWith(MakeupType.LIPSTICK.name().toLowerCase())) {
					unitInfo.setType(unitItem.optInt("type", 2));
				}
				units.add(unitInfo);
			}
		} else {
			units = Collections.emptyList();
		}
		icon = json.optString("icon");
		index = json.optInt("index");
		// True only when index is 2 or more; a missing index reads as 0.
		higlight = index > 1;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public int getIndex() {
		return index;
	}
	
	public List<MakeupUnitInfo> getUnits() {
		return units;
	}
	
	public List<MakeupUnit> toMakeupUnits() {
		final List<MakeupUnit> result = new ArrayList<MakeupUnit>(units.size());
		for (MakeupUnitInfo unitInfo : units) {
			final String itemJson = MakeupStore.prefs.getString(unitInfo.getId(), null);
			if (itemJson == null) {
				continue;
			}
			final MakeupUnit makeupUnit = MakeupStore.parse(itemJson);
			if (makeupUnit == null) {
				continue;
			}
			// Scales the 0 to 100 alpha to a fraction, e.g. 50 gives 0.5.
			makeupUnit.setAlpha(unitInfo.alpha / 100f);
			if (unitInfo.getId().startsWith(MakeupType.LIPSTICK.name().toLowerCase())) {
				makeupUnit.setLipstickType(unitInfo.type);
			}
			result.add(makeupUnit);
		}
		return result;
	}
	
	/**
	 * A null argument leaves icon and units null, index at 0 and higlight false.
	 */
	public MakeupConfig2(MakeupConfig2 config) {
		if (config != null) {
			this.icon = config.getIcon();
			this.index = config.getIndex();
			this.units = new ArrayList<MakeupUnitInfo>();
			this.units.addAll(config.getUnits());
			this.higlight = config.higlight;
		}
	}
	
}
