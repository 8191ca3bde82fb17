package com.dalvadex.welife.custom.expaned;

/**
 * 筛选栏弹出的视图：打开、收起时调用
 */
public interface ViewBaseAction {

	/** 收起 */
	public void hide();

	/** 打开 */
	public void show();
}
