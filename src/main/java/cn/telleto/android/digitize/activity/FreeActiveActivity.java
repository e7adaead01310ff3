/*
 * Shows a free-activation web page in a DictWebView, built from the "url" and "orderid" values in
 * the "bundle" intent extra. handleActivateResult receives an outcome code. For code 1 with a
 * network, it sends activate request 20, and success opens the account manager and returns
 * RESULT_OK. Other codes hide loading and show a failure or timeout toast. A child activity
 * started with request code 16 that returns RESULT_OK also makes this page finish with RESULT_OK.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.net.HttpCallback;
import cn.telleto.android.digitize.net.HttpRequest;
import cn.telleto.android.digitize.net.HttpResponse;
import cn.telleto.android.digitize.net.ResultCode;
import cn.telleto.android.digitize.tools.NetworkUtils;
import cn.telleto.android.digitize.tools.RequestFactory;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.webview.DictWebView;

/**
 * 免费激活页面
 * 
 */
public class FreeActiveActivity extends NavbarActivity implements View.OnClickListener, HttpCallback {

    private final static int STATE_NONE = 0;
    private final static int STATE_READY = 1;

    /**
     * onActivityResult reacts only to results carrying this code.
     */
    private static int requestCode = 16; // 识别码

    @InjectView(R.id.webview_free_active)
    WebView mWebView;

    private Handler handler;
    
    /**
     * 处理页面跳转的Web
     */
    private DictWebView webView;

    private HttpRequest httpRequest;
    private String url = null;
    private String orderId = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FreeActiveActivity.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_active);
        // Injection must follow setContentView so the WebView exists before setupWebView hands it
        // to DictWebView.
        ButterKnife.inject(this);
        // 获取传递的参数
        url = getIntent().getBundleExtra("bundle").getString("url");
        orderId = getIntent().getBundleExtra("bundle").getString("orderid");
        setupWebView();
    }

    @Override
    public void OnHttpResponse(int type, HttpResponse response) {
        hideLoading();
        if (type == 20) {
            // The comparison is called on the constant, so a null response code counts as failure
            // rather than throwing.
            if (ResultCode.SUCCESS.equalsIgnoreCase(response.code)) {
                // 跳到个人中心
                startActivity(new Intent(this, AccountManagerActivity.class));
                setResult(RESULT_OK);
                finish();
            } else {
                // 返回的code不正确
                ToastHelper.getInstance().show(this, R.string.net_requesting_error,
                        1000);
            }

        }
    }

    @Override
    public void OnHttpError(int type) {
        hideLoading();
        if (type == 20) {
            ToastHelper.getInstance().show(this, R.string.net_requesting_error,
                    1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_view:
                finish();
                break;
            default:
                break;
        }
    }

    private void setupWebView() {
        initTitle();
        webView = new DictWebView(this);
        webView.setWebView(mWebView);
        webView.loadUrl(RequestFactory.createFreeActiveRequest(url, orderId));
    }

    public void handleActivateResult(int result) {
        if (result == 1) {
            // Without a network, code 1 does nothing: no toast is shown and loading stays as it
            // was.
            if (NetworkUtils.isNetworkAvailable()) {
                if (null != httpRequest) {
                    httpRequest.cancel();
                    httpRequest = null;
                }
                httpRequest = new HttpRequest(20, this);
                httpRequest.send(RequestFactory.createActivateRequest());
            }
        } else if (result == 2) {
            hideLoading();
            ToastHelper.getInstance().show(this, R.string.request_freeactivate_fail, 1000);
        } else {
            hideLoading();
            ToastHelper.getInstance().show(this, R.string.request_overtime, 1000);
        }
    }

    private void initTitle() {
        setNavTitle(R.string.dict_freeactiv_title);
        setOnTitleClickListener(this);
    }
    
    /**
     * Passes null to the one-argument showLoading.
     */
    public void showLoading(){
        showLoading(null);
    }
}
