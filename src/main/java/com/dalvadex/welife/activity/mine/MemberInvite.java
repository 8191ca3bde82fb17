/*
 * Shows the invites for the member id passed in the "mid" extra, fetched a page at a time with
 * InviteService and appended to the list behind MemberInviteAdapter. The first page loads on
 * create when a member is signed in, and each further loadData call asks for the next page.
 */
package com.dalvadex.welife.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.MemberInviteAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Invite;
import com.dalvadex.welife.service.InviteService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用   途：我的邀约<br>
 */
public class MemberInvite extends BaseActivity {
	private ListView lvInvite;
	private MemberInviteAdapter adapter;
	private List<Invite> invites = new ArrayList<Invite>();
	private long mid;
	private InviteService inviteService;
	/**
	 * type stays 0; page is the next page to request and only advances after a non-empty page.
	 */
	private int type=0,page=1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		member = App.getInstance().getMember();
		inviteService = new InviteService();
		initActivity();
		initList();
	}

	private void initActivity() {
		mid = getIntent().getLongExtra("mid", 0);
	}

	private void initList(){
		lvInvite = (ListView) findViewById(R.id.lvInvite);
		adapter = new MemberInviteAdapter(context, invites);
		lvInvite.setAdapter(adapter);
		if(null!=member){
			showLoading();
			loadData();
		}
	}
	
	protected int layoutResID() {
		return R.layout.activity_member_invite;
	}
	
	protected int activityLabel() {
		return R.string.title_my_invite;
	}
	
	public void loadData() {
		if (NetUtils.isNetConn(context)) {
			new InviteTask().execute(page);
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}
	
	class InviteTask extends AsyncTask<Integer, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			// Reads the page field rather than params, which holds the same value at the time of
			// execute.
			return inviteService.queryInvites(mid,type,page);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if((Integer)result.get("errCode")==1){
				List<Invite> list = (List<Invite>)result.get("invites");
				// For example, if page 1 returns entries, page becomes 2; if page 2 then returns
				// none, a message is shown and page stays 2.
				if(list.size()>0){
					page++;
				}else{
					T.showShort(MemberInvite.this, "没有符合条件的数据");
				}
				invites.addAll(list);
				cancelErrTip();
			}else{
				// A failed query empties everything shown so far, not only the current page.
				invites.clear();
			}
			adapter.notifyDataSetChanged();
		}
	}
	
}
