/*
 * Shows the user's coupons on two pages of a ViewPager, CommonFragment at index 0 and
 * SpecificFragment at index 1, with two TextView tabs that mirror the current page. Tab clicks
 * only move the pager, and every page change calls setCurrTab to recolour the tabs, so both paths
 * end in setCurrTab. The starting page comes from the intent extra "item", and tvOther opens
 * MyCouponsHistory. initTab must run before initActivity, because initActivity calls setCurrTab,
 * which uses both tab views.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.fragment.coupons.CommonFragment;
import com.dalvadex.welife.activity.fragment.coupons.SpecificFragment;
import com.dalvadex.welife.adapter.FragmentIntegralAdapter;
import com.dalvadex.welife.tools.ScreenTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠劵
 * 
 */
public class MyCoupons extends FragmentActivity implements View.OnClickListener {

	/**
	 * Assigned the newest instance in onCreate and not reset anywhere in this class.
	 */
	public static MyCoupons instance = null;

	public TextView tvIntegral;
	private ViewPager vpIntegral;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private TextView topTitle;
	
	private TextView tabRecord, tabExchange;   //选项卡标识
	
	private TextView tvOther;
	private int offset = 0;    // 动画图片偏移量
    private int bmpW;    // 动画图片宽度
    
    /**
     * Starting page from the intent: 0 for the common tab, 1 for the specific tab.
     */
    int item = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupons);
		instance = this;
		initTab();
		initActivity();
		InitImageView();
	}

	private void initActivity() {
		
		tvOther = (TextView) findViewById(R.id.tvOther);
		tvOther.setVisibility(View.VISIBLE);
		tvOther.setText("历史记录");
		tvOther.setOnClickListener(this);
		
		topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText("我的抵用劵");
		tvIntegral = (TextView) findViewById(R.id.tvIntegral);
		vpIntegral = (ViewPager) findViewById(R.id.vpIntegral);
		// With only two pages, a limit of 2 keeps both fragments alive while the user swipes.
		vpIntegral.setOffscreenPageLimit(2);	
		fragments.add(new CommonFragment());
		fragments.add(new SpecificFragment());
		vpIntegral.setAdapter(new FragmentIntegralAdapter(getSupportFragmentManager(), fragments));
		item = getIntent().getIntExtra("item", 0);
		// A value outside 0..1 is clamped by ViewPager, but setCurrTab then matches no case, so
		// the tabs keep their layout colours.
		vpIntegral.setCurrentItem(item);
		vpIntegral.setOnPageChangeListener(new MyOnPageChangeListener());
		// This call is needed because the listener is registered after setCurrentItem, so the
		// first selection never reaches onPageSelected.
		setCurrTab(item);
	}



	private void InitImageView() {

        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.my_bg).getWidth();// 获取图片宽度
        int screenW = ScreenTools.getScreenWidth(this);
        // Integer arithmetic: with a screen of 1080 and a bitmap width of 120, the offset is (270
        // - 120) / 3 = 50. It goes negative when the bitmap is wider than a quarter of the screen.
        offset = (screenW/4 - bmpW)/3;//计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
	}


	/*** 初始化Tab**/
	private void initTab() {
		
		tabRecord = (TextView) findViewById(R.id.tabRecord);
		tabRecord.setText("通用");
		tabExchange = (TextView) findViewById(R.id.tabExchange);
		tabExchange.setText("特定");
		
		tabRecord.setOnClickListener(new MyOnClickListener(0));
		tabExchange.setOnClickListener(new MyOnClickListener(1));	
	}
	

	
	
	/**
	 * Each tab holds a fixed page index; the tab colours change through onPageSelected, not here.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			vpIntegral.setCurrentItem(index);
		}
	};

	/**
	 * ViewPager页面切换监听
	 */

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int idx) {
		
			setCurrTab(idx);
		}
	}

	
	/**
	 * 更新顶部选项卡
	 * 
	 * @param idx
	 */
	private void setCurrTab(int idx) {
		
		// Only the indices 0 and 1 are handled, one per fragment added in initActivity.
		switch (idx) {
		
			case 0:
				
				tabRecord.setTextColor(getResColor(R.color.white));
				tabRecord.setBackgroundColor(getResColor(R.color.blue));
				
				tabExchange.setTextColor(getResources().getColor(R.color.text_333));
				tabExchange.setBackgroundColor(getResColor(R.color.bg_f3f3f3));
			    break;
			case 1:
				
				tabRecord.setTextColor(getResColor(R.color.text_333));
				tabRecord.setBackgroundColor(getResColor(R.color.bg_f3f3f3));	
					
				tabExchange.setTextColor(getResources().getColor(R.color.white));
				tabExchange.setBackgroundColor(getResColor(R.color.blue));
				break;

		}
	}

	private int getResColor(int color) {
		return getResources().getColor(color);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 返回
	public void doBack(View view) {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tvOther:
			startActivity(new Intent(this, MyCouponsHistory.class));
			break;
		
		default:
			break;
		}
	}

	
	
}
