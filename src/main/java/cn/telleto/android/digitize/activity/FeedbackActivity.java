/*
 * Collects feedback text and an optional contact, sends them as one request of type 9, and closes
 * the page when the server reports success. httpRequest doubles as an in-flight guard: while it is
 * set, further submit taps are ignored. It is cleared by a reply, an error, or a back press that
 * cancels the request. Back with no request loading, cancel and the title all simply finish the
 * page.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.net.HttpCallback;
import cn.telleto.android.digitize.net.HttpRequest;
import cn.telleto.android.digitize.net.HttpResponse;
import cn.telleto.android.digitize.stats.AccessLogger;
import cn.telleto.android.digitize.tools.ErrorLogger;
import cn.telleto.android.digitize.tools.NetworkUtils;
import cn.telleto.android.digitize.tools.RequestFactory;
import cn.telleto.android.digitize.tools.ToastHelper;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends NavbarActivity implements View.OnClickListener, HttpCallback {

    private static final String TAG = "FeedbackActivity";

    EditText contentEditText;
    EditText contactEditText;
    Button submitButton;
    Button cancelButton;
    HttpRequest httpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        findViewById(R.id.feedback_content_zone).setBackgroundColor(getResources().getColor(
                R.color.default_background));
        // 标题点击监听
        setOnTitleClickListener(this);

        // 设置标题
        setNavTitle(R.string.feedback_title);

        contentEditText = (EditText) findViewById(R.id.feedback_edittext_feedback);
        contactEditText = (EditText) findViewById(R.id.feedback_edittext_contact);
        submitButton = (Button) findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs "h7" on every resume, including returns from other screens.
        AccessLogger.getInstance().log("h7");
    }

    /**
     * 键盘事件 按下的时候 ； 退出的等处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoading()) {
                hideLoading();
                if (null != httpRequest) {
                    httpRequest.cancel();
                    httpRequest = null;
                }
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                submitFeedback();
                break;
            case R.id.feedback_cancel:
                finish();
                break;
            case R.id.title_view:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 反馈内容提交
     */
    private void submitFeedback() {

        // A request is still pending, so the tap is ignored.
        if (null != httpRequest) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.getInstance().show(FeedbackActivity.this, R.string.no_network,
                    1000);
            return;
        }

        String content = contentEditText.getText().toString();
        // Only an exactly empty text is rejected; text made only of spaces is sent.
        if (null == content || "".equalsIgnoreCase(content)) {
            ToastHelper.getInstance().show(FeedbackActivity.this, R.string.feedback_content_isnull,
                    1000);
            return;
        }
        String contact = contactEditText.getText().toString();
        if (null == httpRequest) {

            showLoading(R.string.feedback_sending);// 显示正在发送
            httpRequest = new HttpRequest(9, this);
            // Content and contact are joined by a newline, for example "slow" and "a@b" become
            // "slow\na@b"; an empty contact leaves a trailing newline.
            httpRequest
                    .send(RequestFactory.createFeedbackRequest(content + "\n" + contact, UUID));
        }

    }

    @Override
    public void OnHttpResponse(int type, HttpResponse response) {
        // The guard is cleared first so the user can submit again whatever the reply holds.
        httpRequest = null;
        hideLoading();
        try {
            // The reply data must be a Boolean; null or another type throws here and is handled
            // below as a failed send.
            boolean result = (Boolean) response.data;

            if (result) {
                ToastHelper.getInstance().show(FeedbackActivity.this,
                        R.string.feedback_send_success, 1000);
                finish();
            } else {
                ToastHelper.getInstance().show(FeedbackActivity.this, R.string.feedback_send_fail,
                        1000);
            }
        } catch (Exception e) {
            ToastHelper.getInstance().show(FeedbackActivity.this, R.string.feedback_send_fail,
                    1000);
            ErrorLogger.logException(TAG, e);
        }
    }

    @Override
    public void OnHttpError(int type) {
        // A network error is reported the same way as a failed send.
        httpRequest = null;
        hideLoading();
        ToastHelper.getInstance().show(FeedbackActivity.this, R.string.feedback_send_fail,
                1000);
    }
}
