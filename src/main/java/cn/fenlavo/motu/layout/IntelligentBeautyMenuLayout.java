/*
 * Switches between an automatic and a manual beauty panel, each with its own degree bar, using two
 * selectable buttons. A click first consults an optional AutoManualCallback, which can block the
 * switch. setAutoMode then updates the button selection and the panel visibility together.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;


public class IntelligentBeautyMenuLayout extends RelativeLayout {

    public DegreeBarLayout autoDegreeBar;
    public DegreeBarLayout manualDegreeBar;
    public View autoView;
    public View manualView;

    public View compareView;

    public View autoPanel, manualPanel;

    public AutoManualCallback callback;

    public IntelligentBeautyMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.intelligent_beauty_menu, this);

        autoView = findViewById(R.id.auto_btn);
        manualView = findViewById(R.id.manual_btn);
        compareView = findViewById(R.id.compare_view);

        autoDegreeBar = (DegreeBarLayout) findViewById(R.id.auto_degree_bar);
        manualDegreeBar = (DegreeBarLayout) findViewById(R.id.manual_degree_bar);

        autoPanel = findViewById(R.id.auto_panel);
        manualPanel = findViewById(R.id.manual_panel);

        autoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, the switch always happens. If auto is already selected, it is
                // applied again without asking the callback. Otherwise clickAuto decides, and a
                // false result leaves the mode unchanged.
                boolean result = callback == null ? true : !autoView.isSelected() ? callback.clickAuto() : true;
                if (result) {
                    setAutoMode(true);
                }
            }
        });

        manualView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same decision for manual: clickManual is asked only when manual is not yet
                // selected.
                boolean result = callback == null ? true : !manualView.isSelected() ? callback.clickManual() : true;
                if (result) {
                    setAutoMode(false);
                }
            }
        });

    }


    /**
     * Keeps one button selected and one panel visible, and changes a panel's visibility only when
     * it differs from the target. The hidden panel uses GONE.
     */
    public void setAutoMode(boolean auto) {

        if (auto) {
            autoView.setSelected(true);
            manualView.setSelected(false);

            if (autoPanel.getVisibility() != View.VISIBLE) {
                autoPanel.setVisibility(View.VISIBLE);
            }

            if (manualPanel.getVisibility() == View.VISIBLE) {
                manualPanel.setVisibility(View.GONE);
            }

        } else {
            autoView.setSelected(false);
            manualView.setSelected(true);

            if (autoPanel.getVisibility() == View.VISIBLE) {
                autoPanel.setVisibility(View.GONE);
            }

            if (manualPanel.getVisibility() != View.VISIBLE) {
                manualPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    public DegreeBarLayout getmAutoDegreeBar() {
        return autoDegreeBar;
    }

    public View getmAutoView() {
        return autoView;
    }

    public View getmCompareView() {
        return compareView;
    }

    public DegreeBarLayout getmManualDegreeBar() {
        return manualDegreeBar;
    }

    public View getmManualView() {
        return manualView;
    }

    public void setmCallback(AutoManualCallback callback) {
        this.callback = callback;
    }

    /**
     * Returning false from either method blocks the matching mode switch.
     */
    public interface AutoManualCallback {
        public boolean clickAuto();

        public boolean clickManual();
    }

}
