// Stand-in for Baidu's location SDK (com.baidu.location): start() reports one location to the
// registered listeners (on the main thread), taken from the device LocationManager's most recent
// last known location; with no known location it reports nothing. When the option asks for an
// address, the city comes from the platform Geocoder if it finds one.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				if (location == null) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	/** 取最近的一次已知位置 */
	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best == null) {
			return null;
		}
		String city = null;
		if (option.isNeedAddress() && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(
						best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					city = addresses.get(0).getLocality();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), city);
	}
}
