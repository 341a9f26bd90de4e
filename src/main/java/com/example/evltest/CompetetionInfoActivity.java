/*
 * Shows a student's competitions in a two-level expandable list and lets the user submit one
 * chosen award entry with a date and a remark. onCreate starts a loading animation and calls
 * getUpdate, which reads the stored last-update time and asks the server whether competition data
 * changed. getCompetetionUpdateHandler saves the new time and either asks for the full data,
 * handled by getCompetetionInfoHandler, or fills the list from the local database. Picking a child
 * sets race_sub_id, and the confirm button opens a dialog whose year, month and day wheels edit
 * actStart before the date is sent. The handlers share hasUpdate to decide which of them fills the
 * list, and each database use first sets the static DBHelper.DATABASE_NAME.
 */
package com.example.evltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.save.SharedPreferencesUtils;

import dataformat.CompetetionInfo;
import dataformat.UpdateTimeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import log.control.LogUtil;

import net.jalriro.NetServer;
import net.jalriro.NetThread;
import net.jalriro.SysApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import student.db.DBHelper;
import student.db.DBManager;

import widget.wheel.NumericWheelAdapter;
import widget.wheel.OnWheelChangedListener;
import widget.wheel.WheelView;

/**
 * Acts as the click listener for both the back and the confirm buttons, which onClick tells apart
 * by view id.
 */
public class CompetetionInfoActivity extends Activity implements View.OnClickListener{
	private EditText commentText;
	private TextView contentTextView;
	private TextView titleTextView;
	private Button backButton;
	private Button confirmButton;
	private View alertDialogView;
	private TextView student_name;
	private ExpandableListView competetionListView;
	/**
	 * Set by getCompetetionUpdateHandler; true means getCompetetionInfoHandler, not the update
	 * handler, stores and shows the list.
	 */
	private boolean hasUpdate = false;
	/**
	 * One toast is kept and reused, so repeated taps change its text instead of queueing new
	 * toasts.
	 */
	private Toast toast = null;
	private int student_id;
	
	/**
	 * Maps each parsed race name to its list of award marks; a second item with the same name
	 * replaces the first entry.
	 */
	private HashMap<String, ArrayList<String>> competetion_info = new HashMap<String, ArrayList<String>>();
	/**
	 * Items parsed from the server reply; after a failed fetch it is replaced by the rows read
	 * from the database.
	 */
	private ArrayList<CompetetionInfo> competetionInfo_list = new ArrayList<CompetetionInfo>();
	/**
	 * Items read from the local database when the server reports no update or an error.
	 */
	private ArrayList<CompetetionInfo> dBCompetetionInfo_list = new ArrayList<CompetetionInfo>();
	
	private CompetetionListAdapter adapter;
	private ImageView connect_ImageView;
	private Animation frameAnim;
	private RelativeLayout relativeLayout;
	
	private LinearLayout layout_wheel;
	private TextView tv_time;
	/**
	 * The date being edited in the submit dialog; the three wheel listeners change it and rewrite
	 * tv_time from it.
	 */
	private Calendar actStart = Calendar.getInstance();	//竞赛时间
	/**
	 * time_format below is built from these initial values when the object is constructed, so the
	 * resource strings loaded in onCreate affect only later uses of these fields.
	 */
	private String nian = "年";
	private String yue = "月";
	private String ri = "日";
	private String[] day_array;
	/**
	 * Year, then month and day padded to two digits, so month 3 prints as 03. getTime parses this
	 * text with a pattern that uses the same three suffix characters.
	 */
	private final String time_format = "%d"+nian+"%02d"+yue+"%02d"+ri;
	
	private NetServer server = NetServer.getInstance();
	/**
	 * -5 means no award entry is selected; the confirm button checks it and expanding a group
	 * resets it.
	 */
	private int race_sub_id = -5;
	/**
	 * The last highlighted child's label and row, kept so their colours can be restored when
	 * another child is picked.
	 */
	private TextView tempTextView;
	private View tempView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before the content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.competition_activity);
        
        actStart.setTimeInMillis( System.currentTimeMillis() );
	    // Sized to the number of days in the current month; the wheel listeners rebuild it
	    // whenever the month or year changes.
	    day_array = new String[actStart.getActualMaximum(Calendar.DATE)];
        
        connect_ImageView = (ImageView) this
				.findViewById(R.id.buffer_anim);
        relativeLayout = (RelativeLayout)this.findViewById(R.id.buff_layout);
        nian = this.getResources().getString(R.string.nian);
		yue = this.getResources().getString(R.string.yue);
		ri = this.getResources().getString(R.string.ri);
        
        //设置动画
		frameAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_networklist);
		LinearInterpolator lin = new LinearInterpolator();
		frameAnim.setInterpolator(lin);
		connect_ImageView.setVisibility(View.VISIBLE);
		relativeLayout.setVisibility(View.VISIBLE);
		connect_ImageView.startAnimation(frameAnim);
        
	    // The launching intent must carry extras with student_id and student_name; without extras
	    // getExtras returns null and this line throws.
	    student_id = getIntent().getExtras().getInt("student_id");
	    student_name = (TextView)findViewById(R.id.student_name);
	    student_name.setText(getIntent().getExtras().getString("student_name").toString());
	    competetionListView = (ExpandableListView)findViewById(R.id.competetion_expandList);
	    
	    backButton = (Button)findViewById(R.id.back_button);
	    confirmButton = (Button)findViewById(R.id.confirm_button);
	    backButton.setOnClickListener(this);
	    confirmButton.setOnClickListener(this);
	    
	    // Starts the asynchronous update check; the list adapter is only set later, by one of the
	    // handlers.
	    getUpdate();
	    
	    //设置子条目点击事件
	    competetionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				//改变所选中条目字体颜色
				TextView textView = (TextView)v.findViewById(R.id.competetion_name);
				// The child's name view is expected to carry its sub id as an Integer tag; a null
				// tag would fail when unboxed.
				race_sub_id = (Integer)textView.getTag();
				LogUtil.e("race_sub_id", String.valueOf(textView.getTag()));
				// Restores the colours of the previously picked child before highlighting the new
				// one.
				if(tempTextView != null) tempTextView.setTextColor(Color.BLACK);
				if(tempView != null) tempView.setBackgroundColor(Color.WHITE);
				tempTextView = (TextView)v.findViewById(R.id.competetion_name);
				tempTextView.setTextColor(0xff077dff);
				tempView = v;
				tempView.setBackgroundColor(Color.GRAY);
				// Returning true marks the click as handled.
				return true;
			}
		});
	    //二级列表只能展开一个
		competetionListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group so only one group is open at a time. Groups exist
				// only once a handler has set the adapter, so adapter is non-null here.
				for(int i=0;i<adapter.getGroupCount();i++){
					if(groupPosition != i){
						competetionListView.collapseGroup(i);
					}
				}
				// Clears the selection, since the highlighted child may sit in a group that was
				// just collapsed.
				race_sub_id = -5;
				if(tempTextView != null) tempTextView.setTextColor(Color.BLACK);
				if(tempView != null) tempView.setBackgroundColor(Color.WHITE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		Intent intent=new Intent();
		switch(view.getId()){
		case R.id.back_button:
		{
			intent.setClass(CompetetionInfoActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}break;
		case R.id.confirm_button:
		{
			// With nothing selected, only a reminder toast is shown and no dialog opens.
			if(race_sub_id == -5){
				if (toast == null) {
					toast = Toast.makeText(this, R.string.bisaijiangxiang,
							Toast.LENGTH_SHORT);
				} else {
					toast.setText(R.string.bisaijiangxiang);
				}
				toast.show();
			}else{
			//弹出对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// A fresh dialog view is inflated on each tap, and initWheelView looks up its
				// wheels in this view, so it must run after this assignment.
				alertDialogView = View.inflate(this, R.layout.alertdialog, null); 
				titleTextView = (TextView)alertDialogView.findViewById(R.id.title);
				contentTextView = (TextView)alertDialogView.findViewById(R.id.content);		
				//时间
				layout_wheel = (LinearLayout)alertDialogView.findViewById(R.id.linearLayout_wheel);
				layout_wheel.setVisibility(View.VISIBLE);
				tv_time = (TextView)alertDialogView.findViewById(R.id.textView_time);
				tv_time.setVisibility(View.VISIBLE);
				//备注
				commentText = (EditText)alertDialogView.findViewById(R.id.comment);
				commentText.setVisibility(View.VISIBLE);
				// Resets actStart to now, so wheel choices from an earlier dialog do not carry
				// over.
				actStart.setTimeInMillis(System.currentTimeMillis());
				tv_time.setText(String.format(time_format, actStart.get(Calendar.YEAR), actStart.get(Calendar.MONTH)+1,
						actStart.get(Calendar.DAY_OF_MONTH)));
				initWheelView();
				builder.setView(alertDialogView);
				titleTextView.setText(R.string.dasaishijian);
				contentTextView.setText(R.string.beizhu);
				builder.setPositiveButton(R.string.okk,new DialogInterface.OnClickListener() {  
					@Override
					public void onClick(DialogInterface dialog, int which) {   
						dialog.cancel();	
						// Appends midnight to the shown date to match getTime's full pattern;
						// getTime returns seconds as text, or null if parsing fails, in which case
						// Long.parseLong throws.
						String timeString = getTime(tv_time.getText()+"00时00分00秒");
						LogUtil.e("time\t", timeString);
						long submmitTime = Long.parseLong(timeString);
						//提交竞赛信息
						server.submmitCompetetionInfo(submmitCompetetionInfoHandler, student_id, race_sub_id,
								submmitTime, commentText.getText().toString());
					}  
				}); 
				builder.setNegativeButton(R.string.cancle,new DialogInterface.OnClickListener() {  
					@Override
					public void onClick(DialogInterface dialog, int which) {   
							dialog.cancel();
					}  
				});  
				// The dialog buttons exist only once the dialog is shown, so the colour and size
				// changes must come after show.
				AlertDialog alertDialog = builder.show();
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xff077dff);
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xff077dff);
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
	       		alertDialog.show();
			}
		}break;
		default:break;					
		}
	}
	
	//初始化 wheelView
	private void initWheelView()
     {   
		// Sets up the year, month and day wheels of the current dialog view, starting at today.
		// Each wheel's listener updates actStart and tv_time, and rebuilds the wheels whose ranges
		// depend on the changed field.
		final WheelView wheel_year = (WheelView)alertDialogView.findViewById(R.id.wheel_year);
		final WheelView wheel_month = (WheelView)alertDialogView.findViewById(R.id.wheel_month);
		final WheelView wheel_day = (WheelView)alertDialogView.findViewById(R.id.wheel_day);
		//设置是否循环滚动
		 wheel_year.setCyclic(false);
	     wheel_month.setCyclic(true);
	     wheel_day.setCyclic(true);
	     Calendar cur = Calendar.getInstance(); 
	     cur.setTimeInMillis(System.currentTimeMillis());
	     //月日时分秒 0-9的处理
   	     final String[] year_array = new String[10*4];
   	     for (int i = 0; i < year_array.length; i++)            	   
            year_array[i] = String.format("%02d", cur.get(Calendar.YEAR)-10+i);
   	     final String[] month_array = new String[12];
   	     for (int i = 0; i < month_array.length; i++)              
            month_array[i] = String.format("%02d", i+1);
            //初始化计数器
        wheel_year.setAdapter( new NumericWheelAdapter(year_array));
        // Index 10 is the current year, given how year_array is filled.
        wheel_year.setCurrentItem(10); 
        //添加"年"监听   
        wheel_year.TEXT_SIZE = (int)this.getResources().getDimension(R.dimen.wheel_text_size);
        wheel_year.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Rewrites the label at the old index from actStart before the year changes.
					year_array[oldValue] = String.format("%02d", actStart.get(Calendar.YEAR));
					// With a lenient Calendar, a leap day carried into a non-leap year rolls over
					// to the first day of the next month, which is why the day and month wheels
					// are rebuilt below.
					actStart.set(Calendar.YEAR, Integer.valueOf(year_array[newValue]));
					tv_time.setText(String.format(time_format, actStart.get(Calendar.YEAR), actStart.get(Calendar.MONTH)+1,
							actStart.get(Calendar.DAY_OF_MONTH)));
					year_array[newValue] = String.format("%02d", actStart.get(Calendar.YEAR));
					wheel_year.setCurrentItem(newValue);
					// The number of days in the month can change with the year, so the day list is
					// rebuilt at the new month's length.
					day_array = new String[actStart.getActualMaximum(Calendar.DATE)];
					for(int i=0; i<day_array.length; i++){
						day_array[i] = String.format("%02d", i+1);
					}
					day_array[actStart.get(Calendar.DAY_OF_MONTH)-1] = String.format("%02d", actStart.get(Calendar.DAY_OF_MONTH));
        			wheel_day.setAdapter(new NumericWheelAdapter(day_array));
        			wheel_day.setCurrentItem(actStart.get(Calendar.DAY_OF_MONTH)-1);
        			//刷新月
        			for (int i = 0; i < month_array.length; i++)              
    		            month_array[i] = String.format("%02d", i+1);
        			// Rebuilds the month wheel, because the rollover above may have moved actStart
        			// into another month.
        			month_array[actStart.get(Calendar.MONTH)] = String.format("%02d", actStart.get(Calendar.MONTH)+1);
        			wheel_month.setAdapter( new NumericWheelAdapter(month_array));
        			wheel_month.setCurrentItem(actStart.get(Calendar.MONTH));
				}
		});
        //添加"月"监听   
        month_array[cur.get(Calendar.MONTH)] = String.format("%02d", cur.get(Calendar.MONTH)+1);
        wheel_month.setAdapter(new NumericWheelAdapter(month_array));
        wheel_month.setCurrentItem(cur.get(Calendar.MONTH));
        wheel_month.TEXT_SIZE = (int)this.getResources().getDimension(R.dimen.wheel_text_size);
        wheel_month.addChangingListener(new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				LogUtil.e("test1", String.valueOf(actStart.get(Calendar.MONTH)+1));
				// Setting a month with fewer days than the current day rolls forward: day 31 with
				// index 3 becomes the first day of index 4, and the wheel is then moved to 4.
				actStart.set(Calendar.MONTH, newValue);
				LogUtil.e("test2", String.valueOf(actStart.get(Calendar.MONTH)+1));
				tv_time.setText(String.format(time_format, actStart.get(Calendar.YEAR), actStart.get(Calendar.MONTH)+1,
						actStart.get(Calendar.DAY_OF_MONTH)));
				month_array[newValue] = String.format("%02d", actStart.get(Calendar.MONTH)+1);
				// Puts back the plain label of the month that was left.
				month_array[oldValue] = String.format("%02d", oldValue+1);
				wheel.setCurrentItem(actStart.get(Calendar.MONTH));
				// Rebuilds the day list at the new month's length and keeps the wheel on
				// actStart's day.
				day_array = new String[actStart.getActualMaximum(Calendar.DATE)];
				for(int i=0; i<day_array.length; i++){
					day_array[i] = String.format("%02d", i+1);
				}
				day_array[actStart.get(Calendar.DAY_OF_MONTH)-1] = String.format("%02d", actStart.get(Calendar.DAY_OF_MONTH));
    			wheel_day.setAdapter(new NumericWheelAdapter(day_array));
    			wheel_day.setCurrentItem(actStart.get(Calendar.DAY_OF_MONTH)-1);
		}
		});
        // The month listener may have left day_array at another month's length.
        day_array = new String[actStart.getActualMaximum(Calendar.DATE)];
        for (int i = 0; i < day_array.length; i++)              
    		day_array[i] = String.format("%02d", i+1);
        // At setup the day wheel is placed on today's day, taken from cur.
        day_array[cur.get(Calendar.DAY_OF_MONTH)-1] = String.format("%02d", cur.get(Calendar.DAY_OF_MONTH));
		wheel_day.setAdapter(new NumericWheelAdapter(day_array));
        wheel_day.setCurrentItem(cur.get(Calendar.DAY_OF_MONTH)-1);
        wheel_day.TEXT_SIZE = (int)this.getResources().getDimension(R.dimen.wheel_text_size);
        wheel_day.addChangingListener(new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel index is zero-based, so index 0 sets day 1.
				actStart.set(Calendar.DATE, newValue+1);
				tv_time.setText(String.format(time_format, actStart.get(Calendar.YEAR), actStart.get(Calendar.MONTH)+1,
						actStart.get(Calendar.DAY_OF_MONTH)));
				day_array[newValue] = String.format("%02d", actStart.get(Calendar.DAY_OF_MONTH));
				wheel.setCurrentItem(newValue);
				// Puts back the plain label of the day that was left.
				day_array[oldValue] = String.format("%02d", oldValue+1);
		}
		});

     }
	
	//提交比赛成绩
	private Handler submmitCompetetionInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null reply means the request failed and only a toast is shown. Otherwise the first
			// two characters are a status code, and a reply shorter than two characters would make
			// substring throw.
			if (msg.obj != null) {
				String respHtml = (String) msg.obj;
				String infoCode = respHtml.substring(0, 2);
				// Code 00 means the submission was accepted.
				if (infoCode.equals("00")){
					//弹出框
					AlertDialog.Builder builder = new AlertDialog.Builder(CompetetionInfoActivity.this);
					alertDialogView = View.inflate(CompetetionInfoActivity.this, R.layout.alertdialog, null); 
					titleTextView = (TextView)alertDialogView.findViewById(R.id.title);
					contentTextView = (TextView)alertDialogView.findViewById(R.id.content);				
					builder.setView(CompetetionInfoActivity.this.alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.tijiaochenggong);
					builder.setPositiveButton(R.string.zhidao,new DialogInterface.OnClickListener() {  
							@Override
							public void onClick(DialogInterface dialog, int which) {   
								// After a successful submit, pressing the button returns to
								// MainActivity and closes this screen.
								dialog.cancel();	
								Intent intent=new Intent();
								intent.setClass(CompetetionInfoActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}  
						});  
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
					alertDialog.show();
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(CompetetionInfoActivity.this);
					alertDialogView = View.inflate(CompetetionInfoActivity.this, R.layout.alertdialog, null); 
					titleTextView = (TextView)alertDialogView.findViewById(R.id.title);
					contentTextView = (TextView)alertDialogView.findViewById(R.id.content);				
					builder.setView(CompetetionInfoActivity.this.alertDialogView);
					titleTextView.setText(R.string.tishi);
					// For any other code the whole reply text, status code included, is shown as
					// the message.
					contentTextView.setText(respHtml);//错误信息
					builder.setPositiveButton(R.string.zhidao,new DialogInterface.OnClickListener() {  
							@Override
							public void onClick(DialogInterface dialog, int which) {   
								dialog.cancel();
							}  
						});  
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
					alertDialog.show();
				}
			}else{
				//网络异常
				Toast.makeText(CompetetionInfoActivity.this,getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	//更新通知
	public void getUpdate(){
		//查询更新时间
		DBHelper.DATABASE_NAME = DBHelper.dataBase_name+"updateTimeInfo.db";
		DBManager dbManager = new DBManager(this);
		// The returned record is dereferenced directly, so getUpdateTimeInfo must return an object
		// even when no row exists yet.
		UpdateTimeInfo updateTime = dbManager.getUpdateTimeInfo("competetionInfoUpdateTime");
		// Sends the stored time so the server can tell whether data changed; the reply arrives in
		// getCompetetionUpdateHandler.
		server.getCompetetionInfoUpdate(getCompetetionUpdateHandler, updateTime.updateDateTimeInMillis);
		dbManager.closeDB();
	}
	
	//更新通知返回
	private Handler getCompetetionUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String respHtml = (String) msg.obj;
				String infoCode = respHtml.substring(0, 2);
				if (infoCode.equals("00")){
					// After the 00 code the reply is fields split on ||; the first is the new
					// update time in milliseconds.
					String[] contents = respHtml.substring(2).split("\\|\\|");
					DBHelper.DATABASE_NAME = DBHelper.dataBase_name+"updateTimeInfo.db";
					DBManager dbManager = new DBManager(CompetetionInfoActivity.this);
					// An existing row is updated and keeps its stored updateDate; otherwise a new
					// row is inserted.
					if(dbManager.getUpdateTimeInfo("competetionInfoUpdateTime").updateDate != null)//更新
						dbManager.updateItemUpdateTime("competetionInfoUpdateTime", Long.parseLong(contents[0]), dbManager.getUpdateTimeInfo("competetionInfoUpdateTime").updateDate);
					else//插入
						dbManager.insertUpdateTime("competetionInfoUpdateTime", Long.parseLong(contents[0]));
					dbManager.closeDB();
					// The list is filled by getCompetetionInfoHandler once the full data arrives,
					// not by the block at the end of this method.
					hasUpdate = true;
					//有更新，提取最新内容
					server.getCompetetionInfo(getCompetetionInfoHandler);
				}else if(infoCode.equals("01")){
					hasUpdate = false;
				}else if(infoCode.equals("02")){
					hasUpdate = false;
				}else if(infoCode.equals("09")){
					//退出登录并返回登录界面
					hasUpdate = false;
					//弹出提示框
					AlertDialog.Builder builder = new AlertDialog.Builder(CompetetionInfoActivity.this);
					// The dialog cannot be cancelled, so the user must press its button to
					// continue.
					builder.setCancelable(false);
					alertDialogView = View.inflate(CompetetionInfoActivity.this, R.layout.alertdialog, null); 
					titleTextView = (TextView)alertDialogView.findViewById(R.id.title);
					contentTextView = (TextView)alertDialogView.findViewById(R.id.content);				
					builder.setView(alertDialogView);
					titleTextView.setText("\ufffd\ufffd\u02be");
					contentTextView.setText("\ufffd\ufffd\u00bc\u05f4\u032c\ufffd\ucce3,\ufffd\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd\ufffd!\n\ufffd\u02fa\u017f\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\u03f5\ufffd\u00bc\ufffd\u02e1\ufffd");
					builder.setPositiveButton("\u0237\ufffd\ufffd",new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();	
							// Clears the session context, stops the network thread flag, empties
							// the ViewHolder caches and the stored login fields, then exits the
							// app and opens LoginActivity.
							SysApplication.getInstance().setContext(null);
							NetThread.isOver = true;
							ViewHolder.hashMap.clear();
							ViewHolder.subHashMap.clear();
							ViewHolder.fillHashMap.clear();
							ViewHolder.student_fill_item.clear();
							SharedPreferencesUtils.setParam(CompetetionInfoActivity.this, "auto_login", false);
							SharedPreferencesUtils.setParam(CompetetionInfoActivity.this, "user_name", "");
							SharedPreferencesUtils.setParam(CompetetionInfoActivity.this, "password", "");
							CompetetionInfoActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
							SysApplication.getInstance().exit();
							Intent intent = new Intent();
							intent.setClass(CompetetionInfoActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					});
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
					alertDialog.show();
				}else{
					//其他错误
					hasUpdate = false;
					AlertDialog.Builder builder = new AlertDialog.Builder(CompetetionInfoActivity.this);
					alertDialogView = View.inflate(CompetetionInfoActivity.this, R.layout.alertdialog, null); 
					titleTextView = (TextView)alertDialogView.findViewById(R.id.title);
					contentTextView = (TextView)alertDialogView.findViewById(R.id.content);				
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(respHtml);//错误信息
					builder.setPositiveButton(R.string.zhidao,new DialogInterface.OnClickListener() {  
							@Override
							public void onClick(DialogInterface dialog, int which) {   
								dialog.cancel();
							}  
						});  
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
					alertDialog.show();
				}
			}else{
				//网络异常
				hasUpdate = false;
				Toast.makeText(CompetetionInfoActivity.this,getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT).show();
			}
			// Every path except code 00, including network failure, fills the list from
			// competetionInfo.db and hides the loading animation.
			if(!hasUpdate){
				//从数据库读取竞赛信息
				DBHelper.DATABASE_NAME = DBHelper.dataBase_name+"competetionInfo.db";
				DBManager dbManager = new DBManager(CompetetionInfoActivity.this);
				dBCompetetionInfo_list = dbManager.getCompetetionInfo();
				dbManager.closeDB();
				adapter = new CompetetionListAdapter(CompetetionInfoActivity.this, dBCompetetionInfo_list);
				competetionListView.setAdapter(adapter);
				connect_ImageView.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.GONE);
				connect_ImageView.clearAnimation();
			}
		}
	};
	
	//获取竞赛信息返回
	private Handler getCompetetionInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String respHtml = (String) msg.obj;
				// Two-character status code as in the other handlers; 00 means the payload
				// follows.
				String infoCode = respHtml.substring(0, 2);
				if (infoCode.equals("00")){
		             // 返回数据正常
					//对每一竞赛信息用||分割
					String[] contents = respHtml.substring(2).split("\\|\\|");
					for (String str : contents) {
						// Base64解码
						str = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
						//Json解析...
			    		JSONTokener jsonParser = new JSONTokener(str); // 根据JSON格式的字符串创建JSONTokener对象
			    		if(jsonParser != null){
			    			try {
			    				// A field whose JSON is not an object makes this cast throw
			    				// ClassCastException, which the catch below does not handle.
			    				JSONObject competetionInfo_json = (JSONObject)jsonParser.nextValue(); // 解析创建一个JSONObject对象
			    				CompetetionInfo competetionItem = new CompetetionInfo();
			    				competetionItem.race_id = competetionInfo_json.getInt("race_id");
			    				competetionItem.race_name = competetionInfo_json.getString("race_name");
			    				// sub is a string holding a JSON array whose elements are
			    				// themselves JSON strings, hence the String cast before parsing
			    				// each one.
			    				String subString = competetionInfo_json.getString("sub");
			    				JSONArray jsArray = new JSONArray(subString);
			    				// The first pass collects only the ranks, so they can be sorted
			    				// before the entries are gathered.
			    				for(int i=0; i<jsArray.length(); i++){
			    					JSONObject sub_json = new JSONObject((String)jsArray.get(i));
			    					competetionItem.race_rank.add(sub_json.getInt("rank"));
			    				}
			    				// Ranks are sorted first, then for each rank every sub entry is
			    				// scanned. The four parallel lists end up index-aligned in
			    				// ascending rank order, e.g. ranks [2,1] yield the rank-1 entry
			    				// first. A rank shared by k entries appears k times in race_rank;
			    				// it is scanned once, so each of those entries is appended once.
			    				Collections.sort(competetionItem.race_rank);
			    				for(int j=0; j<competetionItem.race_rank.size(); j++){
			    					if(j>0 && competetionItem.race_rank.get(j).equals(competetionItem.race_rank.get(j-1))) continue;
			    					for(int i=0; i<jsArray.length(); i++){
				    					JSONObject sub_json = new JSONObject((String)jsArray.get(i));
				    					if(sub_json.getInt("rank") == competetionItem.race_rank.get(j)){
				    						competetionItem.race_details_id.add(sub_json.getInt("race_sub_id"));
				    						competetionItem.race_mark_list.add(sub_json.getString("race_mark"));
				    						competetionItem.race_exp.add(sub_json.getInt("exp"));
				    						competetionItem.race_halo_id.add(sub_json.getInt("halo_id"));
				    					}
				    				}
			    				}
			    				competetionInfo_list.add(competetionItem);
			    				competetion_info.put(competetionItem.race_name, competetionItem.race_mark_list);
			    			} catch (JSONException e) {
			    				e.printStackTrace();
			    			}
			    		}
					}
				}else{
					//数据获取出错
					AlertDialog.Builder builder = new AlertDialog.Builder(CompetetionInfoActivity.this);
					alertDialogView = View.inflate(CompetetionInfoActivity.this, R.layout.alertdialog, null); 
					titleTextView = (TextView)alertDialogView.findViewById(R.id.title);
					contentTextView = (TextView)alertDialogView.findViewById(R.id.content);				
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(respHtml);//错误信息
					builder.setPositiveButton(R.string.zhidao,new DialogInterface.OnClickListener() {  
							@Override
							public void onClick(DialogInterface dialog, int which) {   
								dialog.cancel();
							}  
						});  
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xff077dff);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
					alertDialog.show();
				}
			}else {
				//网络异常
				Toast.makeText(CompetetionInfoActivity.this,getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT).show();
			}
			// Only after a reported update are the fetched items stored and shown. A failed fetch
			// keeps the stored items and shows them.
			if(hasUpdate){
				//保存更新数据库
				DBHelper.DATABASE_NAME = DBHelper.dataBase_name+"competetionInfo.db";
				DBManager dbManager = new DBManager(CompetetionInfoActivity.this);
				// Both tables are cleared before writing, so rows from older data do not remain
				// next to the new items.
				if (msg.obj != null && ((String) msg.obj).startsWith("00")) {
					dbManager.clearTable("competetionInfo");
					dbManager.clearTable("competetionPrizeInfo");
					dbManager.addCompetetionInfo(competetionInfo_list);
					dbManager.addCompetetionPrizeInfo(competetionInfo_list);
				} else {
					// After a failed fetch, the list is replaced by the stored items so the screen
					// still shows data.
					competetionInfo_list = dbManager.getCompetetionInfo();
				}
				dbManager.closeDB();
				// A new adapter is built each time, which also drops any earlier selection
				// highlight.
				adapter = new CompetetionListAdapter(CompetetionInfoActivity.this, competetionInfo_list);
				competetionListView.setAdapter(adapter);
				connect_ImageView.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.GONE);
				connect_ImageView.clearAnimation();
			}
		}
	};
	
	//时间戳转换
	public String getTime(String usr_time) {
        String re_time = null;
        // Uses the device's default time zone and locale, so the midnight time is parsed as local
        // midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        try {
            // Milliseconds since the epoch have 13 digits for present-day times, so keeping the
            // first 10 digits equals dividing by 1000 and gives seconds.
            re_time = String.valueOf(sdf.parse(usr_time).getTime()).substring(0, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when parsing fails, since re_time keeps its initial value.
        return re_time;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	
}
