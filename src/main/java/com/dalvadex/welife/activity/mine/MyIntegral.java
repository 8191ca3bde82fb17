/*
 * Shows the member's points above two swipeable pages, a points-record page and an exchange-record
 * page, with links to recharge and to the points rules. Tabs and pager stay in step both ways: a
 * tab click moves the pager through MyOnClickListener, and a page change recolours the tabs
 * through MyOnPageChangeListener calling setCurrTab. A static instance field exposes the running
 * screen, and its public tvIntegral and loadData can be reached through it. When recharge returns
 * RESULT_OK, loadData runs IntegralTask, which writes the returned count into tvIntegral.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.fragment.integral.IExchangeFragment;
import com.dalvadex.welife.activity.fragment.integral.IRecordFragment;
import com.dalvadex.welife.activity.shop.IntegralRuleActivity;
import com.dalvadex.welife.activity.shop.RechargeActivity;
import com.dalvadex.welife.adapter.FragmentIntegralAdapter;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.service.IntegralService;
import com.dalvadex.welife.tools.ScreenTools;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyIntegral extends FragmentActivity
{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this screen, so
	 * destroying an older screen does not wipe a newer one; loadData uses it as its Context.
	 */
	public static MyIntegral instance = null;
	
	private ViewPager			vpIntegral;					// 滑动窗口
	private List<Fragment>		fragments = new ArrayList<Fragment>();	// 滑动的页面

	/**
	 * Computed in InitImageView from the screen width and the image width.
	 */
	private int 					offset = 0;					// 动画图片偏移量
	private int						bmpW;						// 动画图片宽度

	private TextView				tabRecord;					// 积分记录tab
	private TextView				tabExchange;					// 兑换记录tab

	private IntegralService		integralService;				// 积分服务
	
	public TextView				tvIntegral;					// 我的积分
	private TextView				tvOther;						// 充值
	private TextView 				topTitle; 					// 顶部标题
	
	/**
	 * Starting page, read from the launching Intent's "item" extra, 0 when absent.
	 */
	int item = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered with App here and removed again in onDestroy.
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_integral);
		
		instance = this;

		// 初始化tab
		initTab();

		// initTab must run first: initActivity ends with setCurrTab, which recolours tabRecord and
		// tabExchange and needs them already found.
		initActivity();
		
		InitImageView();
		
		integralService = new IntegralService();

	}

	/**
	 * 初始化activity
	 */
	private void initActivity()
	{
		topTitle =(TextView) findViewById(R.id.topTitle); 
		tvIntegral = (TextView) findViewById(R.id.tvIntegral);
		topTitle.setText(getString(R.string.title_my_integral));
		tvOther = (TextView) findViewById(R.id.tvOther);
		
		tvOther.setText("充值");

		tvOther.setVisibility(View.VISIBLE);
		tvOther.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Request code 4 is the one onActivityResult checks before reloading the points.
				startActivityForResult(new Intent(MyIntegral.this, RechargeActivity.class), 4);
			}
		});

		findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MyIntegral.this, IntegralRuleActivity.class));
			}
		});

		vpIntegral = (ViewPager) findViewById(R.id.vpIntegral);
		// A limit of 2 keeps both fragments alive, since the pager has only two pages.
		vpIntegral.setOffscreenPageLimit(2);
		fragments.add(new IRecordFragment());
		fragments.add(new IExchangeFragment());
		vpIntegral.setAdapter(new FragmentIntegralAdapter(getSupportFragmentManager(), fragments));
		// 取得跳转的页面标志
		item = getIntent().getIntExtra("item", 0);
		vpIntegral.setCurrentItem(item);
		vpIntegral.setOnPageChangeListener(new MyOnPageChangeListener());

		// The page listener is attached after setCurrentItem, so the starting tab has to be
		// coloured here by hand.
		setCurrTab(item);
		
	}
	
	/**
	 * 初始化图片
	 */
	private void InitImageView()
	{
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.my_bg).getWidth();
		int screenW = ScreenTools.getScreenWidth(this);// 获取分辨率宽度
		// Example: a 1080 px screen and a 60 px image give (270 - 60) / 3 = 70; integer division
		// drops remainders, and an image wider than a quarter of the screen makes the offset
		// negative.
		offset = (screenW / 4 - bmpW) / 3;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
	}

	/**
	 * 初始化tab
	 */
	private void initTab()
	{
		tabRecord = (TextView) findViewById(R.id.tabRecord);
		tabExchange = (TextView) findViewById(R.id.tabExchange);

		tabRecord.setOnClickListener(new MyOnClickListener(0));
		tabExchange.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 设置当前选择的tab
	 */
	private void setCurrTab(int idx)
	{
		// Any index other than 0 or 1 leaves the tab colours unchanged.
		switch (idx)
		{
			// 积分记录
			case 0:
				tabRecord.setTextColor(getResColor(R.color.white));
				tabRecord.setBackgroundColor(getResColor(R.color.blue));
				tabExchange.setTextColor(getResources().getColor(R.color.text_333));
				tabExchange.setBackgroundColor(getResColor(R.color.bg_f3f3f3));
				break;
			// 兑换记录
			case 1:
				tabRecord.setTextColor(getResColor(R.color.text_333));
				tabRecord.setBackgroundColor(getResColor(R.color.bg_f3f3f3));
				tabExchange.setTextColor(getResources().getColor(R.color.white));
				tabExchange.setBackgroundColor(getResColor(R.color.blue));
				break;
		}
	}

	private int getResColor(int color)
	{
		return getResources().getColor(color);
	}

	/**
	 * 顶部tab点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		private int index = 0;

		public MyOnClickListener(int tabIndex)
		{
			index = tabIndex;
		}

		@Override
		public void onClick(View v)
		{
			// Only moves the pager; the tab colours follow through onPageSelected.
			vpIntegral.setCurrentItem(index);
		}
	}

	/**
	 * 页面切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int idx)
		{
			// Recolours the tabs for swipes as well as tab clicks.
			setCurrTab(idx);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from recharge (RESULT_OK with request code 4) triggers a
		// reload.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 4:
					loadData();
					break;
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	public void loadData()
	{
		// Uses the static instance rather than this, so it depends on onCreate having set it.
		if (NetUtils.isNetConn(instance))
			new IntegralTask().execute();
		else
			T.showShort(instance, "网络未连接，请检查网络设置");
	}
	
	/**
	 * 获取我的积分
	 */
	private class IntegralTask extends AsyncTask<Void, Void, Map<String, Object>>
	{
		@Override
		protected Map<String, Object> doInBackground(Void... params)
		{
			return integralService.queryIntegrals(1);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result)
		{
			super.onPostExecute(result);
			// Only errCode 1 updates the view; any other result leaves the shown total as it was
			// and shows no message.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1)
			{
				// Concatenating with an empty string turns any count value into text, and a null
				// count into "null".
				tvIntegral.setText(""+result.get("count"));
			}
			
		}
	}


	@Override
	protected void onDestroy()
	{
		// Removed from App before super.onDestroy runs.
		App.getInstance().removeActivity(this);
		super.onDestroy();
		// 不再留住已关闭的界面
		if (instance == this)
			instance = null;
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	/**
	 * 返回上一页
     */
	public void doBack(View view){
		this.onBackPressed();
	}
}
