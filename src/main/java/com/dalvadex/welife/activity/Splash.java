/*
 * Splash screen that starts location updates, refreshes the cached city list in the background,
 * shows the app version and adds a desktop shortcut if missing. After two seconds it either opens
 * the next screen directly or first asks the server for the latest version, at most once per 12
 * hours unless the "isCheck" flag is set. The next screen is the guide on first login and
 * MainActivity otherwise; after a version check it also receives the server Version and an
 * isUpdate flag. Leaving the screen cancels the pending launch and finishes it.
 */
package com.dalvadex.welife.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.account.GuideActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.DaoSharedPreferences;
import com.dalvadex.welife.model.Version;
import com.dalvadex.welife.service.CityService;
import com.dalvadex.welife.service.VersionService;
import com.dalvadex.welife.utils.CacheUtil;
import com.dalvadex.welife.utils.DESEncrypt;
import com.dalvadex.welife.utils.ShortcutUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 欢迎页 */
public class Splash extends Activity {

	private Context context;
	private TextView tvVersion;
	private LocationClient locationClient;
	/**
	 * "version_check" preferences holding checkTime, the last check in milliseconds, and the
	 * isCheck flag.
	 */
	SharedPreferences preferences;
	/**
	 * Installed version, set by getVersion during onCreate and compared against the server's in
	 * CheckVersion.
	 */
	private Version oldVersion;
	/**
	 * Carries the two-second launch task so onStop can cancel it.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		context = this;
		initLocation();

		// Runs independently of navigation; its result is not used to choose the next screen.
		new CacheData().execute();
		preferences = getSharedPreferences("version_check", MODE_PRIVATE);
		// 延时两秒
		handler.postDelayed(new Runnable() {
			public void run() {
				long checkTime = preferences.getLong("checkTime", 0);
				long nowTime = System.currentTimeMillis();
				Boolean isCheck = preferences.getBoolean("isCheck", false);

				// 43,200,000 ms is 12 hours; e.g. a last check 13 hours ago forces a check even
				// when isCheck is false.
				if (nowTime - checkTime > 43200000) {
					isCheck = true;
				}

				if (isCheck) {
					SharedPreferences.Editor editor = preferences.edit();
					// The time is stored and the flag cleared before checking, so another launch
					// within 12 hours skips the check.
					editor.putLong("checkTime", nowTime);
					editor.putBoolean("isCheck", false);
					editor.commit();
					new CheckVersion().execute();
				} else {
					Intent intent = null;
					if (DaoSharedPreferences.getInstance().isFirstLogin()) {
						intent = new Intent(Splash.this, GuideActivity.class);
					} else {
						intent = new Intent(Splash.this, MainActivity.class);
					}
					startActivity(intent);
					finish();
				}

			}
		}, 2000);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		// Also sets oldVersion, long before CheckVersion can run, since that task starts two
		// seconds later.
		tvVersion.setText(getVersion().getVersionName());
		addShortcut2Desktop();
	}

	private void initLocation() {
		locationClient = ((App) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		// One location request per 60,000 ms, i.e. every minute.
		option.setScanSpan(60000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 离开即结束，两秒后不再打开下一页
		handler.removeCallbacksAndMessages(null);
		// Finishing on stop means the splash is never returned to; CheckVersion sees isFinishing
		// and does not navigate.
		finish();
	}

	private Version getVersion() {
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			int versionCode = info.versionCode;
			String versionName = info.versionName;
			oldVersion = new Version(versionCode, versionName);
			return oldVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Fallback empty Version when the package lookup fails; oldVersion is not assigned on this
		// path.
		return new Version();
	}

	/**
	 * 在桌面创建快捷方式
	 */
	private void addShortcut2Desktop() {
		// The broadcast is sent only when no shortcut is installed, to avoid duplicates.
		boolean isAdded = ShortcutUtils.hasInstallShortcut(this);
		if (!isAdded) {
			Intent shortcut = ShortcutUtils.getShortcutToDesktopIntent(this);
			// 添加快捷
			sendBroadcast(shortcut);
		}
	}

	class CheckVersion extends AsyncTask<Void, Void, Version> {

		@Override
		protected Version doInBackground(Void... params) {
			VersionService service = new VersionService();
			Version version = service.getServiceVersion();
			// A null reply becomes an empty Version, so onPostExecute always receives an object.
			if (null == version) {
				version = new Version();
			}
			return version;
		}

		@Override
		protected void onPostExecute(Version newVersion) {
			super.onPostExecute(newVersion);
			if (isFinishing()) {// 检查时已离开
				return;
			}
			// 引导页未看过时先看引导页
			Intent intent = new Intent(Splash.this, DaoSharedPreferences.getInstance().isFirstLogin() ? GuideActivity.class : MainActivity.class);
			Bundle bundle = new Bundle();
			// isUpdate is 1 only when the server's code is strictly greater; equal or lower gives
			// 0.
			if (newVersion.getVersionCode() > oldVersion.getVersionCode()) {
				intent.putExtra("isUpdate", 1);
			} else {
				intent.putExtra("isUpdate", 0);
			}
			// The server Version travels to the next screen as a serializable extra.
			bundle.putSerializable("version", newVersion);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client that initLocation started.
		locationClient.stop();
	}

	class CacheData extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String json = CacheUtil.getUrlCache("/ac.dat");
			boolean isDue = CacheUtil.isDue("/ac.dat", CacheUtil.CacheModel.CACHE_MODEL_LONG);

			CityService service = new CityService();
			service.queryCity();
			// Refetch when the cache is due, empty, or shorter than 100 characters; e.g. an
			// 80-character cache is replaced.
			if (isDue || TextUtils.isEmpty(json) || json.length() < 100) {
				json = service.getServiceData(CityService.CITY_URI);
				// The fresh JSON is encrypted before being written to "/ac.dat".
				CacheUtil.setUrlCache(DESEncrypt.encrypt(json), "/ac.dat");
			} else {
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(json);
					int status = jsonObject.getInt("status");
					// A cached reply with status other than 1 is also refetched; unparsable JSON
					// only logs and keeps the cached text.
					if (status != 1) {
						json = service.getServiceData(CityService.CITY_URI);
						CacheUtil.setUrlCache(DESEncrypt.encrypt(json), "/ac.dat");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Returns either the cached text or the freshly fetched, unencrypted JSON.
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

}
