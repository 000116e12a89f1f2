/*
 * Shows a pull-to-refresh list of products fetched page by page from a server, and opens a detail
 * screen for the tapped row with that row's fields. Fetches run off the main thread: a plain
 * thread on resume, and an AsyncTask for the pull gestures. getServerData packs the rows into a
 * Message, with arg1 as success or failure and arg2 as the current isPullDown mode. The
 * main-thread Handler then replaces the list for modes 0 and 1 or appends to it for mode 2.
 * isPullDown and pageCount are shared by the background work and the handler, and FinishRefresh
 * sets the mode back to 0 once a gesture finishes.
 */
package net.wr.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chinawr.pulltorefresh.lib.PullToRefreshBase;
import com.chinawr.pulltorefresh.lib.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.wr.activity.product.ProductBuyDetail;
import net.wr.adapter.ProductBaseAdapter;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ProductFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final int SERVER_SUCCESS = 1;
	private static final int SERVER_FAILURE = 2;
	
	private View parent;
	private PullToRefreshListView product_lv;
	private ProductBaseAdapter adapter;
	private List<JSONObject> objs; 
	private Activity context;
	/**
	 * Fetch mode: 0 is the load on resume, 1 is pull-down refresh and 2 is pull-up load-more; the
	 * handler reads it back from msg.arg2 to decide between replacing and appending.
	 */
	private int isPullDown = 0;
	/**
	 * Last page asked for by load-more; raised before each pull-up fetch and lowered again when
	 * that fetch fails.
	 */
	private int pageCount = 1;
	private int pageJian = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parent = inflater.inflate(R.layout.product_fragment, container, false);
		initView();
		return parent;
	}
	
	private void initView()
	{
		context = getActivity();
		product_lv = (PullToRefreshListView) parent.findViewById(R.id.product_lv);
		// BOTH enables both gestures, which arrive at onPullDownToRefresh and onPullUpToRefresh
		// below.
		product_lv.setMode(PullToRefreshBase.Mode.BOTH);
		product_lv.setOnRefreshListener(this);
		product_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				try {
					// List positions are one ahead of indexes in objs, so position 1 reads
					// objs.get(0); the size check stops taps beyond the loaded rows.
					if(objs != null && objs.size() > position - 1)
					{
						// A row missing any of these keys throws JSONException, which is caught
						// below, so no detail screen opens.
						intent.putExtra("product_id", objs.get(position - 1).getString("id"));
						intent.putExtra("product_name", objs.get(position - 1).getString("name"));
						intent.putExtra("lowestAccount", objs.get(position - 1).getString("lowestAccount"));
						intent.putExtra("timeLimitDay", objs.get(position - 1).getString("timeLimitDay"));
						intent.putExtra("expectApr", objs.get(position - 1).getString("expectApr"));
						intent.setClass(context, ProductBuyDetail.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads page 1 on a separate thread, because the network call blocks.
		new Thread(){
			public void run() {
				getServerData(1);
			};
		}.start();
	}
	
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			if(SERVER_SUCCESS == msg.arg1)
			{ 
				// Modes 0 and 1 swap in the new rows with a fresh adapter. Mode 2 appends, so 10
				// shown rows plus a 10-row page gives 20 rows under the same adapter.
				if (msg.arg2 == 0 || msg.arg2 == 1) {
					objs = (List<JSONObject>) msg.obj;
					adapter = new ProductBaseAdapter(context, objs);
					product_lv.setAdapter(adapter);
				} else {
					objs.addAll((List<JSONObject>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
			else
			{ 
				if (msg.arg2 == 2) {// 没取到的一页下次再取
					pageCount--;
				}
				LogUtils.showCenterToast(context, "请求失败，请稍后");
			}
		};
	};
	
	private void getServerData(int page)
	{
		if (isPullDown == 0 || isPullDown == 1) {
			// a fresh list starts again from the first page
			pageCount = 1;
		} 
		// 新取的一页交给主线程加进列表
		List<JSONObject> rows = new ArrayList<JSONObject>();
		Message msg = new Message();
		// Records the mode at request time, so the handler can tell a replacing load from an
		// appending one.
		msg.arg2 = isPullDown;
		try {
			// The page number is concatenated into the request body, so page 3 sends "page":3.
			String json = "{\"methodName\":\"borrowList\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"page\":"+page+"}";
			String responce = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json);
			// A response without a responseObject array throws JSONException and is reported as a
			// failure.
			JSONArray arr = new JSONObject(responce).getJSONArray("responseObject");
			if(arr != null){
				for(int i = 0; i < arr.length(); i++)
				{
					JSONObject jo = arr.getJSONObject(i);
					rows.add(jo);
				}
			}
			msg.obj = rows;
			msg.arg1 = SERVER_SUCCESS;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			msg.arg1 = SERVER_FAILURE;
			handler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
			msg.arg1 = SERVER_FAILURE;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isPullDown = 1;
		new FinishRefresh().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isPullDown = 2;
		new FinishRefresh().execute();
	}
	
	/**
	 * Counts the full pages of 10 already loaded, using integer division: 25 rows gives 2.
	 */
	private int caculatePage()
	{
		int i = 0;
		if (objs != null) {
			int count = objs.size();
			i = count / 10;
		}
		return i;
	}
	
	private class FinishRefresh extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			// Mode 1 asks for page 1; any other mode advances the page first, so after page 1 the
			// next pull-up asks for page 2.
			if (isPullDown == 1) {
				getServerData(1);
			} else {
				pageCount++;
				getServerData(pageCount);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the fetch has posted its message. It hides the refresh
			// indicator and returns to mode 0, so a later resume load replaces the list again.
			product_lv.onRefreshComplete();
			isPullDown = 0;
		}
	}
}
