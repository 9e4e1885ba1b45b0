/*
 * Static helpers start and stop four Android services (location, main, Nrtc and Cloud) from any
 * Context. Each start method asks CxUtil whether a service with the given fully qualified class
 * name is running, and calls startService only when it is not. Each stop method calls stopService
 * only when it is running. Both branches write a Tank debug line, so the log shows whether a call
 * acted or was skipped. The methods share no state and can be called in any order.
 */
package com.velnonia.mobilephoneclient.service;

import android.content.Context;
import android.content.Intent;

import com.velnonia.mobilephoneclient.util.CxUtil;
import com.velnonia.mobilephoneclient.util.Tank;

/**
 * APP中所有的Server管理中心
 * 
 */
public class ServiceManager {

	// 启动位置服务
	public static void startLocationService(Context context) {
		// The name string must match LocationService's fully qualified class name exactly, because
		// the check is by name; it has to be updated if the class is renamed or moved.
		if (!CxUtil.isServiceRunning(context,
				"com.velnonia.mobilephoneclient.service.LocationService")) {
			Tank.Debug("===启动LocationService");
			Intent location = new Intent(context, LocationService.class);
			// Because startService is skipped when the service is already running, this helper
			// never makes the service's onStartCommand run a second time.
			context.startService(location);

		} else {
			Tank.Debug("===启动LocationService (已启动)");
		}
	}

	// 关闭位置服务
	public static void stopLocationService(Context context) {
		if (CxUtil.isServiceRunning(context,
				"com.velnonia.mobilephoneclient.service.LocationService")) {
			Intent lservice = new Intent(context, LocationService.class);
			// stopService ends the service however many times it was started, so one call here is
			// enough.
			context.stopService(lservice);
			Tank.Debug("===关闭locationService");
		} else {
			Tank.Debug("===关闭locationService (已关闭)");
		}
	}

	// 启动主要服务
	public static void startMainService(Context context) {
		if (!CxUtil.isServiceRunning(context,
				"com.velnonia.mobilephoneclient.service.MainService")) {
			Intent netservice = new Intent(context, MainService.class);
			context.startService(netservice);

			Tank.Debug("===启动MainService");
		} else {
			Tank.Debug("===启动MainService (已启动)");
		}
	}

	// 关闭主服务
	public static void stopMainService(Context context) {
		if (CxUtil.isServiceRunning(context,
				"com.velnonia.mobilephoneclient.service.MainService")) {
			Intent netservice = new Intent(context, MainService.class);
			context.stopService(netservice);

			Tank.Debug("===关闭MainService");
		} else {
			Tank.Debug("===关闭MainService (已关闭)");
		}
	}
	
	// 启动NrtcService
		public static void startNrtcService(Context context) {
			if (!CxUtil.isServiceRunning(context,
					"com.velnonia.mobilephoneclient.service.NrtcService")) {
				Intent netservice = new Intent(context, NrtcService.class);
				context.startService(netservice);
				Tank.Debug("===启动NrtcService");
			} else {
				Tank.Debug("===启动NrtcService (已启动)");
			}
		}

		// 关闭NrtcService
		public static void stopNrtcService(Context context) {
			if (CxUtil.isServiceRunning(context,
					"com.velnonia.mobilephoneclient.service.NrtcService")) {
				Intent netservice = new Intent(context, NrtcService.class);
				context.stopService(netservice);

				Tank.Debug("===关闭NrtcService");
			} else {
				Tank.Debug("===关闭NrtcService (已关闭)");
			}
		}
	
	// 启动ECService
	public static void startECService(Context context) {
		// Despite the EC name, this pair starts and stops CloudService, checked by its own class
		// name.
		if (!CxUtil.isServiceRunning(context,
				"com.velnonia.mobilephoneclient.service.CloudService")) {
			Intent netservice = new Intent(context, CloudService.class);
			context.startService(netservice);
			Tank.Debug("===启动CloudService");
		} else {
			Tank.Debug("===启动CloudService (已启动)");
		}
	}

	// 关闭ECService
	public static void stopECService(Context context) {
		if (CxUtil.isServiceRunning(context,
				"com.velnonia.mobilephoneclient.service.CloudService")) {
			Intent netservice = new Intent(context, CloudService.class);
			context.stopService(netservice);

			Tank.Debug("===关闭CloudService");
		} else {
			Tank.Debug("===关闭CloudService (已关闭)");
		}
	}
}
