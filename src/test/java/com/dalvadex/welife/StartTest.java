/*
 * Covers launch flows and some app parts on Robolectric. It checks splash to the main screen with
 * version extras, and the guide on first launch but not once seen. It checks that no screen opens
 * after the splash is left, and that a destroyed activity can be collected. It also checks
 * JSON-to-model mapping, the location copied into App, and pressing back twice to exit. Each test
 * starts from WelifeTest's reset server and its inline AsyncTask executor.
 */
package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.Splash;
import com.dalvadex.welife.activity.account.GuideActivity;
import com.dalvadex.welife.activity.more.AboutUs;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.DaoSharedPreferences;
import com.dalvadex.welife.model.Exchange;
import com.dalvadex.welife.model.ShopClass;
import com.dalvadex.welife.model.Voucher;
import com.dalvadex.welife.service.BaseService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 启动：欢迎页、引导页、主界面的四个页签 */
public class StartTest extends WelifeTest {

	@Test
	public void launchChecksTheVersionThenOpensTheMainScreenWithFourTabs() throws Exception {
		// This marks the guide as seen, so the splash goes straight to the main screen.
		DaoSharedPreferences.getInstance().setFirstLogin(false);// 引导页已看过
		Splash splash = start(Splash.class, null);
		// The splash shows the installed version name.
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent intent = next(splash);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// 0 means the check found no newer version; -1 would mean the extra is missing.
		assertEquals(0, intent.getIntExtra("isUpdate", -1));

		MainActivity main = start(MainActivity.class, intent);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vpMain);
		assertEquals(4, pager.getAdapter().getCount());
		// Clicking the last tab selects pager page 3.
		main.findViewById(R.id.tabMore).performClick();
		assertEquals(3, pager.getCurrentItem());
		int blue = main.getResources().getColor(R.color.blue);
		// The selected tab's label is coloured blue.
		assertEquals(blue, ((TextView) main.findViewById(R.id.tabMoreText)).getCurrentTextColor());
		pager.setCurrentItem(1);// 滑动
		// Idling delivers the page-change callback that recolours the tabs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(blue, ((TextView) main.findViewById(R.id.tabNearbyText)).getCurrentTextColor());
		assertTrue(((TextView) main.findViewById(R.id.tabMoreText)).getCurrentTextColor() != blue);
	}

	@Test
	public void guideIsShownUntilSeenWhenNoVersionCheckIsDue() throws Exception {
		// Recording a check just now means no version check is due.
		App.getInstance().getSharedPreferences("version_check", Context.MODE_PRIVATE).edit()
				.putLong("checkTime", System.currentTimeMillis()).commit();
		Splash splash = start(Splash.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent intent = next(splash);
		// The guide flag was never cleared, so the splash opens the guide.
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());

		GuideActivity guide = start(GuideActivity.class, intent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {// 最后一页的进入按钮
			View enter = pager.getChildAt(i).findViewById(R.id.enter_btn);
			if (enter.getVisibility() == View.VISIBLE) enter.performClick();
		}
		// The guide finishes itself after starting the main screen.
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());

		// Relaunching after the guide was seen goes to the main screen.
		splash = start(Splash.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void firstLaunchShowsTheGuideAfterTheVersionCheck() throws Exception {
		Splash splash = start(Splash.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent intent = next(splash);
		// 第一次启动：检查版本后先看引导页
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
		// Even on first launch the version check runs, and its result travels with the guide
		// intent.
		assertEquals(0, intent.getIntExtra("isUpdate", -1));
	}

	@Test
	public void leavingTheSplashOpensNothingLater() throws Exception {
		// 两秒内离开
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(next(controller.get()));
		// 检查版本时离开
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the version check is still pending
		// when the splash is left.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		controller = Robolectric.buildActivity(Splash.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller.pause().stop();
		// The held tasks run only after the splash has stopped; idling then delivers their results
		// on the main thread.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		// next() returns null because nothing was started.
		assertNull(next(controller.get()));
	}

	@Test
	public void aClosedScreenIsNotKeptByTheApp() throws Exception {
		ActivityController<AboutUs> controller = Robolectric.buildActivity(AboutUs.class).setup();
		WeakReference<AboutUs> closed = new WeakReference<AboutUs>(controller.get());
		controller.pause().stop().destroy();
		// Dropping the controller removes the test's own strong reference to the activity.
		controller = null;
		// Up to twenty collections, 50 ms apart, give roughly a second for the weak reference to
		// clear.
		for (int i = 0; i < 20 && closed.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(closed.get());
	}

	@Test
	public void json2ObjectFillsModelsThroughSettersElsePublicFields() {
		BaseService service = new BaseService();
		// The end time is given in epoch seconds and the merchant id as a string.
		Voucher voucher = service.json2Object("{\"code\":\"A1\",\"end_time\":1700049600,\"merchant_id\":\"7\"}", Voucher.class);
		assertEquals("A1", voucher.getCode());
		// The epoch seconds come back as a formatted date string.
		assertEquals("2023-11-15", voucher.getEnd_time());
		// The string "7" is converted to the int 7.
		assertEquals(7, voucher.getMerchant_id());
		Exchange exchange = service.json2Object("{\"id\":3,\"name\":\"水杯\",\"type\":2}", Exchange.class);
		// Exchange is read through its public fields.
		assertEquals(Long.valueOf(3), exchange.id);
		assertEquals("水杯", exchange.name);
		assertEquals(2, exchange.type);
		ShopClass shopClass = service.json2Object("{\"id\":1,\"child\":[{\"id\":11}]}", ShopClass.class);
		// A nested array is kept as raw JSON text.
		assertEquals("[{\"id\":11}]", shopClass.getChild());
	}

	@Test
	public void locationFillsTheAppsPosition() throws Exception {
		LocationManager manager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		start(Splash.class, null);
		// A tolerance of 0.0001 degrees absorbs floating-point conversion.
		assertEquals(39.9, App.getInstance().lat, 0.0001);
		assertEquals(116.4, App.getInstance().lng, 0.0001);
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press only shows a toast.
		assertEquals("再按一次退出应用程序", ShadowToast.getTextOfLatestToast());
		SecurityManager before = System.getSecurityManager();
		// This manager allows every permission but turns System.exit into an exception carrying
		// the status, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The second back press asks to exit with status 0.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even if the assertion fails.
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
	}
}
