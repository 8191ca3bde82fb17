/*
 * Shows the member's avatar, nickname and invite code, the counts of direct and indirect invitees,
 * and a paged list of invitees fetched by InviteTask. Each successful fetch appends to the invites
 * list shown by MyInviteAdapter and advances page only when rows came back, while a failed fetch
 * clears the list and shows the empty view. Tapping an invitee opens MemberInvite with its mid,
 * and the submit button shares the inherited shareContent.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.MyInviteAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Invite;
import com.dalvadex.welife.service.InviteService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的推荐人列表
 * 
 */
public class MyInvite extends BaseActivity
{
	private LinearLayout	llNone;
	private ImageView		ivAvatar;				// 头像
	private TextView		tvNickname;				// 会员昵称
	private TextView		tvMyCode;				// 我的邀请码
	private TextView		tvDirect;				// 直接推荐人
	private TextView		tvIndriect;				// 间接推荐人

	private ListView		lvInvite;				// 推荐人列表

	private InviteService	inviteService;			// 我的推荐服务
	
	private List<Invite>	invites	= new ArrayList<Invite>();
	private MyInviteAdapter adapter;				// 推荐人适配器
	/**
	 * type and page are read as fields by InviteTask; page starts at 1 and grows by one after each
	 * non-empty response.
	 */
	private int				type 	= 0;	
	private int				page 		= 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		// member, context, imageLoader and options are not declared here, so they come from
		// BaseActivity.
		member = App.getInstance().getMember();

		inviteService = new InviteService();

		initActivity();
		
		initList();
	}

	/**
	 * 初始化activity
	 */
	private void initActivity()
	{
		llNone = (LinearLayout) findViewById(R.id.llNone);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		
		tvNickname = (TextView) findViewById(R.id.tvNickname);
		tvMyCode = (TextView) findViewById(R.id.tvMyCode);
		tvDirect = (TextView) findViewById(R.id.tvDirect);
		tvIndriect = (TextView) findViewById(R.id.tvIndriect);
		findViewById(R.id.btnSubmit).setOnClickListener(this);

		if (member != null)
		{
			String avatar = member.getAvatar();
			// Without an avatar URL a bundled placeholder is set as the background instead of
			// loading an image.
			if (!TextUtils.isEmpty(avatar))
				imageLoader.displayImage(avatar, ivAvatar, options);
			else
				ivAvatar.setBackgroundResource(R.drawable.my_avatart);
			
			tvNickname.setText(member.getMember_name());
			tvMyCode.setText(member.getInvite_code());
		}
	}
	
	private void initList()
	{
		lvInvite = (ListView) findViewById(R.id.lvInvite);

		// invites is handed to the adapter here, and InviteTask later changes it in place before
		// calling notifyDataSetChanged.
		adapter = new MyInviteAdapter(context, invites);
		lvInvite.setAdapter(adapter);

		// With no member nothing is loaded and the list stays empty.
		if (member != null)
		{
			showLoading();
			loadData();
		}

		adapter.setOnItemClickListener(new MyInviteAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// 查找点击的
				Invite invite = adapter.getItem(position);
				// 点击进入个人信息
				
				Intent intent = new Intent(context, MemberInvite.class);
				// The invitee's mid is passed to MemberInvite under the "mid" extra.
				intent.putExtra("mid", invite.getMid());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取直接推荐
	 */
	public void loadData()
	{
		// doInBackground reads the page field itself, so the field's value when the task runs is
		// what gets sent.
		if (NetUtils.isNetConn(context))
			new InviteTask().execute(page);
		else
			T.showShort(context, "网络未连接，请检查网络设置");
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
			case R.id.btnSubmit:
				// The shared message is shareContent, inherited from BaseActivity.
				shareMsg("", "", shareContent, "");
				break;
		}
	}
	
	@Override
	protected int layoutResID()
	{
		return R.layout.activity_my_invite;
	}

	@Override
	protected int activityLabel()
	{
		return R.string.title_my_invite;
	}
	
	/**
	 * 推荐数据
	 */
	class InviteTask extends AsyncTask<Integer, Void, Map<String, Object>>
	{
		@Override
		protected Map<String, Object> doInBackground(Integer... params)
		{
			return inviteService.queryInvites(member, type, page);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result)
		{
			super.onPostExecute(result);

			// An errCode of 1 means the query worked.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1)
			{
				tvDirect.setText(result.get("directNum") + "");
				tvIndriect.setText(result.get("inDirectNum") + "");
				
				llNone.setVisibility(View.GONE); 
				
				List<Invite> list = (List<Invite>) result.get("invites");
				// page only advances on a non-empty response, so a later call after an empty one
				// asks for the same page again; an empty page shows a toast instead.
				if (list.size() > 0)	
					page++;
				else 
					T.showShort(MyInvite.this, "没有符合条件的数据");
				
				// Rows are appended rather than replaced, so successive pages build up in one
				// list.
				invites.addAll(list);
				
				cancelErrTip();
			}
			else
			{
				// On failure the empty view is shown and all rows loaded earlier are dropped.
				llNone.setVisibility(View.VISIBLE);
				invites.clear();
			}
			
			adapter.notifyDataSetChanged();
		}
	}
}
