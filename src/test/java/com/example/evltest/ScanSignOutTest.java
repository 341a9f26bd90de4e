/*
 * Robolectric tests of signing a student out with the scanner. Each test opens CaptureActivity
 * from the title menu, hands the camera a generated preview frame that holds a QR code, and waits
 * for the dialog the app shows in reply. openScanner must run before showCode, because showCode
 * reads the camera that CameraManager holds. The helpers menuRow and camera are static so other
 * tests can reuse them; SettingsTest opens its screen through menuRow.
 */
package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zxing.CaptureActivity;
import zxing.camera.CameraManager;

/** Signing a student out by scanning the leave code with CaptureActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScanSignOutTest extends AppTestSupport {

	/** Opens the title menu and taps the row with the given label. */
	static void menuRow(MainActivity main, String label) {
		main.findViewById(R.id.btn_title_popmenu).performClick();
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.listView);
		// Without populateItems the popup's ListView has no laid-out rows, so getChildCount would
		// be 0 and every label would end in the AssertionError below.
		shadowOf(rows).populateItems();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.textView);
			// Only the first row whose text matches exactly gets the click.
			if (text.getText().toString().equals(label)) {
				text.performClick();
				return;
			}
		}
		throw new AssertionError("no menu row " + label);
	}

	ActivityController<CaptureActivity> openScanner(MainActivity main) {
		menuRow(main, "扫一扫");
		ActivityController<CaptureActivity> scanner = followStartedActivity(main, CaptureActivity.class);
		// 系统创建预览的 Surface
		SurfaceView preview = (SurfaceView) scanner.get().findViewById(R.id.preview_view);
		// Robolectric's SurfaceView never creates a surface by itself, so each callback registered
		// on its fake holder is told surfaceCreated here, as happens on a device once the preview
		// appears.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return scanner;
	}

	static Camera camera() throws Exception {
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		// Returns whatever CameraManager.get() holds in its private field camera, null included;
		// the paused-scanner check relies on that null.
		return (Camera) field.get(CameraManager.get());
	}

	/** The camera shows a QR code of the given text: a preview frame in NV21, Y plane first. */
	static void showCode(String text) throws Exception {
		Camera camera = camera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is a square with a side of half the preview height: a 640 by 480 preview gives
		// 240 by 240, centred at left 200 and top 120.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
		// NV21 holds width times height luma bytes followed by half as many interleaved chroma
		// bytes, so 640 by 480 gives 307200 plus 153600, which is 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 200);
		int left = (size.width - code.getWidth()) / 2;
		int top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Each dark module sets one luma byte to 10, at row times width plus column,
					// on the 200 background.
					frame[(top + y) * size.width + left + x] = 10;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	static void scanAndWait(String text, String expectedDialog) throws Exception {
		// The earlier dialog is kept so that it cannot satisfy the wait when the same text is
		// expected twice in a row, as with the two code errors below.
		android.app.Dialog before = latestDialog();
		showCode(text);
		waitFor("dialog " + expectedDialog, () -> latestDialog() != before && latestDialog() != null
				&& dialogText(latestDialog()).equals(expectedDialog));
	}

	@Test
	public void scannedLeaveCodeSignsStudentOut() throws Exception {
		MainActivity main = loginToMain("wangli", "123456");
		// The student is picked up first, since the second test shows that a code for a student
		// who was not picked up is refused.
		View row = MainScreenTest.row(main, "张小明");
		row.findViewById(R.id.pick_student).performClick();
		clickOk(latestDialog());
		waitFor("picked up", () -> dialogText(latestDialog()).contains("接到成功"));
		clickOk(latestDialog());

		ActivityController<CaptureActivity> scanner = openScanner(main);
		scanAndWait("OT0012A", "学生张小明离校成功！");
		clickOk(latestDialog());
		CaptureActivity capture = scanner.get();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		// The finished scanner's result is delivered to the main screen by hand, and only then
		// does the row show the signed-out state.
		shadowOf(main).receiveResult(capture.getIntent(), Activity.RESULT_OK, result);
		assertEquals("已离校", ((TextView) MainScreenTest.row(main, "张小明").findViewById(R.id.student_state)).getText().toString());
		assertTrue(MainScreenTest.cached("张小明").out_time != 0);
		openScanner(main);
		scanAndWait("OT0012A", "学生张小明已离校，不可重复扫描！");
	}

	@Test
	public void refusedCodesShowTheirDialogAndScanningGoesOn() throws Exception {
		MainActivity main = loginToMain("wangli", "123456");
		ActivityController<CaptureActivity> scanner = openScanner(main);
		scanAndWait("OT0013B", "学生李华还未接到，不能离校！");
		clickOk(latestDialog());
		scanAndWait("AB", "二维码错误！");
		clickOk(latestDialog());
		scanAndWait("XY0012A", "二维码错误！");
		clickOk(latestDialog());
		scanAndWait("OT9999Z", "二维码对应的学生不存在！");
		clickOk(latestDialog());
		assertTrue(!scanner.get().isFinishing());
		// 长时间没有扫描：关闭扫描界面
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(scanner.get().isFinishing());
		// 暂停时关闭摄像头
		scanner.pause();
		assertEquals(null, camera());
	}
}
