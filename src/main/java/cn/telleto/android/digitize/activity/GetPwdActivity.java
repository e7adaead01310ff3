/*
 * Runs the forgotten-password screen, which has a phone tab and an email tab on a first step and a
 * new-password form on a second step. On the phone tab the user requests an SMS code, which starts
 * a 60-second countdown on a background thread. The thread feeds the resend button through the
 * handler. Verifying the code hides the first step and shows the password form, whose submit sends
 * the reset. The email tab sends one request and shows a dialog. One shared request field means
 * each new call cancels the previous one, and the volatile paused flag is shared between the UI
 * thread and the countdown thread.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.net.HttpCallback;
import cn.telleto.android.digitize.net.HttpRequest;
import cn.telleto.android.digitize.net.HttpResponse;
import cn.telleto.android.digitize.net.ResultCode;
import cn.telleto.android.digitize.stats.AccessLogger;
import cn.telleto.android.digitize.tools.NetworkUtils;
import cn.telleto.android.digitize.tools.RequestFactory;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.Validator;

/**
 * 忘记密码
 */
public class GetPwdActivity extends NavbarActivity implements
		View.OnClickListener, HttpCallback {
	
	public static final String TAG = "GetPwdActivity";
	private View contentView;

	private TextView phoneTab;
	private TextView emailTab;

	private View splitLine;

	/** 手机账户号 */
	private View phoneView;
	private EditText phoneNumEdit;
	TextView codeBtn;
	private EditText codeEdit;
	ImageView phoneClearBtn;

	/** 邮件账户号 */
	private View emailView;
	private EditText emailNumEdit;
	ImageView emailClearBtn;
	private Button confirmBtn;

	private View confirmView;
	EditText newPwdEdit;
	EditText confirmPwdEdit;
	private Button confirmPwdBtn;

	private CheckBox newPwdVisibleCheck;
	private CheckBox confirmPwdVisibleCheck;

	/**
	 * Holds the single outstanding request. Each sender calls cancel on it and replaces it, and
	 * the back key cancels it while the loading view is shown, so only the latest reply is tracked
	 * here.
	 */
	private HttpRequest request;
	/**
	 * Written on the UI thread and read by the countdown thread once per loop. Volatile makes that
	 * write visible to the other thread, and true makes the loop post message 1 and end.
	 */
	volatile boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before initViews, because every findViewById call there
		// depends on it.
		this.setContentView(R.layout.forgetpwd);
		initViews();
	}

	private void initViews() {
		setOnTitleClickListener(this);
		this.setNavTitle(R.string.getpwd);

		contentView = this.findViewById(R.id.contentView);

		phoneTab = (TextView) findViewById(R.id.phoneTab);
		phoneTab.setOnClickListener(this);

		splitLine = findViewById(R.id.split_line);

		emailTab = (TextView) findViewById(R.id.emailTab);
		emailTab.setOnClickListener(this);

		phoneView = findViewById(R.id.phoneView);
		phoneNumEdit = (EditText) findViewById(R.id.phoneNumET);
		codeEdit = (EditText) findViewById(R.id.codeET);

		codeBtn = (TextView) findViewById(R.id.codeBtn);
		codeBtn.setOnClickListener(this);

		phoneClearBtn = (ImageView) findViewById(R.id.getpassword_phone_delBtn);
		phoneClearBtn.setOnClickListener(this);
		// Shows the clear icon only while the phone field holds at least one character, so
		// deleting the last character hides it again.
		phoneNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0) {
					phoneClearBtn.setVisibility(View.VISIBLE);
				} else {
					phoneClearBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		emailView = findViewById(R.id.emailView);
		emailNumEdit = (EditText) findViewById(R.id.emailNumET);

		emailClearBtn = (ImageView) findViewById(R.id.getpassword_email_delBtn);
		emailClearBtn.setOnClickListener(this);
		// Same rule for the email field and its clear icon.
		emailNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0) {
					emailClearBtn.setVisibility(View.VISIBLE);
				} else {
					emailClearBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// This button submits the first step (phone or email), while confirmPwdBtn below submits
		// the password step; both end in submit(), which picks the branch by which view is
		// visible.
		confirmBtn = (Button) findViewById(R.id.comfirmBtn);
		confirmBtn.setOnClickListener(this);

		confirmView = findViewById(R.id.comfirmView);
		newPwdEdit = (EditText) findViewById(R.id.comfirmPwdET);
		confirmPwdEdit = (EditText) findViewById(R.id.comfirmPwd2ET);
		confirmPwdBtn = (Button) findViewById(R.id.comfirmPwdBtn);
		confirmPwdBtn.setOnClickListener(this);

		newPwdVisibleCheck = (CheckBox) findViewById(R.id.iscomfirmPwdETVisbleCheckBox);
		confirmPwdVisibleCheck = (CheckBox) findViewById(R.id.iscomfirmPwd2ETVisbleCheckBox);

		// Sets the starting input type from the checkbox's initial state; after that only the
		// listener below changes it.
		if (newPwdVisibleCheck.isChecked()) {
			newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}

		// Each toggle combines the variation with TYPE_CLASS_TEXT, so the field stays a text field
		// while switching between masked and visible characters.
		newPwdVisibleCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							newPwdEdit
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
											| InputType.TYPE_CLASS_TEXT);
						} else {
							newPwdEdit
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
											| InputType.TYPE_CLASS_TEXT);
						}

					}
				});

		if (confirmPwdVisibleCheck.isChecked()) {
			confirmPwdEdit
					.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			confirmPwdEdit
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
		}

		confirmPwdVisibleCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							confirmPwdEdit
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
											| InputType.TYPE_CLASS_TEXT);
						} else {
							confirmPwdEdit
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
											| InputType.TYPE_CLASS_TEXT);
						}

					}
				});

		// The screen always opens on the phone tab, which also clears the email field.
		showTab(true);

	}

	/**
	 * Colours the chosen tab black and the other grey, shows only the chosen input area and
	 * empties the hidden one's fields. Because of this, submit() reads only values from the
	 * visible tab. Leaving the phone tab also sets paused, so a running countdown stops and the
	 * resend button becomes clickable again.
	 */
	private void showTab(boolean isPhoneTab) {

		if (isPhoneTab) {
			phoneTab.setText(R.string.getpwd_phone_tab);
			phoneTab.setTextColor(getResources().getColor(R.color.base_black));
			phoneView.setVisibility(View.VISIBLE);

			emailTab.setText(R.string.getpwd_email_tab);
			emailTab.setTextColor(getResources()
					.getColor(R.color.text_font_aaaaaa));
			emailView.setVisibility(View.GONE);

			// clear others
			emailNumEdit.setText("");
		} else {

			phoneTab.setText(R.string.getpwd_phone_tab);
			phoneTab.setTextColor(getResources()
					.getColor(R.color.text_font_aaaaaa));
			phoneView.setVisibility(View.GONE);

			emailTab.setText(R.string.getpwd_email_tab);
			emailTab.setTextColor(getResources()
					.getColor(R.color.base_black));
			emailView.setVisibility(View.VISIBLE);

			// clear others
			phoneNumEdit.setText("");
			codeEdit.setText("");

			setPaused();
		}
	}

	/**
	 * Only raises the flag; the countdown thread notices it on its next pass, after at most one
	 * second of sleep.
	 */
	private void setPaused() {
		paused = true;
	}

	/**
	 * Clears the flag first so the new thread does not stop at once, then counts down once per
	 * second on a plain thread. The thread never touches views itself and only posts messages to
	 * the handler.
	 */
	private void startWorker() {
		paused = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Trace: i = 60 posts "60", then i becomes 59; this continues until i = 0 posts
				// "0" and becomes -1, which ends the loop. That makes 61 countdown texts over
				// about 60 seconds, then message 1.
				int i = 60;
				while (true) {
					// A pause ends the thread and restores the button through message 1.
					if (paused) {
						handler.sendEmptyMessage(1);
						break;
					}

					// The resource string is a format pattern whose single argument is the
					// remaining seconds.
					String total = String
							.format(getApplication()
									.getResources()
									.getString(
											R.string.register_resend_code_time),
									i);
					Message msg = handler.obtainMessage(2, total);
					handler.sendMessage(msg);
					i--;

					// Leaving here restores the button through message 1.
					if (i < 0) {
						handler.sendEmptyMessage(1);
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change views. Message 2 shows the countdown text and blocks clicks, and message 1
	 * restores the resend text and allows clicks again.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				codeBtn.setText(R.string.register_resend_code);
				codeBtn.setClickable(true);
				break;
			case 2:
				String txt = (String) msg.obj;
				codeBtn.setText(txt);
				codeBtn.setClickable(false);
				break;
			}
		}
	};

	/**
	 * 获取手机验证码 请求验证服务器获取验证码
	 */
	private void requestPhoneCode() {
		// Checks run in this order: empty after trimming, phone format, then network. Each failure
		// shows a toast and sends nothing, and no countdown starts.
		String phone = phoneNumEdit.getEditableText().toString();
		if (phone == null || phone.trim().length() == 0) {
			ToastHelper.getInstance().show(this, R.string.register_input_phonenumber,
					1000);
			return;
		}

		if (!Validator.isValidPhone(phone)) {
			ToastHelper.getInstance().show(this, R.string.register_input_right_phonenumber,
					1000);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable()) {
			ToastHelper.getInstance().show(this, R.string.no_network,
					1000);
			return;
		}

		if (request != null) {
			request.cancel();
			request = null;
		}
		// Type 27 carries no params and has no case in OnHttpResponse, so a reply only hides the
		// loading view; no loading view was shown here anyway.
		request = new HttpRequest(27,
				null, this, true);
		String url = RequestFactory.buildFetchCodeParams(phone);
		request.send(url);
		// The countdown starts as soon as the request is sent, without waiting for the server's
		// answer.
		startWorker();
	}

	/**
	 * 通过邮件获取密码
	 * 
	 * @param email
	 */
	private void sendEmailPassword(String email) {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastHelper.getInstance().show(this, R.string.no_network,
					1000);
			return;
		}

		if (request != null) {
			request.cancel();
			request = null;
		}

		showLoading(R.string.net_requesting);
		// The email travels in params so that the type 5 reply can read params[0] back and quote
		// it in the dialog.
		request = new HttpRequest(5,
				new Object[] { email }, this, true);
		String url = RequestFactory.getEmailPwdUrl(email);
		request.send(url);
	}

	/**
	 * 重置密码
	 * 
	 * @param account
	 *            登录帐号
	 */
	private void resetPassword(String account, String code, String newpwd,
			String confirmpwd) {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastHelper.getInstance().show(this, R.string.no_network,
					1000);
			return;
		}

		if (request != null) {
			request.cancel();
			request = null;
		}

		showLoading(R.string.net_requesting);
		// After a type 6 reply, the handler shows response.data and never reads these params.
		request = new HttpRequest(6,
				new Object[] { account, newpwd }, this, true);
		String url = RequestFactory.getResetPwdUrl(account, code, newpwd, confirmpwd);
		request.send(url);
	}

	/**
	 * 验证短信 通过验证码修改密码
	 * 
	 * @param account
	 *            登录帐号
	 * @param code
	 *            验证码
	 */
	private void verifyPhoneCode(String account, String code) {

		if (!NetworkUtils.isNetworkAvailable()) {
			ToastHelper.getInstance().show(this, R.string.no_network,
					1000);
			return;
		}

		if (request != null) {
			request.cancel();
			request = null;
		}

		showLoading(R.string.requesting);

		request = new HttpRequest(
				7, new Object[] {
						account, code }, this, true);
		// Type 7 success is what moves the screen from the first step to the password form.
		String url = RequestFactory.getVerifyCodeUrl(account, code);
		request.send(url);
	}

	/**
	 * The branch is chosen by whether the first step (contentView) is visible. The password step
	 * reuses the phone and code typed on the first step, which are still in their hidden fields
	 * because only showTab clears them.
	 */
	private void submit() {
		if (contentView.getVisibility() == View.VISIBLE) {
			if (phoneView.getVisibility() == View.VISIBLE) {
				// Each branch logs its own access key before validating, so a key is logged even
				// when validation then fails.
				AccessLogger.getInstance().log("e8");

				String phone = phoneNumEdit.getEditableText().toString();
				String code = codeEdit.getEditableText().toString();
				if (phone == null || phone.trim().length() == 0) {
					ToastHelper.getInstance().show(this,
							R.string.register_input_phonenumber,
							1000);
					return;
				}

				if (!Validator.isValidPhone(phone)) {
					ToastHelper.getInstance().show(this,
							R.string.register_input_right_phonenumber,
							1000);
					return;
				}

				if (code == null || code.trim().length() == 0) {
					ToastHelper.getInstance().show(this, R.string.register_code_null,
							1000);
					return;
				}
				if (!Validator.isValidCode(code)) {
					ToastHelper.getInstance().show(this, R.string.register_code_error,
							1000);
					return;
				}

				hideKeyboard(codeEdit);
				verifyPhoneCode(phone, code);
			} else if (emailView.getVisibility() == View.VISIBLE) {
				AccessLogger.getInstance().log("e6");

				String email = emailNumEdit.getEditableText().toString();
				if (email == null || email.trim().length() == 0) {
					ToastHelper.getInstance().show(this, R.string.register_input_email,
							1000);
					return;
				}

				if (!Validator.isEmail(email)) {
					ToastHelper.getInstance().show(this,
							R.string.register_input_email_error,
							1000);
					return;
				}

				hideKeyboard(emailNumEdit);
				sendEmailPassword(email);
			}
		} else {
			String phone = phoneNumEdit.getEditableText().toString();
			String code = codeEdit.getEditableText().toString();
			String newPwd = newPwdEdit.getEditableText().toString();
			String confirmPwd = confirmPwdEdit.getEditableText().toString();
			if (newPwd == null || newPwd.trim().length() == 0) {
				ToastHelper.getInstance().show(this, R.string.getpwd_comfirmpwd_hint,
						1000);
				return;
			}

			// The length is checked on the raw string, 6 to 20 inclusive: "abc12" (5) is rejected
			// and a 20-character password passes on to isValidPassword.
			if ((newPwd.length() < 6 || newPwd.length() > 20)) {
				ToastHelper.getInstance().show(this, R.string.register_input_password_error,
						1000);
				return;
			}

			if (!Validator.isValidPassword(newPwd)) {
				ToastHelper.getInstance().show(this, R.string.register_input_password_error,
						1000);
				return;
			}

			if (confirmPwd == null || confirmPwd.trim().length() == 0) {
				ToastHelper.getInstance().show(this, R.string.getpwd_comfirmpwd2_hint,
						1000);
				return;
			}

			// Exact, case-sensitive comparison with no trimming, so "Abc123" and "abc123 " both
			// fail against "abc123".
			if (!newPwd.equals(confirmPwd)) {
				ToastHelper.getInstance().show(this, R.string.getpwd_comfirmpwd_error,
						1000);
				return;
			}

			hideKeyboard(confirmPwdEdit);
			resetPassword(phone, code, newPwd, confirmPwd);
		}
	}

	/**
	 * From the password step this returns to the first step, clearing only the two password fields
	 * so the phone and code stay filled. From the first step it closes the activity.
	 */
	private void goBack() {
		if (confirmView.getVisibility() == View.VISIBLE) {
			contentView.setVisibility(View.VISIBLE);
			confirmView.setVisibility(View.GONE);

			// clear
			newPwdEdit.setText("");
			confirmPwdEdit.setText("");

			setNavTitle(R.string.getpwd);
		} else {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phoneTab:
			showTab(true);
			break;

		case R.id.emailTab:
			showTab(false);
			break;
		case R.id.getpassword_phone_delBtn:
			if (phoneNumEdit.getText().toString().length() >= 0) {
				phoneNumEdit.setText("");
			}
			break;

		case R.id.codeBtn:
			AccessLogger.getInstance().log("e7");
		
			requestPhoneCode();
			break;
		case R.id.getpassword_email_delBtn:
			if (emailNumEdit.getText().toString().length() >= 0) {
				emailNumEdit.setText("");
			}
			break;
		case R.id.comfirmBtn:
			// Pausing before submit hands the resend button back right away, even if validation
			// then stops the submit.
			setPaused();
			submit();
			break;
		case R.id.comfirmPwdBtn:
			submit();
			break;
		case R.id.title_view:
			goBack();
			break;
		default:

			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A running countdown sees the flag, hands the resend button back through message 1 and
		// ends.
		setPaused();
	}

	private void hideKeyboard(EditText et) {
		// Hides the soft keyboard using the field's window token only when the input method
		// reports itself active.
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (m.isActive()) {
			m.hideSoftInputFromWindow(et.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed (true is returned). While loading, it cancels the
		// request and stays on the current step; otherwise it goes back a step or finishes. Other
		// keys go to the superclass.
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLoading()) {
				hideLoading();
				if (request != null) {
					request.cancel();
					request = null;
				}
			} else {
				goBack();
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void OnHttpResponse(int requestType, HttpResponse response) {
		// Loading is hidden first for every request type, including type 27 and unknown types that
		// reach default.
		hideLoading();

		switch (requestType) {
		case 5: {
			String message = (String) response.data;
			if (ResultCode.SUCCESS.equals(response.code)) {
				String email = (String) response.params[0];
				email = getResources().getString(R.string.getpwd_email_tip1)
						+ "\""
						+ email
						+ "\""
						+ getResources().getString(R.string.getpwd_email_tip2);
				final Dialog dialog = new Dialog(this, R.style.MyDialog);
				View dialogView = View.inflate(this, R.layout.dialog_text, null);
				TextView contentText = (TextView) dialogView
						.findViewById(R.id.dialog_content_text);
				contentText.setText(email);

				Button sureBtn = (Button) dialogView.findViewById(R.id.sureBtn);
				sureBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Here the first step is visible, so goBack() finishes the activity.
						goBack();
					}
				});

				Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
				cancelBtn.setVisibility(View.GONE);

				dialog.show();
				// The content view is set only after show(), replacing the dialog's default
				// content.
				dialog.setContentView(dialogView);
			} else {
				ToastHelper.getInstance().show(this, message, 1000);
			}
			break;
		}
		case 6: {

			final String message = (String) response.data;
			if (ResultCode.SUCCESS.equals(response.code)) {
				final Dialog dialog = new Dialog(this, R.style.MyDialog);
				View dialogView = View.inflate(this, R.layout.dialog_text, null);
				TextView contentText = (TextView) dialogView
						.findViewById(R.id.dialog_content_text);
				// The server's message text becomes the dialog body on success and the toast text
				// on failure.
				contentText.setText(message);

				Button sureBtn = (Button) dialogView.findViewById(R.id.sureBtn);
				sureBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Here the password step is visible, so goBack() returns to the first step
						// rather than closing the screen.
						goBack();
					}
				});

				Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
				cancelBtn.setVisibility(View.GONE);

				dialog.show();
				dialog.setContentView(dialogView);
			} else {
				ToastHelper.getInstance().show(this, message, 1000);
			}
			break;
		}
		// This case checks response.code against SUCCESS and shows response.data as the toast on
		// failure.
		case 7:
			String result = (String) response.data;
			if (ResultCode.SUCCESS.equals(response.code)) {
				// Success hides the first step and reveals the password form under the reset
				// title; the phone and code fields keep their values for resetPassword.
				contentView.setVisibility(View.GONE);
				setNavTitle(R.string.reset_password);

				confirmView.setVisibility(View.VISIBLE);
			} else {
				ToastHelper.getInstance().show(this, result, 1000);
			}
			break;
		default:

			break;
		}
	}

	@Override
	public void OnHttpError(int requestType) {
		// The reference is dropped without calling cancel, so the next send starts fresh; the
		// toast is generic whichever request type failed.
		hideLoading();
		request = null;
		ToastHelper.getInstance().show(this, R.string.net_requesting_error,
				1000);

	}
}
