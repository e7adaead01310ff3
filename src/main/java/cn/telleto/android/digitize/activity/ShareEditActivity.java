/*
 * Lets the user edit a text and post it to Sina Weibo, prefilled from the "shareContent" extra
 * with a length counter beside it. The right navbar button calls shareOrAuthorize. This posts
 * straight away when AuthConfig holds a valid Weibo token; otherwise it clears WebView cookies and
 * starts Weibo authorization with ShareAuthListener. sendShare checks the network, emptiness and a
 * 140 limit, URL-encodes the text, then posts text only or downloads the image and uploads it.
 * Results of posting go to WeiboShareListener.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.tools.AuthConfig;
import cn.telleto.android.digitize.tools.FileUtil;
import cn.telleto.android.digitize.tools.NetworkUtils;
import cn.telleto.android.digitize.tools.StringUtils;
import cn.telleto.android.digitize.tools.ToastHelper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.api.StatusesAPI;

public class ShareEditActivity extends NavbarActivity implements View.OnClickListener
{
	public static final String TAG = "ShareEditActivity";
	private static final int SOURCE_EDIT = 1;
	private static final int SOURCE_SHARE = 2;
	private EditText shareEt=null;  
	TextView tipTv=null;   
	ImageView deleteBtn=null;
	AuthConfig authConfig=null;   
	private String shareContent=null;                  // 输入框中需要编辑的内容
	private String shareUrl=null;
	private String shareImageUrl=null;
	Handler handler=new ShareEditHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_edit);
		readIntent();
		initViews();	
	}
	
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.title_view://返回按钮
			finish();
			break;
		case R.id.right_text_btn:
			this.shareOrAuthorize();
			break;
		// Clears the field and shareContent only when there is text; an empty field is left as it
		// is.
		case R.id.delBtn:
			shareContent=shareEt.getText().toString();
			if(!TextUtils.isEmpty(shareContent))
			{
				shareEt.setText("");
				shareContent=null;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Back while loading only dismisses the loading indicator and stays on the screen; otherwise
	 * it closes. The back key is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (isLoading()) {
					hideLoading();
				} else {
					finish();
				}
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	/**
	 * 实例化对象
	 */
	private void initViews()
	{
		//标题栏设置
		setNavTitle(R.string.share_title);
		setOnTitleClickListener(this);
		setRightText(R.string.share_submit);
		setRightClickListener(this);
		
		shareEt = (EditText) findViewById(R.id.shareET);
		shareEt.addTextChangedListener(new ShareTextWatcher(this));

		tipTv = (TextView) findViewById(R.id.tipTV);
		deleteBtn = (ImageView) findViewById(R.id.delBtn);
		deleteBtn.setOnClickListener(this);

		// The counter and delete button are shown only for prefilled text. The count uses
		// StringUtils.countLength, the same measure sendShare checks against 140.
		if (!TextUtils.isEmpty(shareContent)) {
			int count = StringUtils.countLength(shareContent);
			showCount(count);
			deleteBtn.setVisibility(View.VISIBLE);
			tipTv.setVisibility(View.VISIBLE);
			shareEt.setText(shareContent);
		} else {
			deleteBtn.setVisibility(View.INVISIBLE);
			tipTv.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 获取传入值
	 */
	private void readIntent()
	{
		this.authConfig=AuthConfig.getInstance();
		
		Intent intent = this.getIntent();
		shareContent = intent.getStringExtra("shareContent");
		shareUrl=intent.getStringExtra("shareUrl");
		shareImageUrl=intent.getStringExtra("shareImageUrl");
	}
	
	private void showCount(int count) {
		tipTv.setText(count + ""); 
	}
	
	/**
	 * isWeiboAuthorized is checked first, so the network check and the cookie reset happen only on
	 * the authorization path.
	 */
	private void shareOrAuthorize(){
		if(this.isWeiboAuthorized()){
			this.sendShare();
		}else{
			if (!NetworkUtils.isNetworkAvailable())
			{
				ToastHelper.getInstance().show(this, getString(R.string.no_network),1000);
				return;
			}
	    	// CookieSyncManager is created before CookieManager is used. Removing all cookies
	    	// keeps the authorization page from reusing an earlier web session.
	    	CookieSyncManager.createInstance(this);
	    	CookieManager.getInstance().removeAllCookie();
	        Weibo mWeibo = Weibo.getInstance("WEIBO_APP_KEY", "http://passport.app.example/auth/weibo");
	        mWeibo.authorize(this, new ShareAuthListener(this)); // 授权
		}
		
	}
	/**
	 * Reads the current field text rather than the extra, so edits are what gets posted. Not final
	 * in visibility, so the auth listener can call it after authorization.
	 */
	final void sendShare(){
		if (!NetworkUtils.isNetworkAvailable())
		{
			ToastHelper.getInstance().show(this, getString(R.string.no_network),1000);
			return;
		}
		shareContent=shareEt.getText().toString();
		if(StringUtils.isEmpty(shareContent)){
			//分享内容不能为空
			ToastHelper.getInstance().show(this, R.string.share_content_empty,1000);
			return;
		}
		// The limit uses countLength on the raw text. For example, text measuring 141 is rejected
		// before the loading indicator appears.
		if(StringUtils.countLength(shareContent)>140){
			ToastHelper.getInstance().show(this, getString(R.string.share_count),1000);
			return;
		}
		showLoading(R.string.sharing);
		String token = authConfig.getWeiboToken();
		String expiresIn = authConfig.getWeiboExpiresIn();
		final StatusesAPI mWeiboAPI = new StatusesAPI(new Oauth2AccessToken(token, expiresIn));
		// Encoding happens after the length check, so the 140 limit applies to the unencoded text.
		shareContent=StringUtils.encode(shareContent,"UTF-8");
		if(TextUtils.isEmpty(shareImageUrl))
		{
			mWeiboAPI.update(shareContent, "0", "0", new WeiboShareListener(this));
		}
		else
		{
			// The file name is fixed, so each image share overwrites the previous download. The
			// download and the upload run off the main thread.
			final String imgPicPath = FileUtil.getStoragePath() + "sina_weibo_share";
			new Thread() {
				@Override
				public void run() {
					FileUtil.download(shareImageUrl, imgPicPath);
					mWeiboAPI.upload(shareContent, imgPicPath, "0", "0", new WeiboShareListener(ShareEditActivity.this));
				}
			}.start();
		}
	}
	
	/**
	 * Rebuilds a token from the stored token and expiry on each call and trusts only
	 * isSessionValid.
	 */
	private boolean isWeiboAuthorized(){ 
		 Oauth2AccessToken accessToken=new Oauth2AccessToken(authConfig.getWeiboToken(), authConfig.getWeiboExpiresIn());
		 if (accessToken.isSessionValid()) {
			return true;
		}
		return false;
	}
	
}
