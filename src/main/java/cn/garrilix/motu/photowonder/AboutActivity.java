/*
 * Shows the app's version and underlined links to the privacy policy, the SDK privacy list and the
 * user agreement, with a top-bar back button that finishes the screen.
 */
package cn.garrilix.motu.photowonder;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.garrilix.motu.view.TopBarLayout;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.PrivacySdkHelper;

public class AboutActivity extends BaseActivity {

    public TextView versionText;
    public TextView privacyText;
	public TextView privacySdkText;
	public TextView userAgreementText;

	/**
	 * Must run after setContentView, since every view here is looked up in that layout.
	 */
	public final void initViews() {
		TopBarLayout topbar = (TopBarLayout) findViewById(R.id.top_bar);
		topbar.setOnBackClickListener(new TopBarLayout.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

		versionText = (TextView) findViewById(R.id.about_version);

		privacyText = findViewById(R.id.privacy_statement);
		privacySdkText = findViewById(R.id.privacy_sdk);
		userAgreementText = findViewById(R.id.user_agreement);
		// Underline is added to the paint's existing flag set on these views.
		privacyText.getPaint().setFlags(privacyText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacySdkText.getPaint().setFlags(privacySdkText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		userAgreementText.getPaint().setFlags(userAgreementText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		
		// The version line is shown only when the package's own info can be read; any failure
		// hides the line.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// The localized label and versionName are joined with no separator, so the label
			// string has to carry its own spacing.
			versionText.setText(getResources().getText(R.string.about_version) + version);
		} catch (Exception e) {
			versionText.setVisibility(View.GONE);
		}

		privacyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the policy page in WebViewActivity, titled with the localized policy name.
				WebViewActivity.start(AboutActivity.this, "http://pages.example/legal/privacy-policy.htm", getResources().getString(R.string.privacy_policy));
			}
		});

		privacySdkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The SDK list is shown through PrivacySdkHelper, not a web page.
				PrivacySdkHelper.getInstance(AboutActivity.this).show();
			}
		});

		userAgreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WebViewActivity.start(AboutActivity.this, "http://pages.example/legal/installation-agreement.htm", getResources().getString(R.string.user_agreement));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.collage_about_activity);
		initViews();
	}

    /**
     * Identifies this screen in the page events sent by BaseActivity.
     */
    @Override
    public String getPageName() {
        return "page_about";
    }
}
