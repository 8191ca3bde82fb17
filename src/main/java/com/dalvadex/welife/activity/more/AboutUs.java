/*
 * Shows the about screen, with the installed app's version name under a version label. The layout
 * and the title come from the two resource hooks overridden below.
 */
package com.dalvadex.welife.activity.more;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;

/**
 * 关于我们
 */
public class AboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		try {
			// Reads the versionName of this app's own package; if NameNotFoundException is thrown,
			// the label keeps the text set in the layout.
			tvVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_about;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_about;
	}

}
