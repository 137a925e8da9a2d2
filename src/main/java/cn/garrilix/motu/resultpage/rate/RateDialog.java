/*
 * A full-width rating dialog anchored to the bottom of the screen, with two panels: a grade panel
 * with like and dislike choices, and a feedback panel with text and mail fields. Every click goes
 * through onClick. Like submits a rating through RateCard and dismisses the dialog, dislike swaps
 * to the feedback panel, and the feedback button checks the network and the text length before
 * sending. Each show, choice and feedback step is reported as a JSON event through StatsReporter.
 * PromptPrefs records the shown count and time, the rated state and whether a button was clicked.
 * The constructor runs initViews, and show and onClick rely on the views and rateHelper it
 * creates.
 */
package cn.garrilix.motu.resultpage.rate;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrilix.lib.CommonControl;
import app.editor.ToastUtils;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.PromptPrefs;
import app.editor.RateCard;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;

public class RateDialog extends Dialog implements View.OnClickListener {
	public Context context;
	public ImageView likeImg;
	public View dislikeImg;
	public TextView likeTxt;
	public TextView dislikeTxt;
	public EditText feedbackEdit;
	public View gradeView;
	public View feedbackView;
	public Button feedbackBtn;
	public EditText mailEdit;

	public ViewGroup.LayoutParams contentLayoutParams;
	public View closeImg;
	public View feedbackCloseImg;

	/**
	 * Passed unchanged to rateApp by submitRating; nothing in this class assigns another value, so
	 * each rating sent here uses 2.
	 */
	public int grade = 2;
	
	public RateCard rateHelper;

	public RateDialog(Context context) {
		super(context, R.style.RateDialog);
		this.context = context;
		initViews();
	}
	
	public View getGradeView() {
		return gradeView;
	}
	
	public View getFeedbackView() {  
		return feedbackView;
	}
	
	/**
	 * INVISIBLE keeps the grade panel's layout space, so the dialog height stays the same.
	 * Choosing dislike also counts as rated in PromptPrefs, and the feedback-shown event carries
	 * the source "2".
	 */
	public final void showFeedback() {
		gradeView.setVisibility(View.INVISIBLE);
		feedbackView.setVisibility(View.VISIBLE);
		
		reportFeedbackShow("2");
		PromptPrefs.markRated();
	}
	
	/**
	 * dismiss runs last, so onClick's click report and PromptPrefs flag that follow it still run
	 * on the dismissed dialog.
	 */
	public final void submitRating() {
		rateHelper.rateApp(grade);
		PromptPrefs.markRated();
		dismiss();
	}

	/**
	 * Window.requestFeature must be called before any content is set, which is why initViews calls
	 * this before setContentView.
	 */
	public final void initWindow() {
		Window dialogWindow = getWindow();
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.windowAnimations = R.style.rate_popup_anim_style;
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
	}

	public final void initViews() {
		initWindow();

		// contentLayoutParams must exist before setContentView below, because both overrides pass
		// it as the content's layout params; the width is the display's full pixel width.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		contentLayoutParams = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Touching outside does not close the dialog; only the close controls, a choice or
		// submitted feedback do.
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.rate_dialog_layout);
		
		rateHelper = new RateCard(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		closeImg = this.findViewById(R.id.rate_popup_close_img);
		likeImg = (ImageView) this.findViewById(R.id.rate_popup_like_img);
		dislikeImg = this.findViewById(R.id.rate_popup_dislike_img);

		//大星星
		Glide.with(context).asBitmap().load(R.drawable.rate_popup_like_star).into(likeImg);

		mailEdit = (EditText) this.findViewById(R.id.rate_popup_mail_edt);
		feedbackEdit = (EditText) this.findViewById(R.id.rate_popup_feedback_content_edt);
		feedbackBtn = (Button) this.findViewById(R.id.rate_popup_feedback_btn);
		feedbackView = this.findViewById(R.id.rate_popup_feedback);
		gradeView = this.findViewById(R.id.rate_popup_grade_cl);

		feedbackCloseImg = this.findViewById(R.id.rate_popup_feedback_close_img); 
		likeTxt = (TextView) this.findViewById(R.id.rate_popup_like_txt);
		dislikeTxt = (TextView) this.findViewById(R.id.rate_popup_dislike_txt);

		// 添加监听事件
		likeTxt.setOnClickListener(this);
		dislikeTxt.setOnClickListener(this);
		feedbackCloseImg.setOnClickListener(this);
		feedbackBtn.setOnClickListener(this);

		closeImg.setOnClickListener(this);
		likeImg.setOnClickListener(this);
		dislikeImg.setOnClickListener(this);
	}

	/**
	 * 发送反馈
	 *
	 * @param bContent 是否包含反馈内容
	 * @param strContent 反馈内容
	 */
	public final void sendFeedback(boolean bContent, String strContent) {
		// With content, fk_cl_tp is "2" and the text goes in st_con; without it, fk_cl_tp is "1".
		// A JSONException is swallowed, and the event is still sent with whatever keys were
		// already put.
		JSONObject jsonFeedBack = new JSONObject();

		try {

			jsonFeedBack.put("fk_ac","fk_cl");
			if (bContent) {
				jsonFeedBack.put("fk_cl_tp", "2");
				jsonFeedBack.put("st_con", strContent);
			} else {
				jsonFeedBack.put("fk_cl_tp", "1");
			}

		} catch (JSONException e) {
			//do nothing
		}
		StatsReporter statsInstance = StatsReporter.getInstance(MainApplication.getAppInstance());
		statsInstance.sendEvent("fdbk", jsonFeedBack);
	}
	

	/**
	 * 反馈界面显示上报
	 * @param srcFrom 来源
	 */
	public final void reportFeedbackShow (String srcFrom) {
		// Sends an fk_sh action with the given source under the same "fdbk" event name that
		// sendFeedback uses.
		JSONObject feedbackShow = new JSONObject();
		try {
			feedbackShow.put("fk_ac", "fk_sh");
			feedbackShow.put("fk_fr", srcFrom);
		} catch (JSONException e) {
			//do nothing
		}

		StatsReporter statsInstance = StatsReporter.getInstance(MainApplication.getAppInstance());
		statsInstance.sendEvent("fdbk", feedbackShow);

	}

	/**
	 * 对话框点击按钮事件上报
	 * @param clickType 1为dislike，2为like，3为close
	 */
	public final void reportRateClick(String clickType) {		
		// Click types: "1" dislike, "2" like, "3" close, each sent as an rd_ac_cl action under
		// "re_dg".
		JSONObject jsonShRateApp = new JSONObject();
		try {
			jsonShRateApp.put("rd_ac", "rd_ac_cl");
			jsonShRateApp.put("cl_tp", clickType);

		} catch (JSONException e) {
			//do nothing
		}
		StatsReporter statsInstance = StatsReporter.getInstance(MainApplication.getAppInstance());
		statsInstance.sendEvent("re_dg", jsonShRateApp);
	}

	@Override
	public void onClick(View v) {
		// Branches compare the clicked view against the stored fields. Image and text variants of
		// like and dislike share a branch, so both behave the same.
		if (v.equals(closeImg)) {
			reportRateClick("3");
			dismiss();
		} else if (v.equals(feedbackCloseImg)) {
			// Closing the feedback panel still sends a feedback event, with type "1" and no
			// content.
			sendFeedback(false, null);
			dismiss();			
		} else if (v.equals(likeImg) || v.equals(likeTxt)) {
			submitRating();
			
			reportRateClick("2");
			PromptPrefs.setRateDialogClickBtn(true);
		} else if (v.equals(dislikeImg) || v.equals(dislikeTxt)) {
			
			showFeedback();

			reportRateClick("1");
			PromptPrefs.setRateDialogClickBtn(true);
		} else if (v.equals(feedbackBtn)) {
			// Network is checked before length, so an offline user sees the network toast even
			// with empty text. Content of 2 or fewer characters is rejected: "ok" fails and "bad"
			// passes. The mail is not checked, so an empty one sends "bad contact:".
			String strContent = feedbackEdit.getText().toString();
			String strMail = mailEdit.getText().toString();

            if (!CommonControl.isNetworkAvailable(context)) {
            	ToastUtils.showShortToastRes(R.string.network_unavailable);
            	return;
            }

            if (strContent.length() <= 2) {
            	Toast.makeText(context, context.getString(R.string.no_feedback_content_input), Toast.LENGTH_SHORT).show();
            	return;
            }
            Toast.makeText(context, context.getResources().getString(R.string.post_feedback_success), Toast.LENGTH_SHORT).show();
			// The success toast and dismiss come before the event is sent, so the user is not kept
			// waiting on StatsReporter.
			dismiss();
			sendFeedback(true, strContent + " contact:" + strMail);
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the layout root's own params, so contentLayoutParams
		// supplies screen width and wrap-content height instead.
		super.setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null), contentLayoutParams);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view, contentLayoutParams);
	}

	@Override
	public void show() {
		super.show();

		// Counted after super.show, so the shown count and time are only updated once showing has
		// been attempted without throwing.
		PromptPrefs.setRateDialogShownCount(PromptPrefs.getRateDialogShownCount() + 1);
		PromptPrefs.setRateDialogShownTime(System.currentTimeMillis());

		// Posting with a zero delay runs the hand animation on a later turn of the main loop
		// instead of inside show.
		likeImg.postDelayed(new Runnable() {
			@Override
			public void run() {
				rateHelper.playHandAnimation();
			}
		},0);

		JSONObject jsonShRateApp = new JSONObject();
		try {
			jsonShRateApp.put("rd_ac", "rd_ac_sh");
		} catch (JSONException e1) {
			//do nothing
		}

		// Unlike the other reports, which use the application instance, this one passes the
		// dialog's own context to getInstance.
		StatsReporter statsInstance = StatsReporter.getInstance(context);
		statsInstance.sendEvent("re_dg", jsonShRateApp);
	}
	
}
