/*
 * Runs on each received broadcast, looks up whether Wi-Fi or mobile data is in state CONNECTED,
 * and stores the result in SysApplication. setNetState gets true when neither network is connected
 * and false when at least one is.
 */
package net.jalriro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import log.control.LogUtil;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    
	private final static String TAG = ConnectionChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.e(TAG, "");
		
		boolean connected = false;
		// Either network type being CONNECTED sets connected; a null info for a type counts as not
		// connected.
		ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo wifiInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//设备没有这种网络时为 null
        if(wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {  
            connected = true;  
        }  
        NetworkInfo mobileInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {  
        	connected = true;  
        }  
        
        if(!connected){
        	//没联网
        	SysApplication.getInstance().setNetState(true);
        }else{
        	SysApplication.getInstance().setNetState(false);
        }
	}
}
