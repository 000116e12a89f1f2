/*
 * Checks the update dialog. Setting server.store.version above the app's 1.0 makes main show a
 * VersionUpdateDialog, at start or from the More tab's check button. Confirming queues exactly one
 * download of that version's apk; cancelling queues none.
 */
package net.wr.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.wr.AppTest;
import net.wr.main.activity.MainActivity;
import net.wr.myview.VersionUpdateDialog;
import net.wr.wallect.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class VersionUpdateTest extends AppTest {

	private void serverKnows(String version) {
		synchronized (server.store) {
			server.store.version = version;
		}
	}

	/** 等到一个新的更新对话框显示出来 */
	private static Dialog dialogAfter(Dialog old) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog
				&& ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Overloads text for dialogs, reading a TextView by id.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionAtStartOpensTheDialogAndConfirmDownloadsInTheBackground() throws Exception {
		serverKnows("1.2");
		MainActivity main = next(launch(), MainActivity.class);
		// null as old accepts any update dialog.
		Dialog d = dialogAfter(null);
		assertEquals("版本名称：1.2", text(d, R.id.tv_version_id));
		assertEquals("更新类型：可选更新", text(d, R.id.tv_version_type));
		assertEquals("更新说明：修复已知问题，提升稳定性", text(d, R.id.tv_version_description));
		d.findViewById(R.id.bt_version_confirm).performClick();
		expectToast("进入后台更新");
		assertFalse(d.isShowing());
		ShadowDownloadManager dm = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		// The single request fetches the apk for 1.2 from the local server.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/apk/wallect-1.2.apk",
				shadowOf(dm.getRequest(0)).getUri().toString());
	}

	@Test
	public void moreTabShowsTheVersionAndChecksForUpdates() throws Exception {
		MainActivity main = next(launch(), MainActivity.class);
		((RadioGroup) main.findViewById(R.id.tab_rg)).check(R.id.tab_more_rb);
		waitFor(() -> text(main, R.id.show_app_version).length() > 0);
		assertEquals("当前版本 1.0", text(main, R.id.show_app_version));
		click(main, R.id.check_update);
		// The server's version matches 1.0, so the check ends in the up-to-date toast.
		expectToast("当前已是最新版本");
		// Keeps the current latest dialog, so only a dialog opened afterwards counts.
		Dialog old = ShadowDialog.getLatestDialog();
		serverKnows("2.0");
		click(main, R.id.check_update);
		Dialog d = dialogAfter(old);
		assertEquals("版本名称：2.0", text(d, R.id.tv_version_id));
		d.findViewById(R.id.bt_version_cancel).performClick();
		assertFalse(d.isShowing());
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		// Cancelling must close the dialog without queuing a download.
		assertEquals(0, shadowOf(dm).getRequestCount());
	}
}
