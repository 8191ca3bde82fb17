/*
 * Shows a swipeable intro of three full-screen images and moves on to the main screen when the
 * user taps the enter button, which is visible on the last page only. GuideAdapter builds one page
 * per entry in guides and wires each page's button back to this activity's onClick. That handler
 * clears the first-login flag, opens MainActivity and closes the guide.
 */
package com.dalvadex.welife.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.common.DaoSharedPreferences;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Page order and count come from this array; getCount and the last-page check both read its
	 * length, so adding an image moves the enter button to the new last page.
	 */
	private int[] guides = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is read by onClick when it builds the Intent, so it is set before any page can
		// be tapped.
		context = this;
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new GuideAdapter());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.enter_btn) {// 进入首页，引导页不再显示
			DaoSharedPreferences.getInstance().setFirstLogin(false);
			startActivity(new Intent(context, MainActivity.class));
			// Finishing removes the guide from the back stack, so Back from MainActivity does not
			// return here.
			finish();
		}
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guides.length;
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough to match them.
			return v == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = getLayoutInflater().inflate(R.layout.guide_item, container, false);
			((ImageView) item.findViewById(R.id.image)).setImageResource(guides[position]);
			View enter = item.findViewById(R.id.enter_btn);
			// 最后一页显示进入按钮
			enter.setVisibility(position == guides.length - 1 ? View.VISIBLE : View.GONE);
			// Every page gets the listener even when its button is hidden; onClick still filters
			// by the button id.
			enter.setOnClickListener(GuideActivity.this);
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view that instantiateItem returned, so it can be removed from the
			// container directly.
			container.removeView((View) object);
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.acitivity_guide;
	}

	@Override
	protected int activityLabel() {
		return R.string.app_name;
	}

}
