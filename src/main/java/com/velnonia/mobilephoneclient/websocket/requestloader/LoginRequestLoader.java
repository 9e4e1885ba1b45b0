/*
 * Builds a RegisterRequest for login. The phone number comes from the intent's content1 extra
 * instead of preferences. After the base fill, the phone type is set to the device model and the
 * app version. The websocket address from content2 is then saved in the "baseurl" preference.
 */
package com.velnonia.mobilephoneclient.websocket.requestloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.websocket.vo.request.RegisterRequest;

public class LoginRequestLoader extends BaseRequestLoader{
	public void loadRequest(Context context, String msgId, Intent intent){
		super.loadRequest(context, msgId, intent);
		((RegisterRequest)getRequest()).setPhoneType(Build.MODEL+"_"+getVersion(context));
		initWebSocketUrl(context, intent);
	}
	
	@Override
	public RegisterRequest createRequest(){
		return new RegisterRequest();
	}
	
	@Override
	public String getPhoneNumber(Context context, Intent intent){
		return intent.getStringExtra("content1");
	}
	
	private void initWebSocketUrl(Context context, Intent intent){
		String websocketUrl = intent.getStringExtra("content2");
		if(websocketUrl == null || "".equals(websocketUrl)){
			websocketUrl = context.getString(R.string.baseurl);
		}else if(websocketUrl.length() > 3 && !websocketUrl.substring(0, 2).equals("ws")){
			websocketUrl = "ws://"+websocketUrl;
		}
		PreferenceUtils.setPrefString(context, "baseurl", websocketUrl);
	}

	private String getVersion(Context context) {
		PackageManager manager;
		PackageInfo info;
		// This fallback text is returned when the package lookup throws.
		String ret = "版本号未知";

		try {
			manager = context.getPackageManager();
			info = manager.getPackageInfo(context.getPackageName(), 0);
			ret = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}


}
