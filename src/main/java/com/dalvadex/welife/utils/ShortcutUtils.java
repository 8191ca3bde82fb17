/*
 * Checks whether a home-screen shortcut for the app exists and builds the broadcast intent that
 * asks the launcher to add one, leaving the sending to the caller.
 */
package com.dalvadex.welife.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.Splash;

/**
 * 桌面快捷方式
 */
public class ShortcutUtils {
	private static final String TAG = ShortcutUtils.class.getSimpleName();
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String LAUNCHER_FAVORITES = "content://com.android.launcher2.settings/favorites?notify=true";

	/** 桌面是否已有本应用的快捷方式 */
	public static boolean hasInstallShortcut(Context context) {
		boolean hasInstall = false;
		Cursor cursor = null;
		try {
			// Only one launcher's favourites provider is queried, matching rows whose title equals
			// the app name; if that provider is absent the query throws or returns null, and both
			// cases report false.
			cursor = context.getContentResolver().query(Uri.parse(LAUNCHER_FAVORITES),
					new String[] { "title" }, "title=?",
					new String[] { context.getString(R.string.app_name) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				hasInstall = true;
			}
		} catch (Exception e) {
			// 桌面不提供查询
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasInstall;
	}

	/** 添加快捷方式的广播 */
	public static Intent getShortcutToDesktopIntent(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launch intent targets Splash with MAIN and LAUNCHER, the same pair an app-list icon
		// uses.
		launch.setComponent(new ComponentName(context, Splash.class));

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Setting duplicate to false asks the launcher not to add a second shortcut with the same
		// name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		return shortcut;
	}
}
