package app.editor;

import cn.fenlavo.motu.effectlib.Effect;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the report types of the effects confirmed with OK since the last save; a save starts
 * the list again.
 */
public class StateTracker {
    public List<String> confirmed = new ArrayList<String>();

    public void record(Effect effect) {
        confirmed.add(effect.getReportType());
    }

    public void onSaved() {
        confirmed.clear();
    }
}
