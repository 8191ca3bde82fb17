package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.Splash;
import com.dalvadex.welife.activity.account.GuideActivity;
import com.dalvadex.welife.application.App;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动命令（不在 mvn test 的默认测试里）：
 *   mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * 启动服务端替身，从欢迎页启动 app，进入主界面，打印首页的广告和推荐商家。
 */
public class Start extends WelifeTest {

	@Test
	public void start() throws Exception {
		// 设备最近一次的定位：北京天安门
		LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.397);
		here.setLatitude(39.909);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Splash splash = start(Splash.class, null);
		// Advances the main looper's clock past the splash delay, so its queued start of the next
		// screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = next(splash);
		// 第一次启动先看引导页，在最后一页点进入
		GuideActivity guide = start(GuideActivity.class, intent);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewPager);
		pages.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// ViewPager keeps neighbouring pages as children too, so each child is searched and only
		// the enter button that is visible gets clicked.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View enter = pages.getChildAt(i).findViewById(R.id.enter_btn);
			if (enter.getVisibility() == View.VISIBLE) enter.performClick();
		}
		intent = next(guide);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, intent);

		// Banners are read first; this pages through the whole banner adapter.
		List<String> banners = banners((ViewPager) main.findViewById(R.id.adv_pager));
		ListView lvHome = (ListView) main.findViewById(R.id.lvHome);
		List<String> shops = new ArrayList<String>();

		System.out.println();
		System.out.println("==== 会生活 · 首页（服务端替身 " + server.baseUrl() + "） ====");
		System.out.println("城市：" + ((TextView) main.findViewById(R.id.tvCity)).getText());
		System.out.println("广告（" + banners.size() + " 张，左右滑动）：");
		for (int i = 0; i < banners.size(); i++) {
			System.out.println("  [" + (i + 1) + "/" + banners.size() + "] " + banners.get(i));
		}
		System.out.println("分类：" + String.join("  ", texts(main.findViewById(R.id.cgvType))));
		System.out.println("推荐商家：");
		// Only rows the ListView has laid out are children, so this counts the shown rows, not the
		// adapter's full count.
		for (int i = 0; i < lvHome.getChildCount(); i++) {
			View row = lvHome.getChildAt(i);
			shops.add(((TextView) row.findViewById(R.id.tvShopName)).getText().toString());
			System.out.println("  " + (i + 1) + ". " + String.join(" | ", texts(row)));
		}
		List<String> tabs = new ArrayList<String>();
		for (int id : new int[] { R.id.tabHome, R.id.tabNearby, R.id.tabMine, R.id.tabMore }) {
			tabs.addAll(texts(main.findViewById(id)));
		}
		System.out.println("底部：" + String.join("  ", tabs));
		System.out.println();

		assertFalse(banners.isEmpty());
		for (String picture : banners) {
			// The address is passed as the message, so a failure names the picture that came from
			// elsewhere.
			assertTrue(picture, picture.startsWith(server.baseUrl()));
		}
		assertFalse(shops.isEmpty());
		for (String name : shops) {
			assertFalse(name.isEmpty());
		}
	}

	/** 逐页滑动广告，每页显示的图片地址 */
	private static List<String> banners(ViewPager pager) throws Exception {
		// Each page is selected, then polled until its image view shows a bitmap found in the
		// loader's cache.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Passing false jumps straight to the page without a smooth-scroll animation.
			pager.setCurrentItem(i, false);
			final int page = i;
			// A one-element array lets the lambda hand its result out, since captured locals must
			// be effectively final.
			final String[] shown = new String[1];
			// Each poll advances the main looper clock by 50 ms so that delayed image-loading work
			// is delivered; waitFor gives up after ten seconds.
			waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				shown[0] = picture(pageView(pager, page));
				return shown[0] != null;
			});
			out.add(shown[0]);
		}
		return out;
	}

	/** 广告第 page 页的视图（按布局位置） */
	private static ImageView pageView(ViewPager pager, int page) {
		// Pages sit side by side, so page p starts at p times the pager width; with a width of
		// 480, page 2 starts at left 960.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Before layout, the width is 0 and every child is at 0, so no page is chosen until
			// the pager has been measured.
			if (pager.getWidth() > 0 && child.getLeft() == page * pager.getWidth()) return (ImageView) child;
		}
		return null;
	}

	/** 图片视图显示的图片的地址（图片加载器内存缓存中的同一张位图） */
	private static String picture(ImageView view) {
		// Returns null until the view holds a bitmap drawable, so the poll in banners keeps
		// waiting.
		if (view == null || !(view.getDrawable() instanceof BitmapDrawable)) return null;
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// Entries are compared by identity, so only the cached bitmap object itself matches, not
		// an equal copy.
		for (String key : cache.keys()) {
			// Everything from the last underscore on is dropped; a key "u_s" yields "u".
			if (cache.get(key) == shown) return key.substring(0, key.lastIndexOf('_'));
		}
		return null;
	}
}
