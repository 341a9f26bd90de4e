/*
 * Lets the user pick which weekdays have classes and stores the choice in a separate class-day
 * database. onCreate tags each of the seven checkboxes with a day number and ticks them from the
 * latest saved setting. If nothing has been saved, Monday to Friday are ticked. Save writes the
 * ticked day numbers and opens MainActivity. Resume restores the Monday-to-Friday default on
 * screen only, and back returns to SettingActivity.
 */
package settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.example.evltest.MainActivity;
import com.example.evltest.R;

import java.util.ArrayList;
import java.util.Calendar;

import net.jalriro.SysApplication;

import student.db.DBHelper;
import student.db.DBManager;

public class ChooseClassDayActivity extends Activity {

	private CheckBox monday_check, tuesday_check, wednesday_check,
			thursday_check, friday_check, saturday_check, sunday_check;

	private Button back_button, save_button, resume_Button;

	// 将CheckBox存入一个集合
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_class_day);
		SysApplication.getInstance().addActivity(this);

		monday_check = (CheckBox) findViewById(R.id.monday_check);
		tuesday_check = (CheckBox) findViewById(R.id.tuesday_check);
		wednesday_check = (CheckBox) findViewById(R.id.wednesday_check);
		thursday_check = (CheckBox) findViewById(R.id.thursday_check);
		friday_check = (CheckBox) findViewById(R.id.friday_check);
		saturday_check = (CheckBox) findViewById(R.id.saturday_check);
		sunday_check = (CheckBox) findViewById(R.id.sunday_check);

		// The list order Monday to Sunday matters, because the index tests below rely on it:
		// indexes 0-5 are Monday to Saturday, 6 is Sunday, and 0-4 are the default weekdays.
		checkBoxs.add(monday_check);
		checkBoxs.add(tuesday_check);
		checkBoxs.add(wednesday_check);
		checkBoxs.add(thursday_check);
		checkBoxs.add(friday_check);
		checkBoxs.add(saturday_check);
		checkBoxs.add(sunday_check);

		// 标签为星期几：周日为1，周一到周六为2到7
		for (int i = 0; i < checkBoxs.size(); i++) {
			checkBoxs.get(i).setChecked(false);
			if (i < 6) {
				// Calendar.MONDAY is 2, so index 0 gets tag 2 and index 5 (Saturday) gets 7. Index
				// 6 takes the else branch and gets Calendar.SUNDAY, which is 1, so every tag
				// matches Calendar's DAY_OF_WEEK numbering.
				checkBoxs.get(i).setTag(i + Calendar.MONDAY);
			} else
				checkBoxs.get(i).setTag(Calendar.SUNDAY);
		}

		// 根据表中内容将对应的日期选中
		DBHelper.DATABASE_NAME = DBHelper.dataBase_name + "settingClassDayInfo.db";
		// DBHelper.DATABASE_NAME is a shared static field. It is assigned just above, before this
		// manager is created, so the read below goes to the class-day database.
		DBManager setting_dbManager = new DBManager(this);
		ArrayList<Integer> settingDate = setting_dbManager
				.getLatestSettingDate();
		// An empty result means no setting has been saved yet. Indexes 0-4 are ticked and Saturday
		// and Sunday are left clear.
		if (settingDate.size() == 0) {// 初始化状态，将周一到周五选中
			for (int i = 0; i < checkBoxs.size(); i++) {
				if (i < 5) {
					checkBoxs.get(i).setChecked(true);
				} else
					checkBoxs.get(i).setChecked(false);
			}

		} else {
			for (int i = 0; i < settingDate.size(); i++) {
				for (int j = 0; j < checkBoxs.size(); j++) {
					// Each saved day number is compared with every box's tag. A number that
					// matches no tag ticks nothing, and a repeated number just ticks the same box
					// again.
					if ((Integer) checkBoxs.get(j).getTag() == settingDate
							.get(i)) {
						checkBoxs.get(j).setChecked(true);
					}
				}
			}
		}

		resume_Button = (Button) findViewById(R.id.resume_button);
		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ChooseClassDayActivity.this,
						SettingActivity.class);
				startActivity(intent);
				finish();
			}
		});

		resume_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the checkboxes change here. The database is untouched until save is
				// pressed.
				for (int i = 0; i < checkBoxs.size(); i++) {
					if (i < 5) {
						checkBoxs.get(i).setChecked(true);
					} else
						checkBoxs.get(i).setChecked(false);
				}

			}
		});

		save_button = (Button) findViewById(R.id.save_button);
		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> choosedDays = new ArrayList<Integer>();
				for (int i = 0; i < checkBoxs.size(); i++) {
					boolean checked = checkBoxs.get(i).isChecked();
					if (checked) {
						// Days are collected in list order, so ticking Monday and Wednesday yields
						// [2, 4]. If nothing is ticked, an empty list is passed on.
						choosedDays.add((Integer) checkBoxs.get(i).getTag());
					}
				}
				DBHelper.DATABASE_NAME = DBHelper.dataBase_name + "settingClassDayInfo.db"; // 存放上课日期表的数据库
				DBManager setting_dbManager = new DBManager(
						ChooseClassDayActivity.this);
				setting_dbManager.addSettingClassDay(choosedDays);
				Intent intent = new Intent();
				intent.setClass(ChooseClassDayActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				// finish() only schedules the close, so this still runs after the write and the
				// MainActivity start.
				setting_dbManager.closeDB();
			}
		});
	}

	// 返回键监听方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leads to SettingActivity and finishes this screen, and the key event is
		// still handed to the superclass.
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
