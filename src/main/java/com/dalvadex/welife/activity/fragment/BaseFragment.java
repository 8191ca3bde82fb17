/*
 * Base for fragments hosted by MainActivity, giving them the current member, a shared image loader
 * with list display options, and a loading overlay. onCreate reads the member and options once.
 * showLoading and cancelErrTip look up the overlay in the fragment's own view on each call, so
 * they need onCreateView to have returned a view that contains llErrorTip.
 */
package com.dalvadex.welife.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.tools.Tools;

public class BaseFragment extends Fragment {

	/** 上下文 */
	protected MainActivity context;
	/** 当前会员 */
	protected Member member;
	/** imageloader */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** imageloader默认参数 */
	protected DisplayImageOptions options;
	/** 加载提示 */
	protected RelativeLayout llErrorTip;
	protected ImageView ivErrorTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The member is copied once at creation, so a later change of App's member is not seen
		// until the fragment is created again.
		member = App.getInstance().getMember();
		options = Tools.getListOptions();
	}

	/** 显示缓冲图片 */
	protected void showLoading() {
		// The views are looked up here rather than in onCreate because getView returns null until
		// the fragment's layout exists.
		llErrorTip = (RelativeLayout) getView().findViewById(R.id.llErrorTip);
		ivErrorTip = (ImageView) getView().findViewById(R.id.ivErrorTip);
		ivErrorTip.startAnimation(Tools.runAnim());
		llErrorTip.setVisibility(View.VISIBLE);
	}

	/** 取消当前页面的缓冲图片 */
	protected void cancelErrTip() {
		llErrorTip = (RelativeLayout) getView().findViewById(R.id.llErrorTip);
		llErrorTip.setVisibility(View.GONE);
	}

}
