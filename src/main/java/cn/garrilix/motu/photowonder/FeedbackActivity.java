/*
 * Collects feedback text and a contact address and sends them in the background. Two buttons share
 * one slot: the enabled submit button is shown only while the content has more than two characters
 * and the contact is non-empty, and otherwise the disabled one is shown and its toast names the
 * missing field. Submitting builds one string and posts it to handler, which starts the background
 * send and a delayed success toast while the activity finishes. Page shows and submit clicks are
 * reported to StatsReporter with the launch source.
 */
package cn.garrilix.motu.photowonder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.garrilix.lib.utils.DisplayUtils;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.BackgroundExecutor;
import app.editor.ConfigFetcher;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{
    public EditText contentEdit;
    public EditText emailEdit;
    /**
     * Put in front of the submitted text when non-empty; a what-2 handler message clears it.
     */
    public String prefix;
    /**
     * Launch source from the "extras_from" extra, 1 when absent, sent with each page report.
     */
    public int from;

    public void initViews() {
        final Button b=(Button) findViewById(R.id.feedback_submitEnable);
        final Button c=(Button) findViewById(R.id.feedback_submitDisable);
        b.setOnClickListener(this);
        c.setOnClickListener(this);

        b.setEnabled(false);
        b.setVisibility(View.INVISIBLE);
        c.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = b.getLayoutParams();
        // With a 1080 px screen at 3 px per dp this is 1080 − 72 × 2 + 114 = 1050 px.
        params.width = DisplayUtils.sScreenWidth - DisplayUtils.dpToPx(24f) * 2 + DisplayUtils.dpToPx(38f);
        b.setLayoutParams(params);

        View backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        emailEdit = (EditText) findViewById(R.id.feedback_contact);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        contentEdit = (EditText) findViewById(R.id.feedback_content);
        // This first check looks only at the content length; the watchers below also require a
        // contact.
        if(contentEdit.getText() != null && contentEdit.getText().length() > 2){
            b.setEnabled(true);
            b.setVisibility(View.VISIBLE);
            c.setVisibility(View.INVISIBLE);
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Content needs at least 3 characters and contact at least 1, so "abc" with "x"
                // enables submit while "ab" with "x" does not.
                if(contentEdit.getText() != null && contentEdit.getText().length() > 2 && emailEdit.getText() != null && emailEdit.getText().length() > 0) {
                    b.setEnabled(true);
                    b.setVisibility(View.VISIBLE);
                    c.setVisibility(View.INVISIBLE);
                }
                else {
                    b.setEnabled(false);
                    b.setVisibility(View.INVISIBLE);
                    c.setVisibility(View.VISIBLE);
                }
            }
        });
        contentEdit.clearFocus();
        // Swaps the focused and unfocused indicator images, skipping the swap if either is missing
        // from the layout.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                View imageViewFocused = findViewById(R.id.imageViewFocused);
                View imageViewNotFocused = findViewById(R.id.imageViewNotFocused);
                if (imageViewFocused != null && imageViewNotFocused != null) {
                    if (hasFocus) {
                        imageViewFocused.setVisibility(View.VISIBLE);
                        imageViewNotFocused.setVisibility(View.INVISIBLE);
                    } else {
                        imageViewFocused.setVisibility(View.INVISIBLE);
                        imageViewNotFocused.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Applies the same rule as the content watcher, so editing either field updates the
        // buttons.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(contentEdit.getText() != null && contentEdit.getText().length() > 2 && emailEdit.getText() != null && emailEdit.getText().length() > 0) {
                    b.setEnabled(true);
                    b.setVisibility(View.VISIBLE);
                    c.setVisibility(View.INVISIBLE);
                }
                else {
                    b.setEnabled(false);
                    b.setVisibility(View.INVISIBLE);
                    c.setVisibility(View.VISIBLE);
                }
            }
        });
        emailEdit.clearFocus();
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                View imageViewEmailFocused = findViewById(R.id.imageViewEmailFocused);
                View imageViewEmailNotFocused = findViewById(R.id.imageViewEmailNotFocused);
                if (imageViewEmailFocused != null && imageViewEmailNotFocused != null) {
                    if (hasFocus) {
                        imageViewEmailFocused.setVisibility(View.VISIBLE);
                        imageViewEmailNotFocused.setVisibility(View.INVISIBLE);
                    } else {
                        imageViewEmailFocused.setVisibility(View.INVISIBLE);
                        imageViewEmailNotFocused.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Message 1 carries the composed feedback and starts a MessageSender on BackgroundExecutor;
     * message 2 clears prefix.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                BackgroundExecutor.execute(new MessageSender(handler.obtainMessage(2), (String) msg.obj));
                MainApplication.postMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scheduled when the send starts, not when it completes, so the toast
                        // appears whatever the send's result.
                        Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.post_feedback_success), Toast.LENGTH_SHORT).show();
                    }
                }, 200);
                break;

                case 2:
                prefix = null;
                break;
            }
        }

        public class MessageSender implements Runnable
        {
            public String message;

            public MessageSender(Message msg, String message)
            {
                this.message = message;
            }
            @Override
            public void run() {
                // The fixed suffix is appended to every submission before ConfigFetcher sends it.
                ConfigFetcher.submitFeedback(FeedbackActivity.this, message + "----0.0.1_50001");
            }
        }
    };

    /**
     * Sends the action and launch source as "feedback_page_key".
     */
    public final void reportPageAction(String action, int from) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedback_page_action", action);
            jsonObject.put("feedback_page_from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this).sendEvent("feedback_page_key", jsonObject);
    }

    @Override
    public void onClick(View v)
    {
        String content;
        String email;
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.feedback_submitEnable:
                content = contentEdit.getText().toString();
                email = emailEdit.getText().toString();
                if(content.length() > 2 && email.length() > 0){
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(prefix))
                        sb.append(prefix);


                    sb.append(content).append(" ").append("contact:").append(email);

                    // Posted to handler rather than sent here, so the background send starts after
                    // onClick returns.
                    handler.sendMessage(handler.obtainMessage(1, sb.toString()));
                }

                // Finishes and reports the click even when the recheck fails and nothing is sent.
                FeedbackActivity.this.finish();
                reportPageAction("feedback_page_btn_click", from);
                break;
            // Content too short with a contact, or both fields missing, gives the content toast;
            // only a missing contact with enough content gives the contact toast.
            case R.id.feedback_submitDisable:
                content = contentEdit.getText().toString();
                email = emailEdit.getText().toString();
                if(content.length() <= 2 && email.length() > 0) {
                    Toast.makeText(this, getResources().getString(R.string.no_feedback_content_input), Toast.LENGTH_SHORT ).show();
                }
                else if(content.length() > 2 && email.length() <= 0) {
                    Toast.makeText(this, getResources().getString(R.string.no_feedback_email_input), Toast.LENGTH_SHORT ).show();
                }
                else {
                    Toast.makeText(this, getResources().getString(R.string.no_feedback_content_input), Toast.LENGTH_SHORT ).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Read before initViews and the "feedback_page_show" report, which carries it.
        from = getIntent().getIntExtra("extras_from", 1);
        initViews();
        reportPageAction("feedback_page_show", from);
    }

    @Override
    public String getPageName() {
        return "page_feedback";
    }
}
