/*
 * Runs the last registration step, where the user sets a password twice and chooses an area. The
 * area comes from three chained dialogs: province, then city, then district. Each dialog loads the
 * child regions of a parent ID through ProvinceTask into one shared list. Choosing a district
 * writes the three names into tvArea and keeps their IDs. Done checks that the passwords and the
 * area are non-empty, builds a Member from them and from the extras set by Register2, and sends it
 * with the region IDs through RegisTask. On success it saves the login, finishes the earlier
 * registration screens and the current MainActivity, then opens a new MainActivity.
 */
package com.dalvadex.welife.activity.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.adapter.ProvinceAdapter;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.custom.CustomDialog;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.model.City;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.AddressService;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>设置密码</p>
 */
public class Register3 extends BaseActivity{

	/**
	 * 密码1
	 */
	private EditText etPwd1;
	/**
	 * 密码2
	 */
	private EditText etPwd2;
	/**
	 * 区域
	 */
	private TextView tvArea;
	/**
	 * 完成
	 */
	private Button btnDone;
	/**
	 * 区域列表
	 */
	private ListView lvProvince;
	/**
	 * 返回
	 */
	private Button btnBack;
	/**
	 * 省列表
	 */
	private List<City> provinces = new ArrayList<City>();
	/**
	 * Rebuilt for each dialog, but every adapter wraps the same provinces list, so ProvinceTask
	 * fills whichever list is currently showing.
	 */
	private ProvinceAdapter provinceAdapter;
	//省
	private String province;
	//市
	private String city;
	//区
	private String district;
	/**省ID*/
	private long provinceId;
	/**市ID*/
	private long cityId;
	/**区ID*/
	private long districtId;
	/**父ID*/
	private long parentId = 1;
	
	private String pwd1;
	private String pwd2;
	/**
	 * Used only to check that an area has been chosen.
	 */
	private String area;
	
	
	private CustomDialog provinceDialog;
	private CustomDialog cityDialog;
	private CustomDialog districtDialog;
	
	private LoadingDialog loading;
	/**地址服务*/
	private AddressService addressService;
	private MemberService memberService;
	
	private Member member;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		memberService = new MemberService();
		loading = new LoadingDialog(this);
		addressService = new AddressService();
		initActivity();
	}

	/**
	 * <P>初始化</P>
	 */
	private void initActivity() {
		etPwd1 = (EditText) findViewById(R.id.etPwd1);
		etPwd2 = (EditText) findViewById(R.id.etPwd2);
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initProvince();
			}
		});
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd1 = etPwd1.getText().toString();
				pwd2 = etPwd2.getText().toString();
				area = tvArea.getText().toString();
				// Checks run in order, and only the first failing one shows a message; the two
				// passwords are not compared here but are sent as password and re_password.
				if(TextUtils.isEmpty(pwd1)){
					T.showShort(Register3.this,"请输入密码");
				}else if(TextUtils.isEmpty(pwd2)){
					T.showShort(Register3.this,"请输入确认密码密码");
				}else if(TextUtils.isEmpty(area)){
					T.showShort(Register3.this,"请输入区域");
				}else {
					doRegister();
				}
			}
		});
	}

	/**
	 * <P>加载选择省</P>
	 */
	@SuppressWarnings("deprecation")
	private void initProvince() {
		// A new dialog is created on each call, including when the user comes back from the city
		// dialog.
		provinceDialog = new CustomDialog(context, R.layout.address_sel_region, R.string.dialog_title_select_region, null);
		provinceDialog.show();
		
		btnBack = (Button) provinceDialog.findViewById(R.id.dialogBack);
		btnBack.setBackgroundResource(R.drawable.top_close);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				provinceDialog.dismiss();
			}
		});
		
		lvProvince = (ListView) provinceDialog.findViewById(R.id.lvProvince);
		provinceAdapter = new ProvinceAdapter(context, provinces);
		lvProvince.setAdapter(provinceAdapter);
		// Clearing the list after binding it empties the view until ProvinceTask adds the new
		// rows.
		provinces.clear();
		//异步任务加载数据
		loading.show();
		loading.changeTip("载入中...");
		new ProvinceTask().execute(parentId);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City entity = provinceAdapter.getItem(position);
				provinceId = entity.getId();
				province = entity.getRegion_name();
				tvArea.setText("");// 重选地区：选完区才显示，未选完不能注册
				initCity(provinceId);
				provinceDialog.dismiss();
			}
		});
	}

	/**
	 * <P>加载选择市</P>
	 */
	private void initCity(final long provinceId) {
		cityDialog = new CustomDialog(context, R.layout.address_sel_region, R.string.dialog_title_select_region, null);
		cityDialog.show();
		btnBack = (Button) cityDialog.findViewById(R.id.dialogBack);
		btnBack.setBackgroundResource(R.drawable.top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityDialog.dismiss();
				// Going back from cities reopens the province list and reloads it from parentId.
				initProvince();
			}
		});
		
		lvProvince = (ListView) cityDialog.findViewById(R.id.lvProvince);
		provinceAdapter = new ProvinceAdapter(context, provinces);
		lvProvince.setAdapter(provinceAdapter);
		provinces.clear();
		//异步任务加载数据
		loading.show();
		loading.changeTip("载入中...");
		new ProvinceTask().execute(provinceId);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City entity = provinceAdapter.getItem(position);
				cityId = entity.getId();
				city = entity.getRegion_name();
				// The city dialog is replaced by the district dialog for the chosen city.
				initDistrict(cityId);
				cityDialog.dismiss();
			}
		});
	}

	/**
	 * <P>加载选择区</P>
	 */
	private void initDistrict(long cid) {
		districtDialog = new CustomDialog(context, R.layout.address_sel_region, R.string.dialog_title_select_region, null);
		districtDialog.show();
		btnBack = (Button) districtDialog.findViewById(R.id.dialogBack);
		btnBack.setBackgroundResource(R.drawable.top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				districtDialog.dismiss();
				// Going back from districts reloads the cities of the province ID kept in the
				// field.
				initCity(provinceId);
			}
		});
		
		lvProvince = (ListView) districtDialog.findViewById(R.id.lvProvince);
		provinceAdapter = new ProvinceAdapter(context, provinces);
		lvProvince.setAdapter(provinceAdapter);
		provinces.clear();
		//异步任务加载数据
		loading.show();
		loading.changeTip("载入中...");
		new ProvinceTask().execute(cid);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City entity = provinceAdapter.getItem(position);
				districtId = entity.getId();
				district = entity.getRegion_name();
				// For example, picks named A, B and C show "A B C", which marks the area as
				// complete.
				tvArea.setText(province+" "+city+" "+district);
				districtDialog.dismiss();
			}
		});
	}


	/**
	 * <P>加载地址</P>
	 */
	class  ProvinceTask extends AsyncTask<Long, Void, List<City>>{

		@Override
		protected List<City> doInBackground(Long... params) {
			// params[0] is the parent region ID whose children are loaded.
			return addressService.queryProvince(params[0]);
		}
		@Override
		protected void onPostExecute(List<City> result) {
			super.onPostExecute(result);
			//加载数据到ListView
			provinces.addAll(result);
			provinceAdapter.notifyDataSetChanged();
			loading.dismiss();
		}

	}
	
	/**
	 * The mobile number, SMS code and invite code come from the extras that Register2 put in this
	 * activity's intent.
	 */
	private void doRegister(){
		loading.show();
		Intent intent = getIntent();
		member = new Member();
		member.setMobile(intent.getStringExtra("mobile"));
		member.setSms_code(intent.getStringExtra("code"));
		member.setPassword(pwd1);
		member.setRe_password(pwd2);
		member.setInvite_code(intent.getStringExtra("inviteCode"));
		//异步任务，注册
		new RegisTask().execute();
	}
	
	
	/**
	 * <P>异步任务请求，查注册</P>
	 */
	class RegisTask extends AsyncTask<Void, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// The region IDs are the ones kept from the last province, city and district picks.
			return memberService.register(member, provinceId, cityId, districtId);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means registered; on success the map also carries the new "member".
			int errCode = (Integer) result.get("errCode");
			if(errCode == 1){
				Member member = (Member) result.get("member");
				Auth auth = new Auth(context);
				auth.saveOAuth(member);
				// Uses the static instances set in the earlier screens' onCreate to close the
				// whole registration flow.
				Register1.instance.finish();
				Register2.instance.finish();
				MainActivity.instance.finish();
				Intent intent = new Intent(context, MainActivity.class);
				// The new MainActivity receives "item" = 2 after the previous MainActivity
				// instance has been finished.
				intent.putExtra("item", 2);
				finish();
				startActivity(intent);
				outAnim();
			}else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// Runs in both branches, so the loading dialog closes whether registration succeeds or
			// fails.
			loading.dismiss();
		}
	}
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_register_3;
	}
	@Override
	protected int activityLabel() {
		return R.string.title_register;
	}
	
}
