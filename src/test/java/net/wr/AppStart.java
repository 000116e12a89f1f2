/*
 * Runs the app under Robolectric the way a launcher would and prints what the first main screen
 * shows, without asserting anything. It sets the server property only when none was given, follows
 * the launcher activity's start of MainActivity, and waits until a product name or the error panel
 * appears. Then it prints every visible text in the window.
 */
package net.wr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.wr.main.activity.MainActivity;
import net.wr.wallect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动应用（不是测试）：从清单的启动器 Activity 启动，打印首屏显示的文字。
 * mvn test -Dtest=AppStart -Dwallect.server=http://127.0.0.1:8005
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// A value passed with -D on the command line takes precedence, because the property is
		// only filled in when it is absent.
		if (System.getProperty("wallect.server") == null) {
			System.setProperty("wallect.server", "http://127.0.0.1:8005");
		}
		Activity welcome = AppTest.launch();
		System.out.println("启动: " + welcome.getClass().getName());
		final MainActivity main = AppTest.next(welcome, MainActivity.class);
		AppTest.waitFor(() -> AppTest.text(main, R.id.home_product_name).length() > 0
				|| AppTest.shown(main.findViewById(R.id.buy_exception_rl)));
		System.out.println("首屏: " + main.getClass().getName());
		print(main.getWindow().getDecorView(), "");
	}

	/**
	 * Walks the view tree depth first, printing non-empty TextView text indented two spaces per
	 * level. A view that is not shown is skipped together with all its children.
	 */
	private static void print(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
