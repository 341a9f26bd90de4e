/*
 * End-to-end tests of recording a competition prize. The flow logs in, opens the prize screen for
 * a student from the main screen's third tab, and picks a race and prize from the expandable list.
 * It then chooses a day on the date wheel, submits, and checks the student's page. Another test
 * checks that races are fetched once and then read from the local cache, even when a later fetch
 * cannot reach the server. A third test exercises WheelView on its own for end stops, wrapping and
 * change reports.
 */
package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import student.db.DBHelper;
import widget.wheel.WheelView;

/** Recording a competition prize through CompetetionInfoActivity and its date wheels. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionPrizeTest extends AppTestSupport {

	/**
	 * Returns only after the screen's loading layer has become GONE.
	 */
	CompetetionInfoActivity openPrizes(MainActivity main, String name) {
		CompetetionInfoActivity prizes = startPrizes(main, name);
		waitFor("races", () -> prizes.findViewById(R.id.buff_layout).getVisibility() == View.GONE);
		return prizes;
	}

	/** Taps the student on the third tab; the prize screen starts and asks for its races. */
	CompetetionInfoActivity startPrizes(MainActivity main, String name) {
		// Switches the main screen to its third tab, then idles so the tab's list is shown.
		main.findViewById(R.id.text3).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.student_info_list);
		// populateItems lays out the list's rows so they can be matched by their text.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.info)).getText().toString().equals(name)) {
				// Clicks every row whose info text matches the name; a CompetetionInfoActivity
				// must then have been started.
				list.performItemClick(row, i, 0);
			}
		}
		return followStartedActivity(main, CompetetionInfoActivity.class).get();
	}

	static View item(ExpandableListView list, String text) {
		return findRow(list, R.id.competetion_name, text);
	}

	static void tap(ExpandableListView list, View row) {
		// Turns the row's child index into an adapter position by adding the first visible
		// position, which performItemClick needs.
		list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
		idle();
	}

	/** A finger drags the wheel down by one item and lifts without flinging. */
	static void dragDownOneItem(WheelView wheel) {
		long t = SystemClock.uptimeMillis();
		// The step is 50 px at the default text size, just over one 48 px item. The whole drag
		// therefore steps exactly one item: an offset of 50 becomes 2 with the item one lower, and
		// justify later clears the 2 px.
		float step = wheel.TEXT_SIZE * 2 + 2;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + step / 2, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10, 10 + step, 0));
		// Holding still at the same point before lifting keeps the measured velocity low, so no
		// fling starts.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10, 10 + step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 10, 10 + step, 0));
		idle();
	}

	@Test
	public void pickPrizeAndDayThenSubmit() throws Exception {
		MainActivity main = loginToMain("wangli", "123456");
		CompetetionInfoActivity prizes = openPrizes(main, "张小明");
		assertEquals("张小明", ((TextView) prizes.findViewById(R.id.student_name)).getText().toString());
		ExpandableListView races = (ExpandableListView) prizes.findViewById(R.id.competetion_expandList);

		prizes.findViewById(R.id.confirm_button).performClick();
		// Submitting before any prize is chosen only shows this toast.
		assertEquals("请选择比赛奖项！", ShadowToast.getTextOfLatestToast());

		tap(races, item(races, "作文比赛"));
		tap(races, item(races, "数学竞赛"));
		// After the two race names are tapped in turn, group 0 must be expanded and group 1
		// collapsed.
		assertTrue(races.isGroupExpanded(0));
		assertTrue(!races.isGroupExpanded(1));
		tap(races, item(races, "二等奖"));

		prizes.findViewById(R.id.confirm_button).performClick();
		AlertDialog dialog = latestDialog();
		TextView time = (TextView) dialog.findViewById(R.id.textView_time);
		SimpleDateFormat label = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar day = Calendar.getInstance();
		// The date dialog opens on today's date in the year-month-day label format.
		assertEquals(label.format(day.getTime()), time.getText().toString());
		dragDownOneItem((WheelView) dialog.findViewById(R.id.wheel_day));
		// 日期轮往下拖一格：前一天（月初时循环到本月最后一天）
		if (day.get(Calendar.DAY_OF_MONTH) == 1) {
			day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else {
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		assertEquals(label.format(day.getTime()), time.getText().toString());
		((EditText) dialog.findViewById(R.id.comment)).setText("表现很好&进步+1");
		clickOk(dialog);

		// Waits for a new dialog, not the date dialog, whose text is 提交成功！.
		waitFor("submit reply", () -> latestDialog() != dialog && dialogText(latestDialog()).equals("提交成功！"));
		clickOk(latestDialog());
		// After the reply is confirmed, the prize screen must have started MainActivity.
		followStartedActivity(prizes, MainActivity.class);
		// Student 12's page must list the race, the chosen day as yyyy-MM-dd, the prize, and the
		// comment with its & and + intact.
		assertTrue(DailyPerformanceTest.studentPage(12).contains(
				"比赛 " + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 数学竞赛 二等奖 表现很好&进步+1"));
	}

	@Test
	public void secondOpenReadsCachedRaces() throws Exception {
		MainActivity main = loginToMain("wangli", "123456");
		openPrizes(main, "张小明");
		CompetetionInfoActivity again = openPrizes(main, "李华");
		// Opening prizes for two students fetches races once but checks for updates on each open,
		// so the second open reads its races from the local cache.
		assertEquals(1, server.actions.stream().filter("get_race"::equals).count());
		assertEquals(2, server.actions.stream().filter("is_race_update"::equals).count());
		ExpandableListView races = (ExpandableListView) again.findViewById(R.id.competetion_expandList);
		tap(races, item(races, "作文比赛"));
		// item throws when no row shows the text, so this asserts that the cached group still
		// lists its prizes.
		item(races, "银奖");

		// 服务器上的比赛有了更新，取比赛时却连不上服务器：缓存的比赛仍在
		SQLiteDatabase times = SQLiteDatabase.openDatabase(DBHelper.dataBase_name + "updateTimeInfo.db", null,
				SQLiteDatabase.OPEN_READWRITE);
		// Zeroing the stored update time leaves the local races older than the server's, so the
		// next open goes on to fetch them.
		times.execSQL("UPDATE competetionInfoUpdateTime SET updateDateTimeInMillis = 0");
		times.close();
		CompetetionInfoActivity third;
		synchronized (server) { // 替代服务器先不答，答复留到屏幕起好之后
			third = startPrizes(main, "王芳");
		}
		long end = System.currentTimeMillis() + 15000;
		// Polls on the real clock, without idling the main looper, until the third update check
		// has been answered and no request thread is left in NetServer.
		while (server.actions.stream().filter("is_race_update"::equals).count() < 3 || requestRunning()) {
			assertTrue("update check answered", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// The server address is pointed at loopback port 1 so that the race fetch which follows
		// cannot connect.
		System.setProperty("evltest.server", "http://127.0.0.1:1");
		// Even with the fetch failing, the screen finishes loading and the cached races and prizes
		// are still shown.
		waitFor("races", () -> third.findViewById(R.id.buff_layout).getVisibility() == View.GONE);
		races = (ExpandableListView) third.findViewById(R.id.competetion_expandList);
		tap(races, item(races, "作文比赛"));
		item(races, "银奖");
	}

	@Test
	public void wheelWrapsWhenCyclicStopsAtEndsOtherwiseAndReportsChanges() {
		// Builds the prize screen directly, without login, only to have a Context for a wheel on
		// its own.
		CompetetionInfoActivity activity = org.robolectric.Robolectric.buildActivity(CompetetionInfoActivity.class,
				new android.content.Intent().putExtra("student_id", 12).putExtra("student_name", "张小明")).setup().get();
		WheelView wheel = new WheelView(activity);
		wheel.setAdapter(new widget.wheel.NumericWheelAdapter(new String[] { "01", "02", "03" }));
		java.util.List<String> changes = new java.util.ArrayList<String>();
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
		// A non-cyclic wheel at item 0 stops at the top: the drag leaves the item unchanged and
		// reports nothing.
		dragDownOneItem(wheel);
		assertEquals(0, changes.size());
		wheel.setCyclic(true);
		// In cyclic mode the same drag wraps from 0 to 2 and reports "0>2". setCurrentItem(2) then
		// changes nothing, and setCurrentItem(0) reports "2>0".
		dragDownOneItem(wheel);
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(0);
		assertEquals(java.util.Arrays.asList("0>2", "2>0"), changes);
	}
}
