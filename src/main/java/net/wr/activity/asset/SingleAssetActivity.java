/*
 * Shows the details of one investment record. onCreate reads a borrower name for the title and a
 * record id from the launching Intent, builds the views, then starts a background thread that
 * posts the id and the current user's token to the server. The thread reports back through the
 * handler field, with arg1 set to one of three status codes. The handler runs on the main thread
 * and either fills the text views from the response's responseObject or shows a failure toast. A
 * button opens TakeDetailActivity.
 */
package net.wr.activity.asset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;
import java.text.DecimalFormat;

import net.wr.domain.MyApplication;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleAssetActivity extends BaseActivity {

	private MyApplication app;
	private RelativeLayout layout;
	private TextView title;
	private ImageButton left_btn;
	private Button  tack_btn;
	private TextView account_tv,newAccount_tv,money_tv,state_tv,time_tv;
	private String borrowName;
	/**
	 * Record id taken from the Intent. It is -1 when the extra is absent, which getServerData
	 * treats as nothing to load.
	 */
	private int id;
	/**
	 * Holds the last responseObject received; it is written only by the handler on the main
	 * thread.
	 */
	private JSONObject jsonObject;
	/**
	 * Status codes carried in Message.arg1 from the loader thread to the handler.
	 */
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;
	private static final int SERVER_NULL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_asset);
		app = MyApplication.getMyApplication();
		Intent intent = getIntent();
		borrowName = intent.getStringExtra("borrowName");
		id = intent.getIntExtra("id", -1);
		initView();
		getServerData();
	}

	private void initView(){
		layout = (RelativeLayout)findViewById(R.id.title);
		title = (TextView)layout.findViewById(R.id.title_txt);
		// Keeps the layout's default title when the name is null or empty.
		if(borrowName!=null&&!borrowName.equals("")&&borrowName.length()>0){
			title.setText(borrowName);
		}
		left_btn = (ImageButton)layout.findViewById(R.id.left_btn);
		View view_parent = (View) left_btn.getParent();
		// Closes the screen when the back button's parent container is clicked.
		view_parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tack_btn = (Button)findViewById(R.id.single_tack_btn);
		tack_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SingleAssetActivity.this,TakeDetailActivity.class);
				startActivity(intent);
			}
		});
		
		account_tv = (TextView)findViewById(R.id.account);
		newAccount_tv = (TextView)findViewById(R.id.newAccount);
		money_tv = (TextView) findViewById(R.id.money);
		state_tv = (TextView) findViewById(R.id.state);
		time_tv = (TextView) findViewById(R.id.time);
		
	}
	
	/**
	 * Fills the five text views from responseObject. account and repaymentAccount arrive as
	 * strings and are parsed to float, and the third figure is their difference: account "1000"
	 * and repaymentAccount "1050" give 50.00. The second figure is always shown as 0.00. Every key
	 * is read before any view is set, so a missing key raises JSONException, which is only logged,
	 * and no view changes.
	 */
	public void showView(JSONObject json){
		float account,newAccount,money;
		String state,time;
		try {
			account = Float.parseFloat(json.getString("account"));
			newAccount = 0f;
			float repaymentAccount = Float.parseFloat(json.getString("repaymentAccount"));
			money = repaymentAccount - account;
			state = json.getString("statusStr");
			time = json.getString("tenderTime");
			account_tv.setText(getFloat(account));
			newAccount_tv.setText(getFloat(newAccount));
			money_tv.setText(getFloat(money));
			state_tv.setText(state);
			// Shows only the first ten characters of tenderTime.
			time_tv.setText(time.substring(0, 10));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Formats to exactly two decimals with no grouping, so 1234.5f gives "1234.50" and 0.5f gives
	 * "0.50". DecimalFormat rounds half-even by default.
	 */
	public String getFloat(float price){
		DecimalFormat decimalFormat=new DecimalFormat("0.00"); 
		String p = decimalFormat.format(price);
		return p;
	}
	
	/**
	 * 跟服务器进行交互
	 */
	private void getServerData() {
		// The request runs off the main thread, and its results reach the views only through
		// handler messages.
		new Thread(){

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// With no valid id, reports SERVER_NULL without contacting the server.
					if (id<0) {
						msg.arg1 = SERVER_NULL;
						handler.sendMessage(msg);
					} else {
						StringBuffer str = new StringBuffer();
						// The request body is built as a JSON string by hand. The id is sent as a
						// quoted string, and getCurrentUser() must return a user here for the
						// token to be read.
						str.append("{\"methodName\":\"investRecordDetail\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",");
						str.append("\"id\":\""+id+"\"");
						str.append(",\"token\":\"");
						str.append(app.getCurrentUser().getToken() + "\"}");
						String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", str.toString());
						Log.e("response", response);
						// A reply that is not a JSON object lands in the JSONException branch and
						// is reported as SERVER_FAILUE.
						JSONObject obj = new JSONObject(response);
						msg.obj = obj;
						msg.arg1 = SERVER_SUCCESS;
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
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == SERVER_FAILUE) {
				LogUtils.showCenterToast(SingleAssetActivity.this, "数据加载失败");
			} else if (msg.arg1 == SERVER_SUCCESS) {
			    JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					try {
						String responseCode = obj.getString("responseCode");
						// Only responseCode "success" updates the views. Any other code leaves the
						// screen unchanged and shows no toast.
						if ("success".equals(responseCode)) {
							jsonObject = obj.getJSONObject("responseObject");
							showView(jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				} 		
			} else if (msg.arg1 == SERVER_NULL) {
				// A missing id gets the same failure toast as a network or parse error.
				LogUtils.showCenterToast(SingleAssetActivity.this, "数据加载失败");
			}
		};
	};
}
