/*
 * Shows the user's message thread. It first displays locally stored messages, then requests the
 * server list (identifier 36), and sends new messages with identifier 37. The refresh flag, true
 * when local messages exist, keeps the background reload quiet: no loading dialog, no no-network
 * toast and no error toast. One pendingRequest holds the request in flight and is cancelled before
 * each new send or on back. Each time showMessages receives a non-empty list, it scrolls to the
 * last item and starts a MessageRefreshThread.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.telleto.android.digitize.adapter.MessageAdapter;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.account.AccountManager;
import cn.telleto.android.digitize.net.HttpCallback;
import cn.telleto.android.digitize.net.HttpRequest;
import cn.telleto.android.digitize.net.HttpResponse;
import cn.telleto.android.digitize.tools.NetworkUtils;
import cn.telleto.android.digitize.tools.RequestFactory;
import cn.telleto.android.digitize.tools.StringUtils;
import cn.telleto.android.digitize.tools.ToastHelper;

public class UserMessageActivity extends NavbarActivity implements HttpCallback{
	
	private ListView msgListView;
	private MessageAdapter messageAdapter;
	private EditText msgInputEt;
	private TextView msgSubmitBtn;
	private HttpRequest pendingRequest = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_msg);
		this.initViews();
		loadMessages();
	}
	/**
	 * Back cancels any request first, then either just hides loading or closes the screen. The
	 * back key is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pendingRequest != null) {
				pendingRequest.cancel();
				pendingRequest = null;
			}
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
	
	@Override
	public void OnHttpResponse(int identifier, HttpResponse response) {
		hideLoading();
		pendingRequest = null;
			// The refresh flag comes back in params[0] from the Boolean array given in
			// requestMessages. A null list on a refresh is silent, and an empty list leaves the
			// current messages in place.
			if(identifier == 36){
				List data = (List)response.data;
				boolean refresh = (Boolean)response.params[0];
				if (data != null) {
					if (data.size() > 0){
						this.showMessages(data);
					}
				} else if (!refresh) {
					// 提示网络错误
					ToastHelper
			        		.getInstance()
			        		.show(this.getApplicationContext(),
			        				R.string.net_requesting_error,
			        				1000);
				}
			}else if(identifier == 37){
				// A non-empty reply list means success: the input is cleared, the messages are
				// appended and the view scrolls to the end. For example, with 5 items it selects
				// index 4.
				List data = (List)response.data;
				if (!StringUtils.isEmptyList(data)){
					//清空输入框
					this.msgInputEt.setText("");
					this.messageAdapter.addMessages(data);
					this.msgListView.setSelection(this.messageAdapter.getCount()-1);
					//提示消息成功
					ToastHelper.getInstance().show(getApplicationContext(), R.string.msg_send_succ, 1000);
				}else{
					ToastHelper.getInstance().show(getApplicationContext(), R.string.msg_send_failed, 1000);
				}
			}
		
}
	

	@Override
	public void OnHttpError(int identifier) {
		hideLoading();
		pendingRequest = null;
		// A failed list request (36) only hides loading; only a failed send shows a toast.
		if(identifier == 37){
			//提示消息失败
			ToastHelper.getInstance().show(getApplicationContext(), R.string.msg_send_failed, 1000);
		}	
	}
	private void initViews(){
		this.setOnTitleClickListener(sendClickListener);
		this.setNavTitle(R.string.feedback_title);
		this.msgListView = (ListView)this.findViewById(R.id.msgListView);
		this.messageAdapter = new MessageAdapter(this);
		this.msgListView.setAdapter(messageAdapter);
		this.msgInputEt = (EditText)this.findViewById(R.id.msgInputET);
		this.msgSubmitBtn = (TextView)this.findViewById(R.id.msgSubmitBtn);
		this.msgSubmitBtn.setOnClickListener(sendClickListener);
	}
	private void loadMessages(){
		List data = AccountManager.getLocalMessages();
		this.showMessages(data);
		this.requestMessages(!StringUtils.isEmptyList(data));//如果本地至少有一条消息，则认为是refresh
	}
	/**
	 * Every call with a non-empty list starts another MessageRefreshThread, including the calls
	 * made from the local load and from each non-empty server reply.
	 */
	private void showMessages(List data){
		this.messageAdapter.setMessages(data);
		if(!StringUtils.isEmptyList(data)){
			this.msgListView.setSelection(data.size()-1);
			new MessageRefreshThread(this).start();
		}
		
	}
	
	/**
	 * When refresh is true, the no-network toast and the loading dialog are skipped, so a
	 * background reload over messages already shown stays quiet.
	 */
	void requestMessages(boolean refresh){
		if (!NetworkUtils.isNetworkAvailable())
		{
			if (!refresh) {
				ToastHelper.getInstance().show(getApplicationContext(), R.string.no_network, 1000);
			}
			return;
		}
		if(!refresh)this.showLoading(R.string.net_requesting);
		if(pendingRequest != null){
			pendingRequest.cancel();
			pendingRequest = null;
		}
		pendingRequest = new HttpRequest(36,new Boolean[]{refresh},this);
		pendingRequest.send(RequestFactory.createMessageListRequest());
		
	}
	/**
	 * Hides the keyboard first, then sends the trimmed input. Whitespace-only text counts as empty
	 * and is not sent.
	 */
	final void sendMessage(){
		this.hideInputMethod(this.msgInputEt);
		String input = this.msgInputEt.getText().toString().trim();
		if(TextUtils.isEmpty(input)){
			//提示不能为空
			ToastHelper.getInstance().show(this, R.string.msg_send_empty_tip, 1000);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable())
		{
			ToastHelper.getInstance().show(getApplicationContext(), R.string.no_network, 1000);
			return;
		}
		this.showLoading(R.string.msg_sending);
		if(pendingRequest != null){
			pendingRequest.cancel();
			pendingRequest = null;
		}
		pendingRequest = new HttpRequest(37,new Object[]{input},this);
		pendingRequest.send(RequestFactory.createSendMessageRequest(input));
	}
	/**
	 * One listener serves both the navbar title, where it acts as back, and the send button.
	 */
	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			//发送消息
			case R.id.msgSubmitBtn:
				sendMessage();
				break;
			//消息返回
			case R.id.title_view:
				if (isLoading()) {
					hideLoading();
					if (pendingRequest != null) {
						pendingRequest.cancel();
						pendingRequest = null;
					}
				} else {
					finish();
				}
				break;
			
			}
		}
	};
	
}
