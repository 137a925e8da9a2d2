/*
 * Callback of type t.d that takes attribution results for AppsFlyerLib. On success it merges the
 * new entries into the map ˎ, stores the map through AppsFlyerLib.ॱ, then passes it to
 * AppsFlyerLib.ˋ. On failure it stores the unchanged map and reports the error.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public final class AppsFlyerLib$3 implements t.d {
    private AppsFlyerLib ˋ;
    private Map ˎ;
    /**
     * Weak, so this callback does not keep the context alive; a cleared reference skips the store.
     */
    private WeakReference ॱ;

    public AppsFlyerLib$3(AppsFlyerLib lib, Map map, WeakReference ctx) {
        this.ˋ = lib;
        this.ˎ = map;
        this.ॱ = ctx;
    }

    // Stores the attribution data as JSON while the context is still alive.
    private void ˏ(Map<String, String> attributionData) {
        if (this.ॱ.get() != null) {
            JSONObject deeplinkAttributionData = new JSONObject(attributionData);
            AppsFlyerLib.ॱ((Context) this.ॱ.get(), "deeplinkAttribution", deeplinkAttributionData.toString());
        }
    }

    @Override
    public final void ˊ(String error) {
        // If AppsFlyerLib.ॱ() returns null, neither the store nor the failure report happens.
        if (AppsFlyerLib.ॱ() != null) {
            ˏ(this.ˎ);
            AppsFlyerLib.ॱ().onAttributionFailure(error);
        }
    }

    @Override
    public final void ˋ(Map<String, String> attributionData) {
        // Incoming keys overwrite existing ones in ˎ, the same map object given to the
        // constructor.
        for (String key : attributionData.keySet()) {
            this.ˎ.put(key, attributionData.get(key));
        }
        ˏ(this.ˎ);
        AppsFlyerLib.ˋ(this.ˎ);
    }
}
