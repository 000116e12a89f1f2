/*
 * Shared steps for the asset-tab tests: launch, sign in, switch to the asset tab, and wait until
 * the shown total equals what the stub server computes for that user. api queries the server's
 * store directly with the current token, so a test can compare the screen with the server's own
 * answer. rows reads one text view from each laid-out list row.
 */
package net.wr.activity.asset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.wr.AppTest;
import net.wr.domain.MyApplication;
import net.wr.main.activity.MainActivity;
import net.wr.wallect.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;


/** 资产页测试的共用步骤：从启动登录到资产选项卡 */
public abstract class AssetBase extends AppTest {
	protected MainActivity main;

	/** 启动应用，登录，进入资产选项卡，等总资产与服务器一致 */
	protected MainActivity assetTab(String phone, String password) throws Exception {
		main = next(launch(), MainActivity.class);
		signIn(main, phone, password);
		((RadioGroup) main.findViewById(R.id.tab_rg)).check(R.id.tab_asset_rb);
		// The expected total is fetched only after sign-in, because api needs the token that
		// sign-in stores on the application.
		String total = ((JSONObject) api("myAccount", "")).getString("total");
		waitFor(() -> text(main, R.id.asset_total_tv).equals(total));
		return main;
	}

	/** 点资产页的一项，等它打开的界面 */
	protected <T extends Activity> T open(int id, Class<T> c) throws Exception {
		click(main, id);
		return next(main, c);
	}

	/** 服务器对已登录者算出的答复 */
	protected Object api(String method, String more) throws Exception {
		String token = ((MyApplication) RuntimeEnvironment.getApplication()).getCurrentUser().getToken();
		// The more string is inserted after the token, so it must be empty or start with a comma,
		// as in ,"page":2. The second argument to call is fixed at x.
		return new JSONObject(server.store.call("{\"methodName\":\"" + method + "\",\"token\":\"" + token + "\"" + more + "}", "x"))
				.get("responseObject");
	}

	/** 列表各行显示的文字（id 为行内的 TextView） */
	protected static List<String> rows(ListView lv, int id) {
		// populateItems lays out the rows so that getChildAt can return them. Rows without the
		// given view, such as list headers, are skipped.
		shadowOf(lv).populateItems();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(id);
			if (t != null) {
				l.add(t.getText().toString());
			}
		}
		return l;
	}
}
