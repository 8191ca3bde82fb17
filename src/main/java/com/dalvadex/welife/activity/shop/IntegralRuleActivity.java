/*
 * Shows a fixed table of ways to earn points. onCreate binds an adapter to an empty list, then
 * initData fills that list with rows built in code and tells the adapter to refresh. No data is
 * loaded from the network or from storage.
 */
package com.dalvadex.welife.activity.shop;

import android.os.Bundle;
import android.widget.ListView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.IntegralRuleAdapter;
import com.dalvadex.welife.model.IntegralRule;

import java.util.ArrayList;
import java.util.List;

public class IntegralRuleActivity extends BaseActivity{
	
	/**
	 * List view found in the layout returned by layoutResID.
	 */
	private ListView lvIntegralRule;
	private IntegralRuleAdapter integralRuleAdapter ;
	/**
	 * Starts empty and is handed to the adapter before any rows are added, so the rows added later
	 * need a refresh call to appear.
	 */
	private List<IntegralRule> integralRuleRules = new ArrayList<IntegralRule>() ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lvIntegralRule = (ListView) findViewById(R.id.lvIntegralRule);
		integralRuleAdapter = new IntegralRuleAdapter(this, integralRuleRules);
		lvIntegralRule.setAdapter(integralRuleAdapter);
		// Runs only after the adapter is attached, so the notify call at the end of initData has a
		// view to redraw.
		initData();
	}
	
	/**
	 * Builds seven rules, each with an action label and the same count text, and appends them in
	 * display order.
	 */
	private void initData(){
		IntegralRule integralRule = new IntegralRule();
		integralRule.setState("签到");
		integralRule.setCount("+1分");
		integralRuleRules.add(integralRule);
		IntegralRule integralRule1 = new IntegralRule();
		integralRule1.setState("购买商品");
		integralRule1.setCount("+1分");
		integralRuleRules.add(integralRule1);
		IntegralRule integralRule2 = new IntegralRule();
		integralRule2.setState("分享");
		integralRule2.setCount("+1分");
		integralRuleRules.add(integralRule2);
		IntegralRule integralRule3 = new IntegralRule();
		integralRule3.setState("售后评价");
		integralRule3.setCount("+1分");
		integralRuleRules.add(integralRule3);
		IntegralRule integralRule4 = new IntegralRule();
		integralRule4.setState("邀请注册");
		integralRule4.setCount("+1分");
		integralRuleRules.add(integralRule4);
		IntegralRule integralRule5 = new IntegralRule();
		integralRule5.setState("充值");
		integralRule5.setCount("+1分");
		integralRuleRules.add(integralRule5);
		IntegralRule integralRule6 = new IntegralRule();
		integralRule6.setState("会员注册");
		integralRule6.setCount("+1分");
		integralRuleRules.add(integralRule6);
		
		// Without this call the list would not redraw to show the rows added after setAdapter.
		integralRuleAdapter.notifyDataSetChanged();
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_integral_rule;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_integral_rule;
	}
	

}
