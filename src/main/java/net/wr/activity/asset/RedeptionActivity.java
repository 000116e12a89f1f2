/*
 * Shows the user's redemption records page by page in a list that can be pulled both ways.
 * getServerData(page) requests one page on a worker thread, collects its rows into the shared objs
 * field, and posts the whole response to handler with the page number in arg2. When responseCode
 * is "success", handler appends objs to records, starting a fresh list and adapter for page 1.
 * Otherwise it shows a toast and steps count back so the same page is requested again. Pull-down
 * resets count to 1, and pull-up advances it.
 */
package net.wr.activity.asset;

import android.app.Activity;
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

import net.wr.adapter.RedeptionBaseAdapter;
import net.wr.domain.MyApplication;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 赎回记录
 */
public class RedeptionActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private Activity context;
	private ImageButton asset_detail_left_btn;
	private PullToRefreshListView depetion_record_listView;
	private RedeptionBaseAdapter adapter;
	private MyApplication app;
	private List<JSONObject> objs;
	/**
	 * Backing list of the adapter. It grows as pages arrive and is replaced only for page 1 or on
	 * first use.
	 */
	private List<JSONObject> records; // 已显示的各页记录
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeption_record);
		initViews();
		getServerData(1);
	}

	private void initViews() {
		context = this;
		app = (MyApplication) getApplication();
		depetion_record_listView = (PullToRefreshListView) findViewById(R.id.redeption_record_listView);
		depetion_record_listView.setMode(PullToRefreshBase.Mode.BOTH);
		depetion_record_listView.setOnRefreshListener(this);

		asset_detail_left_btn = (ImageButton) findViewById(R.id.asset_detail_left_btn);
		View asset_detail_left_btn_parent = (View) asset_detail_left_btn
				.getParent();
		asset_detail_left_btn_parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RedeptionActivity.this.finish();
			}
		});
	}
	
	private void getServerData(final int page) {
		new Thread() {
			@Override
			public void run() {
				// objs is a new list for each request, and handler reads it when appending.
				// msg.obj carries the raw response for the status check.
				objs = new ArrayList<JSONObject>();
				Message msg = new Message();
				msg.arg2 = page;
				try {
					String json = "{\"methodName\":\"collectionRecordList\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"token\":\""
							+ app.getCurrentUser().getToken() + "\",\"page\":\""+page+"\"}";
					String response = ConnectUtils.getResponceString(
							"http://203.0.113.10:8005/mobile/", "POST", json);
					
					Log.e("response", response);
					JSONObject obj = new JSONObject(response);
					// optJSONArray returns null when the key is missing, so such a response still
					// posts a success message with zero rows and is judged by responseCode in
					// handler.
					JSONArray arr = obj.optJSONArray("responseObject");
					if (null != arr) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jo = arr.getJSONObject(i);
							objs.add(jo);
						}
					}
					msg.obj = obj;
					msg.arg1 = SERVER_SUCCESS;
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
				JSONObject jo = (JSONObject) msg.obj;
				try {
					String responseCode = jo.getString("responseCode");
					String responseMessage = jo.getString("responseMessage");
					if ("success".equals(responseCode)) {
						// records is null before the first success, so even a later page that
						// arrives first gets a new list and adapter.
						if (1 == msg.arg2 || null == records) {
							records = new ArrayList<JSONObject>();
							adapter = new RedeptionBaseAdapter(RedeptionActivity.this, records);
							depetion_record_listView.setAdapter(adapter);
						}
						records.addAll(objs);
						adapter.notifyDataSetChanged();
					} else {
						LogUtils.showCenterToast(RedeptionActivity.this,
								responseMessage);
						// Steps count back so the next pull-up asks for the same page again. For
						// example, with count 3, a failed page 3 sets count to 2, and the next
						// pull-up requests page 3 again.
						count = msg.arg2 - 1;// 没取到的一页下次再取
					}
				} catch (JSONException e) {
					// A missing responseCode or responseMessage ends here, leaving records and
					// count unchanged.
					e.printStackTrace();
				}
			} else if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(context, "请求失败，请稍后");
				count = msg.arg2 - 1;
			}
			// Runs for every message, so the pull animation ends whether or not the page loaded.
			depetion_record_listView.onRefreshComplete();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.asset_detail_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down always restarts from page 1, and handler clears the list when page 1 arrives.
		count = 1;
		getServerData(1);
	}

	// 加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// count is raised before the request, so the first pull-up after page 1 asks for page 2.
		count++;
		getServerData(count);
	}
	/**
	 * The last page requested. It starts at 1 to match the page that onCreate loads.
	 */
	private int count = 1;
	private int caculatePage() {
		if (null != objs) {
			int count = objs.size();
			int page = count / 10 + 1;
		}
		return 1;
	}
}
