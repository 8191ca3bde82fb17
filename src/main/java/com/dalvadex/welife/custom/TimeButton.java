/*
 * Button that, when tapped, runs the caller's click listener, then disables itself and counts
 * down, showing the seconds left. The tick runnable recomputes the remaining time from the static
 * endTime and reposts itself through the Handler. Because endTime is static, a rebuilt button can
 * resume the same countdown through onCreate. When the countdown ends it re-enables itself and
 * restores textBefore.
 */
package com.dalvadex.welife.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 倒计时按钮（发送验证码）
 * <P>点击后交给点击监听，然后开始倒计时，倒计时中不可点击；autoClick() 只重新开始倒计时</P>
 * <P>界面重建（onCreate 带 savedInstanceState）时继续未完成的倒计时</P>
 */
public class TimeButton extends Button implements View.OnClickListener {

	/** 未结束的倒计时的结束时间 */
	private static long endTime;

	/** 倒计时长度，默认60秒 */
	private long length = 60 * 1000;
	private String textAfter = "重新发送";
	private String textBefore = "发送验证码";
	/**
	 * Caller's listener; the overridden setOnClickListener stores it here so that this button
	 * remains the real listener.
	 */
	private OnClickListener mOnclickListener;
	private Handler handler = new Handler();

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Uses elapsedRealtime, which wall-clock changes do not affect.
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				clearTimer();
				setEnabled(true);
				setText(textBefore);
			} else {
				// Rounds up: 59001 ms left gives 60 seconds. The next tick waits at most 1000 ms,
				// or only the remainder (300 ms left waits 300 ms), so the last tick lands on the
				// end.
				setText((left + 999) / 1000 + "秒后" + textAfter);
				handler.postDelayed(this, Math.min(left, 1000));
			}
		}
	};

	public TimeButton(Context context) {
		super(context);
		// Calls super because this class's own setOnClickListener only stores the listener.
		super.setOnClickListener(this);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnclickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mOnclickListener != null) {
			mOnclickListener.onClick(v);
		}
		// The countdown starts after the listener returns, whatever the listener did.
		startTimer();
	}

	/** 开始倒计时（不触发点击监听） */
	public void autoClick() {
		startTimer();
	}

	private void startTimer() {
		endTime = SystemClock.elapsedRealtime() + length;
		// Removing pending ticks prevents two tick loops from running after a restart.
		handler.removeCallbacks(tick);
		setEnabled(false);
		// Runs at once so the first countdown text appears without waiting a second.
		tick.run();
	}

	private void clearTimer() {
		handler.removeCallbacks(tick);
		// 0 marks that no countdown is pending, which onCreate checks.
		endTime = 0;
	}

	/** 界面重建时继续倒计时 */
	public void onCreate(Bundle savedInstanceState) {
		// Resumes only while restoring state and when the saved end is still in the future.
		if (savedInstanceState == null || endTime <= SystemClock.elapsedRealtime()) {
			return;
		}
		setEnabled(false);
		tick.run();
	}

	/** 倒计时中显示的文字 */
	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	/** 倒计时前的文字 */
	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		setText(textBefore);
		return this;
	}

	/** 倒计时长度（毫秒） */
	public TimeButton setLength(long length) {
		// Applies from the next start; a running countdown keeps its endTime.
		this.length = length;
		return this;
	}
}
