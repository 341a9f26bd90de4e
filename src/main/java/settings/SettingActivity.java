/*
 * Acts as the settings menu, with one click handler for five views. Three entries open the
 * password, class-day or main screen and finish this one. "Exit" and "close" each ask for
 * confirmation in the shared dialog layout. On confirmation both clear the SysApplication context,
 * set NetThread.isOver and clear the static ViewHolder maps. Exit then logs out on the server,
 * wipes the saved login data and opens LoginActivity. Close instead ends the whole process.
 */
package settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.evltest.LoginActivity;
import com.example.evltest.MainActivity;
import com.example.evltest.R;
import com.example.evltest.ViewHolder;

import data.save.SharedPreferencesUtils;

import net.jalriro.NetServer;
import net.jalriro.NetThread;
import net.jalriro.SysApplication;

public class SettingActivity extends Activity implements View.OnClickListener {

	private TextView settingClassDay, settingPassword, exitTextView,closeTextView;
	private Button backButton;

	private View alertDialogView;
	private TextView titleTextView, contentTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_activity);
		SysApplication.getInstance().addActivity(this);

		settingClassDay = (TextView) findViewById(R.id.setting_class_day);
		settingPassword = (TextView) findViewById(R.id.setting_password);
		exitTextView = (TextView) findViewById(R.id.exit);
		closeTextView = (TextView) findViewById(R.id.close);
		backButton = (Button) findViewById(R.id.back_button);
		
		// All five views route to onClick below, which tells them apart by view id.
		closeTextView.setOnClickListener(this);
		settingClassDay.setOnClickListener(this);
		settingPassword.setOnClickListener(this);
		exitTextView.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is made per click and reused by whichever case runs, including the exit
		// dialog's listener, which fills it in later.
		Intent intent = new Intent();
		switch (v.getId()) {
		// Each navigation case calls finish(), so this menu is not left on the back stack behind
		// the screen it opens.
		case R.id.back_button: // 返回主界面
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.setting_password: // 修改密码
			intent.setClass(this, ModifyPasswordActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.setting_class_day: // 选择上课日期
			intent.setClass(this, ChooseClassDayActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.exit:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			alertDialogView = View.inflate(this, R.layout.alertdialog, null);
			titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
			contentTextView = (TextView) alertDialogView
					.findViewById(R.id.content);
			dialogBuilder.setView(alertDialogView);
			titleTextView.setText(R.string.tishi);
			contentTextView.setText(R.string.quedingyaotuichu);
			dialogBuilder.setPositiveButton(R.string.okk,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							SysApplication.getInstance().setContext(null);
							NetThread.isOver = true;
							// LoginOut gets a plain new Handler that does not override
							// handleMessage, so any reply it posts is ignored.
							NetServer.getInstance().LoginOut(new Handler());//注销服务器上的登录
							// These static maps outlive this activity, so they are emptied here,
							// otherwise the next login would start with the previous data still in
							// them.
							ViewHolder.hashMap.clear();
							ViewHolder.subHashMap.clear();
							ViewHolder.fillHashMap.clear();
							ViewHolder.student_fill_item.clear();
							// Turning off auto_login and blanking the stored user name and
							// password means the login screen shows no saved credentials next
							// time.
							SharedPreferencesUtils.setParam(SettingActivity.this, "auto_login", false);//清除自动登录的信息
							SharedPreferencesUtils.setParam(SettingActivity.this, "user_name", "");//清除记录的用户名
							SharedPreferencesUtils.setParam(SettingActivity.this, "password", "");
							intent.setClass(SettingActivity.this, LoginActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
							// LoginActivity instead of stacking a new one on top.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(intent);
							overridePendingTransition(// 登录验证界面的进入效果
									R.anim.zoomin, R.anim.zoomout);
							finish();
							// exit() runs after the login screen has been started and this
							// activity finished.
							SysApplication.getInstance().exit();
						}
					});
			// A null listener means the negative button only dismisses the dialog.
			dialogBuilder.setNegativeButton(R.string.cancle, null);
			AlertDialog alertDialog = dialogBuilder.show();// 获取dialog
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFF077DFF);
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFF077DFF);
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
			alertDialog.show();
			break;
		case R.id.close:
			AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(this);
			alertDialogView = View.inflate(this, R.layout.alertdialog, null);
			titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
			contentTextView = (TextView) alertDialogView
					.findViewById(R.id.content);
			dialogBuilder2.setView(alertDialogView);
			titleTextView.setText(R.string.tishi);
			contentTextView.setText(R.string.quedingyaoguanbi);
			dialogBuilder2.setPositiveButton(R.string.okk,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							SysApplication.getInstance().setContext(null);
							NetThread.isOver = true;
							ViewHolder.hashMap.clear();
							ViewHolder.subHashMap.clear();
							ViewHolder.fillHashMap.clear();
							ViewHolder.student_fill_item.clear();
							SysApplication.getInstance().exit();
							// After the same in-memory cleanup as exit, System.exit(0) ends the
							// process. There is no server logout here and the saved preferences
							// are left unchanged, so an auto-login setting survives a close.
							System.exit(0);
						}
					});
			dialogBuilder2.setNegativeButton(R.string.cancle, null);
			AlertDialog alertDialog2 = dialogBuilder2.show();// 获取dialog
			alertDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFF077DFF);
			alertDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
			alertDialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFF077DFF);
			alertDialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
			alertDialog2.show();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
