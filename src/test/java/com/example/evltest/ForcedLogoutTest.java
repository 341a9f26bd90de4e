/*
 * Checks that when the same account logs in elsewhere, the app's periodic request gets a 09 reply
 * and shows a logout dialog with a single OK button. Pressing it returns to LoginActivity,
 * finishes the main screen, and clears auto-login, the saved name and the saved password. The
 * second test shows the same detection fires again after logging back in. Advancing the main
 * looper five seconds lets the scheduled poll run.
 */
package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import data.save.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forced logout: the account logs in elsewhere; NetThread's poll gets 09 and ends this session. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest extends AppTestSupport {

	@Test
	public void loginElsewhereEndsThisSession() {
		MainActivity main = loginToMain("wangli", "123456");
		// Set to true first, so that its reset to false after logout can be observed.
		SharedPreferencesUtils.setParam(main, "auto_login", true);
		assertEquals("00||101", server.loginElsewhere("wangli", "123456"));
		// Only actions recorded after this index are searched, which shows the poll ran after the
		// other login.
		int before = server.actions.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor("09 dialog", () -> latestDialog() != null
				&& dialogText(latestDialog()).equals("登录状态异常,将退出程序!\n账号可能在其他设备上登录了。"));
		assertTrue(server.actions.stream().skip(before).anyMatch("get_students"::equals));
		assertEquals("确定", latestDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
		clickOk(latestDialog());
		followStartedActivity(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals(false, SharedPreferencesUtils.getParam(main, "auto_login", true));
		assertEquals("", SharedPreferencesUtils.getParam(main, "user_name", "x"));
		assertEquals("", SharedPreferencesUtils.getParam(main, "password", "x"));
	}

	/**
	 * Counts shown dialogs whose text begins with the logout message's prefix.
	 */
	static long logoutDialogs() {
		return shownDialogs(text -> text.startsWith("登录状态异常"));
	}

	@Test
	public void loginElsewhereIsCaughtAgainAfterLoggingInAgain() {
		loginToMain("wangli", "123456");
		server.loginElsewhere("wangli", "123456");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor("first 09 dialog", () -> logoutDialogs() > 0);
		clickOk(latestDialog());
		loginToMain("wangli", "123456");
		waitFor("loading", () -> !requestRunning());
		// Baseline count, so the next wait needs a newly shown dialog and not the first one.
		long first = logoutDialogs();
		server.loginElsewhere("wangli", "123456");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor("second 09 dialog", () -> logoutDialogs() > first);
	}
}
