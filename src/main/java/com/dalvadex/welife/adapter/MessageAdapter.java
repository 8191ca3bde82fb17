/*
 * Feeds a list of Message objects to a ListView, where each row shows the title, the content and a
 * formatted time. Row views are reused through a ViewHolder kept in the view's tag. The list given
 * to the constructor is held as is, so changes to it appear after notifyDataSetChanged.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Message;
import com.dalvadex.welife.utils.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 我的消息
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<Message> messages;

	public MessageAdapter(Context context, List<Message> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Message getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// ListView passes null when it has no recycled row; only then is the layout inflated and
		// the three TextViews looked up, and the holder is stored in the tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = getItem(position);
		holder.tvTitle.setText(message.getTitle());
		holder.tvContent.setText(message.getContent());
		// add_time is multiplied by 1000 because Date takes milliseconds; the long literal keeps
		// the product in long range, e.g. 1500000000 becomes 1500000000000.
		holder.tvTime.setText(DateUtil.formatDateTime(new Date(message.getAdd_time() * 1000L), DateUtil.DEFAULT_PATTERN));
		return convertView;
	}

}
