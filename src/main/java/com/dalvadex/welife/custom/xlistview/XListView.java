/*
 * ListView with a stretchable header for pull-to-refresh and a clickable footer for load-more. The
 * header's height starts at 0 and grows with downward drags, damped by OFFSET_RATIO. Releasing it
 * beyond the content height starts a refresh: the header stays open and onRefresh fires until the
 * caller calls stopRefresh. The footer stays hidden until setPullLoadEnable(true); a tap calls
 * onLoadMore, and the caller must call stopLoadMore before another load can begin.
 */
package com.dalvadex.welife.custom.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvadex.welife.R;

/**
 * 下拉刷新、点击底部加载更多的 ListView
 * <P>在第一行下拉头部超过头部高度松开 -> onRefresh()；点击底部 -> onLoadMore()</P>
 */
public class XListView extends ListView {

	/** 拖动阻力 */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * May be null; both start methods check it before calling.
	 */
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Read from the header content's layout height, so that layout must declare an exact height.
	 * It serves as the release threshold and as the height held during a refresh.
	 */
	private int mHeaderViewHeight;
	/**
	 * True from startRefresh until stopRefresh; while it is set, drags do not resize the header.
	 */
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	/**
	 * False by default, so the footer stays hidden and footer taps are ignored until enabled.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Ensures the footer is added only once across repeated setAdapter calls.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * -1 means no gesture is being tracked; it is reset when a gesture ends.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：外层高度从0开始，下拉时变高
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		// Collapses the header before it is added, so the list starts with no visible header.
		setVisibleHeight(0);
		addHeaderView(mHeaderView);

		// 底部：点击加载更多
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter, since older ListView versions accept footer views
			// only before an adapter is set.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/** 是否可加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
		} else {
			// Clears the loading flag, so a load that was never stopped can start again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/** 结束刷新 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			setVisibleHeight(0);
		}
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/** 最后刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// Ignores taps while disabled or while a load is already running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setVisibility(View.INVISIBLE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		setVisibleHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamped at 0: height 20 with a delta of -30 becomes 0, not -10.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	/** 下拉时头部变高，超过头部高度提示松开刷新 */
	private void updateHeaderHeight(float delta) {
		// delta is already damped, e.g. a 90 px finger move adds 50 px of header.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			mHeaderHintView.setText(getVisibleHeight() > mHeaderViewHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Initializes tracking if a gesture reaches here without an ACTION_DOWN.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resizes only when not refreshing, at the top, and either the header is partly open
			// or the finger moves down. An upward move with the header closed therefore scrolls
			// normally, while an upward move with it open shrinks it.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 另一根手指按下或抬起：手势还没结束
		case MotionEvent.ACTION_POINTER_UP:
			break;
		default:
			// Covers ACTION_UP, ACTION_CANCEL and any other ending action.
			mLastY = -1;
			if (!mPullRefreshing && getFirstVisiblePosition() == 0) {
				// Strictly greater than the content height refreshes: with a 60 px header,
				// releasing at 61 refreshes and releasing at 60 collapses.
				if (getVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		// Always passes the event on, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新、加载更多监听 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
