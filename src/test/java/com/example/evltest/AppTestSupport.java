package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import net.jalriro.NetServer;
import net.jalriro.NetThread;
import net.jalriro.SysApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import stubs.SchoolServer;
import student.db.DBHelper;

/**
 * The host's part for the app's tests: the stand-in server on loopback, the device's network and
 * media player, the app's static state reset, and the steps a user takes to log in.
 */
public abstract class AppTestSupport {
	protected SchoolServer server;
	protected Application app;

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SysApplication.getInstance().setContext(null);
		SysApplication.getInstance().exit();
		SysApplication.getInstance().setOffLineLogin(false);
		NetServer.cookies.clear();
		NetThread.isOver = false;
		DBHelper.USER_NAME = null;
		DBHelper.DATABASE_NAME = null;
		DBHelper.dataBase_name = null;
		ViewHolder.hashMap.clear();
		ViewHolder.subHashMap.clear();
		ViewHolder.fillHashMap.clear();
		ViewHolder.student_fill_item.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		server = new SchoolServer(Paths.get("stubs", "school-data.txt"));
		System.setProperty("evltest.server", "http://127.0.0.1:" + server.start(0));
		setOnline(true);
	}

	@After
	public void tearDownHost() {
		NetThread.isOver = true;
		// 本测试发出的请求都答复完，答复留在本测试里处理，不带到下一个测试
		waitFor("the app's requests", () -> !requestRunning());
		server.stop();
	}

	protected static boolean requestRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(NetServer.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The device's network: WiFi connected, or none. */
	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, online,
				online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
	}

	/** What Android does when the network changes: the sticky broadcast to the receivers. */
	protected void sendConnectivityBroadcast() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's request threads answer and their replies reach the main looper. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the given one asked Android to start, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> followStartedActivity(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	protected ActivityController<LoginActivity> startLogin() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(LoginActivity.class, launch).setup();
	}

	protected static void enterAndLogin(LoginActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.usr_name)).setText(user);
		((TextView) login.findViewById(R.id.password_text)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	/** Logs in through the login screen and opens the main screen, its data loaded. */
	protected MainActivity loginToMain(String user, String password) {
		LoginActivity login = startLogin().get();
		enterAndLogin(login, user, password);
		waitFor("login", () -> login.isFinishing());
		MainActivity main = followStartedActivity(login, MainActivity.class).get();
		sendConnectivityBroadcast();
		waitFor("main screen data", () -> main.findViewById(R.id.buff_layout).getVisibility() != android.view.View.VISIBLE);
		return main;
	}

	/** The row of a list whose text view shows the given text, the list laid out again first. */
	protected static View findRow(AbsListView list, int textId, String text) {
		list.requestLayout();
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
	protected static void clickOk(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** How many of the dialogs shown so far have a text that the test accepts. */
	protected static long shownDialogs(java.util.function.Predicate<String> text) {
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && text.test(dialogText((AlertDialog) d))).count();
	}

	protected static String dialogText(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
	}
}
