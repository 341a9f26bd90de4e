/*
 * Adapter that turns the student list into rows and lets the user mark a student as picked up.
 * getView labels each row from in_time and out_time and stores the student id in the pick button's
 * tag. Tapping a clickable button opens a confirm dialog, and on OK the inner ViewHolder records
 * the id and calls NetServer.sendStudentAttendInfo with its pickStudentHandler. On a "00" reply
 * the handler marks the matching list entry, shows a dialog and, once it is dismissed, refreshes
 * the row and writes the student through DBManager. Other codes only show a message. Because row
 * views are recycled, pick_student_id rather than the current tag identifies the student a reply
 * belongs to.
 */
package school.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.evltest.R;

import dataformat.Student_value_info;

import java.util.ArrayList;

import net.jalriro.NetServer;

import student.db.DBHelper;
import student.db.DBManager;

public class SchoolStudentInfoListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;

	/**
	 * This is the caller's list object, not a copy, so the in_time and out_time writes in
	 * pickStudentHandler change the caller's data as well.
	 */
	ArrayList<Student_value_info> student_list;		// 学生显示信息列表
	private NetServer server = NetServer.getInstance();
	
	public SchoolStudentInfoListAdapter(Context context, ArrayList<Student_value_info> student_value_infos){
		this.context = context;
		inflater = LayoutInflater.from(context);
		student_list = student_value_infos;
	}
	
	@Override
	public int getCount() {
		return student_list.size();
	}

	@Override
	public Student_value_info getItem(int position) {
		return student_list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Returns 0 for every position, so rows have no stable ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A new view gets its holder and click listener only once. Recycled views reuse both, and
		// the listener reads the tag set below, so it always acts on the student the row currently
		// shows.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.school_student_list_item, null);
			viewHolder.student_name = (TextView)convertView.findViewById(R.id.student_name);
			viewHolder.pick_button = (TextView)convertView.findViewById(R.id.pick_button);
			viewHolder.phone_number = (TextView)convertView.findViewById(R.id.student_phone_number);
			// 点击执行事件
			viewHolder.setOnPickListener();
			convertView.setTag(viewHolder);
		}else {   
			viewHolder = (ViewHolder)convertView.getTag();
		} 
		
		Student_value_info itemInfo = this.getItem(position);
		if (itemInfo != null) {
			// Shows the name with its grade label. For example, grade_id 3 gives the name followed
			// by "(三年级)".
			viewHolder.student_name.setText(itemInfo.student_name + "(" + getGradeString(itemInfo.grade_id) +")");
			viewHolder.phone_number.setText("联系电话"+itemInfo.student_phoneNumber);
			// The tag holds the boxed Integer student id, which the listener and the reply handler
			// unbox.
			viewHolder.pick_button.setTag(itemInfo.student_id);
			// Picks one of three states. If both times are nonzero, the row shows red "left
			// school" text. If only in_time is set, it shows green "picked up" text. Otherwise it
			// is orange and pickable. setClickable(true) in the last case re-enables a recycled
			// row that was locked. For example, in_time 1 and out_time 0, as set after a
			// successful pick, selects the middle case.
			if(itemInfo.in_time != 0 && itemInfo.out_time != 0){
				viewHolder.pick_button.setText("已离校");
				viewHolder.pick_button.setTextColor(0xffff0000);
				viewHolder.pick_button.setClickable(false);
			}
			else if(itemInfo.in_time != 0 && itemInfo.out_time == 0){
				viewHolder.pick_button.setText("已接到");
				viewHolder.pick_button.setTextColor(0xff006633);
				viewHolder.pick_button.setClickable(false);
			}
			else {
				viewHolder.pick_button.setText("接到");
				viewHolder.pick_button.setTextColor(0xfff8b62d);
				viewHolder.pick_button.setClickable(true);
			}
		}
		
		return convertView;
	}

	/**
	 * One holder exists per row view. It also owns the click listener and the reply handler, so
	 * pick_student_id, student_info and the dialog views are shared between a request and its
	 * reply.
	 */
	public class ViewHolder {
		public TextView student_name;
		public TextView pick_button;
		public TextView phone_number;
		/**
		 * Set only by a "00" reply for a student found in the list, then passed to
		 * DBManager.updateStudentInfo.
		 */
		public Student_value_info student_info;
		/** The student whose pick-up request was sent; the row may show another one by the reply. */
		private int pick_student_id;
		
		private View alertDialogView;
		private TextView titleTextView;
		private TextView contentTextView;
		
		/**
		 * Called once, when getView creates a new row view.
		 */
		public void setOnPickListener(){
			pick_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					
					alertDialogView = View.inflate(context, R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView.findViewById(R.id.content);
					builder.setView(alertDialogView);
					
					titleTextView.setText(R.string.tishi);
					// The confirm text embeds the row's displayed name text, which already
					// includes the grade label.
					contentTextView.setText(context.getResources().getString(R.string.fasong)+student_name.getText().toString()+context.getResources().getString(R.string.jiedaoxinxi));
					builder.setPositiveButton(R.string.okk, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.cancel();
							// The tag is read when OK is pressed and kept in pick_student_id,
							// because the row may be rebound to another student before the reply
							// arrives.
							pick_student_id = (Integer)(pick_button.getTag());
							server.sendStudentAttendInfo(pickStudentHandler, pick_student_id);
							}
					});
					builder.setNegativeButton(R.string.cancle, null);
					
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff077dff);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
					alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xff077dff);
					alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
					alertDialog.show();
				}
			
			});
		}
		
		// 接收学校端拉取某个学生的信息返回数据
		private Handler pickStudentHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					String respHtml = (String) msg.obj;

					// The reply has the same framing as the list reply. The first "||" field after
					// the code is the student name that the "00", "03" and "04" messages show.
					String infoCode = respHtml.substring(0, 2);
					
					if (infoCode.equals("00")) {
						
						// 接到学生返回的数据，更新显示内容并提示
						String[] sname = respHtml.substring(2).split("\\|\\|");	
						// Setting in_time to 1 and out_time to 0 makes getView draw this student
						// as picked up on the next redraw.
						for (int i = 0; i < student_list.size(); i++) {
							// The id sent is compared, not the row's tag now. If no row matches,
							// student_info keeps whatever it held before.
							if(student_list.get(i).student_id == pick_student_id){
								student_list.get(i).in_time = 1;
								student_list.get(i).out_time = 0;
								student_info = student_list.get(i);
								break;
							}
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(SchoolStudentInfoListAdapter.this.context);
						
						// The dialog is not cancellable, so the database write in its OK handler
						// is reached only by pressing the button.
						builder.setCancelable(false);
						
						alertDialogView = View.inflate(SchoolStudentInfoListAdapter.this.context, R.layout.alertdialog, null);
						titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
						contentTextView = (TextView) alertDialogView.findViewById(R.id.content);
						builder.setView(alertDialogView);
						
						titleTextView.setText(R.string.tishi);
						contentTextView.setText(context.getResources().getString(R.string.student)+sname[0]+context.getResources().getString(R.string.chenggong));
						builder.setPositiveButton(R.string.zhidao,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Updates the label directly, without waiting for getView to redraw the
						// row; a row that now shows another student is redrawn from the list.
						if((Integer)(pick_button.getTag()) == pick_student_id){
							pick_button.setText(R.string.yijiedao);
							pick_button.setTextColor(0xff006633);
						}else{
							notifyDataSetChanged();
						}
						
						// DATABASE_NAME is a static field, so assigning it here changes the name
						// for every DBHelper user before DBManager is built.
						DBHelper.DATABASE_NAME = DBHelper.dataBase_name + "studentInfo.db";
						DBManager dbManager = new DBManager(context);
	    				dbManager.updateStudentInfo(student_info);
						}
						});
						AlertDialog alertDialog = builder.show();
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff077dff);
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
						alertDialog.show();
					} 
					else if (infoCode.equals("01")) {
							
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						alertDialogView = View.inflate(context, R.layout.alertdialog, null);
						titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
						contentTextView = (TextView) alertDialogView.findViewById(R.id.content);
						builder.setView(alertDialogView);
						
						titleTextView.setText(R.string.tishi);
						contentTextView.setText(R.string.idcuo);
						builder.setPositiveButton(R.string.zhidao,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							}
						});
						AlertDialog alertDialog = builder.show();
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff077dff);
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
						alertDialog.show();
					} 
					else if (infoCode.equals("02")) {
							
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						alertDialogView = View.inflate(context, R.layout.alertdialog, null);
						titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
						contentTextView = (TextView) alertDialogView.findViewById(R.id.content);
						builder.setView(alertDialogView);
						
						titleTextView.setText(R.string.tishi);
						contentTextView.setText(R.string.idcuo2);
						builder.setPositiveButton(R.string.zhidao,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog alertDialog = builder.show();
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff077dff);
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
						alertDialog.show();
					} 
					else if (infoCode.equals("03")) {
						
						// 已接到该学生
						String[] sname = respHtml.substring(2).split("\\|\\|");		
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						
						alertDialogView = View.inflate(context, R.layout.alertdialog, null);
						titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
						contentTextView = (TextView) alertDialogView.findViewById(R.id.content);
						builder.setView(alertDialogView);
						
						titleTextView.setText(R.string.tishi);
						contentTextView.setText(context.getResources().getString(R.string.student)+sname[0]+context.getResources().getString(R.string.yijiedao));
						builder.setPositiveButton(R.string.zhidao,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						}
						});
						AlertDialog alertDialog = builder.show();
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff077dff);
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
						alertDialog.show();
					}  
					else if (infoCode.equals("04")) {
						
						// 接到该学生失败
						String[] sname = respHtml.substring(2).split("\\|\\|");		
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						
						alertDialogView = View.inflate(context, R.layout.alertdialog, null);
						titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
						contentTextView = (TextView) alertDialogView.findViewById(R.id.content);
						builder.setView(alertDialogView);
						
						titleTextView.setText(R.string.tishi);
						contentTextView.setText(context.getResources().getString(R.string.addstudent)+sname[0]+context.getResources().getString(R.string.jiedaoshibai));
						builder.setPositiveButton(R.string.zhidao,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						}
						});
						AlertDialog alertDialog = builder.show();
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff077dff);
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
						alertDialog.show();
					}
					

				}
				else
				{
					// A null reply is treated as a timeout. A new toast is made each time, unlike
					// the shared toast in the activity.
					Toast.makeText(context, context.getResources().getString(R.string.error_outtime), Toast.LENGTH_SHORT).show();					
				}
			}
		};
	}
	
	
	/**
	 * Maps grades 1–7 to their Chinese labels. Any other value, including 0, falls back to the
	 * first-grade label; for example, 9 gives "一年级".
	 */
	public String getGradeString(int grade_id){
		
		String gradeString;
		switch (grade_id) {
		case 1:
			gradeString = "一年级";
			break;

		case 2:
			gradeString = "二年级";
			break;
			
		case 3:
			gradeString = "三年级";
			break;
			
		case 4:
			gradeString = "四年级";
			break;
			
		case 5:
			gradeString = "五年级";
			break;
			
		case 6:
			gradeString = "六年级";
			break;
			
		case 7:
			gradeString = "七年级";
			break;

		default:
			gradeString = "一年级";
			break;
		}
		
		return gradeString;
	}
	
	
	public static void main(String[] args) {

	}

}
