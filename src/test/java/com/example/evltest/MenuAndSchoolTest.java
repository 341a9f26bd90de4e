/*
 * Tests the title popup menu and picking students up through the school screens. Each of the
 * menu's three rows, clicked on its text or on its button, must start the school list, the scanner
 * or settings in that order, including after its view is rebound to another row. The school flow
 * opens a school from SchoolInfoActivity and picks a student up in SchoolStudentInfoActivity. It
 * then asks the server directly, over the app's session, what a repeat pick-up returns.
 */
package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.info.SchoolInfoActivity;
import school.info.SchoolStudentInfoActivity;
import settings.SettingActivity;
import zxing.CaptureActivity;

/** The title menu; picking students up at a school. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSchoolTest extends AppTestSupport {

	@Test
	public void menuRowsOpenSchoolsScannerAndSettings() {
		MainActivity main = loginToMain("wangli", "123456");
		Class<?>[] screens = { SchoolInfoActivity.class, CaptureActivity.class, SettingActivity.class };
		// Pass 0 clicks each row's text and pass 1 its button, so each of the three screens is
		// reached both ways, six clicks in all.
		for (int useIcon = 0; useIcon < 2; useIcon++) {
			for (int i = 0; i < screens.length; i++) {
				main.findViewById(R.id.btn_title_popmenu).performClick();
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				ListView rows = (ListView) popup.getContentView().findViewById(R.id.listView);
				// populateItems makes the ListView create its child rows under Robolectric, so
				// getChildAt returns them.
				shadowOf(rows).populateItems();
				assertEquals(3, rows.getChildCount());
				View row = rows.getChildAt(i);
				row.findViewById(useIcon == 0 ? R.id.textView : R.id.item_button).performClick();
				Intent next = shadowOf(main).getNextStartedActivity();
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
		}
		// 列表把第一行的视图换给第二行（量高度或滚动时）：点它开扫描
		main.findViewById(R.id.btn_title_popmenu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.listView);
		shadowOf(rows).populateItems();
		// Row 0's view passed as convertView for position 1 must open the scanner, the second
		// target, not the first row's screen.
		rows.getAdapter().getView(1, rows.getChildAt(0), rows).findViewById(R.id.textView).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Taps the school row whose info text matches, follows the started activity, and waits for its
	 * loading layer to hide before returning it.
	 */
	SchoolStudentInfoActivity openSchool(SchoolInfoActivity schools, String name) {
		ListView list = (ListView) schools.findViewById(R.id.school_info_list);
		View row = findRow(list, R.id.info, name);
		list.performItemClick(row, list.indexOfChild(row), 0);
		SchoolStudentInfoActivity students = followStartedActivity(schools, SchoolStudentInfoActivity.class).get();
		waitFor("students of " + name, () -> students.findViewById(R.id.buff_layout).getVisibility() == View.GONE);
		return students;
	}

	@Test
	public void pickUpAtSchool() {
		MainActivity main = loginToMain("wangli", "123456");
		main.findViewById(R.id.btn_title_popmenu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.listView);
		shadowOf(menu).populateItems();
		menu.getChildAt(0).findViewById(R.id.textView).performClick();
		SchoolInfoActivity schools = followStartedActivity(main, SchoolInfoActivity.class).get();
		waitFor("schools", () -> schools.findViewById(R.id.buff_layout).getVisibility() == View.GONE);
		assertEquals(3, ((ListView) schools.findViewById(R.id.school_info_list)).getAdapter().getCount());

		SchoolStudentInfoActivity students = openSchool(schools, "第一小学");
		assertEquals("第一小学", ((TextView) students.findViewById(R.id.school_name)).getText().toString());
		ListView list = (ListView) students.findViewById(R.id.student_info_list);
		assertEquals(3, list.getAdapter().getCount());
		View zhang = findRow(list, R.id.student_name, "张小明(二年级)");
		assertEquals("张小明(二年级)", ((TextView) zhang.findViewById(R.id.student_name)).getText().toString());
		assertEquals("联系电话13800000012", ((TextView) zhang.findViewById(R.id.student_phone_number)).getText().toString());
		TextView pick = (TextView) zhang.findViewById(R.id.pick_button);
		assertEquals("接到", pick.getText().toString());
		pick.performClick();
		// The row is rebound to another student while the server object's lock is held, so the
		// result must reach the student picked up, not the reused view's new student.
		synchronized (server) { // 答复到之前，张小明这一行的视图在滚动时换给了李华
			clickOk(latestDialog());
			int li = 0;
			while (!((dataformat.Student_value_info) list.getAdapter().getItem(li)).student_name.equals("李华")) {
				li++;
			}
			list.getAdapter().getView(li, zhang, list);
		}
		waitFor("add_in reply", () -> dialogText(latestDialog()).contains("接到成功"));
		assertEquals("学生张小明接到成功！", dialogText(latestDialog()));
		clickOk(latestDialog());
		assertEquals("接到", ((TextView) findRow(list, R.id.student_name, "李华(三年级)").findViewById(R.id.pick_button)).getText().toString());
		assertEquals("已接到", ((TextView) findRow(list, R.id.student_name, "张小明(二年级)").findViewById(R.id.pick_button)).getText().toString());
		// A repeat pick-up of student 12 must now get 03 followed by the name on the first line of
		// the reply.
		assertEquals("03张小明", new java.util.Scanner(postAddIn(12)).nextLine());

		// Back starts a fresh school list; the second school has no students to pick up and shows
		// a toast instead.
		students.findViewById(R.id.back_button).performClick();
		SchoolInfoActivity back = followStartedActivity(students, SchoolInfoActivity.class).get();
		waitFor("schools again", () -> back.findViewById(R.id.buff_layout).getVisibility() == View.GONE);
		openSchool(back, "育才小学");
		assertEquals("该学校没有要接的学生！", ShadowToast.getTextOfLatestToast());
	}

	/** What the server says now to picking the student up again, over the app's own session. */
	static String postAddIn(int studentId) {
		// A one-element array lets the anonymous handler store the reply for the enclosing method.
		final String[] reply = new String[1];
		// The reply arrives as a message on the main looper, and msg.obj is taken as its text.
		android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				reply[0] = (String) msg.obj;
			}
		};
		// Uses the app's NetServer instance, so the request goes over the session the app opened
		// at login.
		net.jalriro.NetServer.getInstance().sendStudentAttendInfo(handler, studentId);
		waitFor("add_in", () -> reply[0] != null);
		return reply[0];
	}
}
