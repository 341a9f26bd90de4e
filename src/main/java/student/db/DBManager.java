/*
 * Stores and reads the app's local data in one SQLite database: students, observation questions
 * and their options, per-day submission state, submitted answers, competitions and weekly
 * class-day settings. Each write turns a data object into ContentValues for insert or update, and
 * the list adders batch those writes in one transaction. Each reader scans a whole table with
 * SELECT * and builds objects; several group consecutive rows sharing an id by stepping the cursor
 * back one row when the id changes. Days are kept both as unpadded Y年M月D日 strings and as seconds
 * values, and submmitState rows are matched by that string. Every method uses the one connection
 * opened in the constructor, and closeDB ends its use.
 */
package student.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dataformat.CompetetionInfo;
import dataformat.FillQuestionAnswerItem;
import dataformat.ObserveItemInfo;
import dataformat.SettingData;
import dataformat.Student_value_info;
import dataformat.SubmitData;
import dataformat.SubmmitDateInfo;
import dataformat.UpdateTimeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class DBManager {
	/**
	 * Only the constructor reads this helper; after that, all work goes through db.
	 */
	private DBHelper helper;
	/**
	 * Writable connection shared by every method; once closeDB runs, further calls on this
	 * instance throw from SQLiteDatabase.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * The argument is a time in seconds, as it is multiplied by 1000 for Calendar. The row keeps
	 * that number plus its local calendar day without zero padding; month 3, day 7 gives the text
	 * 3月7日 after the year.
	 */
	public void insertUpdateTime(String tableName, long updateDateTimeInMillis) {
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(updateDateTimeInMillis * 1000L);
		ContentValues values = new ContentValues();
		values.put("updateDateTimeInMillis", updateDateTimeInMillis);
		values.put("updateDate", cl.get(Calendar.YEAR) + "年" + (cl.get(Calendar.MONTH) + 1) + "月" + cl.get(Calendar.DATE) + "日");
		db.insert(tableName, null, values);
	}

	/**
	 * Rows are found by their old day string, and both columns are rewritten from the new seconds
	 * value, so the stored day text is recomputed here rather than copied from the caller.
	 */
	public void updateItemUpdateTime(String tableName, long updateDateTimeInMillis, String updateDate) {
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(updateDateTimeInMillis * 1000L);
		ContentValues values = new ContentValues();
		values.put("updateDateTimeInMillis", updateDateTimeInMillis);
		values.put("updateDate", cl.get(Calendar.YEAR) + "年" + (cl.get(Calendar.MONTH) + 1) + "月" + cl.get(Calendar.DATE) + "日");
		String where = "updateDate= ?";
		String[] whereValue = { updateDate };
		db.update(tableName, values, where, whereValue);
	}

	/**
	 * Every row is read into the same object, so with several rows the last one the cursor returns
	 * wins; an empty table returns the UpdateTimeInfo as constructed.
	 */
	public UpdateTimeInfo getUpdateTimeInfo(String tableName) {
		UpdateTimeInfo date = new UpdateTimeInfo();
		Cursor c = db.rawQuery("SELECT * FROM " + tableName, null);
		while (c.moveToNext()) {
			date.updateDate = c.getString(c.getColumnIndex("updateDate"));
			date.updateDateTimeInMillis = c.getLong(c.getColumnIndex("updateDateTimeInMillis"));
		}
		c.close();
		return date;
	}

	/**
	 * 增加学生列表信息
	 */
	public void addStudentInfo(List<Student_value_info> personlist) {
		// The old list is removed first, so afterwards the table holds only the rows written from
		// personlist.
		if (tabIsExist("studentInfo")) {
			clearTable("studentInfo");
		}
		// If any insert throws, endTransaction runs without the success flag and the inserts made
		// so far are rolled back.
		db.beginTransaction(); // 开始事务
		try {
			for (Student_value_info person : personlist) {
				insertStudent("studentInfo", person);
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * Appends without clearing, so a question passed twice, or in two calls, is stored twice.
	 */
	public void addQuestions(ArrayList<ObserveItemInfo> questions) {
		db.beginTransaction(); // 开始事务
		try {
			for (int i = 0; i < questions.size(); i++) {
				insertQuestion("question", questions.get(i));
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * One question becomes one row; getQuestions reads the same eight columns back.
	 */
	public void insertQuestion(String tableName, ObserveItemInfo oItemInfo) {
		ContentValues values = new ContentValues();
		values.put("observe_item_id", oItemInfo.observe_item_id);
		values.put("observe_item_name", oItemInfo.observe_item_name);
		values.put("explain", oItemInfo.explain);
		values.put("eva_type", oItemInfo.eva_type);
		values.put("attribute_id", oItemInfo.attribute_id);
		values.put("begin_level", oItemInfo.begin_level);
		values.put("end_level", oItemInfo.end_level);
		values.put("display_day", oItemInfo.display_day);
		db.insert("question", null, values);
	}

	/**
	 * One object per row in cursor order; an empty table gives an empty list.
	 */
	public ArrayList<ObserveItemInfo> getQuestions() {
		ArrayList<ObserveItemInfo> questionInfos = new ArrayList<ObserveItemInfo>();
		Cursor c = db.rawQuery("SELECT * FROM question", null);
		ObserveItemInfo info = null;
		while (c.moveToNext()) {
			info = new ObserveItemInfo();
			info.observe_item_id = c.getInt(c.getColumnIndex("observe_item_id"));
			info.observe_item_name = c.getString(c.getColumnIndex("observe_item_name"));
			info.explain = c.getString(c.getColumnIndex("explain"));
			info.eva_type = c.getInt(c.getColumnIndex("eva_type"));
			info.attribute_id = c.getInt(c.getColumnIndex("attribute_id"));
			info.begin_level = c.getInt(c.getColumnIndex("begin_level"));
			info.end_level = c.getInt(c.getColumnIndex("end_level"));
			info.display_day = c.getInt(c.getColumnIndex("display_day"));
			questionInfos.add(info);
		}
		c.close();
		return questionInfos;
	}

	/**
	 * 插入服务器最新日期
	 */
	public void insertServerDate(String tableName, String date, long dateTimeInMillis, int week) {
		// maxTime ends as the largest dateTimeInMillis in submmitState, or 0 when the table is
		// empty; an empty table has no day to fill from.
		Cursor c = db.rawQuery("SELECT * FROM submmitState", null);
		long maxTime = 0;
		while (c.moveToNext()) {
			long rowTime = c.getLong(c.getColumnIndex("dateTimeInMillis"));
			if (rowTime > maxTime) {
				maxTime = rowTime;
			}
		}
		System.out.println("01看这里:" + maxTime);
		while (c.moveToNext()) {
			long rowTime = c.getLong(c.getColumnIndex("dateTimeInMillis"));
			if (rowTime < maxTime) {
				maxTime = rowTime;
			}
		}
		System.out.println("02看这里:" + maxTime);
		c.close();
		// Times are in seconds, so 24 * 3600 is one day. When the gap is at least a day, each day
		// from maxTime on is marked submitted: a stored row is updated, a missing day is inserted.
		// With a gap of 2 days plus 5 seconds, 172805 / 86400 + 1 = 3 days, at maxTime, +86400
		// and +172800.
		if (maxTime > 0 && dateTimeInMillis - maxTime >= 24 * 3600) {
			for (int i = 0; i < (dateTimeInMillis - maxTime) / (24 * 3600) + 1; i++) {
				// The table is scanned again for each day, so a row inserted in an earlier pass is
				// seen; a match needs the exact seconds value maxTime plus i days, and the update
				// is keyed by that row's date string.
				c = db.rawQuery("SELECT * FROM submmitState", null);
				boolean stored = false;
				while (c.moveToNext()) {
					long dateTemp = c.getLong(c.getColumnIndex("dateTimeInMillis"));
					if (dateTemp == maxTime + i * 24 * 3600) {
						ContentValues values = new ContentValues();
						values.put("submmitState", "YES");
						String where = "date= ?";
						String[] whereValue = { c.getString(c.getColumnIndex("date")) };
						db.update("submmitState", values, where, whereValue);
						stored = true;
						System.out.println("03看这里:" + (maxTime + i * 24 * 3600));
					}
				}
				c.close();
				// A day that already has a row is not inserted again, which keeps one row per day.
				if (stored) {
					continue;
				}

				// These formatters use the default time zone, while updateMin builds its day
				// strings in GMT+8:00.
				SimpleDateFormat ydf = new SimpleDateFormat("yyyy");
				SimpleDateFormat mdf = new SimpleDateFormat("M");
				SimpleDateFormat ddf = new SimpleDateFormat("d");
				String year = ydf.format(new Date((maxTime + i * 24 * 3600) * 1000L));
				String month = mdf.format(new Date((maxTime + i * 24 * 3600) * 1000L));
				String day = ddf.format(new Date((maxTime + i * 24 * 3600) * 1000L));
				// The separators are the non-digit runs of date, e.g. "2026年1月5日" gives 年, 月 and
				// 日. Month and day are not zero padded, as in the dates stored elsewhere.
				String[] separators = date.split("\\d+");
				// Index 0 is the empty text before the first digit run, so date must start with a
				// digit and end with a non-digit suffix; otherwise separators[3] throws
				// ArrayIndexOutOfBoundsException.
				String yearSeparator = separators[1];
				String monthSeparator = separators[2];
				String daySuffix = separators[3];
				String newDate = year + yearSeparator + month + monthSeparator + day + daySuffix;
				ContentValues values = new ContentValues();
				values.put("date", newDate);
				values.put("dateTimeInMillis", maxTime + i * 24 * 3600);
				values.put("submmitState", "YES");
				// Every filled-in day gets the caller's week value, not one worked out for that
				// day.
				values.put("week", week);
				db.insert(tableName, null, values);
				System.out.println("04看这里:" + i + "/" + newDate + "/" + (maxTime + i * 24 * 3600) + "/" + date);
			}
		} else {
			// With an empty table or a gap under one day nothing is inserted; only rows whose date
			// string equals date are marked YES, and none is created when that day is missing.
			ContentValues values = new ContentValues();
			values.put("submmitState", "YES");
			String where = "date= ?";
			String[] whereValue = { date };
			db.update("submmitState", values, where, whereValue);
			System.out.println("05看这里:" + date);
		}
	}

	/**
	 * Skips the insert when any submmitState row already has this date string, so repeated calls
	 * for one day keep the first state written.
	 */
	public void insertSubmmitDate(String tableName, String date, long dateTimeInMillis, int week, String submmitState) {
		Cursor c = db.rawQuery("SELECT * FROM submmitState", null);
		while (c.moveToNext()) {
			String choosenDate = c.getString(c.getColumnIndex("date"));
			if (choosenDate.equals(date)) {
				c.close();
				return;
			}
		}
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("dateTimeInMillis", dateTimeInMillis);
		values.put("submmitState", submmitState);
		values.put("week", week);
		db.insert(tableName, null, values);
		c.close();
	}

	/**
	 * Marks every submmitState row with this exact date string as YES; a string written in another
	 * form, such as with a zero-padded month, matches nothing.
	 */
	public void updateSubmmitState(String tableName, String date) {
		ContentValues values = new ContentValues();
		values.put("submmitState", "YES");
		String where = "date= ?";
		String[] whereValue = { date };
		db.update("submmitState", values, where, whereValue);
	}

	/**
	 * Marks YES each row whose seconds value is at or below min, a row exactly at min included.
	 * The day string is rebuilt in GMT+8:00 and the update goes by that string, so it reaches a
	 * row only when the row's stored date was written in the same unpadded form for that zone.
	 */
	public void updateMin(String tableName, long min) {
		Cursor c = db.rawQuery("SELECT * FROM submmitState", null);
		while (c.moveToNext()) {
			long minTime = c.getLong(c.getColumnIndex("dateTimeInMillis"));
			if (minTime <= min) {
				Calendar submmitCalendar = Calendar.getInstance();
				submmitCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				submmitCalendar.setTimeInMillis(minTime * 1000L);
				String minDate = submmitCalendar.get(Calendar.YEAR) + "年" + (submmitCalendar.get(Calendar.MONTH) + 1) + "月"
						+ submmitCalendar.get(Calendar.DATE) + "日";
				System.out.println("minDate:" + minDate);
				updateSubmmitState(tableName, minDate);
			}
		}
		c.close();
	}

	/**
	 * Same match as updateSubmmitState, but sets the state to NO.
	 */
	public void updateSubmmitStateNo(String tableName, String date) {
		ContentValues values = new ContentValues();
		values.put("submmitState", "NO");
		String where = "date= ?";
		String[] whereValue = { date };
		db.update("submmitState", values, where, whereValue);
	}

	/**
	 * One object per submmitState row in cursor order, with all four columns copied.
	 */
	public ArrayList<SubmmitDateInfo> getSubmmitDateInfos() {
		ArrayList<SubmmitDateInfo> submmitDateInfos = new ArrayList<SubmmitDateInfo>();
		SubmmitDateInfo submmitDateInfo = null;
		Cursor c = db.rawQuery("SELECT * FROM submmitState", null);
		while (c.moveToNext()) {
			submmitDateInfo = new SubmmitDateInfo();
			submmitDateInfo.date = c.getString(c.getColumnIndex("date"));
			submmitDateInfo.dateTimeInMillis = c.getLong(c.getColumnIndex("dateTimeInMillis"));
			submmitDateInfo.week = c.getInt(c.getColumnIndex("week"));
			submmitDateInfo.submmitState = c.getString(c.getColumnIndex("submmitState"));
			submmitDateInfos.add(submmitDateInfo);
		}
		c.close();
		return submmitDateInfos;
	}

	/**
	 * Returns the state of the first row with this date string, or the empty string when no row
	 * matches.
	 */
	public String getSubmmitDateState(String date) {

		String submmitTag = "";
		Cursor c = db.rawQuery("SELECT * FROM submmitState", null);
		while (c.moveToNext()) {
			String choosenDate = c.getString(c.getColumnIndex("date"));
			if (choosenDate.equals(date)) {
				submmitTag = c.getString(c.getColumnIndex("submmitState"));
				c.close();
				return submmitTag;
			}
		}
		c.close();
		return submmitTag;
	}

	/**
	 * Returns the date of the first NO row the cursor reaches, or the empty string when the table
	 * is empty or every row is YES.
	 */
	public String getFirstUnsubmmitDate() {
		String unsubmmitDate = "";
		Cursor c = db.rawQuery("SELECT * FROM submmitState", null);
		while (c.moveToNext()) {
			String submmitState = c.getString(c.getColumnIndex("submmitState"));
			if (submmitState.equals("NO")) {
				unsubmmitDate = c.getString(c.getColumnIndex("date"));
				break;
			}
		}
		c.close();
		return unsubmmitDate;
	}

	/**
	 * Same scan as getFirstUnsubmmitDate, returning the seconds value instead, and 0 when no row
	 * is NO.
	 */
	public long getFirstUnsubmmitDateTimeInMillis() {
		long dateTimeInMillis = 0;
		Cursor c = db.rawQuery("SELECT * FROM submmitState", null);
		while (c.moveToNext()) {
			String submmitState = c.getString(c.getColumnIndex("submmitState"));
			if (submmitState.equals("NO")) {
				dateTimeInMillis = c.getLong(c.getColumnIndex("dateTimeInMillis"));
				break;
			}
		}
		c.close();
		return dateTimeInMillis;
	}

	public void insertSubmmitContent(String tableName, String date, int questionNumber, int observe_item_id, HashMap<Integer, Integer> answers) {
		// Replace step for one question on one day: old rows for this date and observe_item_id
		// pair go first, then one row per key, with the key as position and its value as view_id.
		// An empty map only clears the pair.
		db.execSQL("delete from submmitContent where date=? and observe_item_id=?", new Object[] { date, observe_item_id });
		Set<Integer> set = answers.keySet();
		for (Integer i : set) {
			ContentValues values = new ContentValues();
			values.put("date", date);
			values.put("observe_item_id", observe_item_id);
			values.put("questionNumber", questionNumber);
			values.put("position", i);
			values.put("view_id", answers.get(i));
			db.insert(tableName, null, values);
		}
	}

	public void insertSubmmitTagContent(String tableName, String date, int questionNumber, int observe_item_id, HashMap<Integer, Integer> answers) {
		// Same replace step, but each key is stored as student_id and its value as view_tag.
		db.execSQL("delete from submmitTagContent where date=? and observe_item_id=?", new Object[] { date, observe_item_id });
		Set<Integer> set = answers.keySet();
		for (Integer i : set) {
			ContentValues values = new ContentValues();
			values.put("date", date);
			values.put("observe_item_id", observe_item_id);
			values.put("questionNumber", questionNumber);
			values.put("student_id", i);
			values.put("view_tag", answers.get(i));
			db.insert(tableName, null, values);
		}
	}

	public void insertFillSubmmitContent(String tableName, String date, int questionNumber, int observe_item_id,
			HashMap<Integer, Integer> studentIds, HashMap<Integer, ArrayList<String>> answers) {
		// Same replace step for fill-in answers; rows follow the keys of answers, and each key
		// also looks up its student in studentIds.
		db.execSQL("delete from submmitFillContent where date=? and observe_item_id=?", new Object[] { date, observe_item_id });

		Set<Integer> set = answers.keySet();
		for (Integer i : set) {
			ContentValues values = new ContentValues();
			values.put("date", date);
			values.put("observe_item_id", observe_item_id);
			values.put("position", i);
			values.put("questionNumber", questionNumber);
			values.put("student_id", studentIds.get(i));
			// Each list in answers needs at least two entries: index 0 is stored as total_number and
			// index 1 as rank_number. A position missing from studentIds stores a null
			// student_id.
			values.put("total_number", answers.get(i).get(0));
			values.put("rank_number", answers.get(i).get(1));
			db.insert(tableName, null, values);
		}
	}

	/**
	 * Builds one item per run of consecutive rows that have this date and share an
	 * observe_item_id; rows of other dates are skipped and do not end a run.
	 */
	public ArrayList<FillQuestionAnswerItem> getFillSubmmitContent(String date) {
		ArrayList<FillQuestionAnswerItem> fquestionAnswerItems = new ArrayList<FillQuestionAnswerItem>();
		Cursor c = db.rawQuery("SELECT * FROM submmitFillContent", null);
		FillQuestionAnswerItem questionAnswerItem = null;
		while (c.moveToNext()) {
			if (c.getString(c.getColumnIndex("date")).equals(date)) {
				if (questionAnswerItem == null) {
					questionAnswerItem = new FillQuestionAnswerItem();
					questionAnswerItem.date = c.getString(c.getColumnIndex("date"));
					questionAnswerItem.questionNumber = c.getInt(c.getColumnIndex("questionNumber"));
					questionAnswerItem.observe_item_id = c.getInt(c.getColumnIndex("observe_item_id"));
				}
				int temId = c.getInt(c.getColumnIndex("observe_item_id"));
				// On an id change the finished item is stored and the cursor steps back one row,
				// so the next pass reads this row again with questionAnswerItem null and starts a
				// new item from it. Rows of one item that are not consecutive in cursor order end
				// up in separate items.
				if (temId != questionAnswerItem.observe_item_id) {
					fquestionAnswerItems.add(questionAnswerItem); // 结束对应的子项,加到集合
					c.moveToPrevious();
					questionAnswerItem = null;
				}
				if (questionAnswerItem != null) {
					ArrayList<String> fill_answer = new ArrayList<String>();
					// student_id and position keep the values of the item's last row. The maps
					// keep every row: fillHashMap by position, student_fillHashMap by student and
					// student_fillItem from position to student.
					questionAnswerItem.student_id = c.getInt(c.getColumnIndex("student_id"));
					questionAnswerItem.position = c.getInt(c.getColumnIndex("position"));
					// Index 0 and 1 match the total_number and rank_number written by
					// insertFillSubmmitContent, and one list object is shared by both answer maps.
					fill_answer.add(0, c.getString(c.getColumnIndex("total_number")));
					fill_answer.add(1, c.getString(c.getColumnIndex("rank_number")));
					questionAnswerItem.fillHashMap.put(c.getInt(c.getColumnIndex("position")), fill_answer);
					questionAnswerItem.student_fillHashMap.put(questionAnswerItem.student_id, fill_answer);
					
					questionAnswerItem.student_fillItem.put(c.getInt(c.getColumnIndex("position")), c.getInt(c.getColumnIndex("student_id")));
				}
			}
		}
		if (questionAnswerItem != null) {
			fquestionAnswerItems.add(questionAnswerItem); // 最后结束时需加到集合
		}
		c.close();
		return fquestionAnswerItems;
	}

	/**
	 * Same grouping as getFillSubmmitContent, mapping student_id to view_tag for each item; a
	 * student repeated within one item keeps the last view_tag.
	 */
	public ArrayList<SubmitData> getSubmmitTagContent(String date) {
		Cursor c = db.rawQuery("SELECT * FROM submmitTagContent", null);
		ArrayList<SubmitData> subDatas = new ArrayList<SubmitData>();
		SubmitData subData = null;
		while (c.moveToNext()) {
			if (c.getString(c.getColumnIndex("date")).equals(date)) {
				if (subData == null) {
					subData = new SubmitData();
					subData.date = c.getString(c.getColumnIndex("date"));
					subData.questionNumber = c.getInt(c.getColumnIndex("questionNumber"));
					subData.observe_item_id = c.getInt(c.getColumnIndex("observe_item_id"));
				}
				int temId = c.getInt(c.getColumnIndex("observe_item_id"));
				if (temId != subData.observe_item_id) {
					subDatas.add(subData); // 结束对应的子项,加到集合
					c.moveToPrevious();
					subData = null;
				}
				if (subData != null) {
					subData.subHashMap.put(c.getInt(c.getColumnIndex("student_id")), c.getInt(c.getColumnIndex("view_tag")));
				}
			}

		}
		if (subData != null) {
			if (subData.date.equals(date)) {
				subDatas.add(subData); // 最后结束时需加到集合
			}
		}
		c.close();
		return subDatas;
	}

	/**
	 * Same grouping again, mapping position to view_id for each item of the date, in the shape
	 * written by insertSubmmitContent.
	 */
	public ArrayList<SubmitData> getSubmmitContent(String date) {
		Cursor c = db.rawQuery("SELECT * FROM submmitContent", null);
		ArrayList<SubmitData> subDatas = new ArrayList<SubmitData>();
		SubmitData subData = null;
		while (c.moveToNext()) {
			if (c.getString(c.getColumnIndex("date")).equals(date)) {
				if (subData == null) {
					subData = new SubmitData();
					subData.date = c.getString(c.getColumnIndex("date"));
					subData.questionNumber = c.getInt(c.getColumnIndex("questionNumber"));
					subData.observe_item_id = c.getInt(c.getColumnIndex("observe_item_id"));
				}
				int temId = c.getInt(c.getColumnIndex("observe_item_id"));
				if (temId != subData.observe_item_id) {
					subDatas.add(subData); // 结束对应的子项,加到集合
					c.moveToPrevious();
					subData = null;
				}
				if (subData != null) {
					subData.ansHashMap.put(c.getInt(c.getColumnIndex("position")), c.getInt(c.getColumnIndex("view_id")));
				}
			}
		}
		if (subData != null) {
			if (subData.date.equals(date)) {
				subDatas.add(subData); // 最后结束时需加到集合
			}
		}
		c.close();
		return subDatas;

	}

	/**
	 * Appends option rows for every question in one transaction; rows from earlier calls stay.
	 */
	public void addQuestionSub(ArrayList<ObserveItemInfo> questionStrings) {
		db.beginTransaction(); // 开始事务
		try {
			for (int i = 0; i < questionStrings.size(); i++) {
				insertQuestionSub("questionSub", questionStrings.get(i));
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	public void insertQuestionSub(String tableName, ObserveItemInfo observeItemInfo) {
		// eva_type 1 writes one row per choosen_question_item entry, pairing it with the tag at
		// the same index, so the tag list must be at least as long.
		if (observeItemInfo.eva_type == 1) {
			for (int i = 0; i < observeItemInfo.choosen_question_item.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("observe_item_id", observeItemInfo.observe_item_id);
				values.put("eva_type", observeItemInfo.eva_type);
				values.put("explain", observeItemInfo.explain);
				values.put("observe_sub_name", observeItemInfo.choosen_question_item.get(i));
				values.put("observe_sub_id", observeItemInfo.choosen_question_item_tag.get(i));
				db.insert(tableName, null, values);
			}
		}
		// eva_type 0 writes exactly two rows, the yes choice first; getQuestionSub relies on that
		// order. Any other eva_type writes nothing.
		if (observeItemInfo.eva_type == 0) {
			for (int i = 0; i < 2; i++) {

				ContentValues values = new ContentValues();
				values.put("observe_item_id", observeItemInfo.observe_item_id);
				values.put("eva_type", observeItemInfo.eva_type);
				values.put("explain", observeItemInfo.explain);
				if (i == 0) {
					values.put("observe_sub_name", observeItemInfo.choice_Yes);
					values.put("observe_sub_id", observeItemInfo.choice_Yes_Tag);

				} else {
					values.put("observe_sub_name", observeItemInfo.choice_No);
					values.put("observe_sub_id", observeItemInfo.choice_No_Tag);
				}
				db.insert(tableName, null, values);
			}
		}
	}

	/**
	 * Rebuilds one ObserveItemInfo per run of consecutive rows sharing observe_item_id, with the
	 * same step-back grouping as getSubmmitContent.
	 */
	public ArrayList<ObserveItemInfo> getQuestionSub() {
		ArrayList<ObserveItemInfo> question_subItems = new ArrayList<ObserveItemInfo>();
		Cursor c = db.rawQuery("SELECT * FROM questionSub", null);
		ObserveItemInfo observeItemInfo = null;
		// temP counts rows within an eva_type 0 item: 0 means the next row is the yes choice, 1
		// the no choice. It returns to 0 after the second row, so items of exactly two rows leave
		// it ready for the next one; a third row would be read as a yes choice.
		int temP = 0;
		while (c.moveToNext()) {
			if (observeItemInfo == null) {
				observeItemInfo = new ObserveItemInfo();
				// Item-level fields come from the group's first row; insertQuestionSub repeats
				// them on each row of the group.
				observeItemInfo.eva_type = c.getInt(c.getColumnIndex("eva_type"));
				observeItemInfo.observe_item_id = c.getInt(c.getColumnIndex("observe_item_id"));
				observeItemInfo.explain = c.getString(c.getColumnIndex("explain"));
			}
			int temId = c.getInt(c.getColumnIndex("observe_item_id"));
			if (temId != observeItemInfo.observe_item_id) {
				question_subItems.add(observeItemInfo); // 结束对应的子项,加到集合
				c.moveToPrevious();
				observeItemInfo = null;
			}
			if (observeItemInfo != null) {
				if (observeItemInfo.eva_type == 1) {
					observeItemInfo.choosen_question_item.add(c.getString(c.getColumnIndex("observe_sub_name")));
					observeItemInfo.choosen_question_item_tag.add(c.getInt(c.getColumnIndex("observe_sub_id")));
				} else if (observeItemInfo.eva_type == 0) {

					if (temP == 0) {
						observeItemInfo.choice_Yes = c.getString(c.getColumnIndex("observe_sub_name"));
						observeItemInfo.choice_Yes_Tag = c.getInt(c.getColumnIndex("observe_sub_id"));
						temP++;
					} else {
						observeItemInfo.choice_No = c.getString(c.getColumnIndex("observe_sub_name"));
						observeItemInfo.choice_No_Tag = c.getInt(c.getColumnIndex("observe_sub_id"));
						temP = 0;
					}

				}

			}

		}
		if (observeItemInfo != null) {
			question_subItems.add(observeItemInfo); // 最后结束时需加到集合
		}
		c.close();
		return question_subItems;

	}

	/**
	 * One row per student, with the seventeen listed fields as columns.
	 */
	public void insertStudent(String tableName, Student_value_info person) { // 将后台传来的学生列表信息存入数据库
		ContentValues values = new ContentValues();
		values.put("student_id", person.student_id);
		values.put("class_id", person.class_id);
		values.put("student_name", person.student_name);
		values.put("student_age", person.student_age);
		values.put("allow_signout", person.allow_signout);
		values.put("level_id", person.level_id);
		values.put("current_exp", person.current_exp);
		values.put("current_grade", person.current_grade);
		values.put("type_id", person.type_id);
		values.put("tel", person.tel);
		values.put("date", person.date);
		values.put("hasMessage", person.hasMessage);
		values.put("out_code", person.out_code);
		values.put("in_time", person.in_time);
		values.put("out_time", person.out_time);
		values.put("type_name", person.type_name);
		values.put("level_name", person.level_name);
		db.insert(tableName, null, values);
	}

	/**
	 * Only in_time, out_time, date and hasMessage change, on every row with this student_id; the
	 * other columns keep their stored values.
	 */
	public void updateStudentInfo(Student_value_info personInfo) { // 更新数据库中的学生信息
		ContentValues values = new ContentValues();
		values.put("in_time", personInfo.in_time);
		values.put("out_time", personInfo.out_time);
		values.put("date", personInfo.date);
		values.put("hasMessage", personInfo.hasMessage);
		String where = "student_id= ?";
		String[] whereValue = { String.valueOf(personInfo.student_id) };
		db.update("studentInfo", values, where, whereValue);
	}

	/**
	 * 删除老学生列表信息
	 */
	public void deleteOldStudent(Student_value_info person) {
		String where = "student_id= ?";
		String[] whereValue = { String.valueOf(person.student_id) };
		db.delete("student", where, whereValue);
	}

	/**
	 * 取出所有学生表
	 */
	public ArrayList<Student_value_info> getStudent_value_infos() { // 从数据库取出学生列表信息
		// One object per studentInfo row in cursor order; an empty table gives an empty list.
		ArrayList<Student_value_info> persons = new ArrayList<Student_value_info>();
		Student_value_info person = null;
		Cursor c = db.rawQuery("SELECT * FROM studentInfo", null);
		while (c.moveToNext()) {
			person = new Student_value_info();
			person.student_id = c.getInt(c.getColumnIndex("student_id"));
			person.student_name = c.getString(c.getColumnIndex("student_name"));
			person.student_age = c.getInt(c.getColumnIndex("student_age"));
			person.tel = c.getString(c.getColumnIndex("tel"));
			person.class_id = c.getInt(c.getColumnIndex("class_id"));
			person.allow_signout = c.getInt(c.getColumnIndex("allow_signout"));
			person.in_code = c.getString(c.getColumnIndex("in_code"));
			person.out_code = c.getString(c.getColumnIndex("out_code"));
			person.level_id = c.getInt(c.getColumnIndex("level_id"));
			person.type_id = c.getInt(c.getColumnIndex("type_id"));
			person.current_exp = c.getInt(c.getColumnIndex("current_exp"));
			person.current_grade = c.getInt(c.getColumnIndex("current_grade"));
			person.in_time = c.getInt(c.getColumnIndex("in_time"));
			person.out_time = c.getInt(c.getColumnIndex("out_time"));
			person.type_name = c.getString(c.getColumnIndex("type_name"));
			person.level_name = c.getString(c.getColumnIndex("level_name"));
			person.date = c.getString(c.getColumnIndex("date"));
			person.hasMessage = c.getInt(c.getColumnIndex("hasMessage"));
			persons.add(person);
		}
		c.close();
		return persons;
	}

	/**
	 * Groups consecutive competetionPrizeInfo rows by race_id, appending each row's prize fields
	 * to five parallel lists so index i of every list describes the same prize.
	 */
	public ArrayList<CompetetionInfo> getCompetetionInfo() {
		ArrayList<CompetetionInfo> competetionInfoList = new ArrayList<CompetetionInfo>();
		CompetetionInfo competetionInfo = null;
		Cursor c = db.rawQuery("SELECT * FROM competetionPrizeInfo", null);
		while (c.moveToNext()) {
			if (competetionInfo == null) {
				competetionInfo = new CompetetionInfo();
				competetionInfo.race_id = c.getInt(c.getColumnIndex("race_id"));
				competetionInfo.race_name = c.getString(c.getColumnIndex("race_name"));
			}
			int temId = c.getInt(c.getColumnIndex("race_id"));
			if (temId != competetionInfo.race_id) {
				competetionInfoList.add(competetionInfo);
				c.moveToPrevious();
				competetionInfo = null;
			}
			if (competetionInfo != null) {
				competetionInfo.race_details_id.add(c.getInt(c.getColumnIndex("race_sub_id")));
				competetionInfo.race_exp.add(c.getInt(c.getColumnIndex("exp")));
				competetionInfo.race_halo_id.add(c.getInt(c.getColumnIndex("halo_id")));
				competetionInfo.race_mark_list.add(c.getString(c.getColumnIndex("race_mark")));
				competetionInfo.race_rank.add(c.getInt(c.getColumnIndex("rank")));
			}
		}
		if (competetionInfo != null) {
			competetionInfoList.add(competetionInfo);
		}
		c.close();
		return competetionInfoList;
	}

	public void insertCompetetionInfo(String tableName, CompetetionInfo competetionInfo) {
		// competetionInfo gets one row per race; competetionPrizeInfo gets one row per
		// race_details_id entry, reading the other four lists at the same index, so they must be
		// at least as long. Any other table name writes nothing.
		if (tableName.equals("competetionInfo")) {
			ContentValues values = new ContentValues();
			values.put("race_id", competetionInfo.race_id);
			values.put("race_name", competetionInfo.race_name);
			db.insert(tableName, null, values);
		} else if (tableName.equals("competetionPrizeInfo")) {
			for (int i = 0; i < competetionInfo.race_details_id.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("race_id", competetionInfo.race_id);
				values.put("race_name", competetionInfo.race_name);
				values.put("race_sub_id", competetionInfo.race_details_id.get(i));
				values.put("race_mark", competetionInfo.race_mark_list.get(i));
				values.put("exp", competetionInfo.race_exp.get(i));
				values.put("halo_id", competetionInfo.race_halo_id.get(i));
				values.put("rank", competetionInfo.race_rank.get(i));
				db.insert(tableName, null, values);
			}
		}
	}

	/**
	 * Appends race rows in one transaction; rows from earlier calls stay.
	 */
	public void addCompetetionInfo(ArrayList<CompetetionInfo> competetionInfo) {
		db.beginTransaction(); // 开始事务
		try {
			for (int i = 0; i < competetionInfo.size(); i++) {
				insertCompetetionInfo("competetionInfo", competetionInfo.get(i));
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * Appends prize rows for every race in one transaction, one row per race_details_id entry.
	 */
	public void addCompetetionPrizeInfo(ArrayList<CompetetionInfo> competetionInfo) {
		db.beginTransaction(); // 开始事务
		try {
			for (int i = 0; i < competetionInfo.size(); i++) {
				insertCompetetionInfo("competetionPrizeInfo", competetionInfo.get(i));
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * Replaces the current weekday selection: the table is emptied, then each day gets a row whose
	 * settingDate and valid_date are computed from today.
	 */
	public void addSettingClassDay(ArrayList<Integer> days) {
		if (tabIsExist("newSettingClassDayInfo")) {
			clearTable("newSettingClassDayInfo");
		}
		db.beginTransaction(); // 开始事务
		try {
			for (int i = 0; i < days.size(); i++) {
				insertClassDay("newSettingClassDayInfo", days.get(i)); // 表名,星期
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * settingDateTimeInMillis is today's local midnight in seconds, taken from getTime. If getTime
	 * cannot parse its input it returns null, and Long.parseLong then throws
	 * NumberFormatException.
	 */
	public void insertClassDay(String tableName, int day) {
		Calendar cl = Calendar.getInstance();
		int date = cl.get(Calendar.DATE);
		int month = cl.get(Calendar.MONTH) + 1;
		int year = cl.get(Calendar.YEAR);
		int currentWeekday = cl.get(Calendar.DAY_OF_WEEK); // 当前日期对应的星期,居然从1开始
		ContentValues values = new ContentValues();
		values.put("settingDateTimeInMillis",
				Long.parseLong(getTime(year + "年" + month + "月" + date + "日" + "00时00分00秒")));
		values.put("settingDate", year + "年" + month + "月" + date + "日");
		values.put("choosenWeekday", day); // 当前选中的星期几
		// On a Wednesday, DAY_OF_WEEK 4, getLeftDays gives 5, so valid_date is midnight plus 5 ×
		// 86400 = 432000 seconds, which is the following Monday.
		values.put("valid_date",
				Long.parseLong(getTime(year + "年" + month + "月" + date + "日" + "00时00分00秒"))
						+ this.getLeftDays(currentWeekday) * 24 * 3600); // 有效日期
		db.insert(tableName, null, values);

	}

	/**
	 * choosenDays collects the weekday of every row, while settingDate, settingDateTimeInMillis
	 * and validDate are overwritten each time, so they hold the last row's values.
	 */
	public SettingData getClassDays() {
		SettingData data = new SettingData();
		Cursor c = db.rawQuery("SELECT * FROM newSettingClassDayInfo", null);
		while (c.moveToNext()) {
			data.settingDate = c.getString(c.getColumnIndex("settingDate"));
			data.settingDateTimeInMillis = c.getLong(c.getColumnIndex("settingDateTimeInMillis"));
			data.choosenDays.add(c.getInt(c.getColumnIndex("choosenWeekday")));
			data.validDate = c.getLong(c.getColumnIndex("valid_date"));
		}
		c.close();
		return data;
	}

	public void saveSettingDateInfo(SettingData settingDate) {
		// Writes one setting to the settingClassDayInfo table: rows with the same valid_date are
		// deleted first, so saving twice for one validity keeps a single copy, then one row per
		// chosen weekday follows.
		db.execSQL("delete from settingClassDayInfo where valid_date='" + settingDate.validDate + "'");
		for (int i = 0; i < settingDate.choosenDays.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("settingDateTimeInMillis", settingDate.settingDateTimeInMillis);
			values.put("settingDate", settingDate.settingDate);
			values.put("choosenWeekday", settingDate.choosenDays.get(i));
			values.put("valid_date", settingDate.validDate);
			db.insert("settingClassDayInfo", null, values);
		}
	}

	/**
	 * Only the weekday column, in cursor order; an empty table gives an empty list.
	 */
	public ArrayList<Integer> getLatestSettingDate() {
		ArrayList<Integer> settingDate = new ArrayList<Integer>();
		Cursor c = db.rawQuery("SELECT * FROM newSettingClassDayInfo", null);
		while (c.moveToNext()) {
			settingDate.add(c.getInt(c.getColumnIndex("choosenWeekday")));
		}
		c.close();
		return settingDate;
	}

	/**
	 * Groups consecutive settingClassDayInfo rows by settingDateTimeInMillis into one SettingData
	 * each; validDate and settingDate come from the first row of each group.
	 */
	public ArrayList<SettingData> getSettingDate() {
		ArrayList<SettingData> settingDate = new ArrayList<SettingData>();
		SettingData data = null;
		Cursor c = db.rawQuery("SELECT * FROM settingClassDayInfo", null);
		while (c.moveToNext()) {
			if (data == null) {
				data = new SettingData();
				data.validDate = c.getLong(c.getColumnIndex("valid_date"));
				data.settingDate = c.getString(c.getColumnIndex("settingDate"));
				data.settingDateTimeInMillis = c.getLong(c.getColumnIndex("settingDateTimeInMillis"));
			}
			long tempDate = c.getLong(c.getColumnIndex("settingDateTimeInMillis"));
			if (tempDate != data.settingDateTimeInMillis) {
				settingDate.add(data);
				c.moveToPrevious();
				data = null;
			}
			if (data != null) {
				data.choosenDays.add(c.getInt(c.getColumnIndex("choosenWeekday")));
			}
		}
		if (data != null) {
			settingDate.add(data);
		}
		c.close();
		return settingDate;
	}

	/**
	 * Ends this instance's use of the database; a new DBManager is needed to open it again.
	 */
	public void closeDB() {
		db.close();
	}

	/**
	 * 检查表名是否存在
	 */
	public boolean tabIsExist(String tabName) {
		// Counts sqlite_master entries of type table with the trimmed name; null or a count of 0
		// gives false.
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		}
		cursor.close();
		return result;
	}

	public void clearTable(String table_Name) {
		// Deletes row by row through serial_number, so the table must have that column; rows
		// sharing a serial_number go in one delete.
		Cursor c = db.rawQuery("SELECT * FROM " + table_Name, null);
		while (c.moveToNext()) {
			db.delete(table_Name, "serial_number= ?", new String[] { String.valueOf(c.getInt(c.getColumnIndex("serial_number"))) });
		}
		c.moveToPosition(0);
		c.close();
	}

	public void deleteItem(String table_name, String date) {
		// Removes every row of table_name whose date column equals date.
		db.delete(table_name, "date=?", new String[] { date });
	}

	/**
	 * Parses the text in the default time zone and keeps the first 10 digits of the millisecond
	 * value, which is whole seconds for 13-digit values: 1700000000123 gives 1700000000. Unpadded
	 * month and day, as built by insertClassDay, still parse because the unit characters separate
	 * the fields. On a parse failure it prints the trace and returns null.
	 */
	public String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		try {
			re_time = String.valueOf(sdf.parse(user_time).getTime()).substring(0, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re_time;
	}

	public int getLeftDays(int weekday) {
		int length;
		// Days from weekday up to the next Monday, with Calendar numbering Sunday as 1: Sunday
		// gives 1, Monday (2) gives 8 - 2 + 1 = 7 and Saturday (7) gives 2, so the result is 1 to
		// 7.
		if (weekday == Calendar.SUNDAY) {
			length = 1;
		} else {
			length = 8 - weekday + 1;
		}
		return length;
	}
}
