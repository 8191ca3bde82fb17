package com.dalvadex.welife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvadex.welife.server.Server;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 在 Robolectric 上运行 app，整个运行共用一个服务端替身 */
@RunWith(RobolectricTestRunner.class)
public abstract class WelifeTest {

	/** 整个运行一个服务端：各服务把地址存在静态字段里 */
	protected static final Server server = Server.shared();

	@Before
	public void resetServer() {
		server.reset();
		// AsyncTask work runs inline, so background results are posted before the main looper is
		// idled; tests may override this.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** 运行主线程队列里的任务及其引出的任务，直到条件成立 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Draining the main looper before each check delivers tasks posted since the last
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			// A real sleep gives other threads time to post work.
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
		T activity = controller.setup().get();
		// Idling runs what setup posted, so the returned activity has settled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** 该界面启动的下一个界面 */
	protected static Intent next(Activity activity) {
		// Returns null when nothing was started; each call consumes the intent it returns.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** 视图下显示的全部文字，按顺序 */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; a view's own text comes before its children's texts.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
