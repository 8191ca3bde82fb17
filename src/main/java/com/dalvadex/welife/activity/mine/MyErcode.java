/*
 * Screen that overrides only the layout and title resource hooks of BaseActivity, adding no logic
 * of its own.
 */
package com.dalvadex.welife.activity.mine;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;

/**
 * 我的二维码界面
 * 
 */
public class MyErcode extends BaseActivity {

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_ercode;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_ercode;
	}

}
