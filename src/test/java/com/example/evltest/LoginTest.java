/*
 * Runs LoginActivity through its outcomes against an HTTP server whose base URL comes from the
 * evltest.server system property. Correct credentials finish the login screen, start MainActivity
 * and store the name and password in shared preferences. Each refusal shows its own toast, and an
 * unexpected reply code or an unreachable server brings the form back. Two tests overwrite the
 * property to point somewhere else.
 */
package com.example.evltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import data.save.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in through LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	@Test
	public void rightPasswordOpensMainScreenAndSavesLogin() {
		LoginActivity login = startLogin().get();
		enterAndLogin(login, "wangli", "123456");
		waitFor("login reply", login::isFinishing);
		followStartedActivity(login, MainActivity.class);
		assertEquals("wangli", SharedPreferencesUtils.getParam(login, "user_name", ""));
		assertEquals("123456", SharedPreferencesUtils.getParam(login, "password", ""));
	}

	@Test
	public void refusalsShowTheirToastAndTheFormAgain() {
		// Each case holds user, password and expected toast. All cases run on one activity, so the
		// toast shadow is reset each round and the form must return every time.
		String[][] cases = {
				{ "wangli", "654321", "密码不正确！" },
				{ "nobody", "123456", "用户不存在！" },
				{ "liuqiang", "123456", "用户身份不是老师！" },
				{ "chenjing", "123456", "账号禁用中！" },
		};
		LoginActivity login = startLogin().get();
		for (String[] c : cases) {
			ShadowToast.reset();
			enterAndLogin(login, c[0], c[1]);
			// The form root is hidden as soon as the request is sent, and must be visible again
			// once the reply's toast shows.
			assertEquals(View.GONE, login.findViewById(R.id.root).getVisibility());
			waitFor("toast " + c[2], () -> ShadowToast.getLatestToast() != null);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, login.findViewById(R.id.root).getVisibility());
			assertFalse(login.isFinishing());
		}
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void otherReplyCodeShowsTheFormAgain() throws Exception {
		// A local HTTP server on the loopback interface with port 0, meaning any free port. It
		// answers every path with the two-byte body 05, a code outside the cases above.
		com.sun.net.httpserver.HttpServer other = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("05".getBytes());
			exchange.close();
		});
		other.start();
		// Replaces the server URL for this test; the local server is stopped only after the form
		// has reappeared.
		System.setProperty("evltest.server", "http://127.0.0.1:" + other.getAddress().getPort());
		LoginActivity login = startLogin().get();
		enterAndLogin(login, "wangli", "123456");
		waitFor("login form again", () -> login.findViewById(R.id.root).getVisibility() == View.VISIBLE);
		other.stop(0);
		assertFalse(login.isFinishing());
	}

	@Test
	public void noServerShowsTimeout() {
		// Port 1 on the local host is used as the target, and the test expects the timeout toast
		// with the form shown again.
		System.setProperty("evltest.server", "http://127.0.0.1:1");
		LoginActivity login = startLogin().get();
		enterAndLogin(login, "wangli", "123456");
		waitFor("timeout toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("网络连接超时，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.root).getVisibility());
	}

	@Test
	public void exitClosesLoginScreen() {
		LoginActivity login = startLogin().get();
		login.findViewById(R.id.exit_button).performClick();
		assertEquals(true, login.isFinishing());
	}
}
