/*
 * Exercises MainActivity's class list after login. Rows show each student's type, level and
 * parent-message icon, and pick-up sends an arrival and updates the row. Tapping a row starts a
 * browser intent for the student's growth page. Network changes switch between a greyed offline
 * view built from the local cache and a reload from the server. The cache helpers point
 * DBHelper.DATABASE_NAME at studentInfo.db inside the directory held in dataBase_name before each
 * read.
 */
package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;

import data.save.SharedPreferencesUtils;
import dataformat.Student_value_info;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's class list against the stand-in server: pick-up, growth page, auto-login,
 * offline mode and exit by back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

	/**
	 * Returns the visible row in the class list whose student_name text equals the name.
	 */
	static View row(MainActivity main, String name) {
		return findRow((ListView) main.findViewById(R.id.student_list), R.id.student_name, name);
	}

	@Test
	public void classListLoadsWithParentMessages() {
		MainActivity main = loginToMain("wangli", "123456");
		ListView list = (ListView) main.findViewById(R.id.student_list);
		// The server's four students must appear both in the list and in the local cache.
		assertEquals(4, list.getAdapter().getCount());
		View li = row(main, "李华");
		assertEquals("半托", ((TextView) li.findViewById(R.id.student_type)).getText().toString());
		assertEquals("二级", ((TextView) li.findViewById(R.id.student_level)).getText().toString());
		assertEquals(View.VISIBLE, li.findViewById(R.id.has_message).getVisibility());
		assertEquals(View.GONE, row(main, "张小明").findViewById(R.id.has_message).getVisibility());
		// Tapping the icon only shows who left a message; the cached flag stays 1 until the row
		// itself is opened, as the growth-page test checks.
		li.findViewById(R.id.has_message).performClick();
		assertEquals("李华 的家长留言了", dialogText(latestDialog()));
		assertEquals(1, cached("李华").hasMessage);
		assertEquals(4, cachedCount());
	}

	/**
	 * Reads every cached student, closes the database, and returns the count.
	 */
	static int cachedCount() {
		student.db.DBHelper.DATABASE_NAME = student.db.DBHelper.dataBase_name + "studentInfo.db";
		student.db.DBManager db = new student.db.DBManager(org.robolectric.RuntimeEnvironment.getApplication());
		int count = db.getStudent_value_infos().size();
		db.closeDB();
		return count;
	}

	@Test
	public void emptyClassAndNoClassShowTheirToasts() {
		// A teacher with an empty class gets one toast and an empty cache. That activity is
		// finished before the next login, which belongs to a teacher with no class at all.
		MainActivity empty = loginToMain("qianyu", "123456");
		assertEquals("班级内没有学生！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cachedCount());
		empty.finish();
		loginToMain("zhaomin", "123456");
		assertEquals("老师没有分配班级！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the first cached record whose name matches exactly, or null. The database is closed
	 * before the search, since the list is already loaded.
	 */
	static Student_value_info cached(String name) {
		student.db.DBHelper.DATABASE_NAME = student.db.DBHelper.dataBase_name + "studentInfo.db";
		student.db.DBManager db = new student.db.DBManager(org.robolectric.RuntimeEnvironment.getApplication());
		ArrayList<Student_value_info> list = db.getStudent_value_infos();
		db.closeDB();
		for (Student_value_info s : list) {
			if (s.student_name.equals(name)) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void pickUpMarksStudentArrived() {
		MainActivity main = loginToMain("wangli", "123456");
		assertEquals(0, cached("张小明").in_time);
		View zhang = row(main, "张小明");
		zhang.findViewById(R.id.pick_student).performClick();
		assertEquals("确定发送 张小明 的接到信息吗？", dialogText(latestDialog()));
		// The row is rebound while this block holds the server object's lock, so the checks after
		// it show the result reaches the student who was picked up and not whoever the reused view
		// now shows.
		synchronized (server) { // 答复到之前，张小明这一行的视图在滚动时换给了李华
			clickOk(latestDialog());
			ListView list = (ListView) main.findViewById(R.id.student_list);
			int li = 0;
			while (!((Student_value_info) list.getAdapter().getItem(li)).student_name.equals("李华")) {
				li++;
			}
			// Passing the picked student's view as convertView rebinds it to the other student.
			list.getAdapter().getView(li, zhang, list);
		}
		waitFor("add_in reply", () -> dialogText(latestDialog()).contains("接到成功"));
		assertEquals("学生 张小明 接到成功！", dialogText(latestDialog()));
		clickOk(latestDialog());
		// The other student keeps a visible pick button, so the success did not land on the
		// recycled view's new student.
		assertEquals(View.VISIBLE, row(main, "李华").findViewById(R.id.pick_student).getVisibility());
		View row = row(main, "张小明");
		assertEquals("已接到", ((TextView) row.findViewById(R.id.student_state)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.pick_student).getVisibility());
		// The cached in_time becomes non-zero once the arrival is stored.
		assertTrue(cached("张小明").in_time != 0);
	}

	@Test
	public void pickUpRefusalsShowTheirDialogs() {
		MainActivity main = loginToMain("wangli", "123456");
		// This student's pick-up is refused with the invalid-student dialog, and the pick button
		// stays visible.
		row(main, "赵磊").findViewById(R.id.pick_student).performClick();
		clickOk(latestDialog());
		waitFor("08 reply", () -> dialogText(latestDialog()).equals("该学生已无效！"));
		assertEquals(View.VISIBLE, row(main, "赵磊").findViewById(R.id.pick_student).getVisibility());
		// 两次点接到，第一次的答复还没到：第二次得到 03
		View pick = row(main, "张小明").findViewById(R.id.pick_student);
		pick.performClick();
		clickOk(latestDialog());
		// The second request goes out before the first reply arrives, and the server answers it
		// with the 03 already-picked-up dialog.
		pick.performClick();
		clickOk(latestDialog());
		waitFor("03 reply", () -> shownDialogs("学生 张小明 已接到，请勿重复操作！"::equals) > 0);
	}

	@Test
	public void rowTapOpensGrowthPageAndClearsMessageIcon() throws Exception {
		MainActivity main = loginToMain("wangli", "123456");
		ListView list = (ListView) main.findViewById(R.id.student_list);
		View li = row(main, "李华");
		// The intent must be a VIEW of the growth-page URL with student_id 13 and teacher_id 101.
		list.performItemClick(li, list.indexOfChild(li), 0);
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		String url = browse.getDataString();
		assertEquals(System.getProperty("evltest.server")
				+ "/member.php?m=member&c=role_teacher&a=openstudent&student_id=13&teacher_id=101", url);
		// Opening the row clears the message icon and the cached hasMessage flag.
		assertEquals(View.GONE, li.findViewById(R.id.has_message).getVisibility());
		assertEquals(0, cached("李华").hasMessage);
		// Fetches the same URL to confirm the server serves that student's page.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>李华</h1>"));
		}
		// After going offline, the same tap shows a toast and starts no activity.
		setOnline(false);
		sendConnectivityBroadcast();
		li = row(main, "李华");
		list.performItemClick(li, list.indexOfChild(li), 0);
		assertEquals("离线状态下无法查看学生表现！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void autoLoginUsesSavedNameAndPassword() {
		loginToMain("wangli", "123456");
		LoginActivity login = startLogin().get();
		// Flipping the toggle stores auto_login = true, so the next login screen logs in with the
		// saved name and password.
		login.findViewById(R.id.toggleButton_AutoPlay).performClick();
		assertEquals(true, SharedPreferencesUtils.getParam(login, "auto_login", false));
		// 下次启动：自动登录
		LoginActivity next = startLogin().get();
		waitFor("auto login", next::isFinishing);
		followStartedActivity(next, MainActivity.class);
		// 没有网络时：离线打开主界面，显示缓存的学生
		setOnline(false);
		LoginActivity offline = startLogin().get();
		assertTrue(offline.isFinishing());
		MainActivity main = followStartedActivity(offline, MainActivity.class).get();
		sendConnectivityBroadcast();
		assertEquals(4, ((ListView) main.findViewById(R.id.student_list)).getAdapter().getCount());
		// 密码已在别处改过，存的是旧密码：联网后重新登录被拒，加载层收起
		SharedPreferencesUtils.setParam(main, "password", "654321");
		setOnline(true);
		sendConnectivityBroadcast();
		waitFor("re-login refused", () -> main.findViewById(R.id.buff_layout).getVisibility() != View.VISIBLE);
		// 关掉开关：不再自动登录
		next.findViewById(R.id.toggleButton_AutoPlay).performClick();
		assertEquals(false, SharedPreferencesUtils.getParam(login, "auto_login", true));
		assertEquals(false, startLogin().get().isFinishing());
	}

	@Test
	public void offlineShowsCacheGreysActionsAndReloadsWhenBack() {
		MainActivity main = loginToMain("wangli", "123456");
		setOnline(false);
		sendConnectivityBroadcast();
		TextView pick = (TextView) row(main, "张小明").findViewById(R.id.pick_student);
		// Offline, the pick text turns grey, and both it and the submit button stop accepting
		// clicks.
		assertEquals(android.graphics.Color.GRAY, pick.getCurrentTextColor());
		assertEquals(false, pick.isClickable());
		Button submit = (Button) main.findViewById(R.id.submmit_button);
		assertEquals(false, submit.isClickable());
		// Actions recorded after this index are searched for the reload.
		int before = server.actions.size();
		setOnline(true);
		// 设备没有移动网络
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no mobile network info registered, the restored connection must still trigger
		// get_students and make the rows clickable again.
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		sendConnectivityBroadcast();
		waitFor("reload", () -> server.actions.stream().skip(before).anyMatch("get_students"::equals));
		waitFor("reloaded list", () -> row(main, "张小明").findViewById(R.id.pick_student).isClickable());
	}

	@Test
	public void firstBackShowsExitToast() {
		MainActivity main = loginToMain("wangli", "123456");
		// A first back press only shows the exit toast; the activity keeps running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击退出程序！", ShadowToast.getTextOfLatestToast());
		assertEquals(false, main.isFinishing());
	}
}
