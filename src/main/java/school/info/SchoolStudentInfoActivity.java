/*
 * Shows the students of one school in a list fetched from the server when the screen opens.
 * onCreate reads the school name and id from the launching Intent and starts a looping loading
 * animation. It then asks NetServer for the list, passing getSchoolStudentListHandler as the
 * callback. The handler parses the reply, binds a new SchoolStudentInfoListAdapter over
 * student_list and hides the animation whatever the outcome. The back button, the hidden confirm
 * button and the hardware back key each open SchoolInfoActivity and finish this screen.
 */
package school.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.evltest.LoginActivity;
import com.example.evltest.R;
import com.example.evltest.ViewHolder;

import data.save.SharedPreferencesUtils;

import dataformat.Student_value_info;

import java.util.ArrayList;

import net.jalriro.NetServer;
import net.jalriro.NetThread;
import net.jalriro.SysApplication;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SchoolStudentInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Only the reply handler fills this list. The adapter keeps a reference to this same object,
	 * so pick-status changes it makes are visible here too.
	 */
	private ArrayList<Student_value_info> student_list = new ArrayList<Student_value_info>();
	private SchoolStudentInfoListAdapter adapter;
	private NetServer server = NetServer.getInstance();
	
	private Button backButton;
	private Button confirmButton;
	private ListView studentListView;
	private TextView school_name;
	private View alertDialogView;
	private TextView titleTextView;
	private TextView contentTextView;
	/**
	 * One toast is reused for the empty-list and timeout messages, so a second message replaces
	 * the text instead of queuing another toast.
	 */
	protected Toast toast = null;
	private Animation frameAnim;			// 帧动画
	private RelativeLayout relativeLayout;
	private ImageView connect_ImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏  
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.school_student_list_activity);

		Intent intent = getIntent();
		school_name = (TextView)this.findViewById(R.id.school_name);
		school_name.setText(intent.getStringExtra("school_name"));
		
		studentListView = (ListView)this.findViewById(R.id.student_info_list);
		
		backButton = (Button)this.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		confirmButton = (Button)this.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);
		// The button stays hidden, but its click case is still handled in onClick and behaves like
		// the back button.
		confirmButton.setVisibility(View.GONE);
		
		// 载入帧动画显示
		connect_ImageView=(ImageView)this.findViewById(R.id.buffer_anim);
		relativeLayout=(RelativeLayout)this.findViewById(R.id.buff_layout);
		frameAnim = AnimationUtils.loadAnimation(this, R.anim.anim_networklist);
	    LinearInterpolator lin = new LinearInterpolator();
	    frameAnim.setInterpolator(lin);
	    // The loading overlay stays visible until the reply handler runs; every branch of that
	    // handler hides it again.
	    connect_ImageView.setVisibility(View.VISIBLE);
	    relativeLayout.setVisibility(View.VISIBLE);
		connect_ImageView.startAnimation(frameAnim);
	    
	    // Registers this screen with the SysApplication singleton, whose exit() the "09" reply
	    // branch calls.
	    SysApplication.getInstance().addActivity(this);
		
	    // school_id arrives as a string extra. Integer.valueOf throws NumberFormatException if it
	    // is missing or not a decimal integer.
	    server.getSchoolStudentList(getSchoolStudentListHandler, Integer.valueOf(intent.getStringExtra("school_id")));
		
	}
	
	/**
	 * Both cases open SchoolInfoActivity and finish this screen, so the student list is not left
	 * on the back stack.
	 */
	public void onClick(View view){
		Intent intent = new Intent();
		switch(view.getId()){
		case R.id.confirm_button:
			intent.setClass(SchoolStudentInfoActivity.this, SchoolInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.back_button:
			intent.setClass(SchoolStudentInfoActivity.this, SchoolInfoActivity.class);
			startActivity(intent);	
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(SchoolStudentInfoActivity.this, SchoolInfoActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	// 接收服务端发来的数据，刷新显示列表
	private Handler getSchoolStudentListHandler = new Handler() {
		// A null msg.obj means no reply arrived and is reported as a timeout. Otherwise the reply
		// is a two-character status code followed by its payload.
		public void handleMessage(Message msg) {
			if(msg.obj != null){
				String respHtml = (String) msg.obj;

				// The status code is the first two characters, so a reply shorter than two
				// characters would throw here.
				String infoCode = respHtml.substring(0, 2);

				if (infoCode.equals("00")) {
					
		    	    // Cleared first so that a second reply replaces the rows instead of appending
		    	    // duplicates.
		    	    student_list.clear();
					// For "00", the payload is a set of records separated by "||", each the Base64
					// of one JSON object. A bare "00" splits into one empty string, which parses
					// to no object, so the catch drops it and the list ends up empty.
					String[] contents = respHtml.substring(2).split("\\|\\|");

			        for (String str : contents) {
			        	String json=new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
			        	JSONTokener jsonParser = new JSONTokener(json);
			        	if (jsonParser != null) {

							try {
								// A record that is not an object or lacks any of the six keys
								// throws and is skipped by the catch; the other records are still
								// added.
								JSONObject studentItemInfo = (JSONObject) jsonParser.nextValue();
								Student_value_info studentInfoData = new Student_value_info();
								studentInfoData.student_id = studentItemInfo.getInt("student_id");
								studentInfoData.student_name = studentItemInfo.getString("student_name");
								studentInfoData.grade_id = studentItemInfo.getInt("grade");
								studentInfoData.student_phoneNumber = studentItemInfo.getString("tel");
								studentInfoData.in_time = studentItemInfo.getInt("in_time");
								studentInfoData.out_time = studentItemInfo.getInt("out_time");
								
								student_list.add(studentInfoData);
							} catch (Exception e) {
								e.printStackTrace();
							}
			        	}
			        }	
					// A new adapter is built for each reply rather than notifying the old one.
					adapter = new SchoolStudentInfoListAdapter(SchoolStudentInfoActivity.this, student_list);
					studentListView.setAdapter(adapter);
					
					if(student_list.size() == 0){
						if (toast == null) {
							toast = Toast.makeText(SchoolStudentInfoActivity.this, R.string.meiyouyaojiedaoxuesheng, Toast.LENGTH_SHORT);
						} else {
							toast.setText(R.string.meiyouyaojiedaoxuesheng);
						}
						toast.show();
					}
				} 
				else if (infoCode.equals("09")) {
					
					// "09" ends the session. The dialog cannot be cancelled, and its OK button
					// clears the cached ViewHolder maps and the auto-login flag and stored
					// credentials, calls exit() and opens LoginActivity. Codes other than "00" and
					// "09" only hide the animation.
					NetThread.isOver = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(SchoolStudentInfoActivity.this);				
					builder.setCancelable(false);
					alertDialogView = View.inflate(SchoolStudentInfoActivity.this, R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView.findViewById(R.id.content);
					builder.setView(alertDialogView);
					
					titleTextView.setText(R.string.tishi);
					contentTextView.setText("登录状态异常,将退出程序!\n账号可能在其他设备上登录了。");
					builder.setPositiveButton(R.string.okk,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
				    	SysApplication.getInstance().setContext(null);
						NetThread.isOver = true;
						ViewHolder.hashMap.clear();
						ViewHolder.subHashMap.clear();
						ViewHolder.fillHashMap.clear();
						ViewHolder.student_fill_item.clear();
						SharedPreferencesUtils.setParam(SchoolStudentInfoActivity.this, "auto_login", false);
						SharedPreferencesUtils.setParam(SchoolStudentInfoActivity.this, "user_name", "");
						SharedPreferencesUtils.setParam(SchoolStudentInfoActivity.this, "password", "");
						SchoolStudentInfoActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
						SysApplication.getInstance().exit();
						Intent intent = new Intent();
						intent.setClass(SchoolStudentInfoActivity.this, LoginActivity.class);
						startActivity(intent);
						
						}
					});
					AlertDialog alertDialog = builder.show();
					// The dialog's buttons exist only after show(), so the styling has to come
					// after it.
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff077dff);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
					alertDialog.show();
				}
			
			}
			else
			{
				if (toast == null) {
					toast = Toast.makeText(SchoolStudentInfoActivity.this, getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT);
				} else {
					toast.setText(getResources().getString(R.string.error_outtime));
				}
				toast.show();
			}
			// Reached on every path, including unrecognised status codes and timeouts.
			connect_ImageView.setVisibility(View.GONE);
	        relativeLayout.setVisibility(View.GONE);
	        connect_ImageView.clearAnimation();
		}
	};
}
