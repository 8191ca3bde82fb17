/*
 * Shows and edits the signed-in member's profile, working on the member held by this screen, which
 * is taken from App when the screen is created. On every resume that member is copied into the
 * text views. The rows either open child screens or let the user pick sex and birthday in dialogs.
 * Nickname, email and mobile come back from child screens through onActivityResult, while sex and
 * birthday are written into the member directly. Nothing reaches the server until the confirm
 * button runs UpdInfoTask, which sends the whole member and, on success, stores it locally through
 * Auth and closes the screen.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.activity.account.BindMail;
import com.dalvadex.welife.activity.account.UnbindMobile;
import com.dalvadex.welife.activity.account.UpdatePwd;
import com.dalvadex.welife.adapter.DialogListAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.custom.CustomDialog;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.model.Simple;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的资料
 * 
 */
public class MyInfo extends BaseActivity
{
	/**
	 * Each of these three values is used as the request code when a child screen is opened, and
	 * onActivityResult matches the child's result code against the same values, so a child must
	 * finish with 1, 2 or 3 as its result code for its value to be taken.
	 */
	public static final int RESULT_NICK_NAME = 1;
	public static final int RESULT_EMAIL = 2;
	public static final int RESULT_MOBILE = 3;
	
	private RelativeLayout	rlNickName;				// 昵称
	private RelativeLayout	rlSex;					// 性别
	private RelativeLayout	rlBirth;					// 生日
	private RelativeLayout	rlMobile;				// 手机号码
	private RelativeLayout	rlUpdPwd;				// 修改密码
	private RelativeLayout 	rlEmail;					// 邮箱
	private RelativeLayout	rlAddress;				// 收货地址
	private RelativeLayout	rlMyErcode;				// 我的二维码

	private TextView		tvNickName;				// 昵称
	private TextView		tvRole;					// 角色
	private TextView		tvSex;					// 性别
	private TextView		tvBirth;					// 生日
	private TextView		tvMobile;				// 手机
	private TextView		tvEmail;					// 邮箱
	private Button			btnAffirm;				// 确定

	private String			nickName;				// 昵称
	private String			birthday;				// 生日
	private String			email;					// 邮箱
	private DatePicker		dpBirth;					// 生日组件

	private Member			member;					// 会员类
	private MemberService	memberService;			// 会员服务
	private LoadingDialog	loading;						// 加载层

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// context and dialog are not declared here, so they come from BaseActivity; context must
		// be set before initActivity runs, because the click handlers use it.
		context = this;
		// The edit paths and UpdInfoTask use member directly, while onResume only fills the views
		// when it is non-null.
		member = App.getInstance().getMember();
		memberService = new MemberService();
		loading = new LoadingDialog(this);

		initActivity();
	}

	/**
	 * 初始化activity
	 */
	private void initActivity()
	{
		rlNickName = (RelativeLayout) findViewById(R.id.rlNickName);
		rlSex = (RelativeLayout) findViewById(R.id.rlSex);
		rlBirth = (RelativeLayout) findViewById(R.id.rlBirth);
		rlMobile = (RelativeLayout) findViewById(R.id.rlMobile);
		rlUpdPwd = (RelativeLayout) findViewById(R.id.rlUpdPwd);
		rlEmail = (RelativeLayout) findViewById(R.id.rlEmail);
		rlAddress = (RelativeLayout) findViewById(R.id.rlAddress);
		rlMyErcode = (RelativeLayout) findViewById(R.id.rlMyErcode);

		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvRole = (TextView) findViewById(R.id.tvRole);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvBirth = (TextView) findViewById(R.id.tvBirth);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		btnAffirm = (Button) findViewById(R.id.btnAffirm);

		rlNickName.setOnClickListener(this);
		rlSex.setOnClickListener(this);
		rlBirth.setOnClickListener(this);
		rlMobile.setOnClickListener(this);
		rlUpdPwd.setOnClickListener(this);
		rlEmail.setOnClickListener(this);
		rlAddress.setOnClickListener(this);
		rlMyErcode.setOnClickListener(this);
		btnAffirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 修改昵称
			case R.id.rlNickName:
				// The edited nickname comes back in onActivityResult under the extra "nickName".
				startActivityForResult(new Intent(context, EditNickName.class), RESULT_NICK_NAME);
				break;
			// 选择性别
			case R.id.rlSex:
				initSelSex();
				break;
			// 选择生日
			case R.id.rlBirth:
				initSelBirth();
				break;
			// 手机解绑
			case R.id.rlMobile:
				startActivityForResult(new Intent(context, UnbindMobile.class), RESULT_MOBILE);
				break;
			// 修改密码
			case R.id.rlUpdPwd:
				// Password change, address and QR-code screens return nothing here, so they use
				// plain startActivity.
				startActivity(new Intent(context, UpdatePwd.class));
				break;
			// 绑定邮箱
			case R.id.rlEmail:
				startActivityForResult(new Intent(context, BindMail.class), RESULT_EMAIL);
				break;
			// 设置收货地址
			case R.id.rlAddress:
				startActivity(new Intent(context, MyAddress.class));
				break;
			// 二维码
			case R.id.rlMyErcode:
				startActivity(new Intent(context, MyErcode.class));
				break;
			// 保存资料
			case R.id.btnAffirm:
				// The network check comes before the loading dialog is shown, so with no network
				// only the toast appears.
				if (NetUtils.isNetConn(context))
				{
					loading.show();
					new UpdInfoTask().execute();
				}
				else
					T.showShort(context, "网络未连接，请检查网络设置");
				break;
		}
	}
	
	/**
	 * 选择性别
	 */
	private void initSelSex()
	{
		// No button listener is given; picking a row sets the value and dismisses the dialog
		// itself.
		dialog = new CustomDialog(context, R.layout.dialog_simple_list, R.string.dialog_title_select_sex,
				null);
		dialog.show();

		ListView lvSimple = (ListView) dialog.findViewById(R.id.lvSimple);

		List<Simple> simples = new ArrayList<Simple>();
		// The ids 1 and 2 are what setSex stores; the label shows at once, but the server only
		// sees it when the confirm button is pressed.
		simples.add(new Simple(1, "男"));
		simples.add(new Simple(2, "女"));

		final DialogListAdapter adapter = new DialogListAdapter(MyInfo.this, simples);
		lvSimple.setAdapter(adapter);
		lvSimple.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Simple simple = adapter.getItem(position);
				member.setSex(simple.id);
				tvSex.setText(simple.text);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 选择生日
	 */
	private void initSelBirth()
	{
		// The listener reads dpBirth only when the button is clicked, so dpBirth just has to be
		// assigned below before the dialog is shown.
		dialog = new CustomDialog(context, R.layout.dialog_date_picker, R.string.dialog_title_select_birth,
				new CustomDialog.DialogListener()
				{
					@Override
					public void onClick(View v)
					{
						birthday = DateUtil.assDate(dpBirth.getYear(), dpBirth.getMonth(),
								dpBirth.getDayOfMonth());
						tvBirth.setText(birthday);
						member.setBirth_day(birthday);
						
						dialog.dismiss();
					}
				});

		dpBirth = (DatePicker) dialog.findViewById(R.id.dpBirth);
		
		String birth = member.getBirth_day();
		// Without a stored birthday the picker opens on 1 January 1990; DatePicker months count
		// from 0, so month 0 is January.
		int year = 1990, month = 0, day = 1;
		if (!TextUtils.isEmpty(birth))
		{
			year = DateUtil.getYear(birth);
			month = DateUtil.getMonth(birth);
			day = DateUtil.getDay(birth);
		}
		
		// No change listener: the date is read only when the dialog's button is clicked.
		dpBirth.init(year, month, day, null);
		// Limits the picker to today or earlier, so a future birthday cannot be chosen.
		dpBirth.setMaxDate(System.currentTimeMillis());

		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The child's result code, not requestCode, selects the branch; a code outside 1 to 3,
		// such as RESULT_CANCELED (0), leaves the member unchanged.
		switch (resultCode)
		{
			case RESULT_NICK_NAME: // 昵称
				// An empty or missing nickname or email is ignored, so the old value stays.
				nickName = data.getStringExtra("nickName");
				if (!TextUtils.isEmpty(nickName))
					member.setMember_name(nickName);
				break;
			case RESULT_EMAIL: // 邮箱
				email = data.getStringExtra("email");
				if (!TextUtils.isEmpty(email))
					member.setEmail(email);
				break;
			case RESULT_MOBILE: // 手机
				String mobile = data.getStringExtra("mobile");
				// Unlike the other two branches, the mobile is stored even when it is empty or
				// null.
				member.setMobile(mobile);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Android calls onActivityResult before onResume, so values written into member there show
		// up here when the child screen closes.
		if (member != null)
		{
			tvNickName.setText(member.getMember_name());
			tvRole.setText(member.getRoleLabel());
			tvSex.setText(member.getSexLabel());
			tvBirth.setText(member.getBirth_day());
			tvMobile.setText(UtilString.fmtMobile(member.getMobile()));
			tvEmail.setText(UtilString.fmtMail(member.getEmail()));
		}
	}

	@Override
	protected int layoutResID()
	{
		return R.layout.activity_my_info;
	}

	@Override
	protected int activityLabel()
	{
		return R.string.title_my_info;
	}
	
	/**
	 * 修改会员信息
	 */
	class UpdInfoTask extends AsyncTask<Void, Void, Map<String, Object>>
	{
		@Override
		protected Map<String, Object> doInBackground(Void... params)
		{
			// Runs on a background thread and sends the whole member, including the sex and
			// birthday picked in the dialogs.
			return memberService.updInfo(member);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result)
		{
			super.onPostExecute(result);

			// An errCode of 1 means success; the cast expects an Integer under "errCode" in every
			// result map.
			int errcode = (Integer) result.get("errCode");
			if (errcode == 1)
			{
				T.showShort(context, "资料修改成功！");
				// The local copy is updated only after the server accepts the change; then the
				// screen closes.
				new Auth(context).modifyMember(member);
				finish();
			}
			else
				T.showShort(context, result.get("errMsg").toString());

			// Runs after both the success and the failure branch, so the loading dialog shown
			// before execute is always closed.
			loading.dismiss();
		}
	}
}
