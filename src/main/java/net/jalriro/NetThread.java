/*
 * Polls the student list every 5 seconds and, when a reply's first field is "09", stops polling
 * and shows a non-cancelable dialog that clears the saved login and opens LoginActivity. run()
 * posts itself to the Handler, so after the first call each poll runs on the looper of the thread
 * that built the object, while the request itself runs on a NetServer worker thread.
 */
package net.jalriro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.evltest.LoginActivity;
import com.example.evltest.R;

import data.save.SharedPreferencesUtils;

public class NetThread extends Thread{
	/**
	 * Static, so shared by every NetThread; once a "09" reply sets it, run() stops rescheduling.
	 */
	public static boolean isOver = false;
	private NetServer server = NetServer.getInstance();
	private Context context;
	private SysApplication sysApplication = SysApplication.getInstance();
	private View alertDialogView;
	private TextView titleTextView;
	private TextView contentTextView;
	
	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * Created without a looper argument, so the constructing thread needs a Looper; it handles
	 * both the getStudentList replies and the delayed reposts of run().
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj means the request failed; it is ignored and polling continues.
			if(msg.obj == null){
				
			}else{
				// Splits on the literal "||" and compares only the first field, e.g. "09||x" gives
				// returnValue[0] equal to "09".
				String[] returnValue = ((String) msg.obj).split("\\|\\|");
				if(returnValue[0].equals("09")){
					isOver = true;
					// Without a context, isOver is still set, so polling stops with no dialog.
					if(context != null)
					{
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
						dialogBuilder.setCancelable(false);
						alertDialogView = View.inflate(context,R.layout.alertdialog, null);
						titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
						contentTextView = (TextView) alertDialogView.findViewById(R.id.content);
						dialogBuilder.setView(alertDialogView);
						
						titleTextView.setText(R.string.tishi);
						contentTextView.setText(R.string.dengluzhuangtaiyichang);
						
						dialogBuilder.setPositiveButton(R.string.okk,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();    
										// Turns off auto_login and blanks the stored user name and
										// password, then exits through SysApplication and opens
										// LoginActivity; context is nulled last because starting
										// the activity still needs it.
										SharedPreferencesUtils.setParam(context, "auto_login", false);
										SharedPreferencesUtils.setParam(context, "user_name", "");
										SharedPreferencesUtils.setParam(context, "password", "");
										sysApplication.exit();
										Intent intent = new Intent();
										intent.setClass(context, LoginActivity.class);
										context.startActivity(intent);
										context = null;
									}
								});
						AlertDialog alertDialog = dialogBuilder.show();
						// getButton is called after show(), once the dialog's buttons exist.
						alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF99CCFF);
						alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
						alertDialog.show();
					}
					
					
				}
				
			}
		}
	};
	
	public void run(){
		if(!isOver){
		   // Queues the next run 5000 ms ahead before sending the request; the isOver check at the
		   // top is what ends the cycle.
		   handler.postDelayed(this,5000);
		   server.getStudentList(handler);
		}
	}
}
