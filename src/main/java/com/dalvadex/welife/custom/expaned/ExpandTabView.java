/*
 * Horizontal filter bar. setValue adds one ToggleButton per filter view, paired by index, and
 * wraps each view in a backdrop layout. One PopupWindow is created on first use and reused, with
 * its content swapped to the chosen tab's wrapper. selectedButton and selectPosition record the
 * open tab; onDismiss hides its view through ViewBaseAction and unchecks its button. onPressBack
 * lets the host close the popup on back.
 */
package com.dalvadex.welife.custom.expaned;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.dalvadex.welife.R;
import com.dalvadex.welife.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选栏：一排按钮，点击按钮在下方弹出对应的视图，再点一次或选中后收起
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	private ToggleButton selectedButton;
	private List<RelativeLayout> mViewArray = new ArrayList<RelativeLayout>();
	private List<ToggleButton> mToggleButton = new ArrayList<ToggleButton>();
	private Context mContext;
	private int displayWidth;
	private int displayHeight;
	private PopupWindow popupWindow;
	private int selectPosition;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The screen size fixes the popup size and the 70% height of the filter views.
		displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		displayHeight = context.getResources().getDisplayMetrics().heightPixels;
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/** 按钮文字 */
	public String getTitle(int position) {
		// Positions at or past the button count, or a button without text, give an empty string.
		if (position < mToggleButton.size() && mToggleButton.get(position).getText() != null) {
			return mToggleButton.get(position).getText().toString();
		}
		return "";
	}

	/** 设置按钮文字 */
	public void setTitle(String valueText, int position) {
		if (position < mToggleButton.size()) {
			mToggleButton.get(position).setText(valueText);
		}
	}

	/**
	 * 设置按钮和对应的弹出视图
	 * @param titles 按钮文字（地区名）
	 * @param views 弹出的视图
	 */
	public void setValue(List<City> titles, List<View> views) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// titles must have at least as many entries as views, since titles.get(i) is read for each
		// view.
		for (int i = 0; i < views.size(); i++) {
			// 视图最高为屏幕的七成，点击视图外的空白收起
			RelativeLayout r = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (displayHeight * 0.7));
			r.addView(views.get(i), rl);
			r.setBackgroundColor(Color.parseColor("#80000000"));
			r.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPressBack();
				}
			});
			mViewArray.add(r);

			ToggleButton tButton = (ToggleButton) inflater.inflate(R.layout.expand_tab, this, false);
			addView(tButton);
			mToggleButton.add(tButton);
			// The tag keeps the index that links the button to its wrapper in mViewArray.
			tButton.setTag(i);
			tButton.setText(titles.get(i).getRegion_name());
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ToggleButton tButton = (ToggleButton) view;
					// 切换按钮时先收起上一个
					if (selectedButton != null && selectedButton != tButton) {
						selectedButton.setChecked(false);
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					selectedButton = tButton;
					selectPosition = (Integer) tButton.getTag();
					// ToggleButton has already flipped its checked state before this listener
					// runs, so checked means open and unchecked means close.
					if (tButton.isChecked()) {
						showPopup(selectPosition);
					} else if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
		}
	}

	private void showPopup(int position) {
		if (popupWindow == null) {
			// Sized to the whole screen and not focusable, so the popup does not take the back
			// key; the host has to call onPressBack instead.
			popupWindow = new PopupWindow(mViewArray.get(position), displayWidth, displayHeight);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(this);
		}
		// Child 0 is the filter view added in setValue; it is told that it is about to show.
		View tView = mViewArray.get(position).getChildAt(0);
		if (tView instanceof ViewBaseAction) {
			((ViewBaseAction) tView).show();
		}
		popupWindow.setContentView(mViewArray.get(position));
		// Anchored directly under the bar with no offset.
		popupWindow.showAsDropDown(this, 0, 0);
	}

	/** 收起时通知视图，按钮恢复 */
	@Override
	public void onDismiss() {
		// selectPosition still names the tab that was open, so that view is hidden and its button
		// unchecked; this also covers closes by a backdrop tap or by onPressBack.
		View tView = mViewArray.get(selectPosition).getChildAt(0);
		if (tView instanceof ViewBaseAction) {
			((ViewBaseAction) tView).hide();
		}
		if (selectedButton != null) {
			selectedButton.setChecked(false);
		}
	}

	/**
	 * 收起弹出的视图
	 * @return 是否有视图被收起
	 */
	public boolean onPressBack() {
		// Returns true only when a popup was closed, so the host can consume the back press.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}
}
