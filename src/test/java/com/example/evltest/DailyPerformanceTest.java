/*
 * Drives the teacher's daily assessment tab end to end under Robolectric. A helper writes the
 * class-day setting into the per-user SQLite store and backdates it. The tests then log in, open
 * the tab, answer items by touching check boxes and typing into fields, page back and forth, and
 * submit. Afterwards they read each student's page from the server to confirm what was recorded. A
 * second test drives the local submitted-dates table through DBManager, and a third has the same
 * account submit from outside the app before a second start. DBHelper's static path fields pick
 * the file a new DBManager opens, so they are set before each one is built.
 */
package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import student.db.DBHelper;
import student.db.DBManager;

/** The daily performance tab, its items, answers and submission, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DailyPerformanceTest extends AppTestSupport {

	/** Items of the stand-in's data that fall on the n-th class day of the week (display_day n). */
	static final String[] DAY_ITEMS = { "周一阅读", "周二口算", "周三书法", "周四英语", "周五总结" };

	/**
	 * The class days the teacher saved a week ago, so they are in effect today: Monday to Friday on
	 * a weekday, or only today on a weekend. Returns today's place among them (display_day).
	 */
	int arrangeClassDays(String user) {
		// Calendar numbers Sunday as 1 and Monday as 2, so the MONDAY..FRIDAY range below selects
		// exactly the weekdays.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		ArrayList<Integer> days = new ArrayList<Integer>();
		// On a Wednesday, for example, the list holds the five weekdays and indexOf gives 2,
		// returned as 3. On a weekend only today is stored, so the result is 1.
		if (today >= Calendar.MONDAY && today <= Calendar.FRIDAY) {
			for (int d = Calendar.MONDAY; d <= Calendar.FRIDAY; d++) {
				days.add(d);
			}
		} else {
			days.add(today);
		}
		// The per-user directory must exist before SQLite can create a file in it; mkdirs leaves
		// an existing directory as it is.
		String dir = app.getFilesDir().getAbsolutePath() + "/databases/" + user + "/";
		new File(dir).mkdirs();
		// These static fields decide which file the DBManager built next opens, so they must be
		// set before the constructor runs. Code that later opens another database has to set them
		// again.
		DBHelper.dataBase_name = dir;
		DBHelper.DATABASE_NAME = dir + "settingClassDayInfo.db";
		DBManager db = new DBManager(app);
		db.addSettingClassDay(days);
		db.closeDB();
		// Moves each row's valid_date back by 14 × 86400 = 1,209,600, fourteen days counted in
		// seconds, so the setting just saved reads as older than today.
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(dir + "settingClassDayInfo.db", null, SQLiteDatabase.OPEN_READWRITE);
		sql.execSQL("UPDATE newSettingClassDayInfo SET valid_date = valid_date - ?", new Object[] { 14 * 86400 });
		sql.close();
		// indexOf is zero-based, hence the + 1. Today is added in both branches, so the result is
		// never below 1.
		return days.indexOf(today) + 1;
	}

	/**
	 * Returns the visible row in the assessment list whose student_name text equals the given
	 * name.
	 */
	static View performanceRow(MainActivity main, String name) {
		return findRow((ListView) main.findViewById(R.id.student_performence_list), R.id.student_name, name);
	}

	/**
	 * Dispatches a down and an up event at point (1,1) with the same timestamp straight to the
	 * view, so a check box reacts through its touch handling as it would to a tap rather than
	 * through performClick.
	 */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the growth-page URL from the evltest.server property with teacher_id 101 and returns
	 * the body decoded as UTF-8. try-with-resources closes the stream.
	 */
	static String studentPage(int id) throws Exception {
		try (InputStream in = new URL(System.getProperty("evltest.server")
				+ "/member.php?m=member&c=role_teacher&a=openstudent&student_id=" + id + "&teacher_id=101").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void answerKeepAndSubmitTheDaysItems() throws Exception {
		// Kept so the last page can be matched against the day-specific item for today.
		int displayDay = arrangeClassDays("wangli");
		MainActivity main = loginToMain("wangli", "123456");
		// text2 opens the assessment tab; idling lets posted work finish before the
		// unsubmitted-items dialog is read.
		main.findViewById(R.id.text2).performClick();
		idle();
		assertTrue(dialogText(latestDialog()).endsWith("的考察项还没提交，请提交！"));
		clickOk(latestDialog());

		// 每天的三项和当天的一项；高年级的一项班里没有学生
		assertEquals("1/4", text(main, R.id.question_number));
		assertEquals("按时完成作业", text(main, R.id.question_name));
		View zhang = performanceRow(main, "张小明");
		// The first student answers yes. The second student's box is touched twice, and the
		// assertion checks that the second touch clears that answer.
		touch(zhang.findViewById(R.id.yes_confirm));
		assertTrue(((CheckBox) zhang.findViewById(R.id.yes_confirm)).isChecked());
		// 点了再点，取消李华的答案
		View liYes = performanceRow(main, "李华").findViewById(R.id.yes_confirm);
		touch(liYes);
		touch(liYes);
		assertFalse(((CheckBox) liYes).isChecked());

		main.findViewById(R.id.next_page).performClick();
		assertEquals("课堂纪律(上课的表现)", text(main, R.id.question_name));
		View li = performanceRow(main, "李华");
		// This check box is looked up by the literal id 66; the same id is read again after paging
		// back.
		touch(li.findViewById(66));

		main.findViewById(R.id.next_page).performClick();
		assertEquals("参加人数(1)，名次(2)", text(main, R.id.question_name));
		// Only two students appear on this item, so the list is narrowed per item rather than
		// showing the whole class.
		assertEquals(2, ((ListView) main.findViewById(R.id.student_performence_list)).getAdapter().getCount());
		View wang = performanceRow(main, "王芳");
		EditText total = (EditText) wang.findViewById(R.id.total_number);
		EditText rank = (EditText) wang.findViewById(R.id.rank_number);
		// Each field gets focus before its text changes, as when a user types into it.
		total.requestFocus();
		total.setText("30");
		rank.requestFocus();
		rank.setText("5");
		// 列表滚动时王芳这一行换给李华，再填李华的
		ListView list = (ListView) main.findViewById(R.id.student_performence_list);
		// Scans adapter positions until the item's name matches the second student. It would run
		// past the end and throw if that name were absent.
		int liPosition = 0;
		while (!((dataformat.Student_value_info) list.getAdapter().getItem(liPosition)).student_name.equals("李华")) {
			liPosition++;
		}
		// Passing the first student's row as convertView rebinds it to the second student, as
		// scrolling would. The server checks below expect 40 and 2 for student 13 and 30 and 5 for
		// student 14, so the edits must follow the student and not the reused view.
		View reused = list.getAdapter().getView(liPosition, wang, list);
		EditText liTotal = (EditText) reused.findViewById(R.id.total_number);
		liTotal.requestFocus();
		liTotal.setText("40");
		EditText liRank = (EditText) reused.findViewById(R.id.rank_number);
		liRank.requestFocus();
		liRank.setText("2");

		// 回到上一项，答案还在
		main.findViewById(R.id.pre_page).performClick();
		assertEquals("2/4", text(main, R.id.question_number));
		assertTrue(((CheckBox) performanceRow(main, "李华").findViewById(66)).isChecked());
		main.findViewById(R.id.next_page).performClick();
		assertEquals("30", ((EditText) performanceRow(main, "王芳").findViewById(R.id.total_number)).getText().toString());
		main.findViewById(R.id.next_page).performClick();
		// The regex drops everything from the first "(" onward, so the bare item name can be
		// compared with DAY_ITEMS.
		assertEquals(DAY_ITEMS[displayDay - 1], text(main, R.id.question_name).replaceAll("\\(.*", ""));
		assertEquals("已经是最后一项了", ShadowToast.getTextOfLatestToast());

		// Submitting asks for confirmation, then warns about unanswered items, because the second
		// student's first answer was cleared. The success reply arrives asynchronously, hence
		// waitFor.
		main.findViewById(R.id.submmit_button).performClick();
		assertEquals("确认提交吗？", dialogText(latestDialog()));
		clickOk(latestDialog());
		assertEquals("您有未评分项，确定要提交吗？", dialogText(latestDialog()));
		clickOk(latestDialog());
		waitFor("submit reply", () -> dialogText(latestDialog()).equals("提交成绩成功！"));
		clickOk(latestDialog());
		assertEquals("今天的考察项已经提交完成！", text(main, R.id.question_name));
		// Student 12 answered yes on the first item. Student 13's cleared answer must leave no
		// entry for that item, while its later answers are present.
		assertTrue(studentPage(12).contains("按时完成作业：是"));
		assertTrue(studentPage(13).contains("课堂纪律：良"));
		assertFalse(studentPage(13).contains("按时完成作业"));
		assertTrue(studentPage(13).contains("参加人数40，名次2"));
		assertTrue(studentPage(14).contains("参加人数30，名次5"));
		// Once the app's requests have settled, no duplicate-submission dialog may have been
		// shown, which means the day was sent only once.
		waitFor("the app's requests", () -> !requestRunning());
		assertEquals(0, shownDialogs("该天的考察项已经提交过了，不能重复提交！"::equals));
	}

	/** The days from the last stored one to the server's last submitted day are marked submitted. */
	@Test
	public void serverDateMarksTheDaysSinceTheLastStoredOne() {
		// Same per-user directory set-up as arrangeClassDays, but DBHelper is pointed at the
		// submitted-dates database.
		String dir = app.getFilesDir().getAbsolutePath() + "/databases/wangli/";
		new File(dir).mkdirs();
		DBHelper.dataBase_name = dir;
		DBHelper.DATABASE_NAME = dir + "submmitData.db";
		DBManager db = new DBManager(app);
		Calendar day = Calendar.getInstance();
		// clear() zeroes every field, so the instant is local midnight of the chosen day, and
		// monday holds it in seconds.
		day.clear();
		day.set(2026, Calendar.JANUARY, 5);
		long monday = day.getTimeInMillis() / 1000;
		// 表是空的：没有可补的日子
		db.insertServerDate("submmitState", "2026年1月7日", monday + 2 * 86400, 0);
		assertEquals(0, db.getSubmmitDateInfos().size());
		// One stored day marked NO. The server date 2 × 86400 = 172,800 seconds later should fill
		// in the day between and mark all three rows YES.
		db.insertSubmmitDate("submmitState", "2026年1月5日", monday, 2, "NO");
		db.insertServerDate("submmitState", "2026年1月7日", monday + 2 * 86400, 0);
		StringBuilder rows = new StringBuilder();
		for (dataformat.SubmmitDateInfo info : db.getSubmmitDateInfos()) {
			rows.append(info.date).append(info.submmitState).append(' ');
		}
		db.closeDB();
		assertEquals("2026年1月5日YES 2026年1月6日YES 2026年1月7日YES ", rows.toString());
	}

	/** Another phone of the same teacher submits today's items straight to the server. */
	static void submitTodayElsewhere() throws Exception {
		String base = System.getProperty("evltest.server");
		java.net.HttpURLConnection login = (java.net.HttpURLConnection) new URL(base + "/admin.php?m=admin&c=login&a=appLogin").openConnection();
		login.setDoOutput(true);
		login.getOutputStream().write("&username=wangli&password=123456".getBytes(StandardCharsets.UTF_8));
		String cookie = "";
		// Header names are compared ignoring case; the status line's null key makes
		// equalsIgnoreCase return false.
		for (java.util.Map.Entry<String, java.util.List<String>> h : login.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
				for (String c : h.getValue()) {
					// Keeps only the name=value part before the first ";", dropping attributes,
					// and joins the cookies with "; ".
					cookie += c.split(";")[0] + "; ";
				}
			}
		}
		// Truncating to midnight gives the start of today, which is sent in seconds as the date
		// parameter.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Both data fields carry the Base64 form of an empty JSON array.
		String empty = java.util.Base64.getEncoder().encodeToString("[]".getBytes(StandardCharsets.UTF_8));
		java.net.HttpURLConnection submit = (java.net.HttpURLConnection) new URL(base + "/member.php?m=member&c=role_teacher&a=submit_observe").openConnection();
		submit.setDoOutput(true);
		submit.setRequestProperty("Cookie", cookie);
		submit.getOutputStream().write(("&datas=" + empty + "&datas_ex=" + empty + "&date=" + day.getTimeInMillis() / 1000).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = submit.getInputStream()) {
			assertEquals("00", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void secondStartReadsCachedItemsAndSeesDaySubmitted() throws Exception {
		// The first login loads the day's items. After the outside submission, the second login
		// must reuse them, so get_observe appears only once in the server's action log.
		arrangeClassDays("wangli");
		loginToMain("wangli", "123456");
		submitTodayElsewhere();
		MainActivity main = loginToMain("wangli", "123456");
		assertEquals(1, server.actions.stream().filter("get_observe"::equals).count());
		main.findViewById(R.id.text2).performClick();
		idle();
		assertEquals("今天的考察项已经提交完成！", text(main, R.id.question_name));
		// 今天已在别处提交：工作日提示一次已经提交过了
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// The assertion expects the already-submitted dialog on a weekday and none on Saturday or
		// Sunday.
		boolean weekday = today != Calendar.SATURDAY && today != Calendar.SUNDAY;
		assertEquals(weekday, shownDialogs("该天的考察项已经提交过了，不能重复提交！"::equals) > 0);
	}
}
