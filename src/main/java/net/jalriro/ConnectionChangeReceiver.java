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
		
		boolean success = false;
		ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo.State wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  
        if(NetworkInfo.State.CONNECTED == wifi) {  
            success = true;  
        }  
        NetworkInfo.State mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();  
        if(NetworkInfo.State.CONNECTED == mobile) {  
        	success = true;  
        }  
        
        if(!success){
        	//没联网
        	SysApplication.getInstance().setNetState(true);
        }else{
        	SysApplication.getInstance().setNetState(false);
        }
	}
}
