/*
 * Base class for the app's Robolectric tests. Before each test it starts a stub server, points the
 * wallect.server property at that server's port and clears two app singletons; after each test it
 * stops the server. Static helpers drive the UI as a user would: launch from the launcher entry,
 * wait for the next started activity, click, type, and pull a list. waitFor runs the main looper,
 * so results that worker threads post through Handlers get handled.
 */
package net.wr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.wr.activity.login.LoginActivity;
import net.wr.main.activity.MainActivity;
import net.wr.util.AppSharedpreferences;
import net.wr.util.MD5Utils;
import net.wr.util.MySQLiteHelper;
import net.wr.wallect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** 测试基类：每个测试启动自己的桩服务器，并把应用指向它 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** 种子数据里的用户 */
	public static final String PHONE = "13800000000", PASSWORD = "abc12345";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("wallect.server", "http://127.0.0.1:" + server.getPort());
		// 应用的单例在 Robolectric 的测试之间不会重置
		clear(AppSharedpreferences.class, "instance");
		// clear() sets each named static field to null, so each test rebuilds these instances the
		// first time they are used.
		clear(MySQLiteHelper.class, "sInstance");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** false：服务器对应用的每个请求都答 404；true：恢复 */
	protected void serverAnswers(boolean ok) {
		// Only the path changes while the port stays the same, so calling this again with true
		// restores the exact earlier value.
		System.setProperty("wallect.server", "http://127.0.0.1:" + server.getPort() + (ok ? "" : "/none"));
	}

	/** 系统日志里没有 secret */
	public static void notLogged(String secret) {
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			// The log message is the assertion text, so a failure shows the offending line. Items
			// with a null message are skipped.
			assertFalse(l.msg, l.msg != null && l.msg.contains(secret));
		}
	}

	private static void clear(Class<?> c, String name) throws Exception {
		// The field must be static, because set receives null as its target object.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** 处理主线程消息，直到条件成立（后台线程在访问服务器） */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline. After each pass of the main looper the condition is checked, and if
		// it is still false the thread sleeps 20 ms so worker threads can progress; a condition
		// that turns true on the third pass returns after two sleeps.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs every queued main-looper task, including Handler messages sent from the
			// app's worker threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** 如手机一样，从清单里的启动器 Activity 启动应用 */
	public static Activity launch() throws Exception {
		// setPackage limits the query to this app. found.get(0) takes the first launcher activity
		// and throws if the manifest declares none.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		main.setClassName(main.getPackage(), found.get(0).activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		// setup takes the activity through creation to a resumed, visible state before it is
		// returned.
		return Robolectric.buildActivity(c, main).setup().get();
	}

	/** 等 from 启动下一个界面，并把它建起来 */
	public static <T extends Activity> T next(final Activity from, Class<T> c) throws Exception {
		final Intent[] started = new Intent[1];
		// Each poll writes its result into the one-element array, so the started intent is still
		// available once waitFor returns. Each intent returned by getNextStartedActivity is taken
		// off the queue.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Fails when the next activity started is of a different class than expected.
		assertEquals(c.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(c, started[0]).setup().get();
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setClass replaces any component already on the given intent.
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** 手指在列表上拖动 dy（正：下拉，负：上拉） */
	public static void pull(ListView lv, int dy) {
		// Sends three events at x 10 that share one down time: down at y 300, a move to 300 plus
		// dy 10 ms later, then up there. For example, dy 100 drags from 300 to 400.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static boolean shown(View v) {
		// A null view counts as not shown, so a lookup that found nothing can be passed in
		// directly.
		return v != null && v.isShown();
	}

	/** 等到最新的吐丝是 expected */
	public static void expectToast(final String expected) throws Exception {
		// Only the latest toast is compared, so a match that a later toast covers is missed.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 服务器上添一个没有卡、没有投资的人，密码为 PASSWORD */
	protected void addUser(String phone) {
		// The id is the current user count plus one, for example 4 when three users exist. Reading
		// the count and adding run under the store's lock, as one step for any code that also
		// locks it.
		synchronized (server.store) {
			Store.User u = new Store.User();
			u.id = server.store.users.size() + 1;
			u.phone = phone;
			// Stored as the MD5 hex of PASSWORD, the same form in which WelcomeActivity sends a
			// saved password.
			u.password = MD5Utils.toMd5(PASSWORD);
			u.bonuses = "0";
			server.store.users.add(u);
		}
	}

	/** 从主界面的“登录”进入登录页登录，登录页的结果交回主界面 */
	public static void signIn(MainActivity main, String phone, String password) throws Exception {
		click(main, R.id.login_enter_tv);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_username_et, phone);
		type(login, R.id.login_password_et, password);
		click(login, R.id.login_btn);
		// An activity's result is not passed to its caller by itself here. Once the login screen
		// finishes, the result is handed to main with receiveResult, using the login's intent,
		// result code and result data.
		waitFor(login::isFinishing);
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** 手机收件箱的替身：服务器最近发给该号码的验证码 */
	public String sms(String phone) throws Exception {
		// The phone goes into the query string as given. The \A delimiter makes next() return the
		// whole body, and trim drops any trailing line break.
		InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/sms?phone=" + phone).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
		} finally {
			in.close();
		}
	}
}
