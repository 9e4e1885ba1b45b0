/*
 * Runs as a started, unbound service that keeps the device's latest position in preferences and,
 * on a fixed timer, broadcasts an upload request through NetBroadCastUtil; this class only sends
 * the request. onCreate must read the preferences before requesting updates and starting the
 * timer, since both use the interval. A SET_LOCATION_MODE broadcast rereads the settings and
 * restarts both parts; onDestroy stops them and unregisters the receiver.
 */
package com.velnonia.mobilephoneclient.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.velnonia.mobilephoneclient.Manifest;
import com.velnonia.mobilephoneclient.util.NetBroadCastUtil;
import com.velnonia.mobilephoneclient.util.NetConstantUtil;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.Tank;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位服务：按dw_model定位，保存最新位置，每dw_dwpl秒上报一次
 */
public class LocationService extends Service {
	private LocationReceiver receiver;
	private LocationManager locationManager;
	private MyLocationListener listener;
	private Timer uploadTimer;
	private int dwpl;//上报间隔(秒)
	private int model;//1 GPS 2基站 3混合

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		listener = new MyLocationListener();
		initReceiver();
		readPrefs();
		startLocation();
		startUploadTimer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopUploadTimer();
		stopLocation();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		Tank.Debug("LocationService onDestroy");
	}

	private void initReceiver() {
		receiver = new LocationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(NetBroadCastUtil.ACTION_LOCATION_UTIL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, Manifest.permission.RECEIVE_MSG, null);
		}
	}

	private void readPrefs() {
		// A missing or non-positive interval falls back to 180 seconds, so the timer period, 180 *
		// 1000 = 180000 ms, is never zero.
		dwpl = PreferenceUtils.getPrefInt(this, "dw_dwpl", 180);
		if (dwpl <= 0) {
			dwpl = 180;
		}
		model = PreferenceUtils.getPrefInt(this, "dw_model", 2);
		Tank.Debug("定位间隔=" + dwpl + "秒, 定位模式=" + model);
	}

	// 按定位模式请求位置更新
	private void startLocation() {
		if (locationManager == null) {
			return;
		}
		// Mode 1 asks for GPS only, 2 for network only, and 3 for both; any other value, such as
		// 0, gets network only because only mode 1 skips it.
		if (model == 1 || model == 3) {
			requestUpdates(LocationManager.GPS_PROVIDER);
		}
		if (model != 1) {
			requestUpdates(LocationManager.NETWORK_PROVIDER);
		}
	}

	private void requestUpdates(String provider) {
		try {
			// The same interval is the minimum time between fixes, with no minimum distance, and
			// callbacks arrive on the main looper.
			locationManager.requestLocationUpdates(provider, dwpl * 1000L, 0, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			Tank.Debug("没有定位权限:" + e.getMessage());
		} catch (IllegalArgumentException e) {
			Tank.Debug("没有定位方式" + provider + ":" + e.getMessage());
		}
	}

	private void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
	}

	private void startUploadTimer() {
		// The first request is sent one full interval after start, then once every interval; a
		// cancelled Timer cannot be reused, so each start builds a new one.
		uploadTimer = new Timer(true);
		uploadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				NetBroadCastUtil.sendBroadcastToService(LocationService.this, NetConstantUtil.REQUEST_UPLOAD_LOCATION);
			}
		}, dwpl * 1000L, dwpl * 1000L);
	}

	private void stopUploadTimer() {
		if (uploadTimer != null) {
			uploadTimer.cancel();
			uploadTimer = null;
		}
	}

	// 保存最新位置，地址在子线程中解析
	private void saveLocation(final Location location) {
		final double lat = location.getLatitude();
		final double lng = location.getLongitude();
		PreferenceUtils.setPrefString(this, "lat", String.valueOf(lat));
		PreferenceUtils.setPrefString(this, "lng", String.valueOf(lng));
		PreferenceUtils.setPrefString(this, "speed", String.valueOf(location.getSpeed()));
		// Geocoding may block on the network, so it runs off the main thread; "addr" is written
		// after lat and lng and may briefly describe the previous fix.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String addr = "";
				if (Geocoder.isPresent()) {
					try {
						List<Address> list = new Geocoder(LocationService.this).getFromLocation(lat, lng, 1);
						if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
							addr = list.get(0).getAddressLine(0);
						}
					} catch (Exception e) {
						Tank.Debug("地址解析失败:" + e.getMessage());
					}
				}
				// With no geocoder or on failure, "addr" is overwritten with an empty string
				// rather than kept from before.
				PreferenceUtils.setPrefString(LocationService.this, "addr", addr == null ? "" : addr);
			}
		}).start();
	}

	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				Tank.Debug("定位:" + location.getLatitude() + "," + location.getLongitude());
				saveLocation(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetConstantUtil cmd = (NetConstantUtil) intent.getExtras().getSerializable("cmd");
			if (cmd == NetConstantUtil.SET_LOCATION_MODE) {
				// 重新读取间隔和模式
				readPrefs();
				// Stopping before starting removes the listener from providers the new mode drops
				// (switching from 3 to 2 ends GPS updates) and cancels the old timer, so two
				// timers never run.
				stopLocation();
				stopUploadTimer();
				startLocation();
				startUploadTimer();
			}
		}
	}
}
