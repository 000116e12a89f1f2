/*
 * Shows guarantee text and pictures for one product, whose id comes from the "product_id" intent
 * extra. onCreate binds the views, then starts two independent worker threads. getServerData posts
 * the whole "borrowRisk" reply, and getServerBitmaps downloads the "borrowPics" images into the
 * shared bitmaps list. Both report back through handler, with a code in msg.arg1, so every view
 * change happens on the main thread. The text reply switches between the content layout and the
 * error layout; the picture reply either shows a toast or fills the list view.
 */
package net.wr.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.wr.adapter.ProjectDecriptionBaseAdapter;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyGuaranteeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * These codes travel in msg.arg1, not msg.what. The first pair belongs to the text request and
	 * the second pair to the picture request.
	 */
	private static final int SERVER_SUCCESS = 1;
	private static final int SERVER_FAILURE = 2;
	private static final int SERVER_SUCCESS_PIC = 3;
	private static final int SERVER_FAILURE_PIC = 4;
	private RelativeLayout buy_exception_rl;
	private LinearLayout connect_success_ll;
	private ListView money_securi_lv;
	private ProjectDecriptionBaseAdapter adpter;
	private TextView guarantee_method_tv,guaranteer_description_tv;
	private TextView money_securi_tv;
	private ImageView left_btn;
	private String product_id;
	/**
	 * Filled on the picture thread, and read by the adapter on the main thread only after
	 * SERVER_SUCCESS_PIC has been posted.
	 */
	private List<Bitmap> bitmaps;
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. Worker
	 * threads only send messages to it.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (SERVER_SUCCESS == msg.arg1) {
				JSONObject obj=(JSONObject) msg.obj;
				if(obj!=null){
					try {
						String responseCode=obj.getString("responseCode");
						// A responseCode other than "success", a missing key (JSONException) or a
						// null obj all end in the error layout.
						if ("success".equals(responseCode)) {
							JSONObject jo=obj.getJSONObject("responseObject");
							if(jo!=null)setUI(jo);
							showNoException(); //显示没有异常
						}else {
							showException();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showException();
					}
				}else{
					showException();
				}
			} else if (SERVER_FAILURE == msg.arg1) {
				showException();
			}else if(SERVER_FAILURE_PIC==msg.arg1){
				LogUtils.showCenterToast(MoneyGuaranteeActivity.this, "请求图片失败");
			}else if(SERVER_SUCCESS_PIC==msg.arg1){
				String message=(String) msg.obj;
				// The picture thread sets msg.obj only when responseCode is not "success". A
				// successful reply therefore arrives with obj null and builds the adapter. A
				// server message is shown as a toast, unless it equals the literal "提交成功", in
				// which case the adapter is built.
				if(message!=null&&!message.equals("提交成功")){
					LogUtils.showCenterToast(MoneyGuaranteeActivity.this, message);
				}else{
				adpter=new ProjectDecriptionBaseAdapter(MoneyGuaranteeActivity.this,bitmaps);
				money_securi_lv.setAdapter(adpter);
				}
			}
		}

		// getString throws if proContentOne, proContentTwo or proContentThree is absent, and the
		// caller turns that into the error layout. Each "<br>" in proContentThree becomes a
		// newline plus a tab, so "a<br>b" shows as two lines.
		private void setUI(JSONObject jo) throws JSONException {
			String guarantee_method=jo.getString("proContentOne");
			String guaranteer_description=jo.getString("proContentThree");
			String money_securi=jo.getString("proContentTwo");
			guarantee_method_tv.setText(guarantee_method);
			guaranteer_description_tv.setText(money_securi);
			if(guaranteer_description!=null)
			money_securi_tv.setText(guaranteer_description.replace("<br>", "\n\t"));
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_guarantee_);
		// Must run before both requests, because they read product_id, which initView sets.
		initView();
		getServerData(); //根据id发送请求，获取数据
		// The two requests run in parallel, so their replies can arrive in either order.
		getServerBitmaps(product_id, "3"); //根据id获取图片
	}

	private void showNoException() {
		connect_success_ll.setVisibility(View.VISIBLE);
		buy_exception_rl.setVisibility(View.GONE);
	}

	private void showException() {
		connect_success_ll.setVisibility(View.GONE);
		buy_exception_rl.setVisibility(View.VISIBLE);
	}

	private void getServerBitmaps(final String id, final String status) {
		new Thread(){
			public void run() {
				final Message msg=new Message();
				// A new list replaces the old one before any download, so each call starts empty.
				bitmaps=new ArrayList<Bitmap>();
				try {
					String string="{\"methodName\":\"borrowPics\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"id\":\""+id+"\",\"status\":\""+status+"\"}";
					String response=ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", string);
					JSONObject obj=new JSONObject(response);
					Log.e("response",response);
					String responseCode=obj.getString("responseCode");
					String responseMessage=obj.getString("responseMessage");
					if("success".equals(responseCode)){
					JSONArray arr=obj.getJSONArray("responseObject");
					if(arr!=null){
						int len=arr.length();
						for(int i=0;i<len;i++){
							JSONObject jo=arr.getJSONObject(i);
							String url=jo.getString("pic");
							
							Log.e("response",url);
							
							// Pictures are fetched one after another on this thread. An
							// IOException from any fetch posts SERVER_FAILURE_PIC, and bitmaps may
							// then already hold the earlier images.
							Bitmap bitmap=ConnectUtils.getServerBitmap(url);
							bitmaps.add(bitmap);
						}
					}
					}else{
						msg.obj=responseMessage;
					}
					// Sent for both a success and a non-success responseCode; the handler tells
					// them apart by msg.obj.
					msg.arg1=SERVER_SUCCESS_PIC;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1=SERVER_FAILURE_PIC;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1=SERVER_FAILURE_PIC;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	private void getServerData() {
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					// Reads the product_id field directly. A null id is concatenated as the text
					// null inside the quotes.
					String string="{\"methodName\":\"borrowRisk\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"id\":\""+product_id+"\"}";
					Log.e("json",string);
					
					String response=ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST", string);
					Log.e("response",response);
					JSONObject obj=new JSONObject(response);
					// The whole parsed reply is forwarded, and the handler checks responseCode.
					msg.arg1=SERVER_SUCCESS;
					msg.obj=obj;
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
			};
		}.start();
	}

	private void initView() {
		Intent intent=getIntent();
		product_id=intent.getStringExtra("product_id"); 
		buy_exception_rl=(RelativeLayout) findViewById(R.id.buy_exception_rl);
		connect_success_ll=(LinearLayout) findViewById(R.id.connect_success_ll);
		money_securi_lv=(ListView) findViewById(R.id.money_securi_lv);
		guarantee_method_tv=(TextView) findViewById(R.id.guarantee_method_tv);
		guaranteer_description_tv=(TextView) findViewById(R.id.guaranteer_description_tv);
		money_securi_tv=(TextView) findViewById(R.id.money_securi_tv);
		left_btn=(ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
