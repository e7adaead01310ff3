/*
 * Lets the user change their password in one of two modes, chosen once in initViews from the
 * "phone_num" extra. With a phone number, the phone and SMS-code rows are shown and the
 * current-password row is hidden; without one, the user must enter the current password instead.
 * Click and back-key handlers drive requestVerificationCode and submit, which check the fields,
 * toast and return at the first failure, and then send an HttpRequest. The request's identifier
 * (27 for a code, 12 for a reset by code, 15 for a change by current password) tells
 * OnHttpResponse how to react. A single pendingRequest holds the request in flight: each new send
 * cancels the previous one, and responses, errors and user cancellation clear it.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.account.AccountManager;
import cn.telleto.android.digitize.model.UserInfo;
import cn.telleto.android.digitize.net.HttpCallback;
import cn.telleto.android.digitize.net.HttpRequest;
import cn.telleto.android.digitize.net.HttpResponse;
import cn.telleto.android.digitize.net.ResultCode;
import cn.telleto.android.digitize.tools.NetworkUtils;
import cn.telleto.android.digitize.tools.RequestFactory;
import cn.telleto.android.digitize.tools.StringUtils;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.Validator;

public class ModifyPasswordActivity extends NavbarActivity implements View.OnClickListener,HttpCallback {

	public static final String TAG = "ModifyPasswordActivity";
	private View phoneLayout;
	private EditText phoneEt;
	private EditText codeEt;
	EditText newPasswordEt;
	EditText confirmPasswordEt;
	EditText currentPasswordEt;
	ImageView deleteBtn;
	TextView codeBtn;
	private TextView submitBtn;
	private CheckBox newPasswordVisibleCheckBox;
	private CheckBox confirmPasswordVisibleCheckBox;
	private CheckBox currentPasswordVisibleCheckBox;
	private RelativeLayout codeLayout;
	private View currentPasswordLayout;
	public static final int MODE_NONE = 0;
	/**
	 * Set true by markCancelled and reset to false just before startCountdown starts its thread;
	 * volatile so a write from the main thread is visible to that other thread.
	 */
	volatile boolean cancelled =false;
	/**
	 * The one request in flight. It is cancelled and replaced on every new send, and set to null
	 * by both HTTP callbacks and when the user backs out while loading.
	 */
	private HttpRequest pendingRequest = null;
	Handler handler = new ModifyPasswordHandler(this);
	/**
	 * These three values come from the intent extras. phoneNum picks the mode, and submit sends
	 * nothing unless both authToken and userId are non-empty.
	 */
	private String authToken;
	private String userId;
	private String phoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modify_password_layout);
		initNavbar();
		// getExtras() must return a bundle; an intent started without extras makes this line throw
		// a NullPointerException.
		this.authToken = this.getIntent().getExtras().getString("auth");
		this.userId = this.getIntent().getExtras().getString("uid");
		this.phoneNum = this.getIntent().getExtras().getString("phone_num");
		initViews();
		super.onCreate(savedInstanceState);
	}
	
	private void initNavbar() {
		this.setOnTitleClickListener(this);
		this.setNavTitle(R.string.modify_password_title);		
	}

	private void initViews() {
		currentPasswordLayout = findViewById(R.id.current_password_view);
		phoneLayout  = findViewById(R.id.phone_view);
		codeLayout = (RelativeLayout)findViewById(R.id.modify_password_code);
		// A non-empty phone extra selects reset by SMS code. codeLayout's visibility is later read
		// by submit and submitPasswordChange as the mode flag.
		if (!StringUtils.isEmpty(phoneNum)){
			codeLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			currentPasswordLayout.setVisibility(View.GONE);
		}else{
			codeLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			currentPasswordLayout.setVisibility(View.VISIBLE);
		}
		deleteBtn = (ImageView) findViewById(R.id.register_phone_account_delBtn);
		deleteBtn.setOnClickListener(this);

		phoneEt = (EditText) findViewById(R.id.phone_num_et);
		// Pre-fills the phone field with the logged-in user's phone and clears the hint; if there
		// is no user or no phone, the hint stays.
		UserInfo userInfo = AccountManager.getLoginUser();
		if (userInfo != null
				&& !StringUtils.isEmpty(userInfo.phone)) {
			phoneEt.setHint("");
			phoneEt.setText(userInfo.phone.toCharArray(), 0,
					userInfo.phone.length());
		}
		phoneEt.addTextChangedListener(new PhoneTextWatcher(this));
		
		codeEt = (EditText) findViewById(R.id.code_et);

		currentPasswordEt = (EditText) findViewById(R.id.current_password_et);
		currentPasswordVisibleCheckBox = (CheckBox) findViewById(R.id.current_isVisbleCheckBox);
		// The input type is set from the checkbox's current state before the listener is attached,
		// so the field matches the box from the start; the listener attached below handles later
		// toggles.
		if (currentPasswordVisibleCheckBox.isChecked()) {
			currentPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			currentPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		currentPasswordVisibleCheckBox
				.setOnCheckedChangeListener(new CurrentPasswordVisibleListener(
						this));
		
		newPasswordEt = (EditText) findViewById(R.id.new_password_et);
		confirmPasswordEt = (EditText) findViewById(R.id.confirm_password_et);

		codeBtn = (TextView) findViewById(R.id.code_btn);
		codeBtn.setOnClickListener(this);

		submitBtn = (TextView) findViewById(R.id.submit);
		submitBtn.setOnClickListener(this);

		newPasswordVisibleCheckBox = (CheckBox) findViewById(R.id.newpassword_isVisbleCheckBox);
		if (newPasswordVisibleCheckBox.isChecked()) {
			newPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			newPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		newPasswordVisibleCheckBox
				.setOnCheckedChangeListener(new NewPasswordVisibleListener(
						this));
		
		confirmPasswordVisibleCheckBox = (CheckBox) findViewById(R.id.confirm_password_isVisbleCheckBox);
		if (confirmPasswordVisibleCheckBox.isChecked()) {
			confirmPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			confirmPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		confirmPasswordVisibleCheckBox
				.setOnCheckedChangeListener(new ConfirmPasswordVisibleListener(
						this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_phone_account_delBtn:
			phoneEt.setText("");
			break;
		
		case R.id.code_btn:
			this.requestVerificationCode();
			break;
			
		case R.id.submit:
			this.submit();
			break;
		
		// A title tap while loading cancels the request and stays on the screen; otherwise it
		// closes the activity.
		case R.id.title_view:
			if (isLoading()) {
				hideLoading();
				if (pendingRequest != null){
					pendingRequest.cancel();
					pendingRequest = null;
				}
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
 	/**
 	 * Checks the typed phone (empty, then format, then network) and sends request 27. Its result
 	 * arrives in OnHttpResponse, which starts the countdown only on success.
 	 */
 	private void requestVerificationCode(){
		String phoneNum = phoneEt.getEditableText().toString();
		if (phoneNum == null || phoneNum.trim().length() == 0) {
			// 请输入手机号码
			ToastHelper
					.getInstance()
					.show(this,
							R.string.register_input_phonenumber,
							1000);
			return;
		} else if (!Validator
				.isValidPhone(phoneNum)) {
			// 输入正确的手机号码
			ToastHelper
					.getInstance()
					.show(this,
							R.string.register_input_right_phonenumber,
							1000);
			return;
		} else {
			if(!NetworkUtils.isNetworkAvailable()){
				ToastHelper.getInstance().show(this, R.string.no_network, 1000);
				return;
			}
			// Cancelling first means an earlier request's callback cannot be mistaken for this
			// one.
			if (pendingRequest != null) {
				pendingRequest.cancel();
				pendingRequest = null;
			}
			
			pendingRequest = new HttpRequest(27,null,this,true);
			pendingRequest.send(RequestFactory.buildFetchCodeParams(phoneNum));
		}
	}
 	
	 /**
	  * The flag is cleared before the thread starts, so a countdown begun after an earlier
	  * markCancelled is not stopped at once.
	  */
	 private void startCountdown() {
		 this.cancelled =false;
		 new Thread(new CodeCountdownTask(this)).start();
		
	}
	 
	 private void markCancelled() {
		 this.cancelled =true;
	 }

	 /**
	  * Validates in a fixed order and stops at the first failure. The order is phone (code mode
	  * only), then code or current password, then new password, then confirmation.
	  */
	 private void submit(){
		 String phoneNumber = this.phoneEt.getEditableText().toString();
			String code = this.codeEt.getEditableText().toString();
			String newPassword =  this.newPasswordEt.getEditableText().toString();
	    	String confirmPassword = this.confirmPasswordEt.getEditableText().toString();
	    	String currentPasswordStr = this.currentPasswordEt.getEditableText().toString();
			
			// 请输入手机号码
			if(codeLayout.getVisibility() == View.VISIBLE){
				if (phoneNumber == null
						|| phoneNumber.trim().length() == 0) {
					ToastHelper.getInstance().show(this,
							R.string.register_input_phonenumber, 1000);
					return;
				}else if (!Validator.isValidPhone(phoneNumber)) {
					// 输入正确的手机号码
					ToastHelper
							.getInstance()
							.show(this,
									R.string.register_input_right_phonenumber,
									1000);
					return;
				}
			}
			
			// Code mode needs a valid SMS code; the other mode needs a non-blank current password
			// instead.
			if(codeLayout.getVisibility() == View.VISIBLE){
				if (code == null
						|| code.trim().length() == 0) {
					ToastHelper.getInstance().show(this,
							R.string.register_code_null, 1000);
					return;
				} else if (!Validator.isValidCode(code)) {
					ToastHelper.getInstance().show(this,
							R.string.register_code_error, 1000);
					return;
				}
			}else{
				if (currentPasswordStr == null || currentPasswordStr.trim().length() == 0) {
					ToastHelper.getInstance().show(this,
							R.string.modify_input_password, 1000);
					return;
				}
			}
			if (newPassword == null || newPassword.trim().length() == 0) {
				ToastHelper.getInstance().show(this,
						R.string.register_input_password_null, 1000);
				return;
			} else {
				// Lengths 6 to 20 inclusive pass. For example, a 5-character or a 21-character
				// password is rejected with the same message as a Validator failure.
				if (newPassword.length() < 6 || newPassword.length() > 20) {
					ToastHelper.getInstance().show(this,
							R.string.register_input_password_error, 1000);
					return;
				} else {
					if (!Validator.isValidPassword(newPassword)) {
						ToastHelper.getInstance().show(this,
								R.string.register_input_password_error, 1000);
						return;
					}
				}
			}
			if (confirmPassword == null || confirmPassword.trim().length() == 0) {
				ToastHelper.getInstance().show(this,
						R.string.getpwd_comfirmpwd2_hint,
						1000);
				return;
			}else{
				// The comparison is exact and untrimmed, so "secret1" and "secret1 " do not match.
				if (!newPassword.equals(confirmPassword)) {
					ToastHelper.getInstance().show(this,
							R.string.getpwd_comfirmpwd_error,
							1000);
					return;
				}
			}
			
	    	// 网络请求
			markCancelled();
			// If the token or the user id is empty, submit returns without a toast or a request.
			if(!StringUtils.isEmpty(authToken)&&!StringUtils.isEmpty(this.userId)) {
				this.submitPasswordChange(phoneNumber, code,
						newPassword, currentPasswordStr);
			}
	}
	 /**
	  * Sends request 12 (phone, code, new password) in code mode or request 15 (current and new
	  * password), each with the auth token. The String arrays passed to HttpRequest hold the
	  * values that go along with the request.
	  */
	 private void submitPasswordChange(String phoneNumber, String code,
				String newPassword, String currentPasswordStr) {
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastHelper.getInstance().show(this,
						R.string.no_network, 1000);
				return;
			}
			if (pendingRequest != null){
				pendingRequest.cancel();
				pendingRequest = null;
			}
			
			// While loading shows, a title tap or the back key cancels the request instead of
			// closing the screen.
			showLoading(R.string.requesting);
			
			if(codeLayout.getVisibility() == View.VISIBLE){
				pendingRequest = new HttpRequest(12,new String[]{
				phoneNumber,newPassword,this.userId},this,true);
				pendingRequest.send(RequestFactory.buildFindPasswordParams(
						phoneNumber, code, newPassword,this.authToken));
			}else{
				pendingRequest = new HttpRequest(15,new String[]{
				newPassword,this.userId},this,true);
				pendingRequest.send(RequestFactory.buildModifyPasswordParams(
						currentPasswordStr, newPassword,this.authToken));
				
			}
		}
	 /**
	  * Back while loading cancels the request and stays; otherwise it sets the cancelled flag and
	  * closes. The back key is always consumed.
	  */
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean consumed = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (isLoading()) {
					hideLoading();
					if (pendingRequest != null) {
						pendingRequest.cancel();
						pendingRequest = null;
					}
				} else {
					markCancelled();
					finish();
					
				}
				consumed = true;
			} else {
				consumed = super.onKeyDown(keyCode, event);
			}
			return consumed;
		}
	@Override
	public void OnHttpResponse(int identifier, HttpResponse response) {
		// For 12 and 15, response.data is shown as server text, and the screen closes only when
		// code equals SUCCESS, ignoring case. For 27, the countdown starts only on SUCCESS.
		hideLoading();
		
		if (identifier == 12){
			ToastHelper.getInstance().show(this,
					(String) response.data, 1000);
			if (response.code
					.equalsIgnoreCase(ResultCode.SUCCESS)) {
				finish();
			}
		}
		if (identifier == 15){
			ToastHelper.getInstance().show(this,
					(String) response.data, 1000);
			if (response.code
					.equalsIgnoreCase(ResultCode.SUCCESS)) {
				finish();
			}
		}
		 if (identifier == 27){
			if (response.code
					.equalsIgnoreCase(ResultCode.SUCCESS)) {
				startCountdown();
				ToastHelper
				.getInstance()
				.show(this,
						R.string.wait_for_msg,
						1000);
			} else {
				ToastHelper.getInstance().show(this,
						(String) response.data, 1000);
			}
			}
		 // Cleared after every response, including identifiers that none of the branches above
		 // match.
		 pendingRequest = null;
	}

	@Override
	public void OnHttpError(int identifier) {
		hideLoading();
		pendingRequest = null;
		ToastHelper.getInstance().show(this, R.string.net_requesting_error, 1000);
	}

}
