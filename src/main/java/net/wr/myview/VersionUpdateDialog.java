/*
 * Dialog offering an app update. setData must be called before the dialog is first shown, because
 * onCreate copies the version name, type and notes into the text views; unset values show as
 * "null". Confirm queues the APK with the system DownloadManager, closes the dialog and tells the
 * user it continues in the background; cancel just closes.
 */
package net.wr.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import net.wr.util.LogUtils;
import net.wr.wallect.R;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

	private Activity context;
	private Button bt_version_confirm, bt_version_cancel;
	private TextView tv_version_description, tv_version_type, tv_version_id;
	private String versionNum, updateType, updateState, downloadUrl;

	public VersionUpdateDialog(Activity context) {
		super(context);
		this.context=context;
	}

	public VersionUpdateDialog(Activity context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context=context;
	}
	
	public VersionUpdateDialog(Activity context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.version_update);
		initView();
	}

	private void initView() {
		bt_version_confirm = (Button) findViewById(R.id.bt_version_confirm);
		bt_version_cancel = (Button) findViewById(R.id.bt_version_cancel);
		tv_version_description = (TextView) findViewById(R.id.tv_version_description);
		tv_version_description.setText("更新说明：" + updateState);
		tv_version_type = (TextView) findViewById(R.id.tv_version_type);
		tv_version_type.setText("更新类型：" + updateType);
		tv_version_id = (TextView) findViewById(R.id.tv_version_id);
		tv_version_id.setText("版本名称：" + versionNum);
		bt_version_confirm.setOnClickListener(this);
		bt_version_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_version_cancel:
			dismiss();
			break;

		case R.id.bt_version_confirm:
			downloadVersionApk();
			dismiss();						
			LogUtils.showCenterToast(context, "进入后台更新");
			break;

		}
	}

	public void setData(String versionNum, String updateType,
			String updateState, String downloadUrl) {
		this.versionNum = versionNum;
		this.updateType = updateType;
		this.updateState = updateState;
		this.downloadUrl = downloadUrl;
	}

	@SuppressLint("NewApi")
	public void downloadVersionApk() {
		// Deletes an older wallect.apk at the same path that the request below writes to, under
		// the Update folder of the app's external files directory.
		File file = new File(context.getExternalFilesDir("Update"), "wallect.apk");
		if (file.exists()) {
			file.delete();
		}
		DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		// The download may use either Wi-Fi or mobile data.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setShowRunningNotification(true);
		request.setTitle("生钱袋版本更新");
		// A progress notification is shown while downloading, but the file is hidden from the
		// system Downloads list.
		request.setVisibleInDownloadsUi(false);
		request.setDestinationInExternalFilesDir(context, null, "/Update/wallect.apk");
		// The system service keeps downloading after the dialog closes; the returned download id
		// is not kept.
		dManager.enqueue(request);

	}

}
