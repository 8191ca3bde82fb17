// Stand-in for Chris Banes' Android-PullToRefresh library: the labels of the pull header/footer
// (only the last-updated label the app sets).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** 设置"最后更新"时间的文字 */
	public void setLastUpdatedLabel(CharSequence label);

}
