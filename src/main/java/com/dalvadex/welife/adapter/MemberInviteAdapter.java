/*
 * Binds a list of Invite records to rows showing the invited member's avatar, name and
 * registration time. getView reuses rows through a ViewHolder and loads avatars through the
 * ImageLoader singleton with the list options from Tools. When an invite has no avatar URL, it
 * falls back to a bundled drawable.
 */
package com.dalvadex.welife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.welife.R;
import com.dalvadex.welife.model.Invite;
import com.dalvadex.welife.tools.Tools;

import java.util.List;

public class MemberInviteAdapter extends BaseAdapter {
	private Context context;
	private List<Invite> invites;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	public MemberInviteAdapter(Context context, List<Invite> invites) {
		this.context = context;
		this.invites = invites;
		options = Tools.getListOptions();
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

	class ViewHolder {
		ImageView ivAvatar;
		TextView tvNickName;
		TextView tvAddTime;
		TextView tvDirect;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;		
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.invite_item, parent, false);
			holder.ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
			holder.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
			holder.tvAddTime = (TextView) view.findViewById(R.id.tvAddTime);
			holder.tvDirect = (TextView)view.findViewById(R.id.tvDirect);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Invite invite = getItem(position);	
		// The frame layout with id flayout is hidden on every bind, whether the row is new or
		// reused.
		FrameLayout fLayout = (FrameLayout)view.findViewById(R.id.flayout);
		fLayout.setVisibility(View.GONE);
		String avatar = invite.getAvatar();
		// With no avatar URL, any load still pending for this reused ImageView is cancelled first,
		// so a download finishing for an earlier row cannot replace the default drawable.
		if (TextUtils.isEmpty(avatar)) {
			imageLoader.cancelDisplayTask(holder.ivAvatar);
			holder.ivAvatar.setImageResource(R.drawable.my_avatart);
		} else {
			imageLoader.displayImage(avatar, holder.ivAvatar,
					options);
		}
		holder.tvNickName.setText(invite.getMember_name());
		// The add time is shown as the model gives it, after a fixed label.
		holder.tvAddTime.setText("注册时间："+invite.getAdd_time());
		return view;
	}

}
