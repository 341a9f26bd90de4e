/*
 * A launcher that main runs as a single JUnit test through JUnitCore, so that Robolectric supplies
 * the Android environment. The output path passes from main to start in the system property
 * launch.output. start fakes a connected WiFi network, finds the launch activity through the
 * package manager, runs it through setup, and draws its window into a PNG.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * 启动器（不是测试）：Robolectric 在这里代替 Android，按清单里的 MAIN/LAUNCHER 启动应用的入口界面，
 * 并把它的画面存成 PNG。JUnit 只用来进入 Robolectric 的运行环境。
 * 用法：mvn -q test-compile exec:exec@start （画面写到 target/screen.png）
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) {
		System.setProperty("launch.output", args.length > 0 ? args[0] : "screen.png");
		// The property has to be set before run, because start reads it.
		boolean ok = new JUnitCore().run(Launcher.class).wasSuccessful();
		System.out.println(ok ? "screen written to " + System.getProperty("launch.output") : "start failed");
		System.exit(ok ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// 设备的网络：WiFi 已连接
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same connected WiFi entry is set both as the active network and under its type, so
		// either kind of lookup sees a connection.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name comes from the manifest's launch entry; asSubclass throws
		// ClassCastException if it is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view still has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("launch.output"))) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
