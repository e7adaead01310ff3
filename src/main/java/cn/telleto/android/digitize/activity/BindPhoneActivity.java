/*
 * Lets the logged-in user bind a phone number to the account, or release a binding, depending on
 * the "type" intent extra. The user first requests a verification code (request type 27) and then
 * submits phone and code, which sends type 13 to bind or type 14 to release. Every reply comes
 * back through OnHttpResponse keyed by that type. At most one request is held in httpRequest:
 * starting a new one cancels the previous one, and each reply or error clears it. A successful
 * code request starts a countdown thread, while submit and exit set the submitting flag that a
 * successful code request clears again.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.account.AccountManager;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.model.UserInfo;
import cn.telleto.android.digitize.net.HttpCallback;
import cn.telleto.android.digitize.net.HttpRequest;
import cn.telleto.android.digitize.net.HttpResponse;
import cn.telleto.android.digitize.net.ResultCode;
import cn.telleto.android.digitize.stats.AccessLogger;
import cn.telleto.android.digitize.tools.NetworkUtils;
import cn.telleto.android.digitize.tools.RequestFactory;
import cn.telleto.android.digitize.tools.StringUtils;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.Validator;

/**
 * 绑定或者解绑手机页面
 */
public class BindPhoneActivity extends NavbarActivity implements View.OnClickListener, HttpCallback {
    public static final String TAG = "BindPhoneActivity";

    public static final int MODE_DEFAULT = 1;

    // 支持的键
    public static final String EXTRA_TYPE = "type";
    /**
     * These are the accepted values of EXTRA_TYPE. With any other value the titles keep their
     * layout defaults and submitBind sends nothing.
     */
    public static final String TYPE_BIND = "bind";
    public static final String TYPE_RELEASE = "release";

    // 账号信息
    private UserInfo accountInfo;

    // 标签视图
    TextView authorityView;
    // 验证码输入框
    private EditText codeEditText;
    // 手机号输入框
    private EditText phoneEditText;
    // 清除按钮
    ImageView clearPhoneButton;
    // 获取验证码按钮
    TextView codeButton;
    // 提交按钮
    private TextView submitButton;
    // 顶部用户名称
    private TextView userNameView;
    // 绑定提示信息
    private TextView bindTipView;

    // 提交或退出时置为 true，验证码发送成功后置为 false
    volatile boolean submitting = false;

    // 网络请求，取消或者其他
    private HttpRequest httpRequest = null;

    // 用来区分页面的用途，是解绑还是绑定
    String actionType = null;

    /**
     * 构造函数
     */
    public BindPhoneActivity() {
        // Field initializers, including handler = null below, run before this constructor body, so
        // the MyHandler assigned here is the value that stays.
        handler = new MyHandler(this);
    }

    /**
     * 使用Handler倒计时
     */
    Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bind_phone_layout);

        // 获取账号信息
        accountInfo = AccountManager.getLoginUser();
        // 初始化导航
        initNavbar();
        // 初始化布局
        initViews();

        // 设置数据
        actionType = getIntent().getStringExtra(EXTRA_TYPE);

        // The type chosen here also decides whether submitBind sends request 13 or request 14.
        if (actionType.equals(TYPE_BIND)) {
            setNavTitle(R.string.account_bind_phone);
            submitButton.setText(R.string.account_bind_phone_now);
            bindTipView.setText(R.string.phone_bind_tip);
        } else if (actionType.equals(TYPE_RELEASE)) {
            setNavTitle(R.string.account_release_bind);
            submitButton.setText(R.string.account_release_bind);
            bindTipView.setText(R.string.phone_bind_tip2);
        }

        // The parent's onCreate runs only after the layout, views and texts above are set.
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化 TitleBar
     */
    private void initNavbar() {
        setOnTitleClickListener(this);
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        bindTipView = (TextView) findViewById(R.id.bind_or_release_tip);
        userNameView = (TextView) findViewById(R.id.user_name);

        if (!StringUtils.isEmpty(accountInfo.userName)) {
            // Builds HTML with the user name in one colour, followed by the greeting string in
            // dark grey.
            String userName = "<font color=#7b76ad>" + accountInfo.userName + "</font>"
                    + "<font color=#222222>" + getString(R.string.phone_hello) + "</font>";
            userNameView.setText(Html.fromHtml(userName));
        }

        authorityView = (TextView) findViewById(R.id.authority_belong);
        authorityView.setText(Html.fromHtml(getString(R.string.phone_bind_attention)));

        clearPhoneButton = (ImageView) findViewById(R.id.register_phone_account_delBtn);
        clearPhoneButton.setOnClickListener(this);

        // 验证码绑定信息
        codeEditText = (EditText) findViewById(R.id.code_et);
        phoneEditText = (EditText) findViewById(R.id.phone_num_et);

        // 如果用户有手机号，填入输入框
        if (null != accountInfo && !StringUtils.isEmpty(accountInfo.phone)) {
            phoneEditText.setHint("");
            // A number already on the account is filled in and the hint is cleared.
            phoneEditText.setText(accountInfo.phone.toCharArray(), 0, accountInfo.phone.length());
        }

        // 监听手机号输入变化
        phoneEditText.addTextChangedListener(new PhoneTextWatcher(this));

        // 获取验证码
        codeButton = (TextView) findViewById(R.id.code_btn);
        codeButton.setOnClickListener(this);

        // 提交按钮
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 回退按钮
            case R.id.title_view:
                cancelAndExit();
                break;
            case R.id.register_phone_account_delBtn:
                phoneEditText.setText("");
                break;
            case R.id.code_btn:
                requestVerifyCode();
                break;
            case R.id.submit:
                // The "f4" event is logged on every tap, including taps that validation then
                // rejects.
                AccessLogger.getInstance().log("f4");
                // The flag is set before validation and stays true even when validation fails.
                markSubmitting();
                validateAndSubmit();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        String phone = phoneEditText.getEditableText().toString();
        // The trim check also rejects a number made only of spaces.
        if (phone == null || phone.trim().length() == 0) {
            ToastHelper.getInstance().show(		BindPhoneActivity.this,
                    R.string.register_input_phonenumber,
                    1000);
            return;
        }

        // 验证手机号码
        if (!Validator.isValidPhone(phone)) {
            ToastHelper.getInstance().show(BindPhoneActivity.this,
                    R.string.register_input_right_phonenumber,
                    1000);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show(BindPhoneActivity.this,
                    R.string.no_network, 1000);
            return;
        }

        // Cancelling the pending request first means only the reply to the newest request is
        // handled.
        if (null != httpRequest) {
            httpRequest.cancel();
            httpRequest = null;
        }
        // Type 27 is the value OnHttpResponse matches to recognise the code reply.
        httpRequest = new HttpRequest(27, null, this, true);
        httpRequest.send(RequestFactory.createVerifyCodeRequest(phone, accountInfo.userId));
    }

    // 标记正在提交
    private void markSubmitting() {
        submitting = true;
    }

    // 发送验证码成功，开始倒计时
    private void startCountdown() {
        // Clears the submitting flag, then hands this activity to a new MyThread that runs the
        // countdown off the UI thread.
        submitting = false;
        // 开始倒计时
        Thread countDownThread = new Thread(new MyThread(this));
        countDownThread.start();
    }

    /**
     * 校验并且提交
     */
    private void validateAndSubmit() {
        String phone = phoneEditText.getEditableText().toString();
        String code = codeEditText.getEditableText().toString();
        // 验证手机号码
        if (phone == null || phone.trim().length() == 0) {
            ToastHelper.getInstance().show(BindPhoneActivity.this,
                    R.string.register_input_phonenumber,
                    1000);
            return;
        }

        if (!Validator.isValidPhone(phone)) {
            ToastHelper.getInstance().show(BindPhoneActivity.this,
                    R.string.register_input_right_phonenumber,
                    1000);
            return;
        }
        // 验证验证码
        if (code == null || code.trim().length() == 0) {
            ToastHelper.getInstance().show(BindPhoneActivity.this,
                    R.string.register_code_null,
                    1000);
            return;
        }

        if (!Validator.isValidCode(code)) {
            ToastHelper.getInstance().show(BindPhoneActivity.this,
                    R.string.register_code_error,
                    1000);
            return;
        }

        // Without a user id or token the method returns silently, with no toast and no request.
        if (StringUtils.isEmpty(accountInfo.userId) || StringUtils.isEmpty(accountInfo.token)) {
            return;
        }

        // 发起网络请求
        submitBind(phone, code);
    }

    /**
     * 绑定或解绑
     * 
     * @param phone
     * @param code
     */
    private void submitBind(String phone, String code) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show(BindPhoneActivity.this, R.string.no_network,
                    1000);
            return;
        }

        if (null != httpRequest) {
            httpRequest.cancel();
            httpRequest = null;
        }

        // Loading is shown before the request and is hidden again by OnHttpResponse, OnHttpError
        // or the back key.
        showLoading(R.string.requesting);
        if (actionType.equals(TYPE_BIND)) {
            // Both requests pass phone, user id and token as their string array, while the
            // verification code goes only into the request built by RequestFactory.
            httpRequest = new HttpRequest(13, new String[] {phone,
                    accountInfo.userId, accountInfo.token}, this, true);
            httpRequest.send(RequestFactory.createBindRequest(phone, accountInfo.userId, code));
        } else if (actionType.equals(TYPE_RELEASE)) {
            // 解绑请求
            httpRequest = new HttpRequest(14, new String[] {phone,
                    accountInfo.userId, accountInfo.token}, this, true);
            httpRequest.send(RequestFactory.createReleaseRequest(phone, accountInfo.userId, code));
        }

    }

    /**
     * 键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while loading only cancels the request and stays on the page, and back otherwise
        // leaves with RESULT_CANCELED; either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // 退出Loading 或者直接退出该界面
            if (isLoading()) {
                hideLoading();
                if (null != httpRequest) {
                    httpRequest.cancel();
                    httpRequest = null;
                }
            } else {
                cancelAndExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 直接取消并且退出
     */
    private void cancelAndExit() {
        // Marks submitting before leaving so the flag reads true once the page is gone.
        markSubmitting();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void OnHttpResponse(int type, HttpResponse response) {
        // Loading is hidden for every reply type before the type is checked.
        hideLoading();
        if (type == 13) {
            // On success the page finishes, and the server's text is toasted in every case, even
            // right after finish.
            if (response.code.equals(ResultCode.SUCCESS)) {
                finishWithResultOk();
            }
            // 弹出toast
            ToastHelper.getInstance().show(BindPhoneActivity.this, (String) response.data,
                    1000);
        }
        // A release reply is handled like a bind reply: finish with RESULT_OK on success and toast
        // the server text either way.
        if(type == 14){
            // 结束当前页面
            if (response.code.equals(ResultCode.SUCCESS)) {
                // 页面结束
                BindPhoneActivity.this.setResult(RESULT_OK);
                finish();
            }
            // 弹出toast
            ToastHelper.getInstance().show(BindPhoneActivity.this, (String) response.data,
                    1000);
        }
  
        // Only a successful reply to type 27 starts the countdown; a failure shows the server's text.
        if (type == 27) {
            if (response.code.equals(ResultCode.SUCCESS)) {
             // 开始更新提示
             startCountdown();
            ToastHelper.getInstance().show(BindPhoneActivity.this,
                    R.string.wait_for_msg, 1000);
            } else {
                ToastHelper.getInstance().show(BindPhoneActivity.this, (String) response.data,
                        1000);
            }
        }

        // 清空网络请求
        httpRequest = null;
    }

    @Override
    public void OnHttpError(int type) {
        // Any failed request, including a code request, hides loading, clears the request and
        // shows a generic error, so no countdown starts.
        hideLoading();
        httpRequest = null;
        ToastHelper.getInstance().show(BindPhoneActivity.this, R.string.net_requesting_error,
                1000);
    }

    /**
     * 设置返回数据，结束
     */
    private void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();
    }

}
