package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.Splash;
import com.dalvadex.welife.activity.account.GuideActivity;
import com.dalvadex.welife.activity.shop.SelectCity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.City;
import com.dalvadex.welife.model.Version;
import com.dalvadex.welife.server.Server;
import com.dalvadex.welife.utils.CacheUtil;
import com.dalvadex.welife.utils.DESEncrypt;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 启动时的数据：首页、附近、城市缓存、版本检测，都来自服务端替身 */
public class StartDataTest extends WelifeTest {

	@Test
	public void homeTabListsTheRecommendedShopsNearestFirstAndTheBanners() throws Exception {
		locateAt(116.320, 39.980); // 中关村
		MainActivity main = launch();

		ListView lvHome = (ListView) main.findViewById(R.id.lvHome);
		assertEquals(Arrays.asList("蜀香川菜馆", "星光影城", "老北京涮肉馆", "蓝调西餐厅", "羊城火锅城", "越秀茶餐厅"), shopNames(lvHome));
		assertTrue(texts(lvHome).containsAll(Arrays.asList("北京市海淀区中关村大街27号", "0.5km", "IMAX巨幕", "2.0km")));
		assertEquals(3, ((ViewPager) main.findViewById(R.id.adv_pager)).getAdapter().getCount());
	}

	@Test
	public void nearbyTabListsTheChosenCitysShopsNearestFirst() throws Exception {
		locateAt(113.331, 23.139); // 广州天河
		MainActivity main = launch();
		main.findViewById(R.id.tabNearby).performClick();
		View nearby = nearbyPage(main);
		List<String> beijing = shopNames((ListView) nearby.findViewById(R.id.lvNearby)); // 未选城市：北京市
		assertEquals(10, beijing.size());
		assertFalse(beijing.contains("羊城火锅城"));

		// 选城市：广州市，回到附近
		nearby.findViewById(R.id.tvCity).performClick();
		Intent toSelect = next(main);
		assertEquals(SelectCity.class.getName(), toSelect.getComponent().getClassName());
		SelectCity select = start(SelectCity.class, toSelect);
		ListView lvCity = (ListView) select.findViewById(R.id.lvCity);
		int guangzhou = -1;
		for (int i = 0; i < lvCity.getAdapter().getCount(); i++) {
			if ("广州市".equals(((City) lvCity.getAdapter().getItem(i)).getRegion_name())) guangzhou = i;
		}
		lvCity.performItemClick(lvCity.getAdapter().getView(guangzhou, null, lvCity), guangzhou, guangzhou);
		Intent back = next(select);
		assertEquals(1, back.getIntExtra("item", 0));
		main = start(MainActivity.class, back);

		nearby = nearbyPage(main);
		assertEquals("广州市", ((TextView) nearby.findViewById(R.id.tvCity)).getText().toString());
		ListView lvNearby = (ListView) nearby.findViewById(R.id.lvNearby);
		assertEquals(Arrays.asList("天河欢唱KTV", "羊城火锅城", "粤味快餐", "花城快捷酒店", "家政到家", "越秀茶餐厅"), shopNames(lvNearby));
		assertEquals(Arrays.asList("0.2km", "0.5km", "1.3km", "4.2km", "5.3km", "6.5km"), distances(lvNearby));
	}

	@Test
	public void splashCachesTheCityListEncryptedAndRefetchesItWhenMissingDueOrFailed() throws Exception {
		File cache = new File(App.getInstance().getCacheDir().getPath() + "/ac.dat");
		assertFalse(cache.exists());

		// 没有缓存：取城市列表，加密存入
		start(Splash.class, null);
		String stored = read(cache);
		assertFalse(stored.contains("北京市"));
		assertEquals(fetch("address/citylist"), DESEncrypt.decrypt(stored));

		// 缓存未过期：读回解密，不再取
		server.api().record("regions", 76).put("region_name", "广州");
		start(Splash.class, null);
		assertEquals(stored, read(cache));

		// 过期（7天）：重新取
		cache.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		start(Splash.class, null);
		String fresh = DESEncrypt.decrypt(read(cache));
		assertEquals(fetch("address/citylist"), fresh);
		assertTrue(fresh.contains("\"广州\""));

		// 缓存的是失败的应答（不短于100字）：重新取
		String failed = "{\"status\":0,\"info\":\"服务器正在维护，城市列表暂时无法获取，请稍后再试。维护时间为每天凌晨两点至四点，期间部分功能不可用，给您带来不便，敬请谅解。感谢您对会生活的支持！\",\"data\":null}";
		CacheUtil.setUrlCache(DESEncrypt.encrypt(failed), "/ac.dat");
		start(Splash.class, null);
		assertEquals(fresh, DESEncrypt.decrypt(read(cache)));
	}

	@Test
	public void splashChecksTheVersionWhenDue() throws Exception {
		// 从未检测过：检测，服务器有新版本
		Server.versionCode = 2;
		Intent intent = launchIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("isUpdate", -1));
		Version version = (Version) intent.getSerializableExtra("version");
		assertEquals(2, version.getVersionCode());
		assertEquals(server.baseUrl() + "files/welife.apk", version.getUpdateUrl());

		// 刚检测过：不检测，直接进入（引导页未看过）
		intent = launchIntent();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(intent.hasExtra("isUpdate"));

		// 上次检测已过12小时：再检测，服务器版本与本机相同
		Server.versionCode = 1;
		App.getInstance().getSharedPreferences("version_check", Context.MODE_PRIVATE).edit()
				.putLong("checkTime", System.currentTimeMillis() - 13L * 3600 * 1000).commit();
		intent = launchIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("isUpdate", -1));
	}

	/** 设备最近一次的定位 */
	private static void locateAt(double longitude, double latitude) {
		LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(longitude);
		l.setLatitude(latitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** 启动欢迎页，两秒后它打开的界面 */
	private static Intent launchIntent() {
		Splash splash = start(Splash.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	private static MainActivity launch() {
		Intent intent = launchIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return start(MainActivity.class, intent);
	}

	/** 主界面里附近页的视图 */
	private static View nearbyPage(MainActivity main) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.vpMain);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.lvNearby) != null) return pager.getChildAt(i);
		}
		throw new AssertionError("no nearby page");
	}

	private static List<String> shopNames(ListView list) {
		return column(list, R.id.tvShopName);
	}

	private static List<String> distances(ListView list) {
		return column(list, R.id.tvDistance);
	}

	private static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** 直接向服务端替身取一个地址的应答 */
	private static String fetch(String path) throws Exception {
		InputStream in = new URL(server.baseUrl() + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
