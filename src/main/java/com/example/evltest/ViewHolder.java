/*
 * Binds one row of a student list: it holds the row's views and the student shown, wires the
 * pick-up button, message icon, answer checkboxes and two number fields, and records answers in
 * static maps shared by every holder. Tapping the pick-up button asks for confirmation, then sends
 * student_id through NetServer; the reply reaches a Handler that reads a two-character status code
 * and shows a matching dialog, and on success the dialog button updates the row and the database.
 * Checkbox touches go to onTouch, which toggles the boxes itself and writes the checked box into
 * hashMap and subHashMap. The number fields feed a TextWatcher attached only while a field has
 * focus, which stores both values into fillHashMap and student_fill_item keyed by position.
 * messageImageView, pick_button and student_name must be assigned before setOnStateClickListener;
 * student, student_id and position are read only when an event fires, so they follow the row as it
 * is rebound.
 */
package com.example.evltest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dataformat.Student_value_info;

import java.util.ArrayList;
import java.util.HashMap;

import log.control.LogUtil;

import net.jalriro.NetServer;

import student.db.DBHelper;
import student.db.DBManager;

/**
 * Implements OnTouchListener so that the holder itself receives the touches on every answer
 * checkbox wired in setOnCheckListener.
 */
public class ViewHolder implements View.OnTouchListener
{
	/**
	 * All four maps are static, so every holder writes into the same entries, keyed by list
	 * position or student id, and the entries stay after a holder is reused for another row;
	 * nothing in this class clears them.
	 */
	public static HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
	// <position, idCheckbox>
	public static HashMap<Integer, Integer> subHashMap = new HashMap<Integer, Integer>();
	// <student_id,affirm(+,0,-)>
	public static HashMap<Integer, ArrayList<String>> fillHashMap = new HashMap<Integer, ArrayList<String>>();
	// <position, total_student_number,students_rank number>
	public static HashMap<Integer, Integer> student_fill_item = new HashMap<Integer, Integer>();
	// <position,student_id>
	private NetServer server = NetServer.getInstance();
	/**
	 * The dialog view and its two text views are inflated again for each dialog, so these fields
	 * point at whichever dialog was built last.
	 */
	private View alertDialogView;
	private TextView titleTextView;
	private TextView contentTextView;
	/**
	 * The student this row shows now; the pick-up reply compares it by reference with pick_student
	 * to decide whether to change this row's views.
	 */
	public Student_value_info student;
	/** The student whose pick-up request was sent; the row may show another one by the reply. */
	private Student_value_info pick_student;
	LinearLayout judgeLayout;
	LinearLayout chooseLayout;
	LinearLayout fillLinearLayout;
	/**
	 * Yes and No are kept mutually exclusive by onTouch; either may be null for a row without
	 * them, which setOnCheckListener tolerates.
	 */
	CheckBox checkBox_Yes;
	CheckBox checkBox_No;
	/**
	 * Boxes of a single-choice question; setChoosenItem leaves at most one of them checked, and
	 * each box's Integer tag is what lands in subHashMap when it is checked.
	 */
	public ArrayList<CheckBox> choosen_checkBox_list = new ArrayList<CheckBox>();
	TextView student_name;
	TextView student_score;
	TextView student_type;
	TextView student_state;
	TextView student_level;
	ImageView messageImageView;
	TextView pick_button;
	TextView noMessage;
	// for judge
	CheckBox check_score;
	TextView competetion_name;
	TextView question_name;
	/**
	 * Inputs of a fill-in question; the watcher reads both on every change, whichever one was
	 * edited.
	 */
	EditText total_student_number;
	EditText student_rank_number;
	// for fill the blank
	public int position;
	public int obserItem_id;
	/**
	 * Sent with the pick-up request, used as the subHashMap key and stored as the
	 * student_fill_item value; it must match the row's current student when an event fires.
	 */
	public int student_id;
	public int tempPosition;
	/**
	 * Seeded with two empty entries by the constructor, so set(0) and set(1) in the watcher stay
	 * in range.
	 */
	ArrayList<String> fill_answer = new ArrayList<String>();

	/*
	 * for sending attend information
	 */
	private Handler sendStudentAttendInfoHandler = new Handler()
	{
		// 重写处理消息
		@Override
		public void handleMessage(Message msg)
		{
			// The Handler is built without a Looper, so it runs on the thread that constructed
			// this holder; building the holder on the UI thread is what lets these branches show
			// dialogs.
			if (msg.obj != null)
			{
				String respHtml = (String) msg.obj;
				// The first two characters are the status code, so a reply shorter than two
				// characters makes substring throw; a code with no branch below, such as "05",
				// shows nothing.
				String infoCode = respHtml.substring(0, 2);

				if (infoCode.equals("00"))
				{
					// The name is the text between the code and the first "||": for "00ABC||x" the
					// code is "00" and sname[0] is "ABC"; with no "||" the whole rest is taken.
					String[] sname = respHtml.substring(2).split("\\|\\|");
					// Only code "00" changes pick_student. The new times are written to the
					// database only when the user taps the dialog button.
					pick_student.in_time = 1;
					pick_student.out_time = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					// Only this dialog is not cancelable, so the user must press the button, and
					// that button is where the row and the database get updated.
					builder.setCancelable(false);
					alertDialogView = View.inflate(context,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(context.getResources().getString(
					        R.string.student)
					        + " "
					        + sname[0]
					        + " "
					        + context.getResources().getString(
					                R.string.chenggong));
					builder.setPositiveButton(R.string.zhidao,
					        new DialogInterface.OnClickListener()
					        {
						        @Override
						        public void onClick(DialogInterface dialog,
						                int which)
						        {
							        dialog.dismiss();
							        // A row that now shows another student gets the new state
							        // from the list when it is drawn again.
							        if (student == pick_student)
							        {
								        student_state.setVisibility(View.VISIBLE);
								        pick_button.setVisibility(View.GONE);
								        student_state.setText(R.string.yijiedao);
								        student_state.setTextColor(0xFF006633);
							        }
							        // set up DB
							        DBHelper.DATABASE_NAME = DBHelper.dataBase_name
							                + "studentInfo.db";
							        DBManager dbManager = new DBManager(context);
							        // Saves pick_student rather than student, so the requested
							        // student is written even if the row was rebound in the
							        // meantime.
							        dbManager
							                .updateStudentInfo(pick_student);
						        }
					        });
					// builder.show() creates the dialog first because getButton returns null until
					// the dialog exists; the buttons are styled only afterwards.
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextColor(0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextSize(18);
					alertDialog.show();
				}
				else if (infoCode.equals("01"))
				{
					// Codes 01 and 02 show fixed messages and ignore the rest of the reply.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					alertDialogView = View.inflate(context,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.idcuo);
					builder.setPositiveButton(R.string.zhidao,
					        new DialogInterface.OnClickListener()
					        {
						        @Override
						        public void onClick(DialogInterface dialog,
						                int whichButton)
						        {
							        dialog.dismiss();
						        }
					        });
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextColor(0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextSize(18);
					alertDialog.show();
				}
				else if (infoCode.equals("02"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					alertDialogView = View.inflate(context,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.idcuo2);
					builder.setPositiveButton(R.string.zhidao,
					        new DialogInterface.OnClickListener()
					        {
						        @Override
						        public void onClick(DialogInterface dialog,
						                int whichButton)
						        {
							        dialog.dismiss();
						        }
					        });
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextColor(0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextSize(18);
					alertDialog.show();
				}
				else if (infoCode.equals("03"))
				{
					// Codes 03 and 04 take the name the same way as 00 but change no student state
					// and write nothing to the database.
					String[] sname = respHtml.substring(2).split("\\|\\|");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					alertDialogView = View.inflate(context,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(context.getResources().getString(
					        R.string.student)
					        + " "
					        + sname[0]
					        + " "
					        + context.getResources().getString(R.string.syj2));

					builder.setPositiveButton(R.string.zhidao,
					        new DialogInterface.OnClickListener()
					        {
						        @Override
						        public void onClick(DialogInterface dialog,
						                int which)
						        {
							        dialog.cancel();
						        }
					        });
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextColor(0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextSize(18);
					alertDialog.show();
				}
				else if (infoCode.equals("04"))
				{
					String[] sname = respHtml.substring(2).split("\\|\\|");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					alertDialogView = View.inflate(context,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView
					        .setText(context.getResources().getString(
					                R.string.addstudent)
					                + " "
					                + sname[0]
					                + " "
					                + context.getResources().getString(
					                        R.string.jiedaoshibai));
					builder.setPositiveButton(R.string.zhidao,
					        new DialogInterface.OnClickListener()
					        {
						        @Override
						        public void onClick(DialogInterface dialog,
						                int which)
						        {
							        dialog.cancel();
						        }
					        });
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextColor(0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextSize(18);
					alertDialog.show();
				}
				else if (infoCode.equals("08"))
				{
					// Codes 08 and 06 also show fixed messages; the other branches are tested
					// first but each matches only its own code.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					alertDialogView = View.inflate(context,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(R.string.wuxiaoxuesheng);
					builder.setPositiveButton(R.string.zhidao,
					        new DialogInterface.OnClickListener()
					        {
						        @Override
						        public void onClick(DialogInterface dialog,
						                int which)
						        {
							        dialog.cancel();
						        }
					        });
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextColor(0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextSize(18);
					alertDialog.show();
				}
				else if (infoCode.equals("06"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					alertDialogView = View.inflate(context,
							R.layout.alertdialog, null);
					titleTextView = (TextView) alertDialogView
							.findViewById(R.id.title);
					contentTextView = (TextView) alertDialogView
							.findViewById(R.id.content);
					builder.setView(alertDialogView);
					titleTextView.setText(R.string.tishi);
					contentTextView.setText(context.getResources().getString(
					        R.string.banjibuzhengque));
					builder.setPositiveButton(R.string.zhidao,
					        new DialogInterface.OnClickListener()
					        {
						        @Override
						        public void onClick(DialogInterface dialog,
						                int which)
						        {
							        dialog.cancel();
						        }
					        });
					AlertDialog alertDialog = builder.show();
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextColor(0xFF077DFF);
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextSize(18);
					alertDialog.show();
				}
			}
			else
			{
				// A null obj is shown only as a short timeout toast, with no dialog and no change
				// to any student.
				Toast.makeText(
				        context,
				        context.getResources().getString(
				                R.string.error_outtime), Toast.LENGTH_SHORT)
				        .show();
			}
		}
	};

	private Context context;

	/**
	 * Keeps the context used by each dialog, toast and DBManager in this class, and seeds
	 * fill_answer with two empty slots for the watcher.
	 */
	public ViewHolder(Context context, ArrayList<Student_value_info> student_list)
	{
		this.context = context;
		fill_answer.add(0, "");
		fill_answer.add(1, "");
	}

	/**
	 * Neither view is null-checked here, so the row must have both before this is called.
	 */
	public void setOnStateClickListener()
	{
		messageImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				alertDialogView = View.inflate(context, R.layout.alertdialog,
				        null);
				titleTextView = (TextView) alertDialogView
				        .findViewById(R.id.title);
				contentTextView = (TextView) alertDialogView
				        .findViewById(R.id.content);
				builder.setView(alertDialogView);
				titleTextView.setText(R.string.tishi);
				// Uses the name the row shows at the moment of the tap.
				contentTextView.setText(student_name.getText().toString() + " "
				        + context.getResources().getString(R.string.youliuyan));
				builder.setPositiveButton(R.string.zhidao,
				        new DialogInterface.OnClickListener()
				        {
					        @Override
					        public void onClick(DialogInterface dialog,
					                int which)
					        {
						        dialog.cancel();
					        }
				        });
				AlertDialog alertDialog = builder.show();
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
				        .setTextColor(0xFF077DFF);
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
				        .setTextSize(18);
				alertDialog.show();
			}
		});
		// The request is sent only from the positive button; the negative button has a null
		// listener, which just closes the dialog.
		pick_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				alertDialogView = View.inflate(context, R.layout.alertdialog,
				        null);
				titleTextView = (TextView) alertDialogView
				        .findViewById(R.id.title);
				contentTextView = (TextView) alertDialogView
				        .findViewById(R.id.content);
				builder.setView(alertDialogView);
				titleTextView.setText(R.string.tishi);
				contentTextView.setText(context.getResources().getString(
				        R.string.fasong)
				        + " "
				        + student_name.getText().toString()
				        + " "
				        + context.getResources().getString(
				                R.string.jiedaoxinxi));
				builder.setPositiveButton(R.string.okk,
				        new DialogInterface.OnClickListener()
				        {
					        @Override
					        public void onClick(DialogInterface dialog,
					                int which)
					        {
						        dialog.cancel();
						        LogUtil.e("student_id",
						                String.valueOf(student_id));
						        // Captured right before the request; a second tap before the first
						        // reply overwrites it, so both replies then act on the later
						        // student.
						        pick_student = student;
						        // student_id is read at the moment of the confirming tap, not when
						        // the listener was set.
						        server.sendStudentAttendInfo(
						                sendStudentAttendInfoHandler, student_id);
					        }
				        });
				builder.setNegativeButton(R.string.cancle, null);
				AlertDialog alertDialog = builder.show();
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
				        .setTextColor(0xFF077DFF);
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
				        .setTextSize(18);
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
				        .setTextColor(0xFF077DFF);
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
				        .setTextSize(18);
				/* show it */
				alertDialog.show();
			}
		});
	}

	/**
	 * Each listener is attached only when its view exists, so rows lacking some controls are fine;
	 * calling this again replaces the touch and focus listeners instead of stacking them.
	 */
	public void setOnCheckListener()
	{
		if (choosen_checkBox_list != null)
		{
			for (int i = 0; i < choosen_checkBox_list.size(); i++)
			{
				choosen_checkBox_list.get(i).setOnTouchListener(ViewHolder.this);
			}
		}

		if (checkBox_Yes != null)
		{
			checkBox_Yes.setOnTouchListener(ViewHolder.this);
		}
		if (checkBox_No != null)
		{
			checkBox_No.setOnTouchListener(ViewHolder.this);
		}
		if (total_student_number != null)
		{
			total_student_number
			        .setOnFocusChangeListener(new View.OnFocusChangeListener()
			        {
				        @Override
				        public void onFocusChange(View v, boolean hasFocus)
				        {
					        // The watcher is attached only while the field has focus, so text set
					        // on an unfocused field, for instance while the row is filled in,
					        // writes nothing into the maps; removing it on focus loss keeps it
					        // from being added twice.
					        if (hasFocus)
					        {
						        // 此处为得到焦点时的处理内容
						        total_student_number
						                .addTextChangedListener(textWatcher);
					        }
					        else
					        {
						        // 此处为失去焦点时的处理内容
						        total_student_number
						                .removeTextChangedListener(textWatcher);
					        }
				        }
			        });
		}
		if (student_rank_number != null)
		{
			// Same focus rule as total_student_number; both fields share the one watcher, and it
			// reads both.
			student_rank_number
			        .setOnFocusChangeListener(new View.OnFocusChangeListener()
			        {
				        @Override
				        public void onFocusChange(View v, boolean hasFocus)
				        {
					        if (hasFocus)
					        {
						        // 此处为得到焦点时的处理内容
						        student_rank_number
						                .addTextChangedListener(textWatcher);
					        }
					        else
					        {
						        // 此处为失去焦点时的处理内容
						        student_rank_number
						                .removeTextChangedListener(textWatcher);
					        }
				        }
			        });
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Only the release is handled; other actions are still consumed by the return true below.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			switch (view.getId())
			{
				// A second tap on a checked Yes unchecks it and leaves neither answer; checking
				// one always clears the other.
				case R.id.yes_confirm:
					if (checkBox_Yes.isChecked())
					{
						checkBox_Yes.setChecked(false);
					}
					else
					{
						checkBox_Yes.setChecked(true);
					}
					checkBox_No.setChecked(false);
					break;
				case R.id.no_confirm:
					if (checkBox_No.isChecked())
					{
						checkBox_No.setChecked(false);
					}
					else
					{
						checkBox_No.setChecked(true);
					}
					checkBox_Yes.setChecked(false);
					break;
			}
			// Runs for every touched box, Yes and No included; a box that is not in
			// choosen_checkBox_list just unchecks every box in that list.
			setChoosenItem(view);
			LogUtil.e("22222222", String.valueOf(view.getTag()));
			// The cast relies on this listener being set only on CheckBoxes. The tag must be an
			// Integer. Unchecking a box removes the answer recorded earlier.
			if (((CheckBox) view).isChecked())
			{
				// Example: checking a box tagged 1 for student 12 at position 3 stores
				// subHashMap[12] = 1 and hashMap[3] = that box's id.
				subHashMap.put(student_id, (Integer) view.getTag());
				hashMap.put(position, view.getId());
			}
			else
			{
				subHashMap.remove(student_id);
				hashMap.remove(position);
			}
		}
		// Returning true consumes each touch, so the CheckBox's own click toggling does not run
		// and undo the state set above.
		return true;
	}

	/**
	 * Toggles the list box whose id matches the view and unchecks all others, so at most one stays
	 * checked; matching is by id, so boxes sharing an id would toggle together.
	 */
	public void setChoosenItem(View view)
	{
		for (int i = 0; i < choosen_checkBox_list.size(); i++)
		{
			if (choosen_checkBox_list.get(i).getId() == view.getId())
			{
				if (choosen_checkBox_list.get(i).isChecked())
				{
					choosen_checkBox_list.get(i).setChecked(false);
				}
				else
				{
					choosen_checkBox_list.get(i).setChecked(true);
				}
			}
			else
			{
				choosen_checkBox_list.get(i).setChecked(false);
			}
		}
	}

	/**
	 * Shared by both number fields and only attached during focus; only afterTextChanged does any
	 * work.
	 */
	public TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		        int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		        int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Both fields are read on every change, whichever one was edited. For example, total
			// "30" and rank "5" give fillHashMap[position] = ["30", "5"] and
			// student_fill_item[position] = student_id.
			// A new list for each change, so the lists stored for positions this holder served
			// before keep their answers.
			fill_answer = new ArrayList<String>(fill_answer);
			fill_answer.set(0, total_student_number.getText().toString());
			fillHashMap.put(position, fill_answer);
			fill_answer.set(1, student_rank_number.getText().toString());
			fillHashMap.put(position, fill_answer);
			// Maps the position back to the student whose answers these are, using student_id as
			// it stands while typing.
			student_fill_item.put(position, student_id);
			LogUtil.e("position", String.valueOf(position));
			LogUtil.e("student_id", String.valueOf(student_id));
		}
	};
}
