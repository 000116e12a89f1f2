/*
 * Shows the current user's daily interest entries, fetched from the server, under a total that
 * arrives as the "SUMINTEREST" intent extra. onCreate reads the total, binds the views, then calls
 * getEarn. getEarn posts a JSON request on a worker thread, fills objs with the returned entries
 * and sends a Message whose arg1 tells the handler to show either the list or the failure layout.
 * MyDailyAdapter draws each entry's reformatted date and amount, and marks the row last tapped.
 */
package net.wr.activity.asset;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.wr.domain.MyApplication;
import net.wr.util.ConnectUtils;
import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyEarnActivity extends BaseActivity {
	private ListView daily_earn_lv;
	private LinearLayout linearLayout, linearTitle;
	private ImageButton left_btn;
	private Button load_more;
	private TextView daily_earn_tv;
	private MyDailyAdapter myDailyAdapter;
	private MyApplication app;
	private String sumInterest;
	private List<JSONObject> objs;
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;
	private static final int REQUEST_APPEND = 3;

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there; the
	 * worker thread in getEarn changes the UI only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed or empty reply hides the list, title and load-more button, shows the
			// failure layout and resets the total to zero.
			if (msg.arg1 == SERVER_FAILUE) {
				daily_earn_lv.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
				load_more.setVisibility(View.GONE);
				daily_earn_tv.setText("0.00元");
				linearTitle.setVisibility(View.GONE);
			} else if (msg.arg1 == SERVER_SUCCESS) {
				// The adapter is created only here, wrapping the objs list the worker thread has
				// just filled.
				myDailyAdapter = new MyDailyAdapter(objs);
				daily_earn_lv.setAdapter(myDailyAdapter);
				daily_earn_tv.setText(sumInterest + "元");
			} else {
				 // Any other arg1, such as REQUEST_APPEND, keeps the list visible but hides the
				 // title and failure layout and zeroes the total.
				 linearTitle.setVisibility(View.GONE);
				daily_earn_lv.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				load_more.setVisibility(View.GONE);
				daily_earn_tv.setText("0.00元");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_earn);
		sumInterest = getIntent().getStringExtra("SUMINTEREST");
		initView();
		getEarn();
	}

	private void initView() {
		app = (MyApplication) getApplication();
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		((View) left_btn.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		daily_earn_lv = (ListView) findViewById(R.id.daily_earn_lv);
		daily_earn_lv.setDivider(null);
		daily_earn_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row's position; notifyDataSetChanged makes getView redraw
				// every visible row so the marker image moves to that row.
				myDailyAdapter.setSelectedPosition(arg2);
				myDailyAdapter.notifyDataSetChanged();
			}
		});
		linearLayout = (LinearLayout) findViewById(R.id.daily_failure_ll);
		load_more = (Button) findViewById(R.id.load_more);
		daily_earn_tv = (TextView) findViewById(R.id.daily_earn_tv);
		linearTitle = (LinearLayout) findViewById(R.id.daily_title);
	}

	public void getEarn() {
		new Thread() {
			@Override
			public void run() {
				// Each call replaces objs with a new list, so entries from an earlier request are
				// not kept.
				objs = new ArrayList<JSONObject>();
				Message msg = new Message();
				try {
					StringBuffer json = new StringBuffer();
					// The request body is written as JSON text: method interestByUser plus the
					// logged-in user's token.
					json.append("{\"methodName\":\"interestByUser\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",");
					json.append("\"token\":\"" + app.getCurrentUser().getToken() + "\"}");
					String url = "http://203.0.113.10:8005/mobile/";
					String response = ConnectUtils.getResponceString(url, "POST", json.toString());
					Log.e("response", response);
					JSONObject jsonObject = new JSONObject(response);
					// getJSONArray throws JSONException if "responseObject" is absent or not an
					// array, which ends in the failure branch below.
					JSONArray responseObject = jsonObject.getJSONArray("responseObject");
					// An empty array is handled like a failed request, so the user sees the
					// failure layout rather than an empty list.
					if (responseObject != null && responseObject.length() != 0) {
						for (int i = 0; i < responseObject.length(); i++) {
							JSONObject jo = (JSONObject) responseObject.get(i);
							objs.add(jo);
						}
						msg.arg1 = SERVER_SUCCESS;
						handler.sendMessage(msg);
					} else {
						msg.arg1 = SERVER_FAILUE;
						handler.sendMessage(msg);
					}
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

	private class MyDailyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * -1 matches no row, so no marker shows until a row is tapped.
		 */
		private int selectedPosition = -1;
		List<JSONObject> list;

		public MyDailyAdapter(List<JSONObject> jsonObjects) {
			this.list = jsonObjects;
			inflater = LayoutInflater.from(DailyEarnActivity.this);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the entry; getView reads entries straight from
			// list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(R.layout.item_daily_earn, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date);
				viewHolder.money = (TextView) convertView.findViewById(R.id.money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			JSONObject object = list.get(position);
			try {
				String interest = object.getString("interest");
				String interestDate = object.getString("interestDate");
				// The value is not used, but getString throws if "userId" is missing, which skips
				// setting this row's texts.
				object.getString("userId");
				SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
				// A value shaped yyyy-MM-dd is parsed and written back as MM月dd日, keeping the
				// zero-padded month and day.
				String date = formatter.format(new SimpleDateFormat("yyyy-MM-dd").parse(interestDate));
				viewHolder.date.setText(date);
				viewHolder.money.setText(interest);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both branches set the image because views are recycled; without the else, a reused
			// row could keep the marker.
			if (selectedPosition == position) {
				viewHolder.imageView.setImageResource(R.drawable.item_daily_iv);
			} else {
				viewHolder.imageView.setImageResource(R.color.transparent);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView date;
		private TextView money;
	}
}
