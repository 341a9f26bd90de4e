package com.example.evltest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.save.SharedPreferencesUtils;

import dataformat.FillQuestionAnswerItem;
import dataformat.ObserveItemInfo;
import dataformat.SettingData;
import dataformat.Student_value_info;
import dataformat.SubmitData;
import dataformat.SubmmitDateInfo;
import dataformat.UpdateTimeInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import log.control.LogUtil;

import net.jalriro.ConnectionChangeReceiver;
import net.jalriro.NetServer;
import net.jalriro.NetThread;
import net.jalriro.SysApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import popwindow.PopMenu;

import student.db.DBHelper;
import student.db.DBManager;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener {
	
	
	
	/**
	 * Counts successful submissions and "already submitted" rollovers; apart from being
	 * incremented, it only appears in the debug print in addServerTime.
	 */
	private  int submitCount=0;
	/**
	 * Request code matched in onActivityResult, where a returned "student_list" extra replaces the
	 * shown students.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private List<View> views; // 滑动的页面
	/**
	 * The three tab images in page order 0, 1, 2; InitTextView fills it in the same order as the
	 * ViewPager pages.
	 */
	private List<ImageView> mTabs = new ArrayList<ImageView>();
	private ImageView studentListTab, performenceTab, competetionTab;
	private View studentListPage, performencePage, competetionPage; // 三个页面
	private TextView question_name,question_count;
	private Button next_button, pre_button, submmit_button;
	private ImageButton settingsButton;
	private TextView titleView,contentTextView,titleTextView;
	private View alertDialogView;
	private ConnectionChangeReceiver mNetworkStateReceiver;
	private TextView performenceTextView,submitTitle,endlineTextView;
	private int bmpW;
	// 偏移量
	private int offset = 0;
	/**
	 * Spinner animation shown with relativeLayout as a loading overlay while a request is pending;
	 * each reply handler hides it again.
	 */
	private Animation frameAnim;
	/**
	 * Set to 1 the first time getSubmmitDate stores submitDateTimeInMillis, so later calls keep
	 * that first value; onRestart resets it to 0 so the next call stores it again.
	 */
	private int flag = 0;// 提交时间的标志
	/**
	 * Tells getObserveItemHandler whether to rewrite the question tables from the download;
	 * getObserveItemUpdateHandler sets it from the server's status code.
	 */
	public boolean hasUpdate = false;
	/**
	 * True once the "not yet submitted" reminder has been shown or the day is known to be
	 * submitted, which stops the reminder dialog from showing again; a successful submit and
	 * onRestart set it back to false.
	 */
	private boolean submitRemander=false;
	/**
	 * Fill-in answers per observe_item_id, loaded from the database by InitData; the value for the
	 * shown item is installed as ViewHolder.fillHashMap.
	 */
	private HashMap<Integer, HashMap<Integer, ArrayList<String>>> fillAnswerMap = new HashMap<Integer, HashMap<Integer, ArrayList<String>>>();
    /**
     * Runs parallel to fillAnswerMap: per observe_item_id, the map that becomes
     * ViewHolder.student_fill_item.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> student_fillHashMap = new HashMap<Integer, HashMap<Integer, Integer>>();
	/**
	 * Per observe_item_id, the student-keyed answer map that becomes ViewHolder.hashMap when that
	 * item is shown.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> ansHashMap = new HashMap<Integer, HashMap<Integer, Integer>>();
	/**
	 * Per observe_item_id, maps student id to the chosen observe_sub_id; the submit dialog reads
	 * it to build one JSON entry per rated student.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> ansTagHashMap = new HashMap<Integer, HashMap<Integer, Integer>>();
	/**
	 * Students whose level_id lies in the shown item's level range; getStudentList appends to it,
	 * and performenceAdapter holds the same list object, so callers clear it before refilling.
	 */
	private ArrayList<Student_value_info> student_list = new ArrayList<Student_value_info>();
	/**
	 * Student ids decoded from the parent-message reply; getStudentListHandler sets hasMessage on
	 * each matching student.
	 */
	private ArrayList<String> message_student_list = new ArrayList<String>();
	/**
	 * Students parsed from the latest server reply; they replace dataArrayList only when at least
	 * one was parsed, so a failed fetch keeps the stored list.
	 */
	private ArrayList<Student_value_info> tempDataArrayList = new ArrayList<Student_value_info>();
	/**
	 * Saved choice answers for the submission date, read by InitData; submitDataTag and fillList
	 * are filled the same way, and fillList is also read when building the submit payload.
	 */
	private ArrayList<SubmitData> submitDatas = null;
	private ArrayList<SubmitData> submitDataTag = null;
	private ArrayList<FillQuestionAnswerItem> fillList = null;
	private TextView noMessage;
	/**
	 * Items to show for the submission date after the weekday and level filters; question_number
	 * indexes into it.
	 */
	private ArrayList<ObserveItemInfo> questionStrings = new ArrayList<ObserveItemInfo>();
	/**
	 * Rows read from question.db; getQuestionList merges these with subItemList to rebuild
	 * questionStrings.
	 */
	ArrayList<ObserveItemInfo> dBquestionList;
	ArrayList<ObserveItemInfo> subItemList;
	/**
	 * Calendar fixed to GMT+8; only addServerTime moves it.
	 */
	private Calendar gmt8Calendar;
	/**
	 * Calendar.DAY_OF_WEEK value of the submission date as set by getSubmmitDate; getQuestionList
	 * and getQuestionListFromNet then remap it to a class-day position.
	 */
	private int submmitWeekday;
	private NetServer server = NetServer.getInstance();
	/**
	 * Items parsed from the most recent download; getQuestionListFromNet filters these directly.
	 */
	private ArrayList<ObserveItemInfo> observeItemList = new ArrayList<ObserveItemInfo>();
	/**
	 * question_number indexes the shown item; temp_question_number keeps that position so
	 * initQuestions can restore it after the list is rebuilt.
	 */
	private int question_number = 0, temp_question_number = 0;
	/**
	 * Current students; it stays null until a server reply, the offline load or a scan result sets
	 * it.
	 */
	private ArrayList<Student_value_info> dataArrayList;
	private ListView student_listView,
			student_performence_listView, student_info_listView;
    private  ImageView hasMessage;
	/**
	 * Holds seconds since the epoch, because getTime returns a 10-digit seconds string; set once
	 * per flag cycle by getSubmmitDate and also by addTime.
	 */
	private long submitDateTimeInMillis;
	/**
	 * Row last tapped in the student list; it is drawn gray and set back to white on the next tap
	 * and in onRestart.
	 */
	private View tempView;

	private ImageView connect_ImageView;
	private RelativeLayout relativeLayout;
	/**
	 * "YES" or "NO" as last decided by addTime; it is written with every submission-date row that
	 * addTime and initQuestions insert.
	 */
	private String state = "NO";
	private StudentListViewAdapter adapter;
	private StudentPerformenceListAdapter performenceAdapter;
	private StudentCompetetionListAdapter competetionAdapter;
	/**
	 * Weekday numbers 1 to 7 that are missing from the latest class-day setting; addTime rebuilds
	 * it and initQuestions reads it, so it stays empty until addTime has run.
	 */
	private ArrayList<Integer> noClassDays = new ArrayList<Integer>();

	/**
	 * One Toast reused for every message, so a new text replaces the shown one instead of queuing
	 * another toast.
	 */
	private Toast toast = null;
	private int back_count = 0;
	private long clickTime = 0;// 第一次点击EXIT按键时记录时间
	
	/**
	 * Per-user database folder ending in "/"; each DBManager use appends a file name to it, such
	 * as "question.db".
	 */
	private String dataBase_name;
	
	
	/**
	 * Makes the submit button add the last page's students to submitStudentCount only once, even
	 * if the button is pressed again after cancelling.
	 */
	private boolean submit_button_clicked=false;
	/**
	 * Running total of students on the pages passed with next and submit, minus those on pages
	 * left with back; the submit dialog compares it with the number of rated entries.
	 */
	private int submitStudentCount=0;
	
	/**
	 * Handles the reply to the observation-item update check that getUpdate sends. "00" records
	 * the new update time and requests a full download; "01", "02", other codes and a null reply
	 * fall back to the local question table.
	 */
	private Handler getObserveItemUpdateHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.obj!=null){
				String respHtml = (String) msg.obj;
				// The first two characters are the status code; a reply shorter than two
				// characters would throw here.
				String informCode=respHtml.substring(0, 2);
				if(informCode.equals("00")){
					// After the code, contents[0] holds the new update timestamp, which is stored
					// under the key "observeItemInfoUpdateTime".
					String [] contents=respHtml.substring(2).split("\\|\\|");
					DBHelper.DATABASE_NAME=dataBase_name+"updateTimeInfo.db";
					DBManager dbManager= new DBManager(MainActivity.this);
					// An updateDateTimeInMillis of 0 is taken to mean no row exists yet, so the
					// code inserts one; otherwise it updates the row and keeps its stored date.
					if(dbManager.getUpdateTimeInfo("observeItemInfoUpdateTime").updateDateTimeInMillis!=0){
						dbManager.updateItemUpdateTime("observeItemInfoUpdateTime", Long.parseLong(contents[0]), dbManager.getUpdateTimeInfo("observeItemInfoUpdateTime").updateDate);
					}
					else{
						dbManager.insertUpdateTime("observeItemInfoUpdateTime", Long.parseLong(contents[0]));
					}
					dbManager.closeDB();				
					hasUpdate=true;			
					// hasUpdate was set to true first, so when the download reply arrives,
					// getObserveItemHandler rewrites question.db and rebuilds the list.
					server.getObserveItem(getObserveItemHandler);
				}
				else if(informCode.equals("01")){  //没有新的更新
					hasUpdate=false;
				}
				else if(informCode.equals("02")){
					hasUpdate=false;
				}
				else if(informCode.equals("09")){
					AlertDialog.Builder under_builder = new AlertDialog.Builder(
							MainActivity.this);
					under_builder.setCancelable(false);
					alertDialogView = View.inflate(MainActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					under_builder.setView(alertDialogView);
					titleTextView.setText("提示");
					contentTextView.setText("登录状态异常,将退出程序!\n账号可能在其他设备上登录了。");
					under_builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									SysApplication.getInstance().setContext(null);
									NetThread.isOver=true;
									ViewHolder.hashMap.clear();
						    	 	ViewHolder.subHashMap.clear();
						    	 	ViewHolder.fillHashMap.clear();
						    	 	ViewHolder.student_fill_item.clear();
									
									
							        SharedPreferencesUtils.setParam(MainActivity.this, "auto_login", false);
									SharedPreferencesUtils.setParam(MainActivity.this, "user_name", "");
									SharedPreferencesUtils.setParam(MainActivity.this, "password", "");					
									MainActivity.this.overridePendingTransition(
											R.anim.zoomin, R.anim.zoomout);
									SysApplication.getInstance().exit();
									Intent intent1 = new Intent();
									intent1.setClass(MainActivity.this,
											LoginActivity.class);
									startActivity(intent1); // 回到登录界面
								}
							});
					AlertDialog dialog = under_builder.show();
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextSize(18);
					dialog.show();	
				}
				else {		    	
					hasUpdate=false;
				}		
			}
			else{
				// A null obj means no reply text arrived; the shared toast shows the error_outtime
				// string.
				if (toast == null) {
					toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT);
				} else {
					toast.setText(getResources().getString(R.string.error_outtime));
				}
				toast.show();
				hasUpdate=false;
	    	}	
			
			// Without an update, the list is rebuilt from the local database. If question.db is
			// empty, a download is requested once, but the list built now is empty until
			// getObserveItemHandler rebuilds it.
			if(hasUpdate==false){
				 DBHelper.DATABASE_NAME=dataBase_name+"question.db";
				 DBManager dbManager = new DBManager(MainActivity.this);
				 dBquestionList = dbManager.getQuestions();
				 subItemList = dbManager.getQuestionSub();
		 		if(dBquestionList.size()==0){ //更新下载一次
		 			hasUpdate=true;
		 			server.getObserveItem(getObserveItemHandler);		 			
		 		}			
				questionStrings.clear();
				getQuestionList();
				dbManager.closeDB();
				initQuestions();
				// Hiding the overlay here ends the loading state that updateSurface or onRestart
				// started.
				connect_ImageView.setVisibility(View.GONE);
		        relativeLayout.setVisibility(View.GONE);
		        connect_ImageView.clearAnimation();

			}
				
		}
	};
	
	//获取上次提交当天的日期
	private Handler getLastdateHandler=new Handler() {
        // Receives the last submission time in seconds and passes it to addTime with step 3, which
        // inserts the next submission-date row and may post a "02" to submmitHandler when the time
        // is today or later. The request is sent each time InitData runs and each time page 1 is
        // selected; an empty reply calls addTime with a fixed value instead of a parsed one.
        @Override
        public void handleMessage(Message msg) 
        {
     	   super.handleMessage(msg);
            if(msg.obj!=null)
            {
                String respHtml = (String) msg.obj;
                if(!respHtml.equals(""))
                {
                	addTime(Long.parseLong(respHtml),3);
                }
                else
                {
  
                	addTime(2,3);
                }
                
            }
        }
	};
	
	/**
	 * Parses the full observation-item download into observeItemList and, when hasUpdate is set,
	 * replaces question.db and rebuilds the page. A null reply only shows a toast, and the
	 * hasUpdate branch below still runs.
	 */
	private Handler getObserveItemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			

			if (msg.obj != null) {
				String respHtml = (String) msg.obj;
				String informCode = respHtml.substring(0, 2);
				if (informCode.equals("00")) {
					observeItemList.clear();
					String[] contents = respHtml.substring(2).split("\\|\\|");
					// Each "||"-separated segment is Base64 JSON for one item; a segment that
					// fails to parse is skipped through the JSONException catch, and the other
					// items are still read.
					for (String str : contents) {
						String json = new String(Base64.decode(str.getBytes(),
								Base64.DEFAULT));
						JSONTokener jsonParser = new JSONTokener(json);
						if (jsonParser != null) {
							try {
								JSONObject observeItemInfo = (JSONObject) jsonParser
										.nextValue();
								ObserveItemInfo observeItem = new ObserveItemInfo();
								observeItem.observe_item_id = observeItemInfo
										.getInt("observe_item_id");
								observeItem.observe_item_name = observeItemInfo
										.getString("observe_item_name");
								observeItem.explain = observeItemInfo
										.getString("explain");
								observeItem.eva_type = observeItemInfo.getInt("eva_type");
								observeItem.begin_level = observeItemInfo.getInt("begin_level");
								observeItem.end_level = observeItemInfo.getInt("end_level");
								observeItem.display_day = observeItemInfo.getInt("display_day");
								// A judgement item (eva_type 0) keeps two options: the first sub
								// entry becomes choice_No and each later entry overwrites
								// choice_Yes. For example, subs [A id 5, B id 6] give No = A/5 and
								// Yes = B/6; with three entries, the third one wins Yes.
								if (observeItem.eva_type == 0) { // 处理是否判断
									String subString = observeItemInfo
											.getString("sub");
									JSONArray jsonArray = new JSONArray(
											subString);
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each element of "sub" is itself a JSON string, so it is
										// cast to String and parsed a second time.
										JSONObject object = new JSONObject(
												(String) jsonArray.get(i));
										observeItem.observe_sub_id = object
												.getInt("observe_sub_id");
										observeItem.observe_sub_name = object
												.getString("observe_sub_name");
										if (i == 0) {
											observeItem.choice_No = observeItem.observe_sub_name;
											observeItem.choice_No_Tag = observeItem.observe_sub_id;
										} else {
											
											observeItem.choice_Yes = observeItem.observe_sub_name;
											observeItem.choice_Yes_Tag = observeItem.observe_sub_id;
										}
									}
									observeItemList.add(observeItem);
									
							
								} else if (observeItem.eva_type == 1) {// 处理选择
									String subString = observeItemInfo
											.getString("sub");
									JSONArray jsonArray = new JSONArray(
											subString);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = new JSONObject(
												(String) jsonArray.get(i));
										observeItem.choosen_question_item_tag.add(object
												.getInt("observe_sub_id"));
										observeItem.choosen_question_item.add(object
												.getString("observe_sub_name"));
										
									}
									observeItemList.add(observeItem);
								} else if (observeItem.eva_type == 2) { // 处理填空题
	
									// A fill-in item (eva_type 2) has a name with "%d"
									// placeholders; the first two pieces are kept and numbered.
									// For example, "ran %d laps in %d min" splits into "ran ", "
									// laps in ", " min" and becomes "ran (1) laps in (2)", so any
									// text after the second placeholder is not shown.
									String[] itemString = observeItem.observe_item_name.split("%d");
									observeItem.observe_item_name = itemString[0]+"(1)"+itemString[1]+"(2)";
									
									observeItemList.add(observeItem);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
				}

			} else {
				if (toast == null) {
					toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT);
				} else {
					toast.setText(getResources().getString(R.string.error_outtime));
				}
				toast.show();
			}
			
			// Both tables are cleared before the adds, so question.db and questionSub hold exactly
			// the downloaded items.
			if(hasUpdate==true){
				 DBHelper.DATABASE_NAME=dataBase_name+"question.db";
				 DBManager dbManager = new DBManager(MainActivity.this); 
				 dbManager.clearTable("question");
				 dbManager.clearTable("questionSub");
				 dbManager.addQuestions(observeItemList); 
				 dbManager.addQuestionSub(observeItemList);
				 dbManager.closeDB();
				 
				//重新生成考察项列表
				questionStrings.clear();
				// Filters the downloaded list in memory instead of re-reading the database, then
				// initQuestions shows the item at temp_question_number.
				getQuestionListFromNet();
				initQuestions();
				connect_ImageView.setVisibility(View.GONE);
		        relativeLayout.setVisibility(View.GONE);
		        connect_ImageView.clearAnimation();					
			}		
		}
	};
	
	/**
	 * Handles the parent-message reply: "00" stores the message update time and collects the
	 * student ids that have new messages, "03" only logs, and "09" forces a new login. Whatever
	 * the reply, it then requests the student list, so the chain carries on even after an error.
	 */
	private Handler getParentMessageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.obj!=null){
				String respHtml = (String) msg.obj;
				String informCode=respHtml.substring(0, 2);
				// The list is cleared before the code is checked, so any reply other than "00"
				// leaves no students flagged from this request.
				message_student_list.clear();
				if(informCode.equals("00")){
					String [] contents=respHtml.substring(2).split("\\|\\|");
					DBHelper.DATABASE_NAME=dataBase_name+"updateTimeInfo.db";
					DBManager dbManager= new DBManager(MainActivity.this);
					if(dbManager.getUpdateTimeInfo("messageInfoUpdateTime").updateDateTimeInMillis!=0){
						// contents[1] carries the message update time; contents[0] is not read
						// here.
						dbManager.updateItemUpdateTime("messageInfoUpdateTime", Long.parseLong(contents[1]), dbManager.getUpdateTimeInfo("messageInfoUpdateTime").updateDate);
					}
					else{
						dbManager.insertUpdateTime("messageInfoUpdateTime", Long.parseLong(contents[1]));
					}
					dbManager.closeDB();
					// The array is one slot longer than the entries copied from index 2 onward, so
					// its last slot stays null and is skipped by the null check below.
					String [] students=new String[contents.length-1];
					for (int i=2; i<contents.length; i++){
						students[i-2]=contents[i];
					}
					for(String str:students){
						if(str!=null){
							String quotedId = new String(Base64.decode(str.getBytes(),
							Base64.DEFAULT));
							// Each decoded id is wrapped in one character on each side, which
							// substring removes; a decoded value of "12" in quotes, for example,
							// becomes 12.
							message_student_list.add(quotedId.substring(1, quotedId.length()-1));
						}
					}
				}
				else if(informCode.equals("01")){
					
				}
				else if(informCode.equals("02")){
				
				}
				else if(informCode.equals("03")){ //代表家长消息没有更新
					LogUtil.e("no_new_message","无新的更新状态");
				}
				else if(informCode.equals("09")){
					AlertDialog.Builder under_builder = new AlertDialog.Builder(
							MainActivity.this);
					under_builder.setCancelable(false);
					alertDialogView = View.inflate(MainActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					under_builder.setView(alertDialogView);
					titleTextView.setText("提示");
					contentTextView.setText("登录状态异常,将退出程序!\n账号可能在其他设备上登录了。");
					under_builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									SysApplication.getInstance().setContext(null);
									NetThread.isOver=true;
									ViewHolder.hashMap.clear();
						    	 	ViewHolder.subHashMap.clear();
						    	 	ViewHolder.fillHashMap.clear();
						    	 	ViewHolder.student_fill_item.clear();
									
									
							        SharedPreferencesUtils.setParam(MainActivity.this, "auto_login", false);
									SharedPreferencesUtils.setParam(MainActivity.this, "user_name", "");
									SharedPreferencesUtils.setParam(MainActivity.this, "password", "");					
									MainActivity.this.overridePendingTransition(
											R.anim.zoomin, R.anim.zoomout);
									SysApplication.getInstance().exit();
									Intent intent1 = new Intent();
									intent1.setClass(MainActivity.this,
											LoginActivity.class);
									startActivity(intent1); // 回到登录界面
								}
							});
					AlertDialog dialog = under_builder.show();
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextSize(18);
					dialog.show();
					
				}
			}
			else {
				if (toast == null) {
					toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT);
				} else {
					toast.setText(getResources().getString(R.string.error_outtime));
				}
				toast.show();
			}
			server.getStudentList(getStudentListHandler);										
		}
	};
	
		
	
	/**
	 * Handles the student-list reply. It parses students into tempDataArrayList, carries over
	 * stored and new message flags, saves the merged list to studentInfo.db, rebuilds both list
	 * adapters and then calls getUpdate to continue the chain.
	 */
	private Handler getStudentListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Calendar cal = Calendar.getInstance();
			int day=cal.get(Calendar.DAY_OF_MONTH);  
	        // Today's date in the "year年month月day日" form with no zero padding; each parsed student
	        // is stamped with it.
	        String todayDate = cal.get(Calendar.YEAR)+"年"+(cal.get(Calendar.MONTH) + 1)+"月"+day+"日"; 
			if (msg.obj != null) {
				String respHtml = (String) msg.obj;
				String informCode = respHtml.substring(0, 2);
				if (informCode.equals("00")) {
					tempDataArrayList.clear();
					String[] contents = respHtml.substring(2).split("\\|\\|");
					for (String str : contents) {
						String json = new String(Base64.decode(str.getBytes(),
								Base64.DEFAULT));
						JSONTokener jsonParser = new JSONTokener(json);
						if (jsonParser != null) {
							try {
								JSONObject studentInfo = (JSONObject) jsonParser
										.nextValue();
								Student_value_info student_value_info = new Student_value_info();
								student_value_info.student_id = studentInfo
										.getInt("student_id");
								student_value_info.student_name = studentInfo
										.getString("student_name");
								student_value_info.student_age = studentInfo
										.getInt("student_age");
								student_value_info.allow_signout = studentInfo
										.getInt("allow_signout");
								student_value_info.level_id = studentInfo
										.getInt("level_id");
								student_value_info.current_exp = studentInfo
										.getInt("current_exp");
								student_value_info.current_grade = studentInfo
										.getInt("current_grade");
								student_value_info.type_id = studentInfo
										.getInt("type_id");
								student_value_info.tel = studentInfo
										.getString("tel");
								student_value_info.in_time = studentInfo
										.getInt("in_time");
								student_value_info.out_time = studentInfo
										.getInt("out_time");
								student_value_info.type_name = studentInfo
										.getString("type_name");
								student_value_info.level_name = studentInfo
										.getString("level_name");
								student_value_info.date=todayDate;
								tempDataArrayList.add(student_value_info);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
				} else if (informCode.equals("01")) {
					// "01" means the class has no students, so the stored student table is emptied
					// and the handler returns before getUpdate; the question refresh does not run
					// on this path.
					Toast.makeText(MainActivity.this, "班级内没有学生！", Toast.LENGTH_SHORT).show();
					DBHelper.DATABASE_NAME=dataBase_name+"studentInfo.db";
		            DBManager studentDbManager = new DBManager(MainActivity.this); 
		            studentDbManager.clearTable("studentInfo");   
		            studentDbManager.closeDB();
		            
		            connect_ImageView.setVisibility(View.GONE);
					relativeLayout.setVisibility(View.GONE);
					connect_ImageView.clearAnimation();
					return;
				}		
				else if (informCode.equals("05")) { 
					Toast.makeText(MainActivity.this, "老师没有分配班级！", Toast.LENGTH_SHORT).show();
					connect_ImageView.setVisibility(View.GONE);
					relativeLayout.setVisibility(View.GONE);
					connect_ImageView.clearAnimation();
					return;
				}
				
				
			}  else {
				if (toast == null) {
					toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT);
				} else {
					toast.setText(getResources().getString(R.string.error_outtime));
				}
				toast.show();
	    	}	
			
			DBHelper.DATABASE_NAME=dataBase_name+"studentInfo.db";
            DBManager studentDbManager = new DBManager(MainActivity.this); 
            dataArrayList=studentDbManager.getStudent_value_infos(); 
            // The stored copy supplies hasMessage flags: any fresh student whose id matches a
            // stored one that has a message keeps the flag, then the fresh list replaces the
            // stored one. This costs one comparison per fresh and stored pair.
            if(tempDataArrayList.size()>0){
            	 if(dataArrayList.size()>0){
                     for (int i=0; i<tempDataArrayList.size(); i++)
                     {    
                          for(int j=0; j<dataArrayList.size();j++)
                          {
						       if(tempDataArrayList.get(i).student_id==dataArrayList.get(j).student_id){
							       if(dataArrayList.get(j).hasMessage==1){
							    	   tempDataArrayList.get(i).hasMessage=1;
							       }
						       }                                
                          }                                   
                     }
                     dataArrayList=tempDataArrayList;
                }
                else{
          	      dataArrayList=tempDataArrayList;
                }
			}else{
				if (toast == null) {
					toast = Toast.makeText(MainActivity.this, "获取最新学生信息失败，请检查网络后重新获取！", Toast.LENGTH_SHORT); 
				} else {
					toast.setText("获取最新学生信息失败，请检查网络后重新获取！");
				}
				toast.show();
			}        
        
            // Ids from the parent-message reply set hasMessage on matching students; each id
            // string must parse as an Integer.
            for(int i=0;i<message_student_list.size();i++){
        	      for(int j=0;j<dataArrayList.size();j++){
        		   if(Integer.valueOf(message_student_list.get(i)).intValue()==dataArrayList.get(j).student_id){
        			   dataArrayList.get(j).hasMessage=1;
        		   }
        	      }
            }
            
            // The merged list is written back before the adapters are built, so the message flags
            // survive a later offline load.
            studentDbManager.addStudentInfo(dataArrayList);
            studentDbManager.closeDB();
			adapter = new StudentListViewAdapter(MainActivity.this, dataArrayList);
			competetionAdapter = new StudentCompetetionListAdapter(MainActivity.this, dataArrayList,"student_name");
			adapter.student_data = dataArrayList;
			student_listView.setAdapter(adapter);
			student_info_listView.setAdapter(competetionAdapter);
			getUpdate();
			
		}
	};

	/**
	 * Handles submit replies and the "02" messages that addTime and addServerTime post. "00" marks
	 * the date submitted and resets paging and counters; "02" says the day was already submitted;
	 * "09" forces a new login; any other code opens a generic error dialog; a null reply shows a
	 * toast. The overlay is hidden after every case.
	 */
	private Handler submmitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder;
			if (msg.obj != null) {
				String respHtml = (String) msg.obj;
				String informCode = respHtml.substring(0, 2);
				if (informCode.equals("00")) {// 提交成功
			
					// On success, the counters for paging and for counting unrated students start
					// over for the next submission date.
					submitCount+=1;
					question_number=0;
					submit_button_clicked=false;
					submitStudentCount=0;
					temp_question_number=0;
					submitRemander=false;//所有都提交成功之后，提醒标志设置为false
					
					Calendar cal = Calendar.getInstance();
					String submitTime = getSubmmitDate();
					// Turns the submission date into midnight seconds and back through a Calendar,
					// so the key passed to updateSubmmitState is built in the same unpadded
					// "year年month月day日" form.
					Long res = Long.parseLong(getTime(submitTime + "00时00分00秒"));  
					cal.setTimeInMillis(res * 1000L);
					
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH) + 1;
					
					String date=year+"年"+month+"月"+cal.get(Calendar.DAY_OF_MONTH)+"日";
					DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
					DBManager subDbManager = new DBManager(MainActivity.this); 
					subDbManager.updateSubmmitState("submmitState", date);
					subDbManager.closeDB();
					
					builder = new AlertDialog.Builder(
							MainActivity.this);
					alertDialogView = View.inflate(MainActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);

					titleTextView.setText("提示");
					contentTextView.setText("提交成绩成功！");
					
					builder.setCancelable(false);
					builder.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface di, int i) {
									di.cancel();

					    	 		// Dismissing the success dialog clears all answers, adds
					    	 		// today's row with addTime(0,2), recomputes the submission
					    	 		// date, reloads saved answers and rebuilds the item list from
					    	 		// question.db.
					    	 		clearMaps();
									
									addTime(0,2);
									getSubmmitDate();								
									InitData();
									
									DBHelper.DATABASE_NAME=dataBase_name+"question.db";
									DBManager dbManager = new DBManager(MainActivity.this);
									dBquestionList = dbManager.getQuestions();
									subItemList = dbManager.getQuestionSub();
									questionStrings.clear();
									dbManager.closeDB();
									getQuestionList();
									initQuestions();
									
									submmit_button.setVisibility(View.GONE);
						            next_button.setVisibility(View.VISIBLE);
								}
								
							});
					AlertDialog dialog2 = builder.show();
					dialog2.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					dialog2.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextSize(18);
					dialog2.show();
				} else if(informCode.equals("01")){
					Toast.makeText(MainActivity.this, "提交数据没有发送成功！", Toast.LENGTH_SHORT).show();
				} else if(informCode.equals("02")){ 
					
					// For "02", today's date string is captured as final so the dialog button can
					// compare it with the submission date when it is pressed.
					Calendar cal = Calendar.getInstance();
					int day=cal.get(Calendar.DAY_OF_MONTH);  
			        String todayDate = cal.get(Calendar.YEAR)+"年"+(cal.get(Calendar.MONTH) + 1)+"月"+day+"日";   
					final String date=todayDate;
					builder = new AlertDialog.Builder(
							MainActivity.this);
					alertDialogView = View.inflate(MainActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText("提示");
					contentTextView.setText("该天的考察项已经提交过了，不能重复提交！");
					builder.setCancelable(false);
					builder.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface di, int i) {
									di.cancel();
				    	 			 // If the pending submission date is not today, that date is
				    	 			 // marked submitted and the flow continues like a success,
				    	 			 // with step 3. If it is today, the page switches to the
				    	 			 // "finished for today" state: the list is emptied and the
				    	 			 // next button is made unclickable.
				    	 			 if(!getSubmmitDate().equals(date)){
				    	 				 DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
				    	 				 DBManager subDbManager = new DBManager(MainActivity.this); 
					    	 			 subDbManager.updateSubmmitState("submmitState", getSubmmitDate());
					    	 			subDbManager.closeDB();	
										 submitRemander=false;
										 temp_question_number=0;
										 submitCount+=1;
										 clearMaps();
		
										 addTime(0,3);
										 getSubmmitDate();							
										 
										 InitData();

										DBHelper.DATABASE_NAME=dataBase_name+"question.db";
										DBManager dbManager = new DBManager(MainActivity.this);
										dBquestionList = dbManager.getQuestions();
										subItemList = dbManager.getQuestionSub();
										questionStrings.clear();
										dbManager.closeDB();
										getQuestionList();
										initQuestions();
										
										submmit_button.setVisibility(View.GONE);
							            next_button.setVisibility(View.VISIBLE);
				    	 			 }
				    	 			else{
				    	 				DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
				    	 				DBManager subDbManager = new DBManager(MainActivity.this); 
				    	 				subDbManager.updateSubmmitState("submmitState", getSubmmitDate());
				    	 				submitRemander=true;//代表当天已经提交成功
				    	    			
				    	     			question_count.setText("");
				    	     			performenceTextView.setVisibility(View.GONE);
				    	     			question_name.setText("今天的考察项已经提交完成！");
				    	     			
				    	     			submmit_button.setVisibility(View.GONE);
							            next_button.setVisibility(View.VISIBLE);
							            next_button.setClickable(false);
							            endlineTextView.setVisibility(View.GONE);
				    	     			
				    	     			question_number=0;
				    	     			temp_question_number=0;
				    	     			questionStrings.clear();
				    	     			student_list.clear();
				    	     			performenceAdapter = new StudentPerformenceListAdapter(MainActivity.this, student_list);
				    	     			performenceAdapter.student_data.clear();
				    	     			 student_performence_listView.setAdapter(performenceAdapter);
				    	     			 endlineTextView.setVisibility(View.GONE); 
				    	     			 subDbManager.closeDB();
				    	 			}								
								}
							});
					AlertDialog dialog = builder.show();
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextSize(18);
					dialog.show();  					
				}
				else if (informCode.equals("09")) {
					AlertDialog.Builder under_builder = new AlertDialog.Builder(
							MainActivity.this);
					under_builder.setCancelable(false);
					alertDialogView = View.inflate(MainActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					under_builder.setView(alertDialogView);
					titleTextView.setText("提示");
					contentTextView.setText("登录状态异常,将退出程序!\n账号可能在其他设备上登录了。");
					under_builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									SysApplication.getInstance().setContext(null);
									NetThread.isOver=true;
									ViewHolder.hashMap.clear();
						    	 	ViewHolder.subHashMap.clear();
						    	 	ViewHolder.fillHashMap.clear();
						    	 	ViewHolder.student_fill_item.clear();
									
									
							        SharedPreferencesUtils.setParam(MainActivity.this, "auto_login", false);
									SharedPreferencesUtils.setParam(MainActivity.this, "user_name", "");
									SharedPreferencesUtils.setParam(MainActivity.this, "password", "");					
									MainActivity.this.overridePendingTransition(
											R.anim.zoomin, R.anim.zoomout);
									SysApplication.getInstance().exit();
									Intent intent1 = new Intent();
									intent1.setClass(MainActivity.this,
											LoginActivity.class);
									startActivity(intent1); // 回到登录界面
								}
							});
					AlertDialog dialog = under_builder.show();
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextSize(18);
					dialog.show();   	
				} 
				else{ 
					
					// Any other status code shows a cancellable "unknown network error" dialog and
					// changes no state.
					builder = new AlertDialog.Builder(
							MainActivity.this);
					alertDialogView = View.inflate(MainActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText("提示");
					contentTextView.setText("网络出现未知错误！");
					builder.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface di, int i) {
									di.cancel();               									
								}
							});
					AlertDialog dialog = builder.show();
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextColor(0xff077dff);
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextSize(18);
					dialog.show();
					
				}
			}else {
				if (toast == null) {
					toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT);
				} else {
					toast.setText(getResources().getString(R.string.error_outtime));
				}
				toast.show();
	    	}		
			
			// The loading overlay started by the submit confirmation is hidden however the reply
			// turned out.
			connect_ImageView.setVisibility(View.GONE);
	        relativeLayout.setVisibility(View.GONE);
	        connect_ImageView.clearAnimation();
			
		}
	};

	/**
	 * Listener for the popup menu's rows; it only prints the tapped position.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println("下拉菜单点击" + position);
		}
	};

	/**
	 * Handles the reply to server.Login sent from updateSurface. "00" continues the chain with the
	 * parent-message request and the stored message update time; any other code or a null reply
	 * stops the chain and hides the overlay.
	 */
	Handler getCookieHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				if (((String) msg.obj).substring(0, 2).equals("00")) {
					server.getParentMessage(getParentMessageHandler, getMessageUpdateTime());
				} else {
					connect_ImageView.setVisibility(View.GONE);
					relativeLayout.setVisibility(View.GONE);
					connect_ImageView.clearAnimation();
				}
			} else {
				if (toast == null) {
					toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT);
				} else {
					toast.setText(getResources().getString(R.string.error_outtime));
				}
				toast.show();
				connect_ImageView.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.GONE);
				connect_ImageView.clearAnimation();
			}
		}
	};


	/**
	 * Setup order matters: the per-user database folder and DBHelper.dataBase_name must exist
	 * before any DBManager is created, and getSubmmitDate and InitData run before the views exist
	 * because neither of them touches views. NetThread is started with isOver false; the "09"
	 * dialogs set isOver to true to stop it.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		gmt8Calendar=Calendar.getInstance();
		// This calendar is pinned to GMT+8, while getTime parses in the device's default zone.
		gmt8Calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		
		SysApplication.getInstance().addActivity(this);  
        
		// Starts as today's weekday; getSubmmitDate overwrites it straight away with the weekday
		// of the pending submission date.
		submmitWeekday=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		
		// The folder sits under the app files directory at databases/<DBHelper.USER_NAME>/, so
		// each user keeps separate database files.
		dataBase_name=getFilesDir().getAbsolutePath()+"/databases/"+DBHelper.USER_NAME+"/";
		File dir = new File(dataBase_name); 
		if (!dir.exists()) { 
		  dir.mkdirs();
		}
		DBHelper.dataBase_name=dataBase_name;

		SysApplication.getInstance().setContext(this);
		NetThread netThread = new NetThread();//轮询登录状态，账号在别处登录时提示并回到登录界面
		netThread.setContext(this);
		NetThread.isOver = false;
		netThread.start();
		
		 //注册网络监听广播
        IntentFilter filter = new IntentFilter();  
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION); 
        mNetworkStateReceiver = new ConnectionChangeReceiver();
        // Listens for connectivity changes; onDestroy unregisters the receiver.
        registerReceiver(mNetworkStateReceiver, filter); 
        
        
        getSubmmitDate();
        InitData();
                
		connect_ImageView = (ImageView) findViewById(R.id.buffer_anim);
        relativeLayout=(RelativeLayout) findViewById(R.id.buff_layout);
        frameAnim=AnimationUtils.loadAnimation(this, R.anim.anim_networklist);  
        LinearInterpolator lin = new LinearInterpolator(); 
        frameAnim.setInterpolator(lin);
        // The loading overlay starts visible; a reply handler, updateSurface or
        // initOffLineLoginData hides it.
        connect_ImageView.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.VISIBLE);
        connect_ImageView.startAnimation(frameAnim);

        
		settingsButton = (ImageButton) findViewById(R.id.btn_title_popmenu);
		settingsButton.setOnClickListener(this);
		// popMenu is declared further down the class, beside onClick; it shows three labels: pick,
		// scan and settings.
		popMenu = new PopMenu(this);
		popMenu.addItems(new String[] { getString(R.string.pick), getString(R.string.scan),
				getString(R.string.set) });

		
		// Tabs are set up before the pager, because the pager's click and page listeners use the
		// tab views and titleView.
		InitTextView();
		InitViewPager();
		
	}
	
	/**
	 * Sends the stored observation-item update time, or the 0 stored when no row exists, to the
	 * server; getObserveItemUpdateHandler receives the reply.
	 */
	public void getUpdate(){	    			 
			 DBHelper.DATABASE_NAME=dataBase_name+"updateTimeInfo.db";
			 DBManager dbManager= new DBManager(this);					
			 UpdateTimeInfo updateTime=dbManager.getUpdateTimeInfo("observeItemInfoUpdateTime");
			 server.getObserveItemUpdate(getObserveItemUpdateHandler, updateTime.updateDateTimeInMillis);			
			 dbManager.closeDB();		 			 
		 }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Inflates the three pages in a fixed order. Index 0 is the student list, 1 the performance
	 * page and 2 the competition list, matching the tab indices and the branches in
	 * onPageSelected.
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		studentListPage = inflater.inflate(R.layout.student_list, null);
		performencePage = inflater.inflate(R.layout.commen_performance, null);
		competetionPage = inflater.inflate(R.layout.competition_info, null);

		views.add(studentListPage);
		views.add(performencePage);
		views.add(competetionPage);

		endlineTextView = (TextView) performencePage.findViewById(R.id.endline);
		question_name = (TextView) performencePage.findViewById(R.id.question_name);
		next_button = (Button) performencePage.findViewById(R.id.next_page);
		pre_button = (Button) performencePage.findViewById(R.id.pre_page);
		submmit_button = (Button) performencePage.findViewById(R.id.submmit_button);
		question_count = (TextView) performencePage.findViewById(R.id.question_number);
		submitTitle=(TextView) performencePage.findViewById(R.id.submit_date);
		performenceTextView=(TextView) performencePage.findViewById(R.id.performance_text);
		
		
		submmit_button.setOnClickListener(this);
		next_button.setOnClickListener(this);
		pre_button.setOnClickListener(this);
		student_listView = (ListView) studentListPage
				.findViewById(R.id.student_list);
		student_performence_listView = (ListView) performencePage
				.findViewById(R.id.student_performence_list);
		student_info_listView = (ListView) competetionPage
				.findViewById(R.id.student_info_list);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		
		// Tapping a student opens their page in a browser and clears their message badge in both
		// the list and studentInfo.db. The tapped row is highlighted whether or not the page could
		// be opened.
		student_listView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hasMessage = (ImageView)view.findViewById(R.id.has_message);
				noMessage= (TextView)view.findViewById(R.id.no_message);
	            if(tempView!=null){
	            	tempView.setBackgroundColor(Color.WHITE);
	            }
	            // A true result from getNetState is treated here as offline, so only the toast is
	            // shown and nothing is opened.
	            if(SysApplication.getInstance().getNetState(MainActivity.this)){
	            	 if (toast == null) {
	            		 toast = Toast.makeText(MainActivity.this, "离线状态下无法查看学生表现！", Toast.LENGTH_SHORT);
	    					} else {
	    						toast.setText("离线状态下无法查看学生表现！");
	    					}
	    					toast.show();   
	            }else{
	            	String teacher_id="";
    				// The teacher id comes from the "an_userid" cookie; if several match, the last
    				// one wins, and it stays empty if none is found.
    				for(int i=0;i<NetServer.cookies.size();i++){
    					if (NetServer.cookies.get(i).getName().equals("an_userid")) {
    						teacher_id=NetServer.cookies.get(i).getValue();
    					}
    				}
	            	// The student id comes from the row tag R.id.tag_first, which the list adapter
	            	// sets; the URL is kept in the url field.
	            	url=NetServer.getServerUrl()+"/member.php?m=member&c=role_teacher&a=openstudent&student_id="+view.getTag(R.id.tag_first)+"&teacher_id="+teacher_id;
	            DBHelper.DATABASE_NAME=dataBase_name+"studentInfo.db";
				DBManager dbManager = new DBManager(MainActivity.this); 
				for(int i=0;i<dataArrayList.size();i++){
							
					// The tag is unboxed as an Integer and compared by value with each student_id,
					// so every matching entry is cleared and saved.
					if(dataArrayList.get(i).student_id==(Integer)(view.getTag(R.id.tag_first))){

						
						dataArrayList.get(i).hasMessage=0;
						dbManager.updateStudentInfo(dataArrayList.get(i));
					}
				}
			     dbManager.closeDB();
			     hasMessage.setVisibility(View.GONE);
			     noMessage.setVisibility(View.VISIBLE);
		    	 Intent intent = new Intent("android.intent.action.VIEW",
		    	            Uri.parse(url));  
		    	 startActivity(intent);		       
	               			
	            }	
	            tempView= view;
				tempView.setBackgroundColor(Color.GRAY);
			}
		});

		// Tapping a competition row passes the shown name and the TextView's Integer tag as the
		// student id to CompetetionInfoActivity.
		student_info_listView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				TextView textView = (TextView) view
						.findViewById(R.id.info);
			    Intent intent = new Intent();
			    intent.putExtra("student_name", textView.getText().toString() );  
			    intent.putExtra("student_id", (Integer) (textView.getTag()));
			    intent.setClass(MainActivity.this,
						CompetetionInfoActivity.class);
				startActivity(intent); // 打开大赛信息界面
			}
		});

		// Page 0 is selected before the listener is attached, so this initial selection does not
		// start the page-0 network refresh.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Finds the three tab images and the title, adds them to mTabs in page order and gives each
	 * tab a click listener for its page index; the student-list tab starts selected.
	 */
	private void InitTextView() {

		studentListTab = (ImageView) findViewById(R.id.text1);
		performenceTab = (ImageView) findViewById(R.id.text2);
		competetionTab = (ImageView) findViewById(R.id.text3);
		titleView = (TextView) findViewById(R.id.title);

		mTabs.add(studentListTab);
		mTabs.add(performenceTab);
		mTabs.add(competetionTab);

		titleView.setText("学生列表");
		

		studentListTab.setOnClickListener(new MyOnClickListener(0));
		performenceTab.setOnClickListener(new MyOnClickListener(1));
		competetionTab.setOnClickListener(new MyOnClickListener(2));
		studentListTab.setImageDrawable(getResources().getDrawable(
				R.drawable.student_list_select));
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		/**
		 * Jumps to the tab's page without animation and sets the icons and title. If the page
		 * actually changes, onPageSelected also runs and does that page's work.
		 */
		@Override
		public void onClick(View v) {

			viewPager.setCurrentItem(index, false);

			if (index == 0) {

				studentListTab.setImageDrawable(getResources().getDrawable(
						R.drawable.student_list_select));
				performenceTab.setImageDrawable(getResources().getDrawable(
						R.drawable.commen_performence));
				competetionTab.setImageDrawable(getResources().getDrawable(
						R.drawable.competetion_info));
				titleView.setText("学生列表");

			} else if (index == 1) {
			
				studentListTab.setImageDrawable(getResources().getDrawable(
						R.drawable.student_list));
				performenceTab.setImageDrawable(getResources().getDrawable(
						R.drawable.commen_performence_select));
				competetionTab.setImageDrawable(getResources().getDrawable(
						R.drawable.competetion_info));
				titleView.setText("日常表现");
			
				
			} else if (index == 2) {
				
				studentListTab.setImageDrawable(getResources().getDrawable(
						R.drawable.student_list));
				performenceTab.setImageDrawable(getResources().getDrawable(
						R.drawable.commen_performence));
				competetionTab.setImageDrawable(getResources().getDrawable(
						R.drawable.competetion_info_selet));
				titleView.setText("大赛信息");
			
			}
		}
	}

	/**
	 * 页面的滑动监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Offsets computed from offset and bmpW when the listener is created; none of the methods
		 * below read them.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) 

		{
			

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Runs each time the shown page changes. Page 0 refreshes from the server, page 1 updates
		 * the submission header and reminder state, and page 2 only updates icons. The
		 * submmitData.db manager opened first serves page 1 and is closed at the end.
		 */
		@Override
		public void onPageSelected(int arg0) {
			
			DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
			DBManager subDbManager = new DBManager(MainActivity.this); 

			if(viewPager.getCurrentItem()==0){
			

				studentListTab.setImageDrawable(getResources().getDrawable(
						R.drawable.student_list_select));
				performenceTab.setImageDrawable(getResources().getDrawable(
						R.drawable.commen_performence));
				competetionTab.setImageDrawable(getResources().getDrawable(
						R.drawable.competetion_info));
				// When getNetState is false, the loading overlay shows and the chain restarts from
				// the parent-message request.
				if(!SysApplication.getInstance().getNetState(MainActivity.this)){
					connect_ImageView.setVisibility(View.VISIBLE);
			        relativeLayout.setVisibility(View.VISIBLE);
			        connect_ImageView.startAnimation(frameAnim);
			        server.getParentMessage(getParentMessageHandler, getMessageUpdateTime());
				}
				titleView.setText("学生列表");
				
			}else if(viewPager.getCurrentItem()==1){
				
				// Each visit to page 1 asks for the last submission time; the reply goes through
				// addTime with step 3.
				server.getLastdate(getLastdateHandler);
				
				performenceTextView.setVisibility(View.VISIBLE);
				if(dataArrayList==null){ 
					performenceTextView.setVisibility(View.GONE);
		            endlineTextView.setVisibility(View.GONE);
				}
				
				Calendar cal = Calendar.getInstance();
				
				String submitTime=getSubmmitDate();
				
				// The submission date is turned into midnight seconds so the header can show its
				// weekday label.
				Long res = Long.parseLong(getTime(submitTime+"00时00分000秒"));
			
				cal.setTimeInMillis(res*1000L);
				
				studentListTab.setImageDrawable(getResources().getDrawable(
						R.drawable.student_list));
				performenceTab.setImageDrawable(getResources().getDrawable(
						R.drawable.commen_performence_select));
				competetionTab.setImageDrawable(getResources().getDrawable(
						R.drawable.competetion_info));
				titleView.setText("日常表现");
				submitTitle.setText(getSubmmitDate()+"("+getWeekDay(cal.get(Calendar.DAY_OF_WEEK))+")"); 

				
				    // 当天考察项未提交时弹出提醒框
				    if(submitRemander==false){  					
		        		// The reminder opens only while submitRemander is false, the date's state
		        		// is "NO" and there are items to rate; it then sets submitRemander so it
		        		// does not show again.
		        		if(subDbManager.getSubmmitDateState(getSubmmitDate()).equals("NO")){		        		
		        			
		        			if(questionStrings.size()>0){
		        				
		        				AlertDialog.Builder builder = new AlertDialog.Builder(
									MainActivity.this); 
							alertDialogView = View.inflate(MainActivity.this,
									R.layout.alertdialog, null);
							titleTextView = (TextView) alertDialogView
									.findViewById(R.id.title);
							contentTextView = (TextView) alertDialogView
									.findViewById(R.id.content);
							builder.setView(alertDialogView);
							titleTextView.setText("提示");
							contentTextView.setText(getSubmmitDate() + "的考察项还没提交，请提交！");
							builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface di, int i) {
									di.cancel();
								}
							});
							AlertDialog dialog = builder.show();
							dialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setTextColor(0xff077dff);
							dialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setTextSize(18);
							dialog.show(); 
							
		        			submitRemander=true;
		        	   }
		           }				
    			 }
				    

    				// A date already marked "YES" shows the finished message, empties the item and
    				// student lists and gives the list view a new empty adapter.
    				if(subDbManager.getSubmmitDateState(getSubmmitDate()).equals("YES")){
    					submitRemander=true;
    					question_count.setText("");
    	     			performenceTextView.setVisibility(View.GONE);
    	     			question_name.setText("今天的考察项已经提交完成！");
			            endlineTextView.setVisibility(View.GONE);
			            submmit_button.setClickable(false);
    	     			
    	     			question_number=0;
    	     			temp_question_number=0;
    	     			questionStrings.clear();
    	     			student_list.clear();
    	     			performenceAdapter = new StudentPerformenceListAdapter(MainActivity.this, student_list);
    	     			performenceAdapter.student_data.clear();
    	     			 student_performence_listView.setAdapter(performenceAdapter);
    	     			 endlineTextView.setVisibility(View.GONE); 
    				}

				
			}
			else if(viewPager.getCurrentItem()==2){

				if(dataArrayList==null){ 
					
		            endlineTextView.setVisibility(View.GONE);
				}
				studentListTab.setImageDrawable(getResources().getDrawable(
						R.drawable.student_list));
				performenceTab.setImageDrawable(getResources().getDrawable(
						R.drawable.commen_performence));
				competetionTab.setImageDrawable(getResources().getDrawable(
						R.drawable.competetion_info_selet));
				titleView.setText("大赛信息");
				
				
			}
			subDbManager.closeDB();
		}
		
	}

	/**
	 * 实现三个页面的加载
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds the three page views, which are created once and reused; instantiateItem returns
		 * the view itself as the page key, so isViewFromObject compares by identity.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是页卡列表
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { // 销毁position位置的界面
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 实例化position位置的界面
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

	}
	private PopMenu popMenu;

	/**
	 * Handles the menu, back, next and submit buttons. One submmitData.db manager serves every
	 * branch and is closed after the switch.
	 */
	@Override
	public void onClick(View v) {
		DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
		DBManager subDbManager = new DBManager(MainActivity.this); 
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.btn_title_popmenu:
			// The menu is shown first and then given the current students; this can be null before
			// any list has loaded.
			popMenu.showAsDropDown(v);
			popMenu.setData(dataArrayList);
			break;
		// Before moving back, the students on the current page are subtracted from
		// submitStudentCount, but not below 0. For example, at 12 with 15 on the page, the count
		// becomes 0.
		case R.id.pre_page:	
			if(!submit_button_clicked){
				submitStudentCount=submitStudentCount-student_list.size();
				if(submitStudentCount<0){
					submitStudentCount=0;
				}
			}
			
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			// The current item's answers are saved under the submission date, position and item id
			// (fill-in answers only for eva_type 2), and InitData reads them back into the
			// per-item maps before the previous item is shown.
			if(questionStrings.size()>0){
				if(questionStrings.get(question_number).eva_type==2){
					subDbManager.insertFillSubmmitContent("submmitFillContent", getSubmmitDate(),
							question_number, questionStrings.get(question_number).observe_item_id,ViewHolder.student_fill_item,ViewHolder.fillHashMap);
				}

				subDbManager.insertSubmmitContent("submmitContent", getSubmmitDate(),
						question_number, questionStrings.get(question_number).observe_item_id,ViewHolder.hashMap);
				subDbManager.insertSubmmitTagContent("submmitTagContent", getSubmmitDate(),
						question_number, questionStrings.get(question_number).observe_item_id,ViewHolder.subHashMap);
				InitData();
				// Position 0 stays put and shows the "already the first item" toast; otherwise the
				// index goes down by one and the counter and title are updated.
				if (question_number <= 0) {
					if (toast == null) {
						toast = Toast.makeText(this, "已经是第一项了",
								Toast.LENGTH_SHORT);
					} else {
						toast.setText("已经是第一项了");
					}

					toast.show();
				} else {
					question_number--;

					question_count.setText((question_number + 1) + "/"
							+ questionStrings.size());

					if (questionStrings.get(question_number).explain.equals("")) {
						question_name.setText(questionStrings
								.get(question_number).observe_item_name.toString());
					} else {
						question_name.setText(questionStrings
								.get(question_number).observe_item_name.toString()
								+ "("
								+ questionStrings.get(question_number).explain
								+ ")");
					}

				}
				
				if(question_number<questionStrings.size()){
					next_button.setVisibility(View.VISIBLE);
		            submmit_button.setVisibility(View.GONE);
				}

				// Installs the saved maps for the item now shown; with no saved entry, the shared
				// ViewHolder maps are emptied so the earlier item's answers do not appear.
				if(ansHashMap.containsKey(questionStrings.get(question_number).observe_item_id)){
					ViewHolder.hashMap=ansHashMap.get(questionStrings.get(question_number).observe_item_id);
					ViewHolder.subHashMap=ansTagHashMap.get(questionStrings.get(question_number).observe_item_id);
				}else{
					ViewHolder.hashMap.clear();
					ViewHolder.subHashMap.clear();
				}
				if( fillAnswerMap.containsKey(questionStrings.get(question_number).observe_item_id)){
					ViewHolder.fillHashMap=fillAnswerMap.get(questionStrings.get(question_number).observe_item_id);
					ViewHolder.student_fill_item=student_fillHashMap.get(questionStrings.get(question_number).observe_item_id);
				}else{
					ViewHolder.fillHashMap.clear();
					ViewHolder.student_fill_item.clear();
				}

				// These static flags on Student_value_info are set for the item type: 0 judgement,
				// 1 choice, 2 fill-in.
				if (questionStrings.get(question_number).eva_type == 0) {
					Student_value_info.isjudged=true;
					Student_value_info.ischosen=false;
					Student_value_info.isfill=false;
				} else if(questionStrings.get(question_number).eva_type == 1){
					Student_value_info.isjudged=false;
					Student_value_info.ischosen=true;
					Student_value_info.isfill=false;
				}else if(questionStrings.get(question_number).eva_type == 2){
					Student_value_info.isjudged=false;
					Student_value_info.ischosen=false;
					Student_value_info.isfill=true;
				}
				temp_question_number = question_number;
				StudentPerformenceListAdapter.observeItemInfo = questionStrings.get(question_number);
				student_list.clear();
				getStudentList(questionStrings.get(question_number));
				// The adapter gets the refilled student_list and is told to redraw; the divider
				// line is hidden when no student is in the item's level range.
				performenceAdapter.student_data = student_list;
				if (performenceAdapter.student_data.size() == 0) {
					endlineTextView.setVisibility(View.GONE);
				} else {
					endlineTextView.setVisibility(View.VISIBLE);
				}
				performenceAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.next_page:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			// The current page's students are added to the count before moving on, unless submit
			// has already been pressed.
			if(!submit_button_clicked){
				submitStudentCount=submitStudentCount+student_list.size();
			}
			
			if(questionStrings.size()>0){
				if(questionStrings.get(question_number).eva_type==2){
					subDbManager.insertFillSubmmitContent("submmitFillContent", getSubmmitDate(),
							question_number, questionStrings.get(question_number).observe_item_id,ViewHolder.student_fill_item,ViewHolder.fillHashMap);
				}
				subDbManager.insertSubmmitContent("submmitContent", getSubmmitDate(),
						question_number, questionStrings.get(question_number).observe_item_id,ViewHolder.hashMap);
				subDbManager.insertSubmmitTagContent("submmitTagContent", getSubmmitDate(),
						question_number, questionStrings.get(question_number).observe_item_id,ViewHolder.subHashMap);
				// The index moves forward only while it is short of the last item, and reaching
				// the last item swaps next for submit. For example, with 3 items, pressing next at
				// index 1 moves to 2, and 2 >= 2 shows submit. With a single item, index 0 stays
				// at 0 and submit shows at once.
				if (question_number < questionStrings.size()-1) {
					question_number++;
				}
				if (question_number >= questionStrings.size()-1) {  //代表已经是最后一项了
					if (toast == null) {
						toast = Toast.makeText(this, "已经是最后一项了",
								Toast.LENGTH_SHORT);
					} else {
						toast.setText("已经是最后一项了");
					}

					toast.show();
					next_button.setVisibility(View.GONE);
		            submmit_button.setVisibility(View.VISIBLE);
		            // When getNetState is false, the submit button text is drawn in dark gray.
		            if(!SysApplication.getInstance().getNetState(MainActivity.this)){
		             	submmit_button.setTextColor(0XFF4C4C4C); 
		            }
		            						
				}
				
				if(question_number<questionStrings.size()){
					question_count.setText((question_number + 1) + "/"
							+ questionStrings.size());
					if (questionStrings.get(question_number).explain.equals("")) {
						question_name.setText(questionStrings
								.get(question_number).observe_item_name.toString());
					} else {
						question_name.setText(questionStrings
								.get(question_number).observe_item_name.toString()
								+ "("
								+ questionStrings.get(question_number).explain
								+ ")");
					}

					if (questionStrings.get(question_number).eva_type == 0) {
						Student_value_info.isjudged=true;
						Student_value_info.ischosen=false;
						Student_value_info.isfill=false;
					} else if(questionStrings.get(question_number).eva_type == 1){
						Student_value_info.isjudged=false;
						Student_value_info.ischosen=true;
						Student_value_info.isfill=false;
					}else if(questionStrings.get(question_number).eva_type == 2){
						Student_value_info.isjudged=false;
						Student_value_info.ischosen=false;
						Student_value_info.isfill=true;
					}					
					// Saved answers are reloaded after the save above, so the maps installed next
					// include anything just stored for this item.
					InitData();
					if(ansHashMap.containsKey(questionStrings.get(question_number).observe_item_id)){
						ViewHolder.hashMap=ansHashMap.get(questionStrings.get(question_number).observe_item_id);
						ViewHolder.subHashMap=ansTagHashMap.get(questionStrings.get(question_number).observe_item_id);
					}else{
						ViewHolder.hashMap.clear();
						ViewHolder.subHashMap.clear();
					}
					if(fillAnswerMap.containsKey(questionStrings.get(question_number).observe_item_id)){
						ViewHolder.fillHashMap=fillAnswerMap.get(questionStrings.get(question_number).observe_item_id);
						ViewHolder.student_fill_item=student_fillHashMap.get(questionStrings.get(question_number).observe_item_id);
					}else{
						ViewHolder.fillHashMap.clear();
						ViewHolder.student_fill_item.clear();
					}
					
					student_list.clear();
					temp_question_number = question_number;
					getStudentList(questionStrings.get(question_number));
					StudentPerformenceListAdapter.observeItemInfo = questionStrings.get(question_number);
					performenceAdapter.student_data = student_list;
					if (performenceAdapter.student_data.size() == 0) {
						endlineTextView.setVisibility(View.GONE);
					} else {
						endlineTextView.setVisibility(View.VISIBLE);
					}
					performenceAdapter.notifyDataSetChanged();
				}
			}
			break;
			
		// Submitting first adds the last page's students to the count once, then saves the current
		// item's answers and asks for confirmation.
		case R.id.submmit_button:
			if(!submit_button_clicked){
				submitStudentCount=submitStudentCount+student_list.size();
				submit_button_clicked=true;
			}
		
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			if(questionStrings.get(question_number).eva_type==2){
				subDbManager.insertFillSubmmitContent("submmitFillContent", getSubmmitDate(),
						question_number, questionStrings.get(question_number).observe_item_id,ViewHolder.student_fill_item,ViewHolder.fillHashMap);
			}
			subDbManager.insertSubmmitContent("submmitContent", getSubmmitDate(),
					question_number, questionStrings.get(question_number).observe_item_id,ViewHolder.hashMap);
			subDbManager.insertSubmmitTagContent("submmitTagContent", getSubmmitDate(),
					question_number, questionStrings.get(question_number).observe_item_id,ViewHolder.subHashMap);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			alertDialogView = View.inflate(MainActivity.this,
					R.layout.alertdialog, null);
			titleTextView = (TextView) alertDialogView
					.findViewById(R.id.title);
			contentTextView = (TextView) alertDialogView
					.findViewById(R.id.content);
			builder.setView(alertDialogView);
			titleTextView.setText("提示");
			contentTextView.setText("确认提交吗？");
			
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {
							dialog.cancel();
				            
							// Reloading from the database fills ansTagHashMap and fillList for
							// every item on the date, not just the shown one, before the payload
							// is built.
							InitData();
							
							final JSONArray jsonArray=new JSONArray();
							final JSONArray jsonArray2=new JSONArray();
							// jsonArray gets one {student_id, observe_sub_id} object for each
							// rated student of each shown item, read from ansTagHashMap.
							for(int i=0;i<questionStrings.size();i++){
								if(ansTagHashMap.containsKey(questionStrings.get(i).observe_item_id)){
									for(int key : ansTagHashMap.get(questionStrings.get(i).observe_item_id).keySet()){
										JSONObject jsonObject=new JSONObject();
										try {	
											jsonObject.put("student_id", key);
											jsonObject.put("observe_sub_id", ansTagHashMap.get(questionStrings.get(i).observe_item_id).get(key));
											jsonArray.put(jsonObject);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
							// jsonArray2 gets one {student_id, observe_item_id, ex1, ex2} object
							// for each fill-in answer of a shown item. An entry is skipped only
							// when both blanks are empty strings, and each entry must have two
							// strings.
							for(int i=0;i<questionStrings.size();i++){
								    for(int j=0; j<fillList.size(); j++){
							    	    if(fillList.get(j).observe_item_id==questionStrings.get(i).observe_item_id)
							    	    {
							    		try {
											   for(int key : fillList.get(j).student_fillHashMap.keySet()){
												   JSONObject jsonObject=new JSONObject();
												   if(!(fillList.get(j).student_fillHashMap.get(key).get(0).equals("")&&fillList.get(j).student_fillHashMap.get(key).get(1).equals(""))){
													   
													        jsonObject.put("student_id", key);
													        jsonObject.put("observe_item_id", fillList.get(j).observe_item_id);	
															jsonObject.put("ex1", fillList.get(j).student_fillHashMap.get(key).get(0));
															jsonObject.put("ex2", fillList.get(j).student_fillHashMap.get(key).get(1));																							
															jsonArray2.put(jsonObject);
													   }
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
							    	 }
								 }
							}
							
							LogUtil.e("jsonArray", jsonArray.toString());
							LogUtil.e("jsonArray2", jsonArray2.toString());
							
							// Warns when fewer entries were built than students counted. For
							// example, pages of 10, 10 and 8 students give 28; 20 choice entries
							// plus 5 fill-in entries make 25, so the "unrated items" text shows,
							// while 0 entries shows the "nothing selected" text.
							if(submitStudentCount>jsonArray.length()+jsonArray2.length()){
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								alertDialogView = View.inflate(MainActivity.this,
										R.layout.alertdialog, null);
								titleTextView = (TextView) alertDialogView
										.findViewById(R.id.title);
								contentTextView = (TextView) alertDialogView
										.findViewById(R.id.content);
								builder.setView(alertDialogView);
								titleTextView.setText("提示");
								if(jsonArray.length()+jsonArray2.length()>0){
									contentTextView.setText("您有未评分项，确定要提交吗？");
								}
								else{
									contentTextView.setText("您未选择任何评分项，确定要提交吗？");
								}
								builder.setCancelable(false);
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface warningDialog, int which) {		
												warningDialog.cancel();
												// The server gets both arrays as Base64 text plus
												// the submission date as midnight seconds; the
												// loading overlay stays up until submmitHandler
												// handles the reply.
												server.submmitObserveResult(submmitHandler, Base64.encodeToString(
														jsonArray.toString().getBytes(), Base64.DEFAULT),
														Base64.encodeToString(jsonArray2.toString().getBytes(),
														Base64.DEFAULT), Long.parseLong(getTime(getSubmmitDate()
														+ "00时00分00秒")));
												connect_ImageView.setVisibility(View.VISIBLE);
												relativeLayout.setVisibility(View.VISIBLE);
												connect_ImageView.startAnimation(frameAnim);
												
											}
										});
								
								builder.setNegativeButton("取消", null);
							            
								AlertDialog dialog1 = builder.show();
								dialog1.getButton(AlertDialog.BUTTON_POSITIVE)
										.setTextColor(0xff077dff);
								dialog1.getButton(AlertDialog.BUTTON_POSITIVE)
										.setTextSize(18);
								dialog1.show();
								dialog1.getButton(AlertDialog.BUTTON_NEGATIVE)
								.setTextColor(0xff077dff);
								dialog1.getButton(AlertDialog.BUTTON_NEGATIVE)
										.setTextSize(18);
								dialog1.show();					
								
							}
							else{
				    	     			// With every counted student rated, the payload is sent
				    	     			// without the extra warning dialog.
				    	     			server.submmitObserveResult(submmitHandler, Base64.encodeToString(
												jsonArray.toString().getBytes(), Base64.DEFAULT),
												Base64.encodeToString(jsonArray2.toString().getBytes(),
												Base64.DEFAULT), Long.parseLong(getTime(getSubmmitDate()
												+ "00时00分00秒")));
				        	        connect_ImageView.setVisibility(View.VISIBLE);
									relativeLayout.setVisibility(View.VISIBLE);
									connect_ImageView.startAnimation(frameAnim);
				        	 }
						}
					});
			
			builder.setNegativeButton("取消", null);
	            
			AlertDialog dialog = builder.show();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setTextColor(0xff077dff);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setTextSize(18);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
			.setTextColor(0xff077dff);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
					.setTextSize(18);
			dialog.show();
			break;

		default:
			break;
		}
		subDbManager.closeDB();
	}

	/**
	 * A successful scan replaces dataArrayList with the returned list and refreshes only the
	 * student-list adapter; the competition and performance lists keep their old data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) 
		{
		case SCANNING_REQUEST_CODE:
			if(resultCode == RESULT_OK && data != null){
				dataArrayList= (ArrayList<Student_value_info>) data.getExtras().getSerializable("student_list");  
                adapter.student_data = dataArrayList;
                adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume(){
		super.onResume();	
	}
	
	
	
	/**
	 * Unregisters the connectivity receiver that onCreate registered.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.e("This is on Destroy!", "Destroying");
		unregisterReceiver(mNetworkStateReceiver);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		LogUtil.e("This is on Pause!", "Pausing");
		super.onPause();
	}

    
	/**
	 * Coming back to the activity resets the submission state. Clearing flag makes getSubmmitDate
	 * store submitDateTimeInMillis again; answers are cleared, addTime(0,4) writes today's row,
	 * and the parent-message chain reloads students and items while the overlay shows.
	 */
	@Override 
	protected void onRestart() { 
	    LogUtil.e("This is on Restart!", "Restarting");
	    if(tempView!=null){
        	tempView.setBackgroundColor(Color.WHITE);
        }
        
		connect_ImageView.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.VISIBLE);
        connect_ImageView.startAnimation(frameAnim);
        flag=0;
        clearMaps();
        submitRemander=false;
		temp_question_number=0;
		submmit_button.setVisibility(View.GONE);
        next_button.setVisibility(View.VISIBLE);
        next_button.setClickable(true);//恢复“下一项可点击”
		addTime(0,4); 
		getSubmmitDate();
		
		server.getParentMessage(getParentMessageHandler, getMessageUpdateTime());
		InitData();
		super.onRestart();
	}
	@Override  
	protected void onStart() { 
		LogUtil.e("This is on Start!", "Starting");
	    super.onStart();
	          
	}
	@Override
	protected void onStop() { 
	   LogUtil.e("This is on Stop!", "Stopping");
	    super.onStop();
	}  
	
	/**
	 * Returns false for any input.
	 */
	public boolean studentInfoIsUpdate(ArrayList<Student_value_info> data){
		
		return false;
	}
	
	/**
	 * Builds questionStrings from the downloaded items. It first maps the submission weekday to a
	 * class-day position, keeps items whose display_day is 0 (every day) or equal to that
	 * position, and then drops items that no student's level matches.
	 */
	public  void getQuestionListFromNet() {
		
		questionStrings.clear();
		ArrayList<Integer> classDays=getClassDays();
		if(classDays!=null){
			int weekday=submmitWeekday;//循环中会改写 submmitWeekday，比较时用提交日期原来的星期
			for(int i=0;i<classDays.size();i++){
			 	  // The weekday becomes Monday plus its index among the class days, and only the
			 	  // first five entries can match. For example, with class days [Monday, Wednesday,
			 	  // Friday] and a Friday submission, i is 2, so the weekday becomes Wednesday and
			 	  // items with display_day 3 are kept; a weekday not in the list becomes Sunday,
			 	  // which keeps no items.
			 	  if(classDays.get(i)==weekday && i<5){
			 		 submmitWeekday=i+Calendar.MONDAY;
			 		 break;
			 	  }else {
			 		  submmitWeekday=Calendar.SUNDAY;
			 	  }
			}
		}
		for (int i = 0; i < observeItemList.size(); i++) {
			// A Sunday or Saturday result keeps no items; a null or empty class-day list leaves
			// the weekday unchanged.
			if(submmitWeekday!=Calendar.SUNDAY&&submmitWeekday!=Calendar.SATURDAY){
				if((observeItemList.get(i).display_day==0)||(observeItemList
						.get(i).display_day==submmitWeekday-1)){
					questionStrings.add(observeItemList.get(i));
				}
			}	
		}
		
		question_number = 0;
		// Removing an item shifts the next one into the same index, so the index is stepped back
		// before the increment. For example, with [A with no students, B], A is removed, the index
		// goes to -1 and then 0, and B is checked next.
		while (question_number < questionStrings.size()) {
			student_list.clear();
			getStudentList(questionStrings.get(question_number));
			if (student_list.size() == 0) {
				questionStrings.remove(question_number);
				if (question_number > 0) {
					question_number--;
				} else {
					question_number = -1;//下面加 1 后仍查看移到 0 位的项
				}
			}

			question_number++;
		}
		question_number = 0;

	
	}
   
	

	/**
	 * Same filtering as getQuestionListFromNet, but each item is copied from dBquestionList and
	 * given its options from subItemList. If several sub rows share an item id, the last one wins.
	 */
	public  void getQuestionList() {
		
		questionStrings.clear();
		ArrayList<Integer> classDays=getClassDays();
		if(classDays!=null){
			int weekday=submmitWeekday;//循环中会改写 submmitWeekday，比较时用提交日期原来的星期
			for(int i=0;i<classDays.size();i++){
			 	  if(classDays.get(i)==weekday&& i<5){
			 		 submmitWeekday=i+Calendar.MONDAY;
			 		 break;
			 	  }else {
			 		  submmitWeekday=Calendar.SUNDAY;
			 	  }
			}
		}
		for (int i = 0; i < dBquestionList.size(); i++) {
			
			ObserveItemInfo itemInfo=new ObserveItemInfo();
			itemInfo.observe_item_id=dBquestionList.get(i).observe_item_id;
			itemInfo.observe_item_name=dBquestionList.get(i).observe_item_name;
			itemInfo.explain=dBquestionList.get(i).explain;
			itemInfo.eva_type=dBquestionList.get(i).eva_type;
			itemInfo.attribute_id=dBquestionList.get(i).attribute_id;			
			itemInfo.begin_level=dBquestionList.get(i).begin_level;
			itemInfo.end_level=dBquestionList.get(i).end_level;
			itemInfo.display_day=dBquestionList.get(i).display_day;
	
			for(int j=0; j<subItemList.size(); j++){
				if(itemInfo.observe_item_id==subItemList.get(j).observe_item_id){
					itemInfo.choice_Yes=subItemList.get(j).choice_Yes;
					itemInfo.choice_Yes_Tag=subItemList.get(j).choice_Yes_Tag;	
					itemInfo.choice_No=subItemList.get(j).choice_No;	
					itemInfo.choice_No_Tag=subItemList.get(j).choice_No_Tag;

					itemInfo.choosen_question_item=subItemList.get(j).choosen_question_item;	
					itemInfo.choosen_question_item_tag=subItemList.get(j).choosen_question_item_tag;
				
				}
			}
			
			// display_day 0 shows on every class day; otherwise it must equal the remapped weekday
			// minus one, for example 1 for the first class day.
			if(submmitWeekday!=Calendar.SUNDAY&&submmitWeekday!=Calendar.SATURDAY){
				if((itemInfo.display_day==0)||(itemInfo.display_day==submmitWeekday-1)){   //0代表所有天都显示
					questionStrings.add(itemInfo);
				}
			}		
		}
		question_number = 0;
		while (question_number < questionStrings.size()) {
			student_list.clear();
			getStudentList(questionStrings.get(question_number));
			if (student_list.size() == 0) {
				questionStrings.remove(question_number);
				if (question_number > 0) {
					question_number--;
				} else {
					question_number = -1;//下面加 1 后仍查看移到 0 位的项
				}
			}
			question_number++;
		}
		question_number = 0;
	}
	
	/**
	 * Appends, without clearing, every student whose level_id lies in the item's inclusive range.
	 * For example, begin 2 and end 4 take levels 2, 3 and 4; callers clear student_list first.
	 */
	public void getStudentList(ObserveItemInfo observeItemInfo) {
		for (int i = 0; i < dataArrayList.size(); i++) {
			if ((dataArrayList.get(i).level_id >= observeItemInfo.begin_level)&&(dataArrayList.get(i).level_id <= observeItemInfo.end_level)) {
				student_list.add(dataArrayList.get(i));
			}
		}
	}
	
	/**
	 * The last student-page URL built by the student list click.
	 */
	String url;
	
	/**
	 * Works out the date still waiting for submission from the submmitState rows, falls back to
	 * today, and sets submmitWeekday to match. The first call after flag is cleared also stores
	 * that date's midnight seconds in submitDateTimeInMillis.
	 */
	public  String getSubmmitDate() {

		Calendar calendar = Calendar.getInstance();

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String todayDate = calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月" + day + "日";
		
		int weekDay=calendar.get(Calendar.DAY_OF_WEEK);
		
		DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
		DBManager subDbManager = new DBManager(MainActivity.this); 
		ArrayList<SubmmitDateInfo> submmitDateInfos =subDbManager.getSubmmitDateInfos();
		for(int i=0;i<submmitDateInfos.size();i++){
			System.out.println("测试:"+submmitDateInfos.size());
          // The first "NO" row decides the result. If it lies between 7 days ago and today
          // inclusive, its date is still pending; otherwise the whole table is cleared and today
          // is used.
          if(submmitDateInfos.get(i).submmitState.equals("NO")){
        	
        	if((Long.parseLong(getTime(todayDate+"00时00分00秒"))>=submmitDateInfos.get(i).dateTimeInMillis)&&
        			(submmitDateInfos.get(i).dateTimeInMillis+86400*7)>=Long.parseLong(getTime(todayDate+"00时00分00秒"))){
        		
        		submmitWeekday=submmitDateInfos.get(i).week;
        		if(flag==0){
        			submitDateTimeInMillis=Long.parseLong(getTime(submmitDateInfos.get(i).date+"00时00分00秒"));
        			flag=1;
        		}

        		subDbManager.closeDB();
        		return submmitDateInfos.get(i).date;
        	}
        	else{
        		 subDbManager.clearTable("submmitState");
        		 submmitWeekday=weekDay;
        		 if(flag==0){
        			 submitDateTimeInMillis=Long.parseLong(getTime(todayDate+"00时00分00秒"));
        			 flag=1;
      			}
        		subDbManager.closeDB();
        		return todayDate;
        	}	        	  	  
        }else{
      	  // A "YES" row counts only when it is the last row and lies before today; then the day
      	  // after it is pending, unless a weekend has started since.
      	  if((i==submmitDateInfos.size()-1)&&(submmitDateInfos.get(i).dateTimeInMillis<Long.parseLong(getTime(todayDate+"00时00分00秒")))) {
      		if(submmitDateInfos.get(i).week==Calendar.FRIDAY){//代表最后一个是星期五
	    		 // A Friday record followed by today being Saturday (86400 seconds later) or
	    		 // Sunday (172800 later) returns today; any other gap returns the Saturday after
	    		 // the Friday record.
	    		 if(submmitDateInfos.get(i).dateTimeInMillis+86400==Long.parseLong(getTime(todayDate+"00时00分00秒"))){//代表最后一个是星期五，当天是星期六
	    			 submmitWeekday=weekDay;
	    			 subDbManager.closeDB();
	    			
	  	      		  if(flag==0){
	        			  submitDateTimeInMillis=Long.parseLong(getTime(todayDate+"00时00分00秒"));
	        			  flag=1;
	      		  	  }
	    			  return todayDate;
	    		 }else if(submmitDateInfos.get(i).dateTimeInMillis+86400*2==Long.parseLong(getTime(todayDate+"00时00分00秒"))){//代表最后一个是星期五，当天是星期日
	    			 submmitWeekday=weekDay;
	    			 subDbManager.closeDB();
	    			
	      			  if(flag==0){
	      				  submitDateTimeInMillis=Long.parseLong(getTime(todayDate+"00时00分00秒"));
	      				  flag=1;
      				  }
	    			  return todayDate;
	    		 }else{
	    			    // Day arithmetic uses a fixed 86400 seconds, and the result is formatted
	    			    // without zero padding to match the stored date strings.
	    			    calendar.setTimeInMillis((submmitDateInfos.get(i).dateTimeInMillis+86400)*1000L);
	    				submmitWeekday=calendar.get(Calendar.DAY_OF_WEEK);
	    				
	    				subDbManager.closeDB();
	    				
	    				if(flag==0){
	    					submitDateTimeInMillis=Long.parseLong(getTime(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH) + 1)+"月"+
		        				  calendar.get(Calendar.DAY_OF_MONTH)+"日"+"00时00分00秒"));
		        		flag=1;
		        	    }
	    				return calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH) + 1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日";
	    		 }
	    		
	    	}else if(submmitDateInfos.get(i).week==Calendar.SATURDAY){
	    		 // A Saturday record with today being the next day returns today; otherwise the
	    		 // day after the record is returned.
	    		 if(submmitDateInfos.get(i).dateTimeInMillis+86400==Long.parseLong(getTime(todayDate+"00时00分00秒"))){//代表最后一次是星期六，当天是星期日
	    			 submmitWeekday=weekDay;
	    			 subDbManager.closeDB();

	    			  if(flag==0){
	      				  submitDateTimeInMillis=Long.parseLong(getTime(todayDate+"00时00分00秒"));
	      				  flag=1;
    				  }
	    			  return todayDate;
	    		 }else{
		    				 calendar.setTimeInMillis((submmitDateInfos.get(i).dateTimeInMillis+86400)*1000L);
		    				 submmitWeekday=calendar.get(Calendar.DAY_OF_WEEK);	
		    				 subDbManager.closeDB();
		    				 
		    				 if(flag==0){
		    					 submitDateTimeInMillis=Long.parseLong(getTime(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH) + 1)+"月"+
				        				  calendar.get(Calendar.DAY_OF_MONTH)+"日"+"00时00分00秒"));
				        		 flag=1;
				        	 }
				        	
		    				 return calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH) + 1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日";
		    		 
				}
    			
    		 }else{
	    			   // Any other weekday record returns the next day. For example, a submitted
	    			   // Tuesday seen on Thursday gives Wednesday as pending.
	    			   calendar.setTimeInMillis((submmitDateInfos.get(i).dateTimeInMillis+86400)*1000L);
	    			   submmitWeekday=calendar.get(Calendar.DAY_OF_WEEK);
	    			   subDbManager.closeDB();
	    			   
	    			   if(flag==0){
	    				   submitDateTimeInMillis=Long.parseLong(getTime(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH) + 1)+"月"+
	        				  calendar.get(Calendar.DAY_OF_MONTH)+"日"+"00时00分00秒"));
	        			   flag=1;
	        		    }
	        		   
	    			   return calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH) + 1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日";
	    		   
      			}
  	          }
      	  }
			
        }  
	
		// With no rows, or no deciding row, today is pending, with today's weekday.
		if(flag==0){
			   submitDateTimeInMillis=Long.parseLong(getTime(todayDate+"00时00分00秒"));
			   flag=1;
		}
		submmitWeekday=weekDay;
		subDbManager.closeDB();
		
		return todayDate;

	}
	
	
	/**
	 * Loads saved answers for the submission date into the per-item maps. put only adds or
	 * replaces entries, so items with nothing saved keep whatever entries the maps already held.
	 * Each call also requests the last submission time.
	 */
	private void InitData() {
		
		Calendar calendar = Calendar.getInstance();		
		// The date string is rebuilt through a Calendar so it matches the unpadded form used when
		// answers were saved.
		calendar.setTimeInMillis(Long.valueOf(getTime(getSubmmitDate()+"00时00分00秒")) * 1000L);
		String date=calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH) + 1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日";
		DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
		DBManager subDbManager = new DBManager(MainActivity.this); 
		
		submitDatas=subDbManager.getSubmmitContent(date);
		submitDataTag=subDbManager.getSubmmitTagContent(date);
		fillList = subDbManager.getFillSubmmitContent(date);
		server.getLastdate(getLastdateHandler);
		System.out.println("step-1");
		for(int i=0;i<submitDatas.size();i++){
			
			ansHashMap.put(submitDatas.get(i).observe_item_id, submitDatas.get(i).ansHashMap);
		}
		for(int i=0;i<submitDataTag.size();i++){
			ansTagHashMap.put(submitDataTag.get(i).observe_item_id, submitDataTag.get(i).subHashMap);
		}
		for(int i=0;i<fillList.size();i++){
			fillAnswerMap.put(fillList.get(i).observe_item_id, fillList.get(i).fillHashMap);
			student_fillHashMap.put(fillList.get(i).observe_item_id, fillList.get(i).student_fillItem);
		}
		
		subDbManager.closeDB();
	}
	
								/**
								 * Converts a server time in seconds to an unpadded date, records
								 * it as a server date row in submmitState, and posts "02" to
								 * submmitHandler when that time is at or after today's midnight.
								 */
								public void addServerTime(long time){
									SimpleDateFormat ydf=new SimpleDateFormat("yyyy");
									SimpleDateFormat mdf=new SimpleDateFormat("M");
									SimpleDateFormat ddf=new SimpleDateFormat("d");
									String year = ydf.format(new Date(time*1000L));
									String month = mdf.format(new Date(time*1000L));
									String day = ddf.format(new Date(time*1000L));
									String date=year+"年"+month+"月"+day+"日";
								
									Calendar cal = Calendar.getInstance();
									cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
									int currentYear=cal.get(Calendar.YEAR);
									int currentMonth=cal.get(Calendar.MONTH)+1;								
									int currentDay=cal.get(Calendar.DAY_OF_MONTH);
									// Today's midnight is taken from a GMT+8 calendar but parsed
									// by getTime in the device's zone.
									long todayTime=Long.parseLong(getTime(currentYear+"年"+currentMonth+"月"+currentDay+"日"+"00时00分00秒"));
								
									System.out.println("日期"+date);
									
									DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
									DBManager dbManager = new DBManager(MainActivity.this);
									dbManager.insertServerDate("submmitState", date, time, 0);
									dbManager.closeDB();
									System.out.println("addding:"+(submitDateTimeInMillis+86400*submitCount)*1000L);
									
									if(todayTime<=time){
										Message msg = new Message();
										msg.obj="02";
										   submmitHandler.sendMessage(msg);
									}else{
										 // For an earlier time, only the GMT+8 calendar is moved
										 // to the following day, and that day is printed.
										 gmt8Calendar.setTimeInMillis((time+86400)*1000L);
										System.out.println("来过了"+gmt8Calendar.get(Calendar.YEAR)+":"+
														   (gmt8Calendar.get(Calendar.MONTH)+1)+":"+
														   gmt8Calendar.get(Calendar.DAY_OF_MONTH));
									 }
									 
								}								

							    /**
							     * Records the submission-date row that follows the given
							     * last-submission time in seconds. A time of 0 means today; step
							     * only affects logging and the one-time "02" prompt when it is 3.
							     */
							    public void addTime(long time,int step){						    	
							    	
                                System.out.println("步骤:"+step);
							    	
									DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
							    	DBManager subDbManager = new DBManager(MainActivity.this);								
									Calendar calendar = Calendar.getInstance();
									calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));																		
									int d = calendar.get(Calendar.DAY_OF_MONTH);
									String todayDate = calendar.get(Calendar.YEAR) + "年"
											+ (calendar.get(Calendar.MONTH) + 1) + "月" + d + "日";
									int week=calendar.get(Calendar.DAY_OF_WEEK);
									System.out.println("000x1:"+todayDate);
									// Today's date comes from GMT+8 fields, and its midnight
									// seconds come from getTime in the device's zone.
									long todayTime=Long.parseLong(getTime(todayDate+"00时00分00秒"));
									
									// noClassDays starts as 1 to 7, matching Calendar.SUNDAY to
									// SATURDAY, and loses every day present in the latest
									// class-day setting.
									noClassDays=new ArrayList<Integer>();
															
									int i;
									for(i=0;i<7;i++){
										noClassDays.add(i, Integer.valueOf(i+1));
									}
									DBHelper.DATABASE_NAME=DBHelper.dataBase_name+"settingClassDayInfo.db";
									 DBManager setting_dBManager = new DBManager(MainActivity.this);
									ArrayList<Integer> settingDate=setting_dBManager.getLatestSettingDate();								
									setting_dBManager.closeDB();
									noClassDays.removeAll(settingDate);
									System.out.println(noClassDays);
									
									
									// Every branch below sets the submission date to today's
									// midnight; they differ only in state and in the table
									// changes.
									if(time==0){
										submitDateTimeInMillis=todayTime;
										calendar.setTimeInMillis(submitDateTimeInMillis*1000L);
										System.out.println("000x5:"+todayTime);
									}else{
										// A last submission today or later means today is done:
										// the state is "YES" and the table is cleared. The "02"
										// prompt goes out only on step 3, on a weekday, and when
										// the local state before the clear was not already "YES".
										if(todayTime<=time){
											state="YES";
											// Read before the clear, because the clear removes the
											// row that holds today's local state.
											String todayState=subDbManager.getSubmmitDateState(todayDate);//清空前本机记下的当天状态
											subDbManager.clearTable("submmitState");  //清空submmitState表										
											submitDateTimeInMillis=todayTime;
											calendar.setTimeInMillis(submitDateTimeInMillis*1000L);
											
											if(week==Calendar.SUNDAY||week==Calendar.SATURDAY){
												subDbManager.closeDB();
											}else {
												if (step==3&&!todayState.equals("YES")) {//本机还不知道当天已提交时提示一次
													Message msg = new Message();
													msg.obj="02";
													   submmitHandler.sendMessage(msg);
													   System.out.println("这里发送的02");
												}
											}
										    System.out.println("000x3a:"+todayTime+"/"+time);
										}else{
											// An earlier last submission leaves today pending: the
											// stored minimum time is updated and today is marked
											// "NO".
											subDbManager.updateMin("submmitState", time);
											submitDateTimeInMillis=todayTime;
											state="NO";										
											subDbManager.updateSubmmitStateNo("submmitState", todayDate);
											String st=subDbManager.getSubmmitDateState(todayDate);
											calendar.setTimeInMillis(submitDateTimeInMillis*1000L);
											System.out.println("000x3b:"+todayTime+"/"+time+"/"+st);
										}
									}
									System.out.println("000x2:"+time);
									
									
									int year = calendar.get(Calendar.YEAR);
									int month = calendar.get(Calendar.MONTH) + 1;
									int day = calendar.get(Calendar.DAY_OF_MONTH);
									
									int addingWeekDay = calendar.get(Calendar.DAY_OF_WEEK);	
									
							    	 String addingTime=year+"年"+month+"月"+day+"日";	
								     System.out.println("000x6:"+addingTime);
								     // When the computed day is today, a weekday row is inserted
								     // with the current state; Saturday and Sunday get no row.
								     if(addingTime.equals(todayDate)){
								    		 if(week==Calendar.SUNDAY||week==Calendar.SATURDAY){
								    			 subDbManager.closeDB();
								    		 }else {
										    	 subDbManager.insertSubmmitDate("submmitState", addingTime, 
							 							Long.parseLong(getTime(year+"年"+month+"月"+day+"日"+"00时00分00秒")), calendar.get(Calendar.DAY_OF_WEEK),state);
										    	 subDbManager.closeDB();
										    	 System.out.println("state01:"+state+"addingTime:"+addingTime);
								    		 }
								    	 
								     }
								     else{
								    	 // Next-month fields for weekend rollovers, with December
								    	 // rolling into January of the next year.
								    	 int tempMonth=month+1;									    	
								    	 int tempYear=year;//下个月所在的年，本月日期仍用 year
								    	 if(tempMonth>12){	
								    		 tempMonth=1;
								    		 tempYear=year+1;
								    	 }
								    	 
								    	 // A Sunday rolls to Monday the next day, or to the 1st of
								    	 // next month when Sunday is the month's last day, for
								    	 // example day 30 of a 30-day month.
								    	 if(addingWeekDay==Calendar.SUNDAY){//如果是周日,提交日期就在周一
								    		 if(day+1>getMaxDayNumber(month, year)){							    			
								    			 subDbManager.insertSubmmitDate("submmitState", tempYear+"年"+tempMonth+"月1日", 
									 							Long.parseLong(getTime(tempYear+"年"+tempMonth+"月1日"+"00时00分00秒")), Calendar.MONDAY,state);
										    	 System.out.println("state02:"+state);
										    	 subDbManager.closeDB();
										    	 return;
										    	 }else{
										    		 subDbManager.insertSubmmitDate("submmitState", year+"年"+month+"月"+(day+1)+"日", 
								 							Long.parseLong(getTime(year+"年"+month+"月"+(day+1)+"日"+"00时00分00秒")),Calendar.MONDAY,state);
											    	 System.out.println("state03:"+state);
										    	 }
									    	 
									    	 
									     }
									    else if(addingWeekDay==Calendar.SATURDAY){   //如果是周六,提交日期就在周一
									    	 // For a Saturday, nothing is added when the day after
									    	 // it is today.
									    	 if((year+"年"+month+"月"+(day+1)+"日").equals(todayDate)){
									    		 subDbManager.closeDB();
									    		 return;
									    	 }
									    	 else {
									    		// A Saturday on the month's last day gives Monday on
									    		// the 2nd of next month, unless the 1st of next
									    		// month is today; a Saturday on the second-to-last
									    		// day gives the 1st.
									    		if(day+1>getMaxDayNumber(month, year)){
									    			if(!(tempYear+"年"+tempMonth+"月1日").equals(todayDate)){
									    				subDbManager.insertSubmmitDate("submmitState", tempYear+"年"+tempMonth+"月2日", 
									 							Long.parseLong(getTime(tempYear+"年"+tempMonth+"月2日"+"00时00分00秒")), Calendar.MONDAY,state);
												    	 System.out.println("state04:"+state);
											    	     }
									    			subDbManager.closeDB();
									    			return;
												    	 }else if(day+2>getMaxDayNumber(month, year)){//周六是月末前一天，周一是下月1日
												    		 subDbManager.insertSubmmitDate("submmitState", tempYear+"年"+tempMonth+"月1日", 
												 							Long.parseLong(getTime(tempYear+"年"+tempMonth+"月1日"+"00时00分00秒")),Calendar.MONDAY,state);
												    	 }else{
												    		 
												    		 subDbManager.insertSubmmitDate("submmitState", year+"年"+month+"月"+(day+2)+"日", 
												 							Long.parseLong(getTime(year+"年"+month+"月"+(day+2)+"日"+"00时00分00秒")),Calendar.MONDAY,state);
															System.out.println("state05:"+state);
												    	 }
									    	 		
									    	 }						    	 
									     }
									    else {	
									    	// For a weekday more than 7 days before today, today's
									    	// date string is stored with that older day's seconds
									    	// and today's weekday; otherwise that day itself is
									    	// stored.
									    	Long lastDate =Long.parseLong(getTime(year+"年"+month+"月"+day+"日"+"00时00分00秒"));
									    	Long today=Long.parseLong(getTime(todayDate+"00时00分00秒"));
									    	if(lastDate+86400*7<today){
									    		 subDbManager.insertSubmmitDate("submmitState", todayDate, 
									 							Long.parseLong(getTime(year+"年"+month+"月"+day+"日"+"00时00分00秒")), week,state);
									    		 System.out.println("state06:"+state);
									    		
									    	}
									    	else{
									    		subDbManager.insertSubmmitDate("submmitState", addingTime, 
								 							Long.parseLong(getTime(year+"年"+month+"月"+day+"日"+"00时00分00秒")), calendar.get(Calendar.DAY_OF_WEEK),state);
									    		System.out.println("state07:"+state);
									    	}
									    	
									    }	
	  
								    	 subDbManager.closeDB();
								    	 
							     }										
															
							}

  /**
   * Shows the item at the remembered position: it records the submission-date row, sets the
   * counter, title and type flags, installs saved answers and builds the student list with a new
   * adapter. With no items, it shows a notice instead. On page 1 it also runs the reminder and
   * finished-day checks.
   */
  public  void initQuestions() {
		
		 question_number=temp_question_number;
		 
		 if (questionStrings.size() > 0) {
			 					
			DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
			calendar.setTimeInMillis(Long.parseLong(getTime(getSubmmitDate()+"00时00分00秒")) * 1000L);
			
			DBManager subDbManager = new DBManager(MainActivity.this);
			// A row for the submission date is written with the current state each time items are
			// shown.
			subDbManager.insertSubmmitDate("submmitState", getSubmmitDate(), 
					Long.parseLong(getTime(getSubmmitDate()+"00时00分00秒")),calendar.get(Calendar.DAY_OF_WEEK),state);
			System.out.println("initSTATE:"+state);
			subDbManager.closeDB();
			 
			 question_count.setText((question_number + 1) + "/"
						+ questionStrings.size());					
			if (questionStrings.get(question_number).eva_type == 0) {
				Student_value_info.isjudged=true;
				Student_value_info.ischosen=false;
				Student_value_info.isfill=false;
			} else if(questionStrings.get(question_number).eva_type == 1){
				Student_value_info.isjudged=false;
				Student_value_info.ischosen=true;
				Student_value_info.isfill=false;
			}else if(questionStrings.get(question_number).eva_type == 2){
				Student_value_info.isjudged=false;
				Student_value_info.ischosen=false;
				Student_value_info.isfill=true;
			}
			 // Saved maps are installed only when present; unlike paging, the shared ViewHolder
			 // maps are not emptied here when an item has none.
			 if(ansHashMap.containsKey(questionStrings.get(question_number).observe_item_id)){
				 ViewHolder.hashMap=ansHashMap.get(questionStrings.get(question_number).observe_item_id);
				 ViewHolder.subHashMap=ansTagHashMap.get(questionStrings.get(question_number).observe_item_id);
			 }
			 if( fillAnswerMap.containsKey(questionStrings.get(question_number).observe_item_id)){
					ViewHolder.fillHashMap=fillAnswerMap.get(questionStrings.get(question_number).observe_item_id);
					ViewHolder.student_fill_item=student_fillHashMap.get(questionStrings.get(question_number).observe_item_id);
			 }
			 StudentPerformenceListAdapter.observeItemInfo = questionStrings.get(question_number);
						
			 if (questionStrings.get(question_number).explain.equals("")) {
				 question_name.setText(questionStrings.get(question_number)
					.observe_item_name.toString());
					} else {
				question_name.setText(questionStrings.get(question_number)
				.observe_item_name.toString()
				+ "("
				+ questionStrings.get(question_number).explain
				+ ")");
			}
			
			
			if (questionStrings.get(question_number).eva_type == 0) {
				Student_value_info.isjudged=true;
				Student_value_info.ischosen=false;
				Student_value_info.isfill=false;
			} else if(questionStrings.get(question_number).eva_type == 1){
				Student_value_info.isjudged=false;
				Student_value_info.ischosen=true;
				Student_value_info.isfill=false;
			}else if(questionStrings.get(question_number).eva_type == 2){
				Student_value_info.isjudged=false;
				Student_value_info.ischosen=false;
				Student_value_info.isfill=true;
			}
			
			// Makes submit clickable again; initOffLineLoginData disables it after calling this
			// method.
			submmit_button.setClickable(true);
			
			student_list.clear();
			getStudentList(questionStrings.get(question_number));
			StudentPerformenceListAdapter.observeItemInfo = questionStrings.get(question_number);

			// A new adapter is created over student_list, so the paging code that updates
			// performenceAdapter works on this instance.
			performenceAdapter = new StudentPerformenceListAdapter(MainActivity.this,
					student_list);
			student_performence_listView.setAdapter(performenceAdapter);
		} else {
				// No items for the date: the header shows the date and weekday, and the "no items
				// today" notice replaces the counter.
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				
				String submitTime=getSubmmitDate();
				Long res = Long.parseLong(getTime(submitTime+"00时00分00秒"));
				cal.setTimeInMillis(res*1000L);
				
				submitTitle.setText(getSubmmitDate()+"("+getWeekDay(cal.get(Calendar.DAY_OF_WEEK))+")"); 
				question_count.setText("");
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				question_name.setText("今天没有考察项！");			
				boolean isNoClassDay = false;
				// The submission weekday is compared with noClassDays from the last addTime; on a
				// no-class day the date's row is deleted, so that day is not left waiting for
				// submission.
				for(int i=0;i<noClassDays.size();i++){
					if(noClassDays.get(i)==dayOfWeek){
						isNoClassDay = true;
					}
				}
				
				DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
				DBManager subDbManager = new DBManager(MainActivity.this); 
				if(isNoClassDay){
					subDbManager.deleteItem("submmitState",getSubmmitDate());
					System.out.println("来了一次0A!");
				}
				subDbManager.closeDB();
				System.out.println("000:"+getSubmmitDate()+"/"+getWeekDay(cal.get(Calendar.DAY_OF_WEEK))+"/"+dayOfWeek);
				
				
				
				endlineTextView.setVisibility(View.GONE);
				submmit_button.setClickable(false);
				question_number=0;
	     		temp_question_number=0;
				student_list.clear();
				performenceAdapter = new StudentPerformenceListAdapter(MainActivity.this,
						student_list);
				performenceAdapter.student_data.clear();
				student_performence_listView.setAdapter(performenceAdapter);
				endlineTextView.setVisibility(View.GONE);
			}	
		 
  
		// The rest applies only while page 1 is shown, so the reminder does not open over the
		// other pages.
		if(viewPager.getCurrentItem()==1){		
					
			performenceTextView.setVisibility(View.VISIBLE);
			if(dataArrayList==null){ 
				performenceTextView.setVisibility(View.GONE);
			}
			
			DBHelper.DATABASE_NAME=dataBase_name+"submmitData.db";
			DBManager subDbManager = new DBManager(MainActivity.this); 
			
			Calendar cal = Calendar.getInstance();

			int day = cal.get(Calendar.DAY_OF_MONTH);
			String todayDate = cal.get(Calendar.YEAR) + "年"
					+ (cal.get(Calendar.MONTH) + 1) + "月" + day + "日";
			
			cal.setTimeInMillis(Long.parseLong(getTime(getSubmmitDate()+"00时00分00秒")) * 1000L);
			
			titleView.setText("日常表现");
			submitTitle.setText(getSubmmitDate()+"("+getWeekDay(cal.get(Calendar.DAY_OF_WEEK))+")"); 
			
			// 当天考察项未提交时弹出提醒框
			if(submitRemander==false){
					
					// The reminder shows only for a "NO" date with items to rate, and only once
					// until submitRemander is reset.
					if(subDbManager.getSubmmitDateState(getSubmmitDate()).equals("NO")){
		        		
					
	        			if(questionStrings.size()>0){	        				
	        				AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this); 
						alertDialogView = View.inflate(MainActivity.this,
								R.layout.alertdialog, null);
						titleTextView = (TextView) alertDialogView
								.findViewById(R.id.title);
						contentTextView = (TextView) alertDialogView
								.findViewById(R.id.content);
						builder.setView(alertDialogView);
						titleTextView.setText("提示");
						contentTextView.setText(getSubmmitDate() + "的考察项还没提交，请提交！");
						builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface di, int i) {
								di.cancel();
							}
						});
						AlertDialog dialog = builder.show();
						dialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setTextColor(0xff077dff);
						dialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setTextSize(18);
						dialog.show(); 
						
	        			submitRemander=true;
				} 				
			}
			}
			// A "YES" date shows the finished message and empties the item and student lists.
			if(subDbManager.getSubmmitDateState(getSubmmitDate()).equals("YES")){//当天项目已提交
				submitRemander=true;
				question_count.setText("");
    			performenceTextView.setVisibility(View.GONE);
    			question_name.setText("今天的考察项已经提交完成！");
	            endlineTextView.setVisibility(View.GONE);
				
				submmit_button.setClickable(false);
				question_number=0;
	     		temp_question_number=0;
				questionStrings.clear();
				student_list.clear();
				performenceAdapter = new StudentPerformenceListAdapter(MainActivity.this,
						student_list);
				performenceAdapter.student_data.clear();
				student_performence_listView.setAdapter(performenceAdapter);
				endlineTextView.setVisibility(View.GONE); 
			}
			subDbManager.closeDB();
       }
		
 }

  /**
   * Maps a Calendar.DAY_OF_WEEK value to its short Chinese label; any other value gives an empty
   * string.
   */
  public  String  getWeekDay(int dayOfWeek){
	  String weekDay="";
	
			switch (dayOfWeek) {
			case Calendar.SUNDAY:weekDay="周日";
			break;
			case Calendar.MONDAY:weekDay="周一";
			break;
			case Calendar.TUESDAY:weekDay="周二";
			break;
			case Calendar.WEDNESDAY:weekDay="周三";
			break;
			case Calendar.THURSDAY:weekDay="周四";
			break;
			case Calendar.FRIDAY:weekDay="周五";
			break;
			case Calendar.SATURDAY:weekDay="周六";
			break;
			}
	  
	  return weekDay;
  }
	// 点击两次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice within 1500 ms to exit. A later second press resets the count
		// and shows the toast again, so the press after that counts as a new first press.
		// Returning true keeps the default back handling from finishing the activity.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_count++;
			if (back_count == 1) {
				clickTime = System.currentTimeMillis();
				if (toast == null) {
					toast = Toast.makeText(MainActivity.this, "再次点击退出程序！",
							Toast.LENGTH_SHORT);
				} else {
					toast.setText("再次点击退出程序！");
				}

				toast.show();
			} else if (back_count == 2) {
				if (System.currentTimeMillis() - clickTime < 1500) {
					SysApplication.getInstance().exit();
				    System.exit(0);			
				} else {
					back_count = 0;
					if (toast == null) {
						toast = Toast.makeText(MainActivity.this,
								"再次点击退出程序！", Toast.LENGTH_SHORT);
					} else {
						toast.setText("再次点击退出程序！");
					}
					toast.show();
				}
				
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Parses a "year年month月day日hour时minute分second秒" string in the device's zone and returns epoch
	 * seconds as text. Unpadded numbers parse because each is followed by a non-digit marker.
	 */
	public  String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");

		try {
			// Keeping the first ten characters of the millisecond value turns a 13-digit value
			// into seconds; for example 1234567890123 becomes "1234567890". A parse failure leaves
			// null.
			re_time = String.valueOf(sdf.parse(user_time).getTime()).substring(0, 10);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return re_time;
	}
	

	/**
	 * Refreshes the screen for the current connection. Offline uses local data; a previous offline
	 * login logs in again with the saved credentials through getCookieHandler; otherwise the chain
	 * restarts from parent messages.
	 */
	public void updateSurface(boolean isOffLine) {
		
		if(isOffLine){ 
			initOffLineLoginData();
		}
		else if(!isOffLine&&SysApplication.getInstance().getOffLineLogin()){
				
				connect_ImageView.setVisibility(View.VISIBLE);
		        relativeLayout.setVisibility(View.VISIBLE);
		        connect_ImageView.startAnimation(frameAnim);				     
			    server.Login(SharedPreferencesUtils.getParam(getApplicationContext(), "user_name", "").toString(),
				SharedPreferencesUtils.getParam(getApplicationContext(), "password", "").toString(),
				getCookieHandler);
				submmit_button.setTextColor(0xff4c4c4c); 
		        submmit_button.setClickable(true);
				
			}
			
			else{	
				
				connect_ImageView.setVisibility(View.VISIBLE);
		        relativeLayout.setVisibility(View.VISIBLE);
		        connect_ImageView.startAnimation(frameAnim);
				server.getParentMessage(getParentMessageHandler, getMessageUpdateTime());
				submmit_button.setTextColor(0xff4c4c4c); 
		        submmit_button.setClickable(true);
		        
			}
		}
	
	
	/**
	 * Returns the class days in effect on the submission date. The current setting is used if its
	 * validDate has passed, and is then saved to history; otherwise the first history entry whose
	 * validDate has passed is used, in the order the database returns. With neither, it returns
	 * null, and callers then skip the weekday remap.
	 */
	public ArrayList<Integer> getClassDays() {
		ArrayList<Integer> classDays = null;
		long submitDate = Long.parseLong(getTime(getSubmmitDate()+ "00时00分00秒"));
		
		DBHelper.DATABASE_NAME=dataBase_name+"settingClassDayInfo.db";
		DBManager setting_dbManager = new DBManager(MainActivity.this);
		ArrayList<SettingData> settingDate = setting_dbManager.getSettingDate();
		if(submitDate >= setting_dbManager.getClassDays().validDate){
			classDays = setting_dbManager.getClassDays().choosenDays;
			setting_dbManager.saveSettingDateInfo(setting_dbManager.getClassDays());
		}else if(settingDate.size()>0){
			for(int i=0;i<settingDate.size();i++){
				if(submitDate >= settingDate.get(i).validDate){
				   classDays=settingDate.get(i).choosenDays;
			       break;
				}
			}
		}
		setting_dbManager.closeDB();
		return  classDays;
	}
	
	/**
	 * Empties the per-item answer maps and the shared ViewHolder maps; the ViewHolder maps can be
	 * the very objects held in the per-item maps.
	 */
	public void clearMaps(){
		fillAnswerMap.clear();
		student_fillHashMap.clear();
		ansHashMap.clear();
		ansTagHashMap.clear();
		ViewHolder.hashMap.clear();
		ViewHolder.subHashMap.clear();
		ViewHolder.fillHashMap.clear();
		ViewHolder.student_fill_item.clear();
	}
	
	/**
	 * Offline start: greys out submit, loads students and questions from the local databases,
	 * rebuilds the list pages and hides the loading overlay.
	 */
	public void initOffLineLoginData(){
    	
        submmit_button.setTextColor(0xff888888);
        
        
        submmit_button.setClickable(false);

		
        
        DBHelper.DATABASE_NAME=dataBase_name+"studentInfo.db";
        DBManager  dbManager = new DBManager(MainActivity.this); 
        dataArrayList=dbManager.getStudent_value_infos();
        dbManager.closeDB();
        		
        adapter = new StudentListViewAdapter(MainActivity.this, dataArrayList);
		competetionAdapter = new StudentCompetetionListAdapter(MainActivity.this, dataArrayList,"student_name");
		student_listView.setAdapter(adapter);
		student_info_listView.setAdapter(competetionAdapter);
   		
   		DBHelper.DATABASE_NAME=dataBase_name+"question.db";
		DBManager dbManager1 = new DBManager(MainActivity.this);
		dBquestionList = dbManager1.getQuestions();
		subItemList = dbManager1.getQuestionSub();
		questionStrings.clear();
		getQuestionList();
		initQuestions();
		submmit_button.setClickable(false);//initQuestions 会恢复可点击，离线时仍不可提交
		dbManager1.closeDB();
		
		connect_ImageView.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.GONE);
   		connect_ImageView.clearAnimation();
    }
	
	//用于隐藏软键盘
	@Override
	 public boolean dispatchTouchEvent(MotionEvent ev) {
             // On a touch-down, the keyboard is hidden when the focused view is an EditText and
             // the touch falls outside it; the event is then passed on as usual.
             if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            	 View v = getCurrentFocus();
                       if (isShouldHideInput(v, ev)) {
                             hideSoftInput(v.getWindowToken());
                        }
               }
              return super.dispatchTouchEvent(ev);
      }

	// 判断点击位置是否在当前输入框之外
	private boolean isShouldHideInput(View v, MotionEvent event) {
             // Uses strict bounds, so a touch exactly on the field's edge counts as outside. For
             // example, a field at left 100 and width 200 keeps only x values between 100 and 300.
             if (v != null && (v instanceof EditText)) {
                       int[] leftTop = { 0, 0 };
                       // 获取输入框当前的location位置
                       v.getLocationInWindow(leftTop);
                       int left = leftTop[0];
                       int top = leftTop[1];
                       int bottom = top + v.getHeight();
                       int right = left + v.getWidth();
                       if (event.getX() > left && event.getX() < right
                                       && event.getY() > top && event.getY() < bottom) {
                             // 点击的是输入框区域，保留点击EditText的事件
                              return false;
                       } else {
                              return true;
                       }
               }
               return false;
       }

	// 获取InputMethodManager，隐藏软键盘
	private void hideSoftInput(IBinder token) {
               // A null window token is ignored.
               if (token != null) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(token,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
               }
       }
	
	/**
	 * Returns the stored parent-message update time; the handlers read 0 as "no row yet".
	 */
	private long  getMessageUpdateTime(){
	    DBHelper.DATABASE_NAME=dataBase_name+"updateTimeInfo.db";
		DBManager dbManager= new DBManager(this);					
		UpdateTimeInfo updateTime=dbManager.getUpdateTimeInfo("messageInfoUpdateTime");
		dbManager.closeDB();
		return updateTime.updateDateTimeInMillis;
	}
    
    /**
     * Days in the month under the Gregorian leap rule. For example, February in a year divisible
     * by 4 but not 100 gives 29, and in a year divisible by 100 but not 400 gives 28.
     */
    private int getMaxDayNumber(int month,int year){
    	int februaryDays;
    	int maxDay;
    	if((year%4==0&&year%100!=0)||year%400==0){
    		februaryDays=29;
    	}else{
    		februaryDays=28;
    	}
    	switch(month){
    	case 2:maxDay=februaryDays;break;
    	case 4:maxDay=30;break;
    	case 6:maxDay=30;break;
    	case 9:maxDay=30;break;
    	case 11:maxDay=30;break;
    	default: maxDay=31;
    	}
    	return maxDay;
    }
}
