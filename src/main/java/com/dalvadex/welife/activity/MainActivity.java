/*
 * Main screen holding four pages (home, nearby, mine, more) in a ViewPager with a bottom bar of
 * four tabs. Tab clicks only move the pager; the pager's page-change listener then calls
 * setCurrTab, so highlighting follows the visible page whether it was reached by click or swipe.
 * The first page comes from the "item" intent extra and is highlighted directly, because the
 * listener is attached after it is set. Back must be pressed twice within one second to quit,
 * tracked by clickCount and reset by a delayed Handler task.
 */
package com.dalvadex.welife.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.fragment.main.HomeFragment;
import com.dalvadex.welife.activity.fragment.main.MineFragment;
import com.dalvadex.welife.activity.fragment.main.MoreFragment;
import com.dalvadex.welife.activity.fragment.main.NearbyFragment;
import com.dalvadex.welife.adapter.HomeAdapter;
import com.dalvadex.welife.tools.ScreenTools;
import com.dalvadex.welife.tools.T;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	/** 实例 */
	public static MainActivity instance = null;
	private ViewPager vpMain;
	/** 底部tab */
	private LinearLayout tabHome, tabNearby, tabMine, tabMore;
	/** tab图标 */
	private ImageView tabHomeIcon, tabNearbyIcon, tabMineIcon, tabMoreIcon;
	/** tab文字 */
	private TextView tabHomeText, tabNearbyText, tabMineText, tabMoreText;
	/** 上下文 */
	private Context context;
	/** 本地位图宽度 */
	private int bmpW;
	/** cursor1偏移量 */
	private int offset = 0;

	/**
	 * List order defines the page indices 0 to 3 that MyOnClickListener and setCurrTab both rely
	 * on.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Starting page index taken from the "item" intent extra, 0 when absent.
	 */
	int item = 0;
	/**
	 * Back presses within the current one-second window; reset to 0 by a delayed task.
	 */
	private int clickCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		instance = this;
		// initTab must run before initActivity, because initActivity calls setCurrTab, which uses
		// the tab views.
		InitImageView();
		initTab();
		initActivity();
	}

	private void initActivity() {
		vpMain = (ViewPager) findViewById(R.id.vpMain);
		// With four pages and a limit of 4, every page's fragment stays alive while swiping
		// instead of being destroyed and rebuilt.
		vpMain.setOffscreenPageLimit(4);
		fragments.add(new HomeFragment());
		fragments.add(new NearbyFragment());
		fragments.add(new MineFragment());
		fragments.add(new MoreFragment());
		vpMain.setAdapter(new HomeAdapter(getSupportFragmentManager(), fragments));
		item = getIntent().getIntExtra("item", 0);
		vpMain.setCurrentItem(item);
		// Attached after setCurrentItem, so the starting page is not reported here; setCurrTab is
		// called directly next.
		vpMain.setOnPageChangeListener(new MyOnPageChangeListener());
		setCurrTab(item);
	}

	/** 初始化移动动画 */
	private void InitImageView() {
		// The whole bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.my_bg).getWidth();// 获取图片宽度
		int screenW = ScreenTools.getScreenWidth(this);// 获取屏幕分辨率宽度
		// Example: screen 1080 px wide and bitmap 200 px gives 1080/4 = 270, minus 200 = 70,
		// divided by 3 = 23 px, using integer division.
		offset = (screenW / 4 - bmpW) / 3;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
	}

	/** 初始化底部tab内容 */
	private void initTab() {
		tabHome = (LinearLayout) findViewById(R.id.tabHome);
		tabNearby = (LinearLayout) findViewById(R.id.tabNearby);
		tabMine = (LinearLayout) findViewById(R.id.tabMine);
		tabMore = (LinearLayout) findViewById(R.id.tabMore);
		tabHomeIcon = (ImageView) findViewById(R.id.tabHomeIcon);
		tabNearbyIcon = (ImageView) findViewById(R.id.tabNearbyIcon);
		tabMineIcon = (ImageView) findViewById(R.id.tabMineIcon);
		tabMoreIcon = (ImageView) findViewById(R.id.tabMoreIcon);
		// Indices match the page order in fragments.
		tabHome.setOnClickListener(new MyOnClickListener(0));
		tabNearby.setOnClickListener(new MyOnClickListener(1));
		tabMine.setOnClickListener(new MyOnClickListener(2));
		tabMore.setOnClickListener(new MyOnClickListener(3));

		tabHomeText = (TextView) findViewById(R.id.tabHomeText);
		tabNearbyText = (TextView) findViewById(R.id.tabNearbyText);
		tabMineText = (TextView) findViewById(R.id.tabMineText);
		tabMoreText = (TextView) findViewById(R.id.tabMoreText);
	}

	/** 响应底部按钮 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Only moves the pager; highlighting is updated through onPageSelected.
			vpMain.setCurrentItem(index);
		}
	};

	/** 设置当前tab的选中状态 */
	private void setCurrTab(int idx) {
		// Each case marks one tab selected (blue text) and resets the other three to normal (black
		// text); an index outside 0 to 3 changes nothing.
		switch (idx) {
		case 0:
			tabHomeIcon.setImageResource(R.drawable.tab_home_selected);
			tabHomeText.setTextColor(getResources().getColor(R.color.blue));
			tabNearbyIcon.setImageResource(R.drawable.tab_nearby_normal);
			tabNearbyText.setTextColor(getResources().getColor(R.color.text_black));
			tabMineIcon.setImageResource(R.drawable.tab_mine_normal);
			tabMineText.setTextColor(getResources().getColor(R.color.text_black));
			tabMoreIcon.setImageResource(R.drawable.tab_more_normal);
			tabMoreText.setTextColor(getResources().getColor(R.color.text_black));
			break;
		case 1:
			tabHomeIcon.setImageResource(R.drawable.tab_home_normal);
			tabHomeText.setTextColor(getResources().getColor(R.color.text_black));
			tabNearbyIcon.setImageResource(R.drawable.tab_nearby_selected);
			tabNearbyText.setTextColor(getResources().getColor(R.color.blue));
			tabMineIcon.setImageResource(R.drawable.tab_mine_normal);
			tabMineText.setTextColor(getResources().getColor(R.color.text_black));
			tabMoreIcon.setImageResource(R.drawable.tab_more_normal);
			tabMoreText.setTextColor(getResources().getColor(R.color.text_black));
			break;
		case 2:
			tabHomeIcon.setImageResource(R.drawable.tab_home_normal);
			tabHomeText.setTextColor(getResources().getColor(R.color.text_black));
			tabNearbyIcon.setImageResource(R.drawable.tab_nearby_normal);
			tabNearbyText.setTextColor(getResources().getColor(R.color.text_black));
			tabMineIcon.setImageResource(R.drawable.tab_mine_selected);
			tabMineText.setTextColor(getResources().getColor(R.color.blue));
			tabMoreIcon.setImageResource(R.drawable.tab_more_normal);
			tabMoreText.setTextColor(getResources().getColor(R.color.text_black));
			break;
		case 3:
			tabHomeIcon.setImageResource(R.drawable.tab_home_normal);
			tabHomeText.setTextColor(getResources().getColor(R.color.text_black));
			tabNearbyIcon.setImageResource(R.drawable.tab_nearby_normal);
			tabNearbyText.setTextColor(getResources().getColor(R.color.text_black));
			tabMineIcon.setImageResource(R.drawable.tab_mine_normal);
			tabMineText.setTextColor(getResources().getColor(R.color.text_black));
			tabMoreIcon.setImageResource(R.drawable.tab_more_selected);
			tabMoreText.setTextColor(getResources().getColor(R.color.blue));
			break;

		}
	}

	/** 页面切换时，同步底部tab状态 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int idx) {
			// Fires for both swipes and tab clicks.
			setCurrTab(idx);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First press (count 0) shows the hint and schedules a reset; count becomes 1, so a
			// second press within one second reaches case 1 and exits.
			switch (clickCount++) {
			case 0:
				T.showShort(context, "再按一次退出应用程序");
				// Handler created on the UI thread, so the reset runs there 1000 ms later.
				new Handler().postDelayed(new Runnable() {// 一秒后在主线程上复位
					@Override
					public void run() {
						clickCount = 0;
					}
				}, 1000);
				break;
			case 1:
				// finish closes this screen, then System.exit(0) ends the whole process.
				finish();
				System.exit(0);
				break;
			}
			// Back is always consumed here, so the default handling never finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
