/*
 * Receives a share request through intent extras, prepares the matching share target and reports
 * back to the caller through result codes. onCreate reads the fields that the "ShareType" extra
 * asks for, and dispatchShare then gets a ShareLauncher from ShareMenu for the "ShareID" extra and
 * calls one of its four share methods. The result is 103 when that call returns true, 101 or 102
 * from onActivityResult for request code 100, or 102 when a type 3 request has no URI or when
 * onResume runs again for share id 3.
 */
package cn.garrilix.motu.resultpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import app.editor.ShareLauncher;
import app.editor.ShareMenu;

public class SendShareActivity extends Activity implements ShareLauncher.ShareCallback {
    /**
     * Defaults to 3, the same default onCreate uses for the "ShareType" extra. It selects both
     * which extras are read and which launcher method dispatchShare calls.
     */
    public int shareType = 3;
    public int shareId = 0;
    public boolean fullScreen;
    public Uri shareUri = null;
    public String shareText = "";
    public String shareUrl = "";
    public String shareTitle = "";
    public String shareDesc = "";
    public String shareImagePath = "";
    public float duration;
    public int linkcardUseImg;
    public String videoUrl;
    public ShareLauncher shareHandler;

    /**
     * Passed on only by the type 2 and type 4 share calls.
     */
    public boolean toMsgActivity = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        fullScreen = getIntent().getBooleanExtra("full_screen", true);
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        shareType = getIntent().getIntExtra("ShareType", 3);
        this.shareId = getIntent().getIntExtra("ShareID", 0);
        String shareUriStr = getIntent().getStringExtra("ShareURI");
        toMsgActivity = getIntent().getBooleanExtra("isToMsgActivity", true);
        // Each type reads only its own extras, so fields that other types use keep their initial
        // values.
        switch (shareType) {
            case 4:
                shareUrl = getIntent().getStringExtra("shareUrl");
                this.shareTitle = getIntent().getStringExtra("shareTitle");
                this.shareDesc = getIntent().getStringExtra("shareDesc");
                if (shareUriStr != null) {
                    shareUri = Uri.parse(shareUriStr);
                }
                break;

            case 3:
                shareText = getIntent().getStringExtra("ShareText");
                if (shareUriStr != null) {
                    shareUri = Uri.parse(shareUriStr);
                }
                // Type 3 cannot share without a URI, so a missing or unparsed "ShareURI" ends the
                // activity with 102 before dispatchShare runs and before any launcher is created.
                if (shareUri == null) {
                    finishWithResult(102);
                    return;
                }
                break;
            case 2:
                shareUrl = getIntent().getStringExtra("shareUrl");
                this.shareTitle = getIntent().getStringExtra("shareTitle");
                this.shareDesc = getIntent().getStringExtra("shareDesc");
                if (shareUriStr != null) {
                    shareUri = Uri.parse(shareUriStr);
                }
                break;
            case 1:
                shareUrl = getIntent().getStringExtra("shareUrl");
                shareImagePath = getIntent().getStringExtra("shareImagePath");
                // When the caller omits these extras, duration defaults to 2.0 and linkcardUseImg
                // to 1.
                duration = getIntent().getFloatExtra("duration", 2.0f);
                linkcardUseImg = getIntent().getIntExtra("linkcard_useimg", 1);
                videoUrl = getIntent().getStringExtra("videoUrl");
                break;
        }
        dispatchShare();
    }

    public final void checkFinishing() {
        if (isFinishing()) {
            return;
        }
    }

    public final void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    public final void dispatchShare() {
        boolean sendResult = false;
        if (shareId == 13) {
            checkFinishing();
        }

        // Kept in a field so that onActivityResult can forward later results to the same launcher.
        shareHandler = ShareMenu.createShareItem(shareId, SendShareActivity.this);
        // For a shareType outside 1 to 4, no share method runs and sendResult stays false, so this
        // method leaves the activity open.
        switch (shareType) {
            case 4:
                sendResult = shareHandler.shareToTarget(SendShareActivity.this,
                        shareUri, shareUrl, shareTitle, shareDesc, this, toMsgActivity);
                break;
            case 3:
                shareHandler = ShareMenu.createShareItem(shareId, SendShareActivity.this);
                sendResult = shareHandler.shareToApp(SendShareActivity.this, shareText, shareUri,
                        this);
                break;
            case 2:
                sendResult = shareHandler.shareWithText(this, shareUri, shareUrl, shareTitle,
                        shareDesc, this, toMsgActivity);

                break;
            case 1:
                sendResult = shareHandler.shareWithOptions(this, shareUrl, shareImagePath,
                        duration, linkcardUseImg, videoUrl, this);
        }
        // True finishes at once with 103. False leaves the activity open for onActivityResult or
        // onResume to finish it.
        if (sendResult) {
            finishWithResult(103);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The launcher sees the raw result before this activity maps it to its own result code.
        if (shareHandler != null) {
            shareHandler.onActivityResult(this, requestCode, resultCode, data);
        }
        // Only request code 100 finishes here: a result of 101 is passed on unchanged, and any
        // other result becomes 102.
        if (100 == requestCode) {
            if (resultCode != 101) {
                finishWithResult(102);
            } else {
                finishWithResult(101);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean canFinishOnResume = true;
    public int resumeCount = 0;

    @Override
    public void onResume() {
        super.onResume();
        // For share id 3, resuming a second time finishes the share as not done
        if (shareId == 3) {
            if (canFinishOnResume) {
                // Example: the first resume after creation finds resumeCount at 0, so nothing
                // finishes and the count becomes 1. Returning from the share target resumes with a
                // count of 1 and finishes with 102.
                if (resumeCount >= 1) {
                    finishWithResult(102);
                }
            }
            resumeCount++;
        }
    }

}
