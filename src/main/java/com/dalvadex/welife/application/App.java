/*
 * Application subclass that exposes itself as a static singleton. In onCreate it initializes
 * ImageLoader and creates a Baidu LocationClient whose listener writes the latest latitude,
 * longitude and city into public fields, which the screens read. It also keeps a list of
 * activities and reads the logged-in member on demand.
 */
package com.dalvadex.welife.application;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.model.Member;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用：图片加载、登录会员、定位
 */
public class App extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application is created.
	 */
	private static App instance;

	/** 打开过的活动 */
	private List<Activity> activities = new LinkedList<Activity>();

	/** 定位 */
	public LocationClient mLocationClient;
	/** 经度 */
	public double lng;
	/** 纬度 */
	public double lat;
	/** 定位城市 */
	public String city;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// 定位
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 活动销毁时移出 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 当前登录的会员，未登录返回null */
	public Member getMember() {
		// A new Auth on every call, so the result reflects the login currently stored.
		return new Auth(this).readAuth();
	}

	/** 定位结果 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null callback keeps the previous lat, lng and city.
			if (location == null) {
				return;
			}
			// Until the first fix these stay 0.0, and HomeFragment and SearchShopAcivity send
			// those zeros.
			lat = location.getLatitude();
			lng = location.getLongitude();
			// May be null; HomeFragment then falls back to its default city.
			city = location.getCity();
		}
	}
}
