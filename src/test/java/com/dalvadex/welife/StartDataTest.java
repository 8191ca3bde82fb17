package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.Splash;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.DaoSharedPreferences;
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

/** 启动时的数据：城市缓存、版本检测，都来自服务端替身 */
public class StartDataTest extends WelifeTest {

	@Test
	public void splashCachesTheCityListEncryptedAndRefetchesItWhenMissingDueOrFailed() throws Exception {
		File cache = new File(App.getInstance().getCacheDir().getPath() + "/ac.dat");
		assertFalse(cache.exists());

		// 没有缓存：取城市列表，加密存入
		start(Splash.class, null);
		String stored = read(cache);
		// A plain city name must not appear, which shows the file holds the list encrypted.
		assertFalse(stored.contains("北京市"));
		assertEquals(fetch("address/citylist"), DESEncrypt.decrypt(stored));

		// 缓存未过期：读回解密，不再取
		server.api().record("regions", 76).put("region_name", "广州");
		start(Splash.class, null);
		// Identical bytes mean the cached file was not rewritten.
		assertEquals(stored, read(cache));

		// 过期（7天）：重新取
		cache.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		start(Splash.class, null);
		String fresh = DESEncrypt.decrypt(read(cache));
		assertEquals(fetch("address/citylist"), fresh);
		// The new name can only appear if the list was fetched again.
		assertTrue(fresh.contains("\"广州\""));

		// 缓存的是失败的应答（不短于100字）：重新取
		String failed = "{\"status\":0,\"info\":\"服务器正在维护，城市列表暂时无法获取，请稍后再试。维护时间为每天凌晨两点至四点，期间部分功能不可用，给您带来不便，敬请谅解。感谢您对会生活的支持！\",\"data\":null}";
		// Overwrites the cache through the app's own utility with an encrypted failure reply.
		CacheUtil.setUrlCache(DESEncrypt.encrypt(failed), "/ac.dat");
		start(Splash.class, null);
		// The server data is unchanged since the last fetch, so the refetched list equals it.
		assertEquals(fresh, DESEncrypt.decrypt(read(cache)));
	}

	@Test
	public void splashChecksTheVersionWhenDue() throws Exception {
		// 从未检测过：检测，服务器有新版本
		DaoSharedPreferences.getInstance().setFirstLogin(false);// 引导页已看过
		// The server reports version 2, newer than the installed one, so an update is flagged.
		Server.versionCode = 2;
		Intent intent = launchIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("isUpdate", -1));
		Version version = (Version) intent.getSerializableExtra("version");
		assertEquals(2, version.getVersionCode());
		assertEquals(server.baseUrl() + "files/welife.apk", version.getUpdateUrl());

		// 上次检测已过12小时：再检测，服务器版本与本机相同
		Server.versionCode = 1;
		// The last check is set to thirteen hours ago, past the twelve-hour interval, so the
		// splash checks again.
		App.getInstance().getSharedPreferences("version_check", Context.MODE_PRIVATE).edit()
				.putLong("checkTime", System.currentTimeMillis() - 13L * 3600 * 1000).commit();
		intent = launchIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("isUpdate", -1));
	}

	/** 启动欢迎页，两秒后它打开的界面 */
	private static Intent launchIntent() {
		// Idling three seconds covers the splash delay and lets it start its next screen.
		Splash splash = start(Splash.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** 直接向服务端替身取一个地址的应答 */
	private static String fetch(String path) throws Exception {
		InputStream in = new URL(server.baseUrl() + path).openStream();
		// The response is read in 4 KB chunks until read returns 0 or -1, then decoded as UTF-8.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
