/*
 * Base activity for the app's screens: each subclass supplies a layout and a title resource, and
 * onCreate sets the layout, registers the screen with App, caches the logged-in Member and fills
 * the shared topTitle view. Image loading is paused, resumed and stopped along with the activity
 * lifecycle. Subclasses also get helpers for slide transitions, gating a screen behind login, a
 * loading overlay, a system share chooser and hiding the soft keyboard.
 */
package com.dalvadex.welife.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.CustomDialog;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.tools.Tools;

import java.io.File;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/** 上下文 */
	protected Context context;
	/** 活动标题 */
	protected TextView topTitle;
	/** 资源 */
	protected Resources res;
	/** imageloader */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** Line-Wrap */
	protected LinearLayout.LayoutParams wrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	/** Line-Match */
	protected LinearLayout.LayoutParams matchParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	/** imageloader默认参数 */
	protected DisplayImageOptions options;

	protected CustomDialog dialog;

	/**
	 * Snapshot of the logged-in member taken in onCreate, where null means no one is logged in;
	 * isLogin reads it again before deciding.
	 */
	protected Member member;

	protected String shareContent = "我的小伙伴们，快跟我一起加入会生活吧！能帮你省钱，更能帮你赚钱!http://www.company.example/Home/index/hsh";

	/**
	 * When true, dispatchTouchEvent offers each touch to gestureDetector first.
	 */
	private boolean needBackGesture = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initWidget runs, because findViewById finds nothing until
		// then.
		setContentView(layoutResID());
		// Paired with removeActivity in onDestroy so App's list only holds screens that have not
		// been destroyed.
		App.getInstance().addActivity(this);
		member = App.getInstance().getMember();
		initWidget();
		initGestureDetector();
		options = Tools.getListOptions();
	}

	GestureDetector gestureDetector;

	/** 初始化 */
	private void initWidget() {
		topTitle = (TextView) findViewById(R.id.topTitle);
		// Layouts without a topTitle view simply get no title.
		if (null != topTitle) {
			topTitle.setText(activityLabel());
		}
	}

	private void initGestureDetector() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With gestures on, a touch the detector consumes never reaches the views; otherwise
		// normal dispatch is used.
		return needBackGesture ? gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
	}

	/**
	 * 设置是否使用手势返回
	 * */
	public void setNeedBackGesture(boolean needBackGesture) {
		this.needBackGesture = needBackGesture;
	}

	/** 返回 */
	public void doBack(View view) {
		onBackPressed();
	}

	/** 进入动画 */
	protected void inAnim() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 退出动画 */
	protected void outAnim() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * String resource id that initWidget puts into topTitle.
	 */
	protected abstract int activityLabel();

	/**
	 * Layout resource id that onCreate passes to setContentView.
	 */
	protected abstract int layoutResID();

	@Override
	public void onClick(View v) {

	}

	protected void isLogin(int result, Intent nextIntent) {
		// Read again because the user may have logged in or out since onCreate.
		member = App.getInstance().getMember();
		if (member == null) {// 未登录
			Intent intent = new Intent(context, Login.class);
			intent.putExtra("result", result);
			// Request code 200; the result extra is handed to Login unchanged, and nextIntent is
			// not started on this path.
			startActivityForResult(intent, 200);
		} else {
			startActivity(nextIntent);
		}
	}

	private ImageView ivErrorTip;
	private RelativeLayout llErrorTip;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Loading is paused while the screen is hidden and resumed in onResume.
		imageLoader.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().removeActivity(this);
		imageLoader.stop();
		super.onDestroy();
	}

	protected void showLoading() {
		// The current layout must contain both llErrorTip and ivErrorTip, or the calls below fail
		// on null.
		llErrorTip = (RelativeLayout) findViewById(R.id.llErrorTip);
		ivErrorTip = (ImageView) findViewById(R.id.ivErrorTip);
		ivErrorTip.startAnimation(Tools.runAnim());
		llErrorTip.setVisibility(View.VISIBLE);
	}

	protected void cancelErrTip() {
		llErrorTip = (RelativeLayout) findViewById(R.id.llErrorTip);
		llErrorTip.setVisibility(View.GONE);
	}

	public void shareMsg(String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Null or empty path shares plain text only.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			// A path that does not point to an existing file sets no MIME type and attaches no
			// stream, so only subject and text are sent.
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// Lets the chooser start even when called with a non-activity task context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	public void hideInput(Context context, View v) {
		// Skipped when the view is null or not attached to a window, since hiding needs its window
		// token.
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

}
