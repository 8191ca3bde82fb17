/*
 * Renders invited members as rows with an avatar, a nickname, a registration-time line and an
 * invite count, and reports taps on each row. The constructor stores the caller's list and image
 * options, then builds one click listener that every row shares. getView tags each row's clickable
 * layout with its position. The shared listener reads that tag back, records it as the selected
 * position and passes it to the listener set through setOnItemClickListener. Child views are
 * looked up again on each getView call rather than kept in a holder.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Invite;
import com.dalvadex.welife.tools.Tools;

import java.util.List;

public class MyInviteAdapter extends BaseAdapter {
	private Context context;
	private List<Invite> invites;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private OnItemClickListener onItemClickListener;
	private OnClickListener onClickListener;
	/**
	 * Holds the last tapped position. It starts at -1, meaning no row has been tapped, and only
	 * the shared click listener writes it.
	 */
	private int selePos = -1;

	public MyInviteAdapter(Context context, List<Invite> invites) {
		this.context = context;
		this.invites = invites;
		this.options = Tools.getListOptions();
		init();
	}

	private void init() {
		onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast depends on getView having tagged the view with an Integer position, so
				// a view tagged with anything else would throw ClassCastException here.
				selePos = (Integer) v.getTag();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, selePos);
				}
			}
		};
	}

	@Override
	public int getCount() {
		return invites.size();
	}

	@Override
	public Invite getItem(int position) {
		return invites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.invite_item, parent, false);
		}
		ImageView ivAvatar = (ImageView) convertView
				.findViewById(R.id.ivAvatar);
		TextView tvNickName = (TextView) convertView
				.findViewById(R.id.tvNickName);
		TextView tvAddTime = (TextView) convertView
				.findViewById(R.id.tvAddTime);
		TextView tvDirect = (TextView) convertView.findViewById(R.id.tvDirect);
		Invite invite = getItem(position);
		String avatar = invite.getAvatar();
		if(TextUtils.isEmpty(avatar)){
			// A recycled row may still have an image load pending for an earlier item, and
			// cancelling it keeps that load from replacing the placeholder set next.
			imageLoader.cancelDisplayTask(ivAvatar);
			ivAvatar.setImageResource(R.drawable.my_avatart);
		}else{
			imageLoader.displayImage(avatar, ivAvatar, options);
		}
		tvNickName.setText(invite.getMember_name());
		tvAddTime.setText("注册时间："+invite.getAdd_time());
		tvDirect.setText("间接邀请："+ invite.getFirst_invite_num());
		RelativeLayout rlMemberInvite = (RelativeLayout) convertView
				.findViewById(R.id.rlMemberInvite);
		// The tag is set again on every call so it matches the row's current position after the
		// view is recycled.
		rlMemberInvite.setTag(position);
		rlMemberInvite.setOnClickListener(onClickListener);
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

}
