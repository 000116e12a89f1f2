/*
 * Shows a list of JSON records fetched for the product id passed in the intent extra "product_id".
 * getServerData builds a "borrowInvestDetail" JSON request on a background thread, posts it
 * through ConnectUtils and passes the parsed reply, or a failure code, to the main-thread Handler
 * in Message.arg1. The handler stops the pull-to-refresh indicator, rebuilds the rows and adapter
 * when responseCode is "success", and otherwise shows a centered toast. Pulling down or up repeats
 * the same request, and the back button or its parent closes the screen.
 */
package net.wr.activity.product;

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

import net.wr.adapter.TenderCountBaseAdapter;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTenderCount extends BaseActivity implements View.OnClickListener ,PullToRefreshBase.OnRefreshListener2{

	/**
	 * Replaced in initView by the intent extra before getServerData runs in onCreate.
	 */
	private String product_id = "";
	private ImageButton left_btn;
	private PullToRefreshListView listView;
	private TenderCountBaseAdapter adapter;
	/**
	 * A new list is built on each successful reply, so a refresh replaces the rows instead of
	 * appending to them.
	 */
	private List<JSONObject> objs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_count_detail);
		
		// initView must come first so product_id and listView are set before the request thread
		// and the handler use them.
		initView();
		getServerData();
	}

	private void initView() {
		product_id = getIntent().getStringExtra("product_id");
		// The parent view also gets a finish listener, so taps around the button close the screen
		// too.
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		((View) left_btn.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.tender_count_lv);
		
		left_btn.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		
	}
	
	/**
	 * Values for Message.arg1; obj carries the parsed JSONObject only with SERVER_SUCCESS.
	 */
	private static final int SERVER_SUCCESS = 1;
	private static final int SERVER_FAILURE = 2;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == SERVER_SUCCESS) {
				// Called on both branches so the refresh indicator stops whatever the outcome.
				listView.onRefreshComplete();
				try {
					JSONObject obj = (JSONObject) msg.obj;
					String responseCode = obj.getString("responseCode");
					if ("success".equals(responseCode)) {
						objs = new ArrayList<JSONObject>();
						JSONArray arr = obj.getJSONArray("responseObject");
						if (arr != null) {
							int len = arr.length();
							for(int i=0;i<len;i++) {
								JSONObject jo = arr.getJSONObject(i);
								objs.add(jo);
							}
						}
						// A fresh adapter each time; setAdapter resets the list to the new rows.
						adapter = new TenderCountBaseAdapter(ProductTenderCount.this,objs);
						listView.setAdapter(adapter);
					} else {
						// Non-success code: the server's own responseMessage is shown and the
						// current rows stay.
						LogUtils.showCenterToast(ProductTenderCount.this, obj.getString("responseMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when responseCode or responseObject is missing or an array element
					// is not an object.
					LogUtils.showCenterToast(ProductTenderCount.this, "请求失败，请稍后");
				}
			} else if(msg.arg1 == SERVER_FAILURE) {
				listView.onRefreshComplete();
				LogUtils.showCenterToast(ProductTenderCount.this, "请求失败，请稍后");
			}
			
		}
		
	};
	private void getServerData() {
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					JSONObject request = new JSONObject();
					request.put("methodName", "borrowInvestDetail");
					request.put("version", "1.0");
					request.put("orderNo", "123456789");
					request.put("osType", "Android");
					// If the intent had no extra, product_id is null and String.valueOf sends the
					// text "null".
					request.put("id", String.valueOf(product_id));
					String json = request.toString();
					Log.e("json", json);
					String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST",json);
					Log.e("response", response);
					// A reply body that is not a JSON object throws JSONException and is reported
					// as SERVER_FAILURE.
					JSONObject obj = new JSONObject(response);
					msg.obj=obj;
					msg.arg1=SERVER_SUCCESS;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1=SERVER_FAILURE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1=SERVER_FAILURE;
					handler.sendMessage(msg);
				}
				
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		 getServerData();
	}

	/**
	 * No paging is sent, so pulling up reloads the same full list as pulling down.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		 getServerData();
	}


}
