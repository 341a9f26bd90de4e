/*
 * A process-wide singleton that keeps the activities registered so far, an offline flag and an
 * offline-login flag. exit finishes every registered activity and empties the list. setNetState
 * stores the flag and, when the registered context is a MainActivity, passes the new value to its
 * updateSurface.
 */
package net.jalriro;

import android.app.Activity;
import android.content.Context;

import com.example.evltest.MainActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录应用打开的界面和网络状态，网络状态变化时通知主界面
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private Context context;
	private boolean isOffLine = false;     //true为离线
	private boolean offLineLogin = false;  //true为离线登录

	/**
	 * The method is synchronized so that two threads cannot each create their own instance.
	 */
	public synchronized static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	//关闭所有打开的界面
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	//主界面，网络状态变化时刷新它
	public void setContext(Context context) {
		this.context = context;
	}

	public void setNetState(boolean isOffLine) {
		this.isOffLine = isOffLine;
		// Nothing is refreshed when no context is set or when the context is of another type.
		if (context instanceof MainActivity) {
			((MainActivity) context).updateSurface(isOffLine);
		}
	}

	public boolean getNetState(Context context) {
		return isOffLine;
	}

	public void setOffLineLogin(boolean offLineLogin) {
		this.offLineLogin = offLineLogin;
	}

	public boolean getOffLineLogin() {
		return offLineLogin;
	}
}
