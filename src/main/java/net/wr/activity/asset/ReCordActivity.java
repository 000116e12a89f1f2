/*
 * Shows the user's investment records in a pull-to-refresh list. onCreate and both pull directions
 * call getServerData, which fetches the list on a worker thread and posts it to handler. handler
 * puts in a new adapter on success, or shows a toast on failure, and ends the refresh animation.
 * No page number is sent, so pulling up and pulling down both fetch the full list again.
 */
package net.wr.activity.asset;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.Log.upload.common.BaseActivity;
import com.chinawr.pulltorefresh.lib.PullToRefreshBase;
import com.chinawr.pulltorefresh.lib.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.wr.adapter.AssetReCordBaseAdapter;
import net.wr.domain.MyApplication;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 资产记录
 */
public class ReCordActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	private ImageButton asset_detail_left_btn;
	private PullToRefreshListView asset_record_listView;
	private AssetReCordBaseAdapter adapter;
	private MyApplication app;
	/**
	 * Replaced by each successful result. The adapter is built over this list.
	 */
	private List<JSONObject> objs;
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asset_record);
		initViews();
		getServerData();// 向服务器发送请求
	}

	private void initViews() {
		app = (MyApplication) getApplication();
		asset_record_listView = (PullToRefreshListView) findViewById(R.id.asset_record_listView);
		asset_detail_left_btn = (ImageButton) findViewById(R.id.asset_detail_left_btn);
		View asset_detail_left_btn_parent = (View) asset_detail_left_btn
				.getParent();
		asset_detail_left_btn_parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReCordActivity.this.finish();
			}
		});
		asset_record_listView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getServerData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getServerData();
	}

	/**
	 * 向服务器发送请求,获取投资记录的列表信息
	 */
	private void getServerData() {
		new Thread() {
			@Override
			public void run() {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				// arg2 is left at its default of 0, so handler takes its first-load branch for
				// every result sent from here.
				Message msg = new Message();
				try {
					String json = "{\"methodName\":\"investRecordList\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"token\":\""
							+ app.getCurrentUser().getToken() + "\"}";
					String response = ConnectUtils.getResponceString(
							"http://203.0.113.10:8005/mobile/", "POST", json);
					Log.e("response", response);
					JSONObject obj = new JSONObject(response);
					// getJSONArray throws when responseObject is missing or is not an array, and
					// that sends a failure message.
					JSONArray arr = obj.getJSONArray("responseObject");
					if (null != arr) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jo = arr.getJSONObject(i);
							rows.add(jo);
						}
					}
					msg.obj = rows;
					msg.arg1 = SERVER_SUCCESS;
					// The handler is created on the UI thread along with the activity, so the list
					// and toast updates run there.
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (SERVER_SUCCESS == msg.arg1) {
				// Each success builds a new adapter over the new rows, which replaces everything
				// shown before.
				if (msg.arg2 == 0 || msg.arg2 == 1) { // 第一次访问
					objs = (List<JSONObject>) msg.obj;
					adapter = new AssetReCordBaseAdapter(ReCordActivity.this,
							objs);
					asset_record_listView.setAdapter(adapter);
					asset_record_listView.onRefreshComplete();
				} else { // 刷新
					adapter.notifyDataSetChanged();
				}
			} else if (SERVER_FAILUE == msg.arg1) {
				LogUtils.showCenterToast(ReCordActivity.this, "请求失败，请稍后");
				// onRefreshComplete is called on failure too, so the pull indicator stops in both
				// cases.
				asset_record_listView.onRefreshComplete();
			}
		}
	};
}
