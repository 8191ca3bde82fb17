// Stand-in for Jeff Gilfelt's android-viewbadger (com.readystatesoftware.viewbadger): a small
// TextView laid over a target view. The target is wrapped in a FrameLayout that also holds the
// badge; the badge stays hidden until shown (the app only styles it).
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int badgePosition = POSITION_TOP_RIGHT;
	private GradientDrawable badgeBg;

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		badgeBg = new GradientDrawable();
		badgeBg.setCornerRadius(8 * density);
		badgeBg.setColor(Color.RED);
		setBackgroundDrawable(badgeBg);
		setTextColor(Color.WHITE);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	/** 把目标控件包进 FrameLayout，角标叠在上面 */
	private void applyTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewParent parent = target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(target);
		group.removeView(target);
		group.addView(container, index, lp);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	private void applyPosition() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// The library also sets margins for each corner; this stub sets none, so the badge sits
		// flush against the corner.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		}
		setLayoutParams(lp);
	}

	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		applyPosition();
	}

	public void setBadgeBackgroundColor(int badgeColor) {
		badgeBg.setColor(badgeColor);
		invalidate();
	}
}
