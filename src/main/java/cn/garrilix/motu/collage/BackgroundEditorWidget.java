package cn.garrilix.motu.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meetme.android.horizontallistview.HorizontalListView;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.CollageConfig;
import app.editor.StatsReporter;
import cn.garrilix.lib.utils.DisplayUtils;
import app.editor.BitmapUtils2;

/**
 * Bottom editor for choosing a collage background, either a color from CollageConfig.vividColors
 * or an asset pattern. The callback must be set before any close, color or pattern click, because
 * those handlers don't check it for null.
 */
public class BackgroundEditorWidget extends LinearLayout {
    public Context context;

    public HorizontalListView patternGallery;
    public ImageView closeButton;
    public LinearLayout firstRow;
    public LinearLayout secondRow;
    public LinearLayout thirdRow;

    public View selectedColorView;
    public View defaultColorView;
    public View[] colorViews;
    public int defaultColor = Color.WHITE;

    public int layoutId = R.layout.collage_background_editor_layout;
    public PatternAdapter patternAdapter;
    public BgEditorCallback callback;

    public int currentColor = Color.WHITE;
    public boolean patternEnabled = true;


    /**
     * Runs after a color click or setColorSelect. It unselects the previous view, redraws the new
     * one and then records the new one as defaultColorView.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When both fields hold the same view, unselecting it here would clear the current
            // choice.
            if (defaultColorView == selectedColorView) return;
            if (defaultColorView != null) {
                defaultColorView.setSelected(false);
                defaultColorView.invalidate();
            }
            if (selectedColorView != null)
                selectedColorView.invalidate();
            defaultColorView = selectedColorView;
        }
    };

    public interface BgEditorCallback {
        void onPatternSelected(Bitmap pattern, int position);

        void onColorSelected(int color);

        void onEditorClose();
    }

    public BackgroundEditorWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundEditorWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @SuppressLint("ResourceType")
    public class PatternAdapter extends BaseAdapter {
        public List<String> patternNames;
        public List<String> patternPaths;
        /**
         * -1 means no pattern is highlighted. selectPattern ignores out-of-range indexes.
         */
        public int selectedIndex = -1;

        public PatternAdapter() {
            super();
            patternNames = new ArrayList<String>();
            patternPaths = new ArrayList<String>();
            loadPatternConfig();
        }

        public Bitmap loadPatternBitmap(int index) {
            return BitmapUtils2.loadAssetBitmap(context, patternPaths.get(index));
        }

        /**
         * Each entry of collage_pattern_config is the id of an inner array holding the name at
         * index 0 and the asset path at index 1. Any error, including OutOfMemoryError, is printed
         * and swallowed, so the lists keep only the entries read before the failure.
         */
        public final void loadPatternConfig() {
            TypedArray patterns = null;
            TypedArray pattern = null;
            try {
                Resources res = context.getResources();
                patterns = res.obtainTypedArray(R.array.collage_pattern_config);
                for (int i = 0; i < patterns.length(); ++i) {
                    pattern = res.obtainTypedArray(patterns.getResourceId(i, 0));
                    patternNames.add(pattern.getString(0));
                    patternPaths.add(pattern.getString(1));
                }
                if (patterns != null) {
                    patterns.recycle();
                }
                if (pattern != null) {
                    pattern.recycle();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return patternNames.size();
        }

        @Override
        public Object getItem(int position) {
            return patternNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void selectPattern(int index) {
            if(index >= 0 && index < patternNames.size()) {
                selectedIndex = index;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View verView = view;
            if (verView == null) {
                verView = inflater.inflate(R.layout.collage_bottom_image_view, parent, false);
            }

            // The click listener reads this tag back as the pattern index.
            verView.setTag(position);

            ImageView imageView = (ImageView) verView;
            // The thumbnail is loaded from the name entry returned by getItem, while
            // loadPatternBitmap uses the path entry.
            String pattern = (String) getItem(position);

            int width = DisplayUtils.dpToPx(104.0f);
            int height = DisplayUtils.dpToPx(140.0f);
            Bitmap bmp = BitmapUtils2.loadScaledBitmap(context, pattern, width, height);
            // The selected pattern is marked with 30 px of bottom padding, but only while patterns
            // are enabled. Disabled thumbnails are drawn at half alpha.
            if (selectedIndex != position || !patternEnabled) {
                imageView.setPadding(6, 0, 6, 0);
                imageView.setImageBitmap(bmp);
            } else {
                imageView.setImageBitmap(bmp);
                imageView.setPadding(6, 0, 6, 30);
            }
            if(patternEnabled) {
                imageView.setAlpha(1.0f);
            } else {
                imageView.setAlpha(0.5f);
            }

            return verView;
        }
    }

    @SuppressLint("AppCompatCustomView")
    public class ColorCircleView extends ImageView {
        public Paint fillPaint;
        public Paint strokePaint;
        public Paint borderPaint;
        public int color;

        public ColorCircleView(Context context) {
            this(context, null);
        }

        /**
         * Circle swatch for one palette color. The ring is drawn only while the outer widget's
         * currentColor equals this color.
         */
        public ColorCircleView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ColorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setColor(int color) {
            this.color = color;
            // Color.GREEN stands for the blurred background entry
            if (color == Color.GREEN) {
                setImageResource(R.drawable.collage_blur_);
                setScaleType(ScaleType.FIT_CENTER);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The blur entry shows its image resource instead of drawn circles.
            if (color == Color.GREEN) return;
            // The fill paint takes the color on first draw. A later setColor does not change it.
            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
                fillPaint.setColor(color);
                fillPaint.setStyle(Paint.Style.FILL);

            }
            // The radius is half the height. For example, a 60 px tall view gets a 30 px fill and
            // a 28 px outline.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, fillPaint);
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setColor(getResources().getColor(R.color.collage_bg_editor_color_strong));
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(2);
            }
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - 2, strokePaint);

            if (borderPaint == null) {
                borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                borderPaint.setColor(context.getResources().getColor(R.color.collage_border_color));
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(4);
            }
            if (currentColor == color) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - 2, borderPaint);
            }
        }
    }


    /**
     * The tag holds the index into vividColors. Weight 1 with zero width makes all swatches in a
     * row share its width equally.
     */
    public final View createColorView(final int i) {
        View colorView = new ColorCircleView(context);
        ((ColorCircleView) colorView).setColor(CollageConfig.vividColors[i]);
        colorView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        colorView.setTag(i);
        colorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the color that is already current does nothing.
                if (currentColor == CollageConfig.vividColors[(Integer) v.getTag()])
                    return;
                 // Leaving the blur entry turns the pattern gallery back on before currentColor
                 // changes.
                 if (currentColor == Color.GREEN) {
                     enablePatterns();

                 }
                currentColor = CollageConfig.vividColors[(Integer) v.getTag()];
                if (selectedColorView != null) selectedColorView.setSelected(false);
                v.setSelected(true);
                // The callback receives the palette index, not the color value.
                callback.onColorSelected((Integer) v.getTag());
                selectedColorView = v;
                handler.sendEmptyMessage(0);

                // Choosing the blur entry greys out and locks the pattern gallery.
                if (currentColor == Color.GREEN) {
                    disablePatterns();
                }
            }
        });
        return colorView;
    }

    public final void disablePatterns() {
        patternEnabled = false;
        patternAdapter.notifyDataSetChanged();
    }

    public final void enablePatterns() {
        patternEnabled = true;
        patternAdapter.notifyDataSetChanged();
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutId, this, true);

        closeButton = (ImageView) findViewById(R.id.collage_editor_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEditorClose();
                StatsReporter.getInstance(context).reportClick("ceak", "ceabcv");
            }
        });

        this.firstRow = (LinearLayout) findViewById(R.id.background_color_first_row);
        this.secondRow = (LinearLayout) findViewById(R.id.background_color_second_row);
        this.thirdRow = (LinearLayout) findViewById(R.id.background_color_third_row);

        // Indexes 0 to 5 go to the first row, 6 to 10 to the second and the rest to the third.
        // defaultColorView is searched for only among the first six.
        colorViews = new View[CollageConfig.vividColors.length];
        for (int i = 0; i < colorViews.length; ++i) {
            final int color = CollageConfig.vividColors[i];
            colorViews[i] = createColorView(i);
            if (i >= 0 && i < 6) {
                if (color == defaultColor) {
                    defaultColorView = colorViews[i];
                    firstRow.addView(colorViews[i]);
                } else {
                    firstRow.addView(colorViews[i]);
                }
            } else if (i >= 6 && i < 11)
                secondRow.addView(colorViews[i]);
            else
                thirdRow.addView(colorViews[i]);
        }

        patternGallery = (HorizontalListView) findViewById(R.id.collage_pattern_gallery);
        patternAdapter = new PatternAdapter();
        patternGallery.setAdapter(patternAdapter);
        patternGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pattern taps are ignored while the blur entry is selected.
                if(!patternEnabled) return;
                int index = (Integer) view.getTag();  // == position
                Bitmap pattern = patternAdapter.loadPatternBitmap(index);
                callback.onPatternSelected(pattern, position);
                patternAdapter.selectPattern((Integer) view.getTag());
                StatsReporter.getInstance(context).reportClick("ceak", "ceabiv:" + position);
            }
        });

        // An empty listener still makes the widget clickable, so taps on its background are
        // consumed here.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });
        invalidate();
    }

    public void setBgEditorCallback(BgEditorCallback callback) {
        this.callback = callback;
    }

    /**
     * An out-of-range index clears the selection and sets currentColor to 0, so no swatch draws
     * its ring unless a palette entry is 0. Patterns are enabled in that case because 0 is not
     * GREEN.
     */
    public void setColorSelect(int index) {
        if (index >= 0 && index < CollageConfig.vividColors.length) {
            currentColor = CollageConfig.vividColors[index];
            selectedColorView = colorViews[index];
            selectedColorView.setSelected(true);
        } else {
            currentColor = 0;
            selectedColorView = null;
            defaultColorView = null;
        }

        if (currentColor != Color.GREEN) {
            enablePatterns();

        } else {
            disablePatterns();
        }


        handler.sendEmptyMessage(0);

    }


    public void setPatternSelect(int index) {
        if (patternAdapter != null) patternAdapter.selectPattern(index);
    }
}
