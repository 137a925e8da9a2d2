/*
 * Wraps a title bar inside an Activity layout. The constructor finds its views by id and wires the
 * logo, settings and edit clicks to listener fields, and fluent setters change the title text and
 * logo visibility. Listeners are read at click time, so they can be set after construction, and a
 * null listener makes its click do nothing.
 */
package app.editor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

public final class TitleBar {
    public ResultCallback navListener;
    public android.view.View.OnClickListener editClickListener;
    public View root;
    public android.view.View.OnClickListener settingsClickListener;
    public View paddingView;
    public ImageView logo;
    public TextView titleView;
    public ImageButton settingsButton;
    public ImageButton editButton;

    /**
     * The logo, settings and edit views must exist under the root, or setting their listeners
     * throws a NullPointerException.
     */
    public TitleBar(Activity activity, int rootId) {
        this.root = activity.findViewById(rootId);
        this.paddingView = this.root.findViewById(R.id.paddingBegin);
        LinearLayout titleLayout = (LinearLayout) this.root.findViewById(R.id.title_am_ly);
        FrameLayout settingsLayout = (FrameLayout) this.root.findViewById(R.id.settings_ly);
        FrameLayout editLayout = (FrameLayout) this.root.findViewById(R.id.edit_ly);
        this.logo = (ImageView) this.root.findViewById(R.id.logo);
        ImageView settingsIndicator = (ImageView) this.root.findViewById(R.id.settings_indicator);
        ImageView editIndicator = (ImageView) this.root.findViewById(R.id.edit_indicator);
        this.logo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (navListener != null) {
                    navListener.onResult();
                }
            }
        });
        this.titleView = (TextView) this.root.findViewById(R.id.title);
        this.settingsButton = (ImageButton) this.root.findViewById(R.id.settings);
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (settingsClickListener != null) {
                    settingsClickListener.onClick(view);
                }
            }
        });
        this.editButton = (ImageButton) this.root.findViewById(R.id.edit);
        this.editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (editClickListener != null) {
                    editClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Static factory that returns a new bar for chaining the fluent setters.
     */
    public static TitleBar create(Activity activity, int rootId) {
        return new TitleBar(activity, rootId);
    }

    /**
     * A non-null listener also shows the logo; passing null leaves the logo as it is.
     */
    public TitleBar setNavListener(ResultCallback resultCallback) {
        if (resultCallback != null) {
            showLogo();
        }
        this.navListener = resultCallback;
        return this;
    }

    public TitleBar setLogoVisible(boolean visible) {
        ViewGroup.LayoutParams layoutParams = this.paddingView.getLayoutParams();
        // Leading padding shrinks from 16 dp to 9 dp when the logo is shown. A hidden logo is
        // GONE, so it takes no space.
        int paddingDp = visible ? 9 : 16;
        layoutParams.width = DensityUtils.dpToPx(this.paddingView.getContext(), paddingDp);
        // Changing the existing LayoutParams in place does not trigger a layout, so this request
        // applies the new width.
        this.paddingView.requestLayout();
        this.logo.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public TitleBar setTitleResource(int resId) {
        // Ids of 0 or below clear the title instead of being looked up.
        if (resId > 0) {
            this.titleView.setText(this.root.getContext().getString(resId));
        } else {
            this.titleView.setText("");
        }
        return this;
    }

    /**
     * Null or empty text clears the title. Other text is set as a plain String, so any styling
     * spans are dropped.
     */
    public TitleBar setTitleText(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            this.titleView.setText("");
        } else {
            this.titleView.setText(charSequence.toString());
        }
        return this;
    }
    /**
     * Same as calling setLogoVisible(true).
     */
    public TitleBar showLogo() {
        setLogoVisible(true);
        return this;
    }
}
