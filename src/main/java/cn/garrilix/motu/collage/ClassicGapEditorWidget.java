package cn.garrilix.motu.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.garrilix.motu.view.TwoWaysRangeSeekBar;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.StatsReporter;

/**
 * Two seek bars for cell padding and corner rounding, told apart by view id. Values are forwarded
 * to GapEditorCallback.
 */
public class ClassicGapEditorWidget extends LinearLayout implements TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener,View.OnClickListener{
    public Context context;
    public TwoWaysRangeSeekBar paddingSeekBar;
    public TwoWaysRangeSeekBar roundCornerSeekBar;
    public int layoutId = R.layout.collage_gap_editor_layout;

    public interface GapEditorCallback{
        void onPaddingChanged(int value);
        void onRoundCornerChanged(int dgree);
        void onGapCloseClicked();
    }

    public GapEditorCallback callback;
    public ClassicGapEditorWidget(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    public ClassicGapEditorWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @Override
    public void onValueChanged(TwoWaysRangeSeekBar bar, int value, boolean isVictim) {
        int id = bar.getId();
        switch (id){
            case R.id.padding_degree_layout:
                if(callback != null) {
                    callback.onPaddingChanged(value);
                    StatsReporter.getInstance(context).reportClick("ceak", "ceadv:" + value);
                }
                break;
            case R.id.roundcorner_degree_layout:
                if(callback != null) {
                    callback.onRoundCornerChanged(value);
                    StatsReporter.getInstance(context).reportClick("ceak", "ceacv:" + value);
                }

                break;
        }
    }

    @Override
    public void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int value) {

    }

    @Override
    public void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int value) {
        int id = bar.getId();
        switch (id){
            case R.id.padding_degree_layout:
                if(callback != null) {
                    callback.onPaddingChanged(value);

                }
                break;
            case R.id.roundcorner_degree_layout:
                if(callback != null) {
                    callback.onRoundCornerChanged(value);
                }
                break;
        }
    }


    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        paddingSeekBar = (TwoWaysRangeSeekBar)findViewById(R.id.padding_degree_layout);
        roundCornerSeekBar = (TwoWaysRangeSeekBar)findViewById(R.id.roundcorner_degree_layout);

        paddingSeekBar.setOnRangeSeekBarChangeListener(this);

        roundCornerSeekBar.setOnRangeSeekBarChangeListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        // Clicks on the widget itself also land in onClick, which ignores every id but btn_close,
        // so these taps are consumed.
        this.setOnClickListener(this);
    }

    public void resetDefaults(){
        // Default values are padding 20 and rounding 0.
        paddingSeekBar.setSeekValue(20.0);
        roundCornerSeekBar.setSeekValue(0.0);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_close){
            if(callback != null)callback.onGapCloseClicked();
            // The close click is counted even when no callback is set.
            StatsReporter.getInstance(context).reportClick("ceak", "ceaborcv");
        }
    }

    public void setCallback(GapEditorCallback callback) {
        this.callback = callback;
    }
}
