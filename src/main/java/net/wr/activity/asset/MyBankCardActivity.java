/*
 * Lists the user's bound bank cards fetched from the server and lets the user add a card or act on
 * one through MyCancelBindDialog. onCreate wires the views and calls myBankCard, which sends the
 * request on a worker thread and passes the parsed rows to handler on the UI thread. handler then
 * shows either the list or the empty-state panel. Long-pressing a row gives that card's object to
 * the dialog. Cancelling the dialog, or an OK result from AppendBankCardActivity, calls myBankCard
 * again, so the list is fetched again rather than edited in place.
 */
package net.wr.activity.asset;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.wr.adapter.MyBankCardAdapter;
import net.wr.domain.MyApplication;
import net.wr.myview.MyCancelBindDialog;
import net.wr.util.ConnectUtils;
import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 银行卡管理
 */
public class MyBankCardActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	private MyApplication app;
	private MyCancelBindDialog dialog;
	private ImageButton left_btn;
	private TextView binded_bankCard_tips;
	private LinearLayout blank_my_manage_tips;
	private Button append_btn;
	private static final int SERVER_FAILUE = 1;
	private static final int SERVER_SUCCESS = 2;
	/**
	 * Rows from the latest successful fetch. The long-click listener indexes it by list position,
	 * so it must be the same list the adapter shows.
	 */
	private List<JSONObject> objs;
	private MyBankCardAdapter adapter;
	private String total="";
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_APPEND = 3;   // 追加银行卡
	 @Override
     protected void onCreate(Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.bank_manage_one);
         total=getIntent().getStringExtra("total");
         initViews();
         myBankCard();
     }
	 
	 private void initViews(){
		app = (MyApplication) getApplication();
		dialog = new MyCancelBindDialog(this,
				R.style.MyDialogStyle);
		binded_bankCard_tips = (TextView) findViewById(R.id.binded_bankCard_tips);

		listView = (ListView) findViewById(R.id.blank_info_lv);

		left_btn = (ImageButton) findViewById(R.id.left_btn);
		
		append_btn = (Button) findViewById(R.id.append_btn);
		
		blank_my_manage_tips = (LinearLayout) findViewById(R.id.blank_my_manage_tips);
		
		append_btn.setOnClickListener(this);

		// The listener goes on the back button's parent, so a tap anywhere in that container
		// closes the screen.
		View left_btn_layout = (View) left_btn.getParent();
		left_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyBankCardActivity.this.finish();
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes objs, which is the list handed to the adapter in handler, so
				// the dialog gets the card object of the pressed row.
				dialog.setObj(objs.get(position));
				showDialogPosition();
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});

		// Cancelling the dialog reloads the whole list, so it reflects whatever the dialog
		// changed.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				myBankCard();
			}
		});
	}

	/**
	 * Sizes the dialog from the display before showing it: 90% of the width and 30% of the height,
	 * truncated to int. On a 1080x1920 display that gives 972x576.
	 */
	private void showDialogPosition() {

		dialog.setCanceledOnTouchOutside(true);

		int height = getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindowManager().getDefaultDisplay().getWidth();

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = (int) (width * 0.9);
		lp.height = (int) (height * 0.3);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * 请求服务器绑定的银行卡信息
	 * 
	 */
	private void myBankCard() {
		new Thread() {
			public void run() {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				Message msg = new Message();
				try {
					// The request body is built by string concatenation and carries the method
					// name and the current user's token.
					String json = "{\"methodName\":\"myBank\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"token\":\""
							+ app.getCurrentUser().getToken() + "\"}";
					String response = ConnectUtils.getResponceString(
							"http://203.0.113.10:8005/mobile/", "POST", json);
					Log.e("response", "银行卡列表已返回");
					JSONObject obj = new JSONObject(response);
					// getJSONArray throws JSONException when responseObject is missing or is not
					// an array, and that case ends in the failure branch below.
					JSONArray arr = obj.getJSONArray("responseObject");
					if (null != arr) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jo = (JSONObject) arr.get(i);
							rows.add(jo);
						}
					}
					msg.obj = rows;
					msg.arg1 = SERVER_SUCCESS;
					// Results go through handler because views may only be touched on the UI
					// thread. The handler is created with the activity on that thread.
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
			// A failed request and an empty list both show the same empty-state panel and hide the
			// list and its header.
			if (msg.arg1 == SERVER_FAILUE) {
				blank_my_manage_tips.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				binded_bankCard_tips.setVisibility(View.GONE);
			} else if (msg.arg1 == SERVER_SUCCESS) {
				objs = (List<JSONObject>) msg.obj;
				if (objs == null || objs.isEmpty()) {
					listView.setVisibility(View.GONE);
					binded_bankCard_tips.setVisibility(View.GONE);
					blank_my_manage_tips.setVisibility(View.VISIBLE);
				} else {
					binded_bankCard_tips.setVisibility(View.VISIBLE);
					blank_my_manage_tips.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// Each successful load builds a new adapter instead of updating the old one.
					adapter = new MyBankCardAdapter(MyBankCardActivity.this,
							objs);
					listView.setAdapter(adapter);
				}
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only an OK result reloads the list. A cancelled add-card screen leaves it as it is.
		if (resultCode == RESULT_OK)
		{

			switch (requestCode) {

			case REQUEST_APPEND:
			    myBankCard();// 追加银行卡后重新加载列表

			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.append_btn:
			Intent intent=new Intent();
			intent.setClass(this, AppendBankCardActivity.class);
			startActivityForResult(intent, REQUEST_APPEND);
			break;

		default:
			break;
		}
		
	}
}
