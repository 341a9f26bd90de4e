/*
 * Changes the signed-in user's password through the shared NetServer. The confirm button checks
 * the network state and the three fields locally, then sends the request. The reply comes back to
 * modifyPasswordHandler, which reads a status code from the front of the reply string. On success,
 * or when the status reports a lost session, the app is torn down and the login screen is opened.
 * A "same password" status leads back to SettingActivity, and other known statuses show a toast.
 */
package settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.evltest.LoginActivity;
import com.example.evltest.R;

import net.jalriro.NetServer;
import net.jalriro.NetThread;
import net.jalriro.SysApplication;

public class ModifyPasswordActivity extends Activity {
	private Button backButton;
	private EditText et_old, et_new, et_confirm;

	private View alertDialogView;
	private TextView titleTextView, contentTextView; // 对话框上的控件

	/**
	 * NetServer is a singleton, so its context is set again before each request that is sent from
	 * here.
	 */
	private NetServer server = NetServer.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_password);
		SysApplication.getInstance().addActivity(this);

		et_old = (EditText) findViewById(R.id.et_old_password);
		et_new = (EditText) findViewById(R.id.et_new_password);
		et_confirm = (EditText) findViewById(R.id.et_confirm_password);

		Button btn_confirm = (Button) findViewById(R.id.button_confirm);
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyPasswordActivity.this,
						SettingActivity.class);
				startActivity(intent);
				overridePendingTransition(// 退出效果
						R.anim.zoomin, R.anim.zoomout);
				finish();
			}
		});

		// The checks run in a fixed order and stop at the first failure: network, then the length
		// of the new and confirm fields, then whether they match, then the length of the old
		// password. Only when all pass is a request sent.
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是否有网络的标识
				if(SysApplication.getInstance().getNetState(ModifyPasswordActivity.this)){
					// A true result from getNetState is treated as offline here. The message is
					// shown and nothing is sent.
					Toast.makeText(ModifyPasswordActivity.this, 
							R.string.error_offline, Toast.LENGTH_LONG).show();
				}
				else if (et_new.getText().length() < 6
						|| et_confirm.getText().length() < 6) {

					// Lengths are counted in characters, so a five-character new password such as
					// "abcde" fails here before the match check is reached.
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.less_than,
							Toast.LENGTH_LONG).show();
				} else if (!et_new.getText().toString()
						.equals(et_confirm.getText().toString())) {

					// The comparison is exact and case-sensitive: "Abcdef" and "abcdef" are
					// reported as a mismatch.
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.error_password_mistake,
							Toast.LENGTH_LONG).show();
				} else if (et_old.getText().length() < 6) {
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.old_password_error,
							Toast.LENGTH_LONG).show();
				} else {
					// The arguments go in the order new, confirm, old. The reply arrives on
					// modifyPasswordHandler.
					server.setContext(ModifyPasswordActivity.this);
					server.modifyPassword(modifyPasswordHandler, et_new.getText()
							.toString(), et_confirm.getText().toString(), et_old
							.getText().toString());
				}
			}
		});

	}
	/**
	 * The handler is created in a field initializer while the activity is being constructed, so it
	 * is bound to that thread's looper. Its dialogs and toasts therefore run on the UI thread.
	 */
	Handler modifyPasswordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A null payload means no reply came back, which falls to the timeout toast in the
			// else branch at the end.
			if (msg.obj != null) {
				// The argument to split is a regex, so the pipes are escaped to split on the
				// literal "||". For example, "01||x" becomes ["01", "x"], and only the first field
				// is read. A code that is not listed below produces no feedback at all.
				String returnValue[] = ((String) msg.obj).split("\\|\\|");
				if (returnValue[0].equals("00")) {
					Log.i("", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ModifyPasswordActivity.this); // 创建AlertDialog.Builder对象

					alertDialogView = View.inflate(ModifyPasswordActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.modify_password_success);
					builder.setPositiveButton(
							R.string.okk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// SysApplication.exit() runs before LoginActivity is started.
									// After a successful change the user is sent to sign in again
									// rather than back to settings.
									SysApplication.getInstance().exit();
									Intent intent = new Intent();
									intent.setClass(ModifyPasswordActivity.this,
											LoginActivity.class);
									startActivity(intent);
									overridePendingTransition(// 登录验证界面的进入效果
											R.anim.zoomin, R.anim.zoomout);
								}
							});
					// show() creates and displays the dialog, and getButton only returns the
					// buttons once the dialog exists. The styling therefore follows show().
					// 0xFF077DFF is an opaque ARGB blue.
					AlertDialog alertDialog = builder.show();// 获取dialog
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
							0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(
							18);
					alertDialog.show();
					
				} else if (returnValue[0].equals("01")) {
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.old_password_error,
							Toast.LENGTH_SHORT).show();
				} else if (returnValue[0].equals("02")) {
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.mimageshibuzhengque, Toast.LENGTH_SHORT).show();
				} else if (returnValue[0].equals("03")) {
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.error_password_mistake,
							Toast.LENGTH_SHORT).show();
				} else if (returnValue[0].equals("04")) {
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.less_than, Toast.LENGTH_SHORT).show();
				} else if (returnValue[0].equals("05")) {
					// Code 05 uses a dialog instead of a toast. Its button returns to
					// SettingActivity and finishes this screen, so the entered passwords are
					// discarded.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ModifyPasswordActivity.this); // 创建AlertDialog.Builder对象

					alertDialogView = View.inflate(ModifyPasswordActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					// This message is a literal string rather than a string resource, unlike the
					// other messages here.
					contentTextView.setText("新密码不能与原密码相同！");
					builder.setPositiveButton(
							R.string.zhidao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									Intent intent = new Intent(
											ModifyPasswordActivity.this,
											SettingActivity.class);
									startActivity(intent);
									overridePendingTransition(// 退出效果
											R.anim.zoomin, R.anim.zoomout);
									finish();
								}
							});
					AlertDialog alertDialog = builder.show();// 获取dialog
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
							0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(
							18);
					alertDialog.show();
				} else if (returnValue[0].equals("06")) {
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.error_permission, Toast.LENGTH_SHORT).show();
					Log.i("", "");
				} else if (returnValue[0].equals("07")) {
					Toast.makeText(ModifyPasswordActivity.this,
							R.string.error_others, Toast.LENGTH_SHORT).show();
				}else if (returnValue[0].equals("09")) {
					// Code 09 sets the shared NetThread.isOver flag before anything is shown. The
					// dialog is not cancelable, so it can only be left through its OK button.
					NetThread.isOver = true;
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(ModifyPasswordActivity.this);
					builder.setCancelable(false);// 让别的地方不能处理事件
					alertDialogView = View.inflate(ModifyPasswordActivity.this,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.dengluzhuangtaiyichang);

					builder.setPositiveButton(R.string.okk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The teardown and the move to login mirror the success case,
									// but without the transition animation.
									SysApplication.getInstance().exit();
									Intent intent = new Intent();
									intent.setClass(ModifyPasswordActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
							});
					AlertDialog alertDialog = builder.show();// 获取dialog
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
							0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(
							18);
					alertDialog.show();
				}
			} else
				Toast.makeText(ModifyPasswordActivity.this,
						getResources().getString(R.string.error_outtime),
						Toast.LENGTH_SHORT).show();
		}
	};

	// 返回键监听方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to SettingActivity and finishes this screen, and the event still
		// goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回到设置界面
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
