/*
 * Robolectric tests of the settings screen, which is reached through the title menu with
 * ScanSignOutTest.menuRow. They cover class days that are stored in their own database and take
 * effect from next Monday, a password change that is checked first on the device and then by the
 * server, a log out that clears the saved login, a close that ends in System.exit, and the class
 * choice screen. Every test except the class choice test first logs in through AppTestSupport. The
 * class choice test sets DBHelper.USER_NAME directly instead.
 */
package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import data.save.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import settings.ChooseClassDayActivity;
import settings.ModifyPasswordActivity;
import settings.SettingActivity;
import student.db.DBHelper;
import student.db.DBManager;

/** Settings: class days, password, log out, close; the class choice screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

	SettingActivity openSettings(MainActivity main) {
		ScanSignOutTest.menuRow(main, "设置");
		return followStartedActivity(main, SettingActivity.class).get();
	}

	/**
	 * Monday comes first and Sunday last, so checkedDays gives a seven-character string in that
	 * order, for example 1111100 for Monday to Friday.
	 */
	static final int[] DAY_BOXES = { R.id.monday_check, R.id.tuesday_check, R.id.wednesday_check,
			R.id.thursday_check, R.id.friday_check, R.id.saturday_check, R.id.sunday_check };

	static String checkedDays(ChooseClassDayActivity activity) {
		StringBuilder sb = new StringBuilder();
		for (int id : DAY_BOXES) {
			sb.append(((CheckBox) activity.findViewById(id)).isChecked() ? '1' : '0');
		}
		return sb.toString();
	}

	@Test
	public void classDaysAreSavedAndTakeEffectNextWeek() {
		MainActivity main = loginToMain("wangli", "123456");
		SettingActivity settings = openSettings(main);
		settings.findViewById(R.id.setting_class_day).performClick();
		ChooseClassDayActivity days = followStartedActivity(settings, ChooseClassDayActivity.class).get();
		// The default choice is Monday to Friday.
		assertEquals("1111100", checkedDays(days));
		((CheckBox) days.findViewById(R.id.friday_check)).setChecked(false);
		((CheckBox) days.findViewById(R.id.saturday_check)).setChecked(true);
		days.findViewById(R.id.save_button).performClick();
		followStartedActivity(days, MainActivity.class);

		// DBHelper.DATABASE_NAME is a static field that chooses which file the next DBManager
		// opens; here it points at the class-day database.
		DBHelper.DATABASE_NAME = DBHelper.dataBase_name + "settingClassDayInfo.db";
		DBManager db = new DBManager(app);
		// After Friday is cleared and Saturday checked, the boxes read 1111010. The stored days
		// use Calendar DAY_OF_WEEK numbers, in which Sunday is 1, so Monday to Thursday are 2 to 5
		// and Saturday is 7.
		assertEquals(Arrays.asList(2, 3, 4, 5, 7), db.getClassDays().choosenDays);
		long valid = db.getClassDays().validDate;
		db.closeDB();
		Calendar monday = Calendar.getInstance();
		monday.set(Calendar.HOUR_OF_DAY, 0);
		monday.set(Calendar.MINUTE, 0);
		monday.set(Calendar.SECOND, 0);
		monday.set(Calendar.MILLISECOND, 0);
		// The do-while adds at least one day before it tests, so on a Monday the result is the
		// following Monday, seven days on. On a Wednesday it is five days on, at local midnight.
		do {
			monday.add(Calendar.DAY_OF_MONTH, 1);
		} while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		// validDate is kept in seconds, so the expected milliseconds are divided by 1000.
		assertEquals(monday.getTimeInMillis() / 1000, valid);

		ChooseClassDayActivity again = Robolectric.buildActivity(ChooseClassDayActivity.class).setup().get();
		// A fresh screen already shows the saved choice even though it only takes effect next
		// week; resume_button puts back the choice now in force.
		assertEquals("1111010", checkedDays(again));
		again.findViewById(R.id.resume_button).performClick();
		assertEquals("1111100", checkedDays(again));
		again.findViewById(R.id.back_button).performClick();
		followStartedActivity(again, SettingActivity.class);
	}

	static void changePassword(ModifyPasswordActivity activity, String old, String fresh, String confirm) {
		((EditText) activity.findViewById(R.id.et_old_password)).setText(old);
		((EditText) activity.findViewById(R.id.et_new_password)).setText(fresh);
		((EditText) activity.findViewById(R.id.et_confirm_password)).setText(confirm);
		// The reset ensures that the latest toast can only come from this click and not from an
		// earlier attempt.
		ShadowToast.reset();
		activity.findViewById(R.id.button_confirm).performClick();
	}

	@Test
	public void changePasswordChecksThenChangesIt() {
		MainActivity main = loginToMain("wangli", "123456");
		SettingActivity settings = openSettings(main);
		settings.findViewById(R.id.setting_password).performClick();
		ModifyPasswordActivity modify = followStartedActivity(settings, ModifyPasswordActivity.class).get();

		// Going offline must block the change before any other check, even with valid input.
		setOnline(false);
		sendConnectivityBroadcast();
		changePassword(modify, "123456", "abc123", "abc123");
		assertEquals("离线状态下无法操作，请检查网络！", ShadowToast.getTextOfLatestToast());
		setOnline(true);
		sendConnectivityBroadcast();
		// Five characters fail the length check at once, with no wait, so the check runs on the
		// device.
		changePassword(modify, "123456", "abc12", "abc12");
		assertEquals("密码不能少于6位！", ShadowToast.getTextOfLatestToast());
		changePassword(modify, "123456", "abc123", "abc124");
		assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
		// An old password of only three characters is rejected on the device; 654321 below is long
		// enough to be sent, so the test has to wait for the server's refusal.
		changePassword(modify, "123", "abc123", "abc123");
		assertEquals("原密码错误！", ShadowToast.getTextOfLatestToast());
		changePassword(modify, "654321", "abc123", "abc123");
		waitFor("server refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals("原密码错误！", ShadowToast.getTextOfLatestToast());
		changePassword(modify, "123456", "123456", "123456");
		waitFor("same password", () -> latestDialog() != null && dialogText(latestDialog()).equals("新密码不能与原密码相同！"));
		clickOk(latestDialog());
		// Confirming the same-password dialog returns to settings, so the password screen is
		// opened again for the real change.
		SettingActivity back = followStartedActivity(modify, SettingActivity.class).get();
		back.findViewById(R.id.setting_password).performClick();
		ModifyPasswordActivity again = followStartedActivity(back, ModifyPasswordActivity.class).get();

		changePassword(again, "123456", "abc123", "abc123");
		waitFor("changed", () -> latestDialog() != null && dialogText(latestDialog()).equals("密码修改成功，请用新密码登录！"));
		clickOk(latestDialog());
		// After a successful change the app goes to the login screen, where the old password must
		// fail and the new one must log in.
		LoginActivity login = followStartedActivity(again, LoginActivity.class).get();
		ShadowToast.reset();
		enterAndLogin(login, "wangli", "123456");
		waitFor("old refused", () -> ShadowToast.getLatestToast() != null);
		assertEquals("密码不正确！", ShadowToast.getTextOfLatestToast());
		enterAndLogin(login, "wangli", "abc123");
		waitFor("new accepted", login::isFinishing);
		followStartedActivity(login, MainActivity.class);
	}

	@Test
	public void logOutClearsSavedLogin() {
		MainActivity main = loginToMain("wangli", "123456");
		// auto_login is set to true first, so reading it back as false proves that log out wrote
		// it.
		SharedPreferencesUtils.setParam(main, "auto_login", true);
		SettingActivity settings = openSettings(main);
		settings.findViewById(R.id.exit).performClick();
		assertEquals("确定要退出登录吗？", dialogText(latestDialog()));
		clickOk(latestDialog());
		followStartedActivity(settings, LoginActivity.class);
		waitFor("appLogout", () -> server.actions.contains("appLogout"));
		int after = server.actions.size();
		// After appLogout, ten seconds of fake looper time pass. An unchanged action count means
		// no further request reached the server.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		waitFor("no request running", () -> !requestRunning());
		assertEquals(after, server.actions.size());
		// The defaults true and x differ from the expected values, so these checks pass only if
		// the app wrote false and empty strings.
		assertEquals(false, SharedPreferencesUtils.getParam(main, "auto_login", true));
		assertEquals("", SharedPreferencesUtils.getParam(main, "user_name", "x"));
		assertEquals("", SharedPreferencesUtils.getParam(main, "password", "x"));
		assertTrue(main.isFinishing() && settings.isFinishing());
	}

	/** Stops System.exit, the step after the app's own work, so the test can look at that work. */
	static class NoExit extends SecurityManager {
		@Override
		public void checkExit(int status) {
			// Turns System.exit into a SecurityException that carries the status and unwinds out
			// of clickOk.
			throw new SecurityException("exit " + status);
		}

		/**
		 * An empty body permits every other check, so installing this manager affects nothing but
		 * exit.
		 */
		@Override
		public void checkPermission(java.security.Permission perm) {
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void closeFinishesEveryScreen() {
		MainActivity main = loginToMain("wangli", "123456");
		SettingActivity settings = openSettings(main);
		settings.findViewById(R.id.close).performClick();
		assertEquals("确定要关闭程序吗？", dialogText(latestDialog()));
		// The previous manager is restored in finally, so later code in the same JVM can exit
		// normally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			clickOk(latestDialog());
			// Reached only if clickOk returns, which means exit was never called.
			throw new AssertionError("System.exit was not reached");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Both screens must already be finishing when exit is reached.
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void classChoiceOpensMainScreen() {
		DBHelper.USER_NAME = "wangli";
		Class_chooseActivity choose = Robolectric.buildActivity(Class_chooseActivity.class).setup().get();
		ListView classes = (ListView) choose.findViewById(R.id.class_list);
		assertEquals(3, classes.getAdapter().getCount());
		assertEquals(ListView.CHOICE_MODE_SINGLE, classes.getChoiceMode());
		shadowOf(classes).populateItems();
		// performItemClick takes the view, the position and the id; in single choice mode this
		// checks position 1, the second class.
		classes.performItemClick(classes.getChildAt(1), 1, 1);
		assertEquals(1, classes.getCheckedItemPosition());
		choose.findViewById(R.id.confirm_button).performClick();
		followStartedActivity(choose, MainActivity.class);
		assertTrue(choose.isFinishing());
	}
}
