/*
 * Robolectric tests on the host setup from AppTestSupport. One checks that the launcher intent
 * opens LoginActivity with its user name, password and login controls. The other builds and sets
 * up each manifest activity with the extras its callers pass, and requires each to end up with a
 * non-empty content view.
 */
package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import dataformat.Student_value_info;

import student.db.DBHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

	@Test
	public void launcherOpensLoginForm() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher intent must resolve to LoginActivity, so a change to the manifest's
		// launcher entry fails here.
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.root).getVisibility());
		assertNotNull(login.findViewById(R.id.usr_name));
		assertNotNull(login.findViewById(R.id.password_text));
		assertNotNull(login.findViewById(R.id.login_button));
	}

	@Test
	public void everyManifestActivityOpensItsScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// No login runs in this test, so DBHelper.USER_NAME is set directly.
		DBHelper.USER_NAME = "wangli";
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The expected count of ten must change whenever an activity is added to or removed from
		// the manifest.
		assertEquals(10, activities.length);
		for (ActivityInfo info : activities) {
			Intent intent = new Intent();
			// 各界面的调用者传入的参数
			intent.putExtra("student_id", 1);
			intent.putExtra("student_name", "张小明");
			intent.putExtra("school_id", "1");
			intent.putExtra("school_name", "第一小学");
			Bundle bundle = new Bundle();
			bundle.putSerializable("student_list", new ArrayList<Student_value_info>());
			intent.putExtras(bundle);
			// Each manifest name is loaded by reflection and must be an Activity subclass;
			// otherwise asSubclass throws.
			Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			assertTrue(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);
			// An empty content view fails the test with the activity's name as the message.
			assertTrue(info.name, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
		}
	}
}
