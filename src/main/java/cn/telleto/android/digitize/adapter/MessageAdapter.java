/*
 * Adapter for a list of chat messages, each a JSONObject with "content" and "mine". setMessages
 * replaces the data with a copy, and addMessages appends to it; both notify the list so it
 * redraws. Rows are recycled through convertView, so getView sets text, color and gravity on every
 * call.
 */
package cn.telleto.android.digitize.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;

	private List messages = new ArrayList();

	public MessageAdapter(Context context) {
		this.context = context;
	}

	public void setMessages(List messages) {
		// Copies into a new list so later changes to the caller's list do not show up here; null
		// gives an empty list.
		this.messages = new ArrayList();
		if (messages != null) {
			this.messages.addAll(messages);
		}
		notifyDataSetChanged();
	}

	public void addMessages(List messages) {
		this.messages.addAll(messages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
		}
		// Elements must be JSONObjects; a missing "mine" reads as false, so the message is shown
		// as a reply, and a missing "content" shows as empty.
		JSONObject message = (JSONObject) messages.get(position);
		boolean mine = message.optBoolean("mine");
		TextView textView = (TextView) convertView.findViewById(R.id.message_text);
		textView.setText(message.optString("content"));
		textView.setBackgroundColor(context.getResources().getColor(mine ? R.color.msg_mine : R.color.msg_reply));
		// Both color and gravity are set in every case so a recycled row keeps nothing from its
		// previous message.
		textView.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		return convertView;
	}
}
