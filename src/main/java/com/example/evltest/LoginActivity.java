/*
 * Runs the login screen. It classifies the active network, sets the app-wide offline flag in
 * SysApplication, and then either auto-logs in from saved preferences or waits for the login
 * button. checkUserName shows the loading view and passes credentials to NetServer along with
 * mainHandler; a reply whose first field is "00" saves the credentials and opens MainActivity, and
 * any other reply, or a null one, restores the form. Auto-login with no network skips the server
 * and opens MainActivity in offline mode.
 */
package com.example.evltest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import data.save.SharedPreferencesUtils;

import net.jalriro.NetServer;
import net.jalriro.SysApplication;

import slideswitch.ToggleListener;

import student.db.DBHelper;

public class LoginActivity extends Activity implements View.OnClickListener{
	private EditText usrName;//用户名 
	private EditText password;//密码 
	private Button loginButton;//登录按钮
	private Button exitButton;//退出按钮
	private LinearLayout login_loading;
	private ImageView connect_ImageView;
	private Animation frameAnim;
    private ToggleButton toggle_AutoPlay;
    private ImageButton toggleButton_AutoPlay;
    private LinearLayout mRoot;
    ColorTrackView mView;
	/**
	 * Return codes of getNetworkType; 0, which has no constant, means no active network or a type
	 * other than mobile or Wi-Fi.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		SysApplication.getInstance().addActivity(this);
		// Only a result of 0 marks the app offline; Wi-Fi and both mobile kinds take the online
		// path, so the NETTYPE_WIFI case and default do the same thing.
		switch(getNetworkType())
		{
		case 0:
			SysApplication.getInstance().setNetState(true);//true为离线登陆
			break;
		case NETTYPE_WIFI:
			SysApplication.getInstance().setNetState(false);
			break;
		default:
			SysApplication.getInstance().setNetState(false);
		    break;
		}
        //初始化控件
        this.toggle_AutoPlay = (ToggleButton) this.findViewById(R.id.toggle_AutoPlay);
        this.toggleButton_AutoPlay = (ImageButton) this.findViewById(R.id.toggleButton_AutoPlay);
		this.mRoot= (LinearLayout) this.findViewById(R.id.root);
		usrName=(EditText)findViewById(R.id.usr_name);
		password=(EditText)findViewById(R.id.password_text);		
		login_loading=(LinearLayout)findViewById(R.id.layout_loading);
		connect_ImageView=(ImageView)findViewById(R.id.connect_anim);
		frameAnim= AnimationUtils.loadAnimation(this, R.anim.anim_networklist);
		LinearInterpolator lin=new LinearInterpolator();
		frameAnim.setInterpolator(lin);
		loginButton=(Button)findViewById(R.id.login_button);
		exitButton=(Button)findViewById(R.id.exit_button);
		loginButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		// Auto-login runs before initViews and setListeners, which works because every view it
		// touches was already found above; in the offline branch it finishes the activity, yet the
		// rest of onCreate still runs.
		boolean autoLogin= (Boolean) SharedPreferencesUtils.getParam(this, "auto_login", false);//如果无值，则默认为false
		if(autoLogin)
		{
			checkUserName(true);
		}
        initViews();
        setListeners();
	}
	

	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		//获得Toggle控件当前开关状态
		boolean isAutoLogin = (Boolean) SharedPreferencesUtils.getParam(LoginActivity.this, "auto_login", false);//如果无值，则默认为false）
		// The checked state is restored before setListeners attaches the change listener, so this
		// restore does not reach ToggleListener.
		toggle_AutoPlay.setChecked(isAutoLogin);
		//获取自定义对象中的ImageButton的布局参数，布局参数由父容器决定。
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggleButton_AutoPlay.getLayoutParams();
		//根据ToggleButton开关状态显示不同的滑动块背景和文字颜色
		if (isAutoLogin) 
		{
			//将当前ImageButton置于ToggleButton的右边
			params.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_AutoPlay);
			toggleButton_AutoPlay.setLayoutParams(params);
			toggleButton_AutoPlay.setImageResource(R.drawable.progress_thumb_selector);
			toggle_AutoPlay.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else
		{
			//将当前ImageButton置于ToggleButton的左边
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_AutoPlay);
			params.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
			toggleButton_AutoPlay.setLayoutParams(params);
			toggleButton_AutoPlay.setImageResource(R.drawable.progress_thumb_off_selector);
			toggle_AutoPlay.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}
	
	private void setListeners()
	{
		//为Toggle控件设置状态改变监听器
		toggle_AutoPlay.setOnCheckedChangeListener(new ToggleListener(LoginActivity.this, "\ufffd\u0536\ufffd\ufffd\ufffd\u00bc", toggle_AutoPlay, toggleButton_AutoPlay));
		View.OnClickListener clickToToggleListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// toggle() flips the checked state, which fires the checked-change listener set
				// above, so tapping the thumb acts like tapping the switch.
				toggle_AutoPlay.toggle();
			}
		};
		toggleButton_AutoPlay.setOnClickListener(clickToToggleListener);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.login_button:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard using the clicked button's window token before the loading
			// view replaces the form.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0) ;
			checkUserName(false);
			break;
		case R.id.exit_button:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Swaps the form (mRoot) for the loading view with a spinning image, then takes one of three
	 * paths: online login with saved credentials, direct offline entry, or login with the typed
	 * fields. Each path that calls NetServer relies on mainHandler to bring the form back on
	 * failure.
	 */
	public void checkUserName(boolean this_is_auto_login)
	{
		connect_ImageView.setVisibility(View.VISIBLE);
		connect_ImageView.startAnimation(frameAnim);
		login_loading.setVisibility(View.VISIBLE);
		mRoot.setVisibility(View.GONE);
		NetServer server = NetServer.getInstance();  
		server.setContext(this);
		// getNetworkType is called again here instead of reading the flag set in onCreate, so a
		// network change between the two calls is noticed.
		if(this_is_auto_login&&getNetworkType()!=0)
		{
			SysApplication.getInstance().setOffLineLogin(false);
			// The saved name and password are also copied into the fields, so on success
			// mainHandler re-saves the same values it reads back from them.
			DBHelper.USER_NAME= (String) SharedPreferencesUtils.getParam(this, "user_name", "");
		    usrName.setText((String)SharedPreferencesUtils.getParam(this, "user_name", ""));
		    password.setText((String)SharedPreferencesUtils.getParam(this, "password", ""));
			server.Login((String)SharedPreferencesUtils.getParam(this, "user_name", ""),(String)SharedPreferencesUtils.getParam(this, "password", ""), mainHandler);
		}
		else if(this_is_auto_login&&getNetworkType()==0)
		{
			DBHelper.USER_NAME= (String) SharedPreferencesUtils.getParam(this, "user_name", "");
			// Offline entry never contacts the server; MainActivity starts with only the saved
			// user name set in DBHelper.
			SysApplication.getInstance().setOffLineLogin(true);
			Intent intent=new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
			finish();
		}
		else
		{
			// A manual login always goes to NetServer, even when getNetworkType returns 0;
			// mainHandler is passed so the result can be reported back.
			server.Login(usrName.getText().toString(), password.getText().toString(), mainHandler);
		}
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler binds
	 * to the main looper and handleMessage can update views.
	 */
	private Handler mainHandler = new Handler()
     {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg)
		{
			if(msg.obj != null)
			{
				// The reply is split on a literal "||", and only the first field is treated as a
				// status code. For example, "01||x" gives ["01","x"] and takes the
				// R.string.mimabuzhengque branch; a reply with no "||" stays whole as element 0.
				String[] returnValue = ((String) msg.obj).split("\\|\\|");
				if(returnValue[0].equals("00"))
				{
					Log.i("test", "\ufffd\u00fb\ufffd\ufffd\ufffd\u0237");
					// On "00" the typed name becomes DBHelper.USER_NAME, and both fields are saved
					// to preferences, which is what a later auto-login reads.
					DBHelper.USER_NAME=usrName.getText().toString();
					SharedPreferencesUtils.setParam(LoginActivity.this, "user_name", usrName.getText().toString());
					SharedPreferencesUtils.setParam(LoginActivity.this, "password", password.getText().toString());
					Intent intent=new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
					finish();
				}
				else if(returnValue[0].equals("01"))
				{
					// Codes 01 to 04, 07 and 08 each show their own string; 05, 06 and any other
					// code fall to the final else, which only restores the form.
					Toast.makeText(LoginActivity.this, R.string.mimabuzhengque, Toast.LENGTH_SHORT).show();
					connect_ImageView.clearAnimation();
					login_loading.setVisibility(View.GONE);
					mRoot.setVisibility(View.VISIBLE);
				}
				else if(returnValue[0].equals("02"))
				{
					Toast.makeText(LoginActivity.this, R.string.yonghubucunzai, Toast.LENGTH_SHORT).show();
					connect_ImageView.clearAnimation();
					login_loading.setVisibility(View.GONE);
					mRoot.setVisibility(View.VISIBLE);
				}
				else if(returnValue[0].equals("03"))
				{
					Toast.makeText(LoginActivity.this, R.string.yonghumingbucunzai, Toast.LENGTH_SHORT).show();
					connect_ImageView.clearAnimation();
					login_loading.setVisibility(View.GONE);
					mRoot.setVisibility(View.VISIBLE);
				}
				else if(returnValue[0].equals("04"))
				{
					Toast.makeText(LoginActivity.this, R.string.mimageshibuzhengque, Toast.LENGTH_SHORT).show();
					connect_ImageView.clearAnimation();
					login_loading.setVisibility(View.GONE);
					mRoot.setVisibility(View.VISIBLE);
				}
				else if(returnValue[0].equals("07"))
				{
					Toast.makeText(LoginActivity.this, R.string.yonghushenfenfeilaoshi, Toast.LENGTH_SHORT).show();
					connect_ImageView.clearAnimation();
					login_loading.setVisibility(View.GONE);
					mRoot.setVisibility(View.VISIBLE);
				}
				else if(returnValue[0].equals("08"))
				{
					Toast.makeText(LoginActivity.this, R.string.zhanghaojinyongzhong, Toast.LENGTH_SHORT).show();
					connect_ImageView.clearAnimation();
					login_loading.setVisibility(View.GONE);
					mRoot.setVisibility(View.VISIBLE);
				}
				else
				{
					connect_ImageView.clearAnimation();
					login_loading.setVisibility(View.GONE);
					mRoot.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// A null msg.obj is treated as a timeout: it shows error_outtime and restores the
				// form so the user can try again.
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT).show();
				connect_ImageView.clearAnimation();
				login_loading.setVisibility(View.GONE);
				mRoot.setVisibility(View.VISIBLE);
			}
		}		
     };
     /**
      * Maps the active network to the constants above. No network gives 0. Mobile gives
      * NETTYPE_CMNET if the extra info equals "cmnet" ignoring case, and NETTYPE_CMWAP otherwise,
      * including when the extra info is null. Wi-Fi gives NETTYPE_WIFI, and any other type stays
      * 0.
      */
     public int getNetworkType()
 	{
 		int netType = 0;
 		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
 		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
 		if (networkInfo == null) 
 		{
 			return netType;
 		}
 		int nType = networkInfo.getType();
 		if (nType == ConnectivityManager.TYPE_MOBILE) 
 		{
 			String extraInfo = networkInfo.getExtraInfo();
 			if(extraInfo!=null){
	 			if (extraInfo.toLowerCase().equals("cmnet")) 
	 			{
	 				netType = NETTYPE_CMNET;
	 			} 
	 			else 
	 			{
	 				netType = NETTYPE_CMWAP;
	 			}
 			}
 			else
 			{
 				netType = NETTYPE_CMWAP;
 			}
 		}
 		else if (nType == ConnectivityManager.TYPE_WIFI) 
 		{
 			netType = NETTYPE_WIFI;
 		}
 		return netType;
 	}
}
