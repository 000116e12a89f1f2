/*
 * Shows one product's description text and a list of its pictures, both fetched for the intent's
 * "product_id". onCreate starts two independent background threads: getServerData sends
 * "borrowProduct", and getServerBitmaps sends "borrowPics" with status "2" and downloads each
 * listed picture through ConnectUtils. Both report to one main-thread Handler, told apart by four
 * arg1 codes. Text replies fill three TextViews and switch between a content layout and an error
 * layout; picture replies either toast a message or bind the downloaded bitmaps to a ListView. The
 * two replies can arrive in either order.
 */
package net.wr.activity.product;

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

public class ProjectDescription extends BaseActivity implements View.OnClickListener {

	private String product_id = "";
	private ImageView left_btn;
	private TextView project_descrip_money;
	private TextView project_descrip_use;
	private TextView project_descrip_background;
	private ListView project_descrip_pic;
	/**
	 * Filled on the picture thread and read by the handler after SERVER_SUCCESS_PIC is posted.
	 */
	private List<Bitmap> bitmaps;
	private ProjectDecriptionBaseAdapter adpter ;
	/**
	 * The success and error layouts are switched together by showNoException and showException.
	 */
	private LinearLayout connect_success_ll;
	private RelativeLayout buy_exception_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_description);

		initView();
		getServerData();
		// Runs alongside getServerData; it relies on product_id already set by initView.
		getServerBitmaps(product_id,"2");
	}
	
	private void showNoException() {
		connect_success_ll.setVisibility(View.VISIBLE);
		buy_exception_rl.setVisibility(View.GONE);
	}
	
	private void showException() {
		connect_success_ll.setVisibility(View.GONE);
		buy_exception_rl.setVisibility(View.VISIBLE);
	}

	private void initView() {
		product_id = getIntent().getStringExtra("product_id");
		
		buy_exception_rl = (RelativeLayout) findViewById(R.id.buy_exception_rl);
		connect_success_ll = (LinearLayout) findViewById(R.id.connect_success_ll);
		
		project_descrip_money = (TextView) findViewById(R.id.project_descrip_money);
		project_descrip_use = (TextView) findViewById(R.id.project_descrip_use);
		project_descrip_background = (TextView) findViewById(R.id.project_descrip_background);
		project_descrip_pic = (ListView) findViewById(R.id.project_descrip_pic);
		// The parent view also finishes the activity, widening the tap area beyond the icon.
		left_btn = (ImageView) findViewById(R.id.left_btn);
		((View) left_btn.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Codes 1 and 2 belong to the text request, where obj is the parsed reply; 3 and 4 belong to
	 * the pictures, where obj is a server message or null.
	 */
	private static final int SERVER_SUCCESS = 1;
	private static final int SERVER_FAILURE = 2;
	private static final int SERVER_SUCCESS_PIC = 3;
	private static final int SERVER_FAILURE_PIC = 4;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (SERVER_SUCCESS == msg.arg1) {
				JSONObject obj = (JSONObject) msg.obj;
				// A null payload is handled like a failed request.
				if (obj != null) {
					try {
						String responseCode = obj.getString("responseCode");
						if ("success".equals(responseCode)) {
							// A missing or non-object responseObject throws JSONException, which
							// also leads to the error layout.
							JSONObject jo = obj.getJSONObject("responseObject");
							if (jo != null) {
								setUI(jo);
							}
							showNoException();
						} else {
							// Any code other than "success" hides the content and shows the error
							// layout, with no message.
							showException();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showException();
					}
				} else {
					showException();
				}
			} else if (SERVER_FAILURE == msg.arg1) {
				showException();
			}else if(SERVER_FAILURE_PIC == msg.arg1) {
					LogUtils.showCenterToast(ProjectDescription.this, "请求图片失败");
			}else if(SERVER_SUCCESS_PIC == msg.arg1) {
				String message = (String) msg.obj;
				// The picture thread sets obj only for a non-success code, so null means success
				// and binds the bitmaps. Example: code "fail" with message M shows M as a toast
				// and no adapter is set; a message equal to the fixed string here also takes the
				// adapter branch.
				if(message!=null&&!message.equals("提交成功")) {
					LogUtils.showCenterToast(ProjectDescription.this, message);
				} else {
					adpter = new ProjectDecriptionBaseAdapter(ProjectDescription.this, bitmaps);
					project_descrip_pic.setAdapter(adpter);
				}
			}

		}

		// Maps proContentOne to the money view, proContentTwo to the use view and proContentThree
		// to the background view.
		private void setUI(JSONObject jo) throws JSONException {
			String proContentOne = jo.getString("proContentOne");
			String proContentThree = jo.getString("proContentThree");
			String proContentTwo = jo.getString("proContentTwo");
			project_descrip_money.setText(proContentOne);
			project_descrip_use.setText(proContentTwo);
			if(proContentThree!=null) {
				// Example: "a<br>b" is shown as "a", a line break, a tab, then "b".
				project_descrip_background.setText(proContentThree.replace("<br>", "\n\t"));
			}
			
		}

	};
	/**
	 * id and status are sent as strings; onCreate passes status "2".
	 */
	private void getServerBitmaps(final String id,final String status) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Reset before the request, so a failed run leaves no bitmaps from an earlier one.
				bitmaps = new ArrayList<Bitmap>();
				try {
					JSONObject request = new JSONObject();
					request.put("methodName", "borrowPics");
					request.put("version", "1.0");
					request.put("orderNo", "123456789");
					request.put("osType", "Android");
					request.put("id", String.valueOf(id));
					request.put("status", String.valueOf(status));
					String json = request.toString();
					String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST",json);
					JSONObject obj = new JSONObject(response);
					Log.e("response", response);
					String responseCode = obj.getString("responseCode");
					// Read before the code check, so a reply without responseMessage fails as
					// SERVER_FAILURE_PIC even when the code is "success".
					String responseMessage = obj.getString("responseMessage");
					if("success".equals(responseCode)) {//当code为success时，继续下一步，当code为fail时，弹出提示显示对应的提示信息
						JSONArray arr = obj.getJSONArray("responseObject");
						if(arr!=null) {
							int len = arr.length();
							for(int i=0;i<len;i++) {
								JSONObject jo = arr.getJSONObject(i);
								// A missing "pic" key throws JSONException and the whole batch is
								// reported as failed, though earlier downloads stay in bitmaps.
								String pic = jo.getString("pic");
								Log.e("response", pic);
								// Pictures download one after another on this thread, and the list
								// keeps the server's order.
								Bitmap bitmap = ConnectUtils.getServerBitmap(pic);
								bitmaps.add(bitmap);
							}
						}
					}else {
						msg.obj=responseMessage;
					}
					// SERVER_SUCCESS_PIC is sent for server-side failures too; the handler tells
					// them apart by obj.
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

			}
		}.start();
	}
	/**
	 * Same request envelope as the picture call but with "borrowProduct" and no status; the whole
	 * parsed reply goes to the handler, which checks responseCode.
	 */
	private void getServerData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject request = new JSONObject();
					request.put("methodName", "borrowProduct");
					request.put("version", "1.0");
					request.put("orderNo", "123456789");
					request.put("osType", "Android");
					request.put("id", String.valueOf(product_id));
					String json = request.toString();
					Log.e("json", json);
					String response = ConnectUtils.getResponceString("http://203.0.113.10:8005/mobile/", "POST",json);
					Log.e("response", response);
					JSONObject obj = new JSONObject(response);
					msg.arg1 = SERVER_SUCCESS;
					msg.obj=obj;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILURE;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILURE;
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

		default:
			break;
		}
	}

}
