/*
 * Binds a list of Comment objects to rows showing avatar, member name, time and text. It reuses
 * recycled rows through a ViewHolder stored in the view's tag. Avatars are loaded by the global
 * ImageLoader, which App initializes.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Comment;
import com.dalvadex.welife.tools.Tools;
import com.dalvadex.welife.utils.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 商家评论列表
 */
public class CommentListAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> comments;
	/**
	 * Process-wide singleton, usable after App.onCreate has initialized it.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public CommentListAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		options = Tools.getListOptions();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}

	class ViewHolder {
		ImageView ivAvatar;
		TextView memberName;
		TextView addTime;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and looks up the children only for new rows; recycled rows reuse the holder
		// kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false);
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			vh.memberName = (TextView) convertView.findViewById(R.id.memberName);
			vh.addTime = (TextView) convertView.findViewById(R.id.addTime);
			vh.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Comment comment = getItem(position);
		// A null item leaves whatever a recycled row already showed.
		if (comment != null) {
			String avatar = comment.getAvatar();
			if (TextUtils.isEmpty(avatar)) {
				// 复用的行可能还在读上一位会员的头像，先取消
				imageLoader.cancelDisplayTask(vh.ivAvatar);
				vh.ivAvatar.setImageResource(R.drawable.my_avatart);
			} else {
				imageLoader.displayImage(avatar, vh.ivAvatar, options);
			}
			vh.memberName.setText(comment.getMember_name());
			// add_time is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
			// e.g. 1500000000 becomes 1500000000000 without int overflow.
			vh.addTime.setText(DateUtil.formatDateTime(new Date(comment.getAdd_time() * 1000L), DateUtil.DEFAULT_PATTERN));
			vh.content.setText(comment.getContent());
		}
		return convertView;
	}

}
