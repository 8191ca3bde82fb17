/*
 * Withdraws points: the user enters an amount and a login password, and DoIntegralConfirmTask
 * sends both to IntegralService while a loading dialog is shown. On errCode 1 the member's
 * integral count is reduced locally by the amount, saved through Auth, and the screen closes. The
 * header button opens WithdrawalRecordActivity.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.service.IntegralService;
import com.dalvadex.welife.tools.T;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 我的提现
 */
public class MyWithdrawActivity extends BaseActivity{
	private TextView tvOther,tvIntegral;
	private EditText etIntegral,etPassword;
	private IntegralService integralService;
	private LoadingDialog loading;
	@Override
	protected int layoutResID() {
		return R.layout.activity_my_withdraw;
	} 
 
	@Override
	protected int activityLabel() {
		return R.string.title_withdraw;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=this;
		
		tvOther=(TextView)findViewById(R.id.tvOther);
		tvIntegral=(TextView)findViewById(R.id.tvIntegral);		
		etIntegral=(EditText)findViewById(R.id.etIntegral);
		etPassword=(EditText)findViewById(R.id.etPassword);
		
		// Both clicks route to this activity's onClick, which switches on the view id.
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		
		integralService = new IntegralService();
		loading=new LoadingDialog(this);
		
		tvOther.setVisibility(View.VISIBLE);
		tvOther.setText("提现记录");
		tvOther.setOnClickListener(this);
				
		// member is inherited from BaseActivity and is not assigned here; the balance is shown
		// only when it is set.
		if(member!=null){
			tvIntegral.setText(member.getIntegral_count()+"");
		}
		
	}
	
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {	
		
		case R.id.btnConfirm:
			// Each empty field stops with its own toast; the amount is checked first, and no
			// number format check is done here.
			if(TextUtils.isEmpty(etIntegral.getText().toString())){
				T.showShort(this, "请输入您要提现的积分数量");
				break;
			}
			if(TextUtils.isEmpty(etPassword.getText().toString())){
				T.showShort(this, "请输入您的登录密码");
				break;
			}			
			loading.show();
			new DoIntegralConfirmTask().execute();  // 提现任务
			break;
			
		case R.id.tvOther:
			startActivity(new Intent(this,WithdrawalRecordActivity.class)); // 提现记录
			break;	

		}
	}

	
	// 提现任务
	class DoIntegralConfirmTask extends AsyncTask<Void, Void, Map<String, Object>> {
		/**
		 * Captured when the task object is created on the click, then reused after success to hold
		 * the formatted remaining balance.
		 */
		String  integral= etIntegral.getText().toString();
		@Override
		protected Map<String, Object> doInBackground(Void... params) {			
			return integralService.doIntegralConfirm(integral,etPassword.getText().toString());	
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if(((Integer) result.get("errCode")) == 1){
					T.showShort(MyWithdrawActivity.this, result.get("errMsg").toString());
					Double now = member.getIntegral_count();	
				    Double withdrawn = Double.valueOf(integral);
				    // Rounds the new balance to at most two decimals. Example: 100.5 minus 20.25
				    // gives 80.25; 100 minus 33.333 gives 66.667, which is formatted as 66.67 and
				    // stored back.
				    DecimalFormat df = new DecimalFormat("#.##");
				    integral = df.format(now-withdrawn);	
					member.setIntegral_count(Double.valueOf(integral));
					
					Auth auth = new Auth(context);
					auth.modifyMember(member);
							
					finish();
				} else {
					T.showShort(MyWithdrawActivity.this, result.get("errMsg").toString());				
				}
			loading.dismiss();
		}
			
	}
	
}
