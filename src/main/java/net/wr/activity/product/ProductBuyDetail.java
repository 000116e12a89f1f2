/*
 * Shows the detail screen for one lending product. initView reads the id, name, minimum amount,
 * expected rate and term from the launching intent, binds the views and prepares the calculator
 * dialog. getServerData then fetches "borrowBaseDetail" on a worker thread, stores the reply's
 * responseObject in the shared field obj and posts SERVER_SUCCESS. On the main thread, handler
 * then calls setViewData to fill the screen and switches away from the error layout. onClick sends
 * the user to login or purchase depending on the stored user token, and opens the description,
 * tender-count and guarantee screens, each of which receives product_id.
 */
package net.wr.activity.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.wr.activity.login.LoginActivity;
import net.wr.activity.pay.BuyActivity;
import net.wr.domain.MyApplication;
import net.wr.domain.User;
import net.wr.myview.CalculateDialog;
import net.wr.util.ConnectUtils;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because setViewData calls View.setBackground.
 */
@SuppressLint("NewApi")
public class ProductBuyDetail extends BaseActivity implements
		View.OnClickListener {

	private TextView product_hkDate_tv;
	private TextView product_qxDate_tv;
	private static final int SERVER_SUCCESS = 1;
	private static final int SERVER_FAILURE = 2;
	private TextView product_detail_title;
	private TextView product_sold_percent;
	private TextView product_enable_sell;
	private TextView product_pro_describe;
	private TextView product_buy_count;
	private RelativeLayout product_tenderCount_layout;
	private TextView product_deadline;
	private TextView product_day_or_month;
	private TextView product_begin_money;
	private TextView product_detail_money;
	private TextView product_guarantee_tv;
	private TextView product_Expected;
	/**
	 * These empty defaults are replaced in initView by getStringExtra, which returns null when an
	 * extra is missing.
	 */
	private String product_id = "";
	/**
	 * Refreshed from each server reply and passed on to the purchase screen.
	 */
	private String available = "";
	private RelativeLayout product_guarantee_rl;
	private ImageButton left_btn;
	private TextView tv_tips_date;
	private LinearLayout buy_connect_success_ll;
	private ProgressBar product_sell_pb;
	/**
	 * Written by the worker thread, and read by setViewData on the main thread only after
	 * SERVER_SUCCESS is posted. It is null until the first reply.
	 */
	private JSONObject obj;
	private RelativeLayout buy_exception_rl;
	private RelativeLayout product_pro_describe_detail;
	private ImageView calculate_iv;
	private MyApplication app;
	private static final int REQUEST_LOGIN = 10;
	private Button product_buy_btn;
	private ImageView iv_status_flag;
	private LinearLayout ll_isUnSellable, ll_isSellable;
	private String product_name = "";
	private String lowestAccount = "";
	private String timeLimitDay = "";
	//预期年化收益,用于计算器的设定
	private String expectApr = "";
	private CalculateDialog calDialog;
	// 根据服务器的返回，设置界面的内容
	private void setViewData() {
		// Every value starts empty, and completeInteger starts at "0". If a getString throws
		// part-way, the values read before it are still displayed and the rest show empty text,
		// because the catch only logs.
		String completePercent = "", completeInteger = "0";
		// The local expectApr shadows the field, so the rate displayed comes from the server while
		// the calculator keeps the rate from the intent.
		String account = "", isday = "", expectApr = "", borrowDescription = "", 
				qxDate = "", statusStr = "", hkDate = "", borrowRisk = "",tenderCount="";
		try {
			statusStr = obj.getString("statusStr");// 是否可投的标识（售罄，还款中，已还款，可投资）
			completePercent = obj.getString("completePercent");
			completeInteger = obj.getString("completeInteger");
			account = obj.getString("account");
			expectApr = obj.getString("expectApr");
			isday = obj.getString("isday");
			available = obj.getString("available");
			tenderCount = obj.getString("tenderCount");
			borrowDescription = obj.getString("borrowDescription");
			hkDate = obj.getString("hkDate");
			qxDate = obj.getString("qxDate");
			borrowRisk = obj.getString("borrowRisk");

			// isday "0" reads timeLimit as months; any other value reads timeLimitDay as days. A
			// missing isday throws earlier and skips both branches.
			if ("0".equals(isday)) {// 按月计算 产品期限
				product_day_or_month.setText("理财期限  (月)");
				String timeLimit = obj.getString("timeLimit");
				product_deadline.setText(timeLimit);
			} else {
				product_day_or_month.setText("理财期限  (天)");
				// This local shadows the field of the same name, so the term given to the
				// calculator stays the intent value.
				String timeLimitDay = obj.getString("timeLimitDay");
					product_deadline.setText(timeLimitDay);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 是否可投标 进行逻辑处理
		if ("售罄".equals(statusStr) == true
				|| "还款中".equals(statusStr) == true
				|| "已还款".equals(statusStr) == true) {
			// The three listed statusStr values hide the sellable block, pick a flag image per
			// status, disable the buy button and show hkDate in the tips text. Any other value
			// keeps the product sellable, including an empty one left by a parse failure.
			ll_isUnSellable.setVisibility(View.VISIBLE);
			ll_isSellable.setVisibility(View.GONE);

			if ("售罄".equals(statusStr) == true) {
				iv_status_flag.setBackground(getResources().getDrawable(
						R.drawable.wait_repayment));
			} else if ("还款中".equals(statusStr) == true) {
				iv_status_flag.setBackground(getResources().getDrawable(
						R.drawable.ready_repayment));
			} else if ("已还款".equals(statusStr) == true) {
				iv_status_flag.setBackground(getResources().getDrawable(
						R.drawable.been_repayment));
			}

			// All three closed states get the same gray button and label; only the flag image
			// differs.
			product_buy_btn.setBackgroundResource(R.drawable.shape_gray_bt);
			product_buy_btn.setText("售罄");
			product_buy_btn.setClickable(false);
			
			tv_tips_date.setText(hkDate);
		} else {
			ll_isUnSellable.setVisibility(View.GONE);
			ll_isSellable.setVisibility(View.VISIBLE);
		}
		
		
		product_hkDate_tv.setText(hkDate);
		product_qxDate_tv.setText(qxDate);
		
		product_detail_title.setText(product_name);
		product_sold_percent.setText(completePercent);
		product_enable_sell.setText(available);
		product_begin_money.setText(lowestAccount);
		product_detail_money.setText(account);
		// A percent sign is appended, so "8.5" shows as "8.5%".
		product_Expected.setText(expectApr + "%");
		product_buy_count.setText(tenderCount);
		product_pro_describe.setText(borrowDescription);
		
		if (borrowRisk != null) {
			// Each "<br>" becomes "\n\r", so "a<br>b" shows on two lines.
			product_guarantee_tv.setText(borrowRisk.replace("<br>", "\n\r"));
		}

		// completeInteger goes into the bar whose maximum initView sets to 100. A value such as
		// "12.5" makes parseInt throw NumberFormatException, which is not caught here.
		if (completeInteger == null || completeInteger.equals(""))
			product_sell_pb.setProgress(0);
		else
			product_sell_pb.setProgress(Integer.parseInt(completeInteger));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// SERVER_SUCCESS only means the reply parsed and contained a responseObject;
			// responseCode is never checked.
			if (SERVER_SUCCESS == msg.arg1) {
				setViewData();
				showNoException(); // 显示没有异常
			} else if (SERVER_FAILURE == msg.arg1) {
				showException();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details);

		initView();
		// When product_id is empty, getServerData posts nothing, so neither showException nor
		// showNoException runs.
		getServerData();

	}

	public void showException() {
		buy_exception_rl.setVisibility(View.VISIBLE);
		buy_connect_success_ll.setVisibility(View.GONE);
	}

	public void showNoException() {
		buy_exception_rl.setVisibility(View.GONE);
		buy_connect_success_ll.setVisibility(View.VISIBLE);
	}

	private void initView() {
		Intent intent = getIntent();
		product_id = intent.getStringExtra("product_id");
		product_name = intent.getStringExtra("product_name");
		lowestAccount = intent.getStringExtra("lowestAccount");
		//需要把expectApr传入计算器
		expectApr = intent.getStringExtra("expectApr");
		//获取期限信息，用于传递计算器的计算对话框
		timeLimitDay = intent.getStringExtra("timeLimitDay");
		app = (MyApplication) this.getApplication();
		buy_connect_success_ll = (LinearLayout) findViewById(R.id.buy_connect_success_ll);
		buy_exception_rl = (RelativeLayout) findViewById(R.id.buy_exception_rl);
		product_pro_describe_detail = (RelativeLayout) findViewById(R.id.product_pro_describe_detail);
		product_guarantee_rl = (RelativeLayout) findViewById(R.id.product_guarantee_rl);
		product_guarantee_rl.setOnClickListener(this);
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		product_pro_describe = (TextView) findViewById(R.id.product_pro_describe);
		//添加还款时间显示
		product_hkDate_tv =(TextView) findViewById(R.id.product_hkDate_tv);
		//添加起息时间显示
		product_qxDate_tv =(TextView) findViewById(R.id.product_qxDate_tv);
		//已出借百分比
		product_sold_percent = (TextView) findViewById(R.id.product_sold_percent);
		//可出借金额
		product_enable_sell = (TextView) findViewById(R.id.product_enable_sell);
		//起出金额
		product_begin_money = (TextView) findViewById(R.id.product_begin_money);
		product_day_or_month = (TextView) findViewById(R.id.product_day_or_month);
		product_deadline = (TextView) findViewById(R.id.product_deadline);
		//标题信息
		product_detail_title = (TextView) findViewById(R.id.product_detail_title);
		//项目总额
		product_detail_money = (TextView) findViewById(R.id.product_detail_money);
		//预期年化收益率
		product_Expected = (TextView) findViewById(R.id.product_Expected);
		product_guarantee_tv = (TextView) findViewById(R.id.product_guarantee_tv);
		product_buy_btn = (Button) findViewById(R.id.product_buy_btn);
		product_sell_pb = (ProgressBar) findViewById(R.id.product_sell_pb);
		product_buy_count = (TextView) findViewById(R.id.product_buy_count);
		calculate_iv = (ImageView) findViewById(R.id.calculate_iv);
		ll_isUnSellable = (LinearLayout) findViewById(R.id.ll_isUnSellable);
		ll_isSellable = (LinearLayout) findViewById(R.id.ll_isSellable);
		tv_tips_date = (TextView) findViewById(R.id.tv_tips_date);
		iv_status_flag = (ImageView) findViewById(R.id.iv_status_flag);
		product_tenderCount_layout=(RelativeLayout)findViewById(R.id.product_tenderCount_layout);
		// 设置最大进度值
		product_sell_pb.setMax(100);
		// 点击事件的设置
		product_buy_btn.setOnClickListener(this);
		product_tenderCount_layout.setOnClickListener(this);
		product_pro_describe_detail.setOnClickListener(this);
		calculate_iv.setOnClickListener(this);
		// 对话框的设置
		calDialog =new CalculateDialog(this, R.style.MyDialogStyle);;
		// The calculator defaults parse the extras lowestAccount, timeLimitDay and expectApr as
		// numbers. A missing or non-numeric extra therefore throws during onCreate. For example,
		// "100", "30" and "8.5" become 100f, 30 and 8.5f.
		calDialog.setContentView(R.layout.activity_calculate_dialog);
		// 设置默认值： 起投金额，期限，投资收益
		
		calDialog.setDefaultValue(Float.parseFloat(lowestAccount),Integer.parseInt(timeLimitDay), Float.parseFloat(expectApr));
		
		//返回事件监听
		View parentView = (View) left_btn.getParent();
		// The back action is attached to the parent of left_btn, not to the button itself. Taps
		// that reach this parent close the screen.
		parentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	//计算器的对话框
	public void showHereDialog(){ 
		// Reuses the single dialog created in initView on every tap. The dialog is centered, and a
		// touch outside it cancels it.
		Window dlgWindow = calDialog.getWindow();
		// 设置位置（居中）
		dlgWindow.setGravity(Gravity.CENTER_HORIZONTAL  | Gravity.CENTER_VERTICAL );  
		calDialog.setCanceledOnTouchOutside(true);  
        calDialog.show();
	}

	private void getServerData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Returns before any message is sent when no id is known.
				if (product_id == null || product_id.equals("")) {
					return;
				}
				try {
					// Unlike the other requests, the id is inserted without quotes, so it enters
					// the JSON as a bare token such as a number.
					String string = "{\"methodName\":\"borrowBaseDetail\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\",\"id\":"
							+ product_id + "}";
					String response = ConnectUtils.getResponceString(
							"http://203.0.113.10:8005/mobile/", "POST", string);
					Log.e("response", response);
					Log.e("response", string);
					JSONObject object = new JSONObject(response);
					// getJSONObject throws when responseObject is missing or is not an object,
					// which leads to SERVER_FAILURE.
					obj = object.getJSONObject("responseObject");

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

			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Parses dateStr as "yyyy-MM-dd" and compares it with today's date, which is formatted and
	 * reparsed the same way so it is truncated to midnight. It returns true only for a strictly
	 * later day: tomorrow gives true and today gives false. An unparsable string is logged and
	 * gives false.
	 */
	public static boolean caculateDate(String dateStr) {
		boolean b = false;
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date date1 = dataFormat.parse(dateStr);
			Date date2 = new Date(System.currentTimeMillis());

			String tempStr = dataFormat.format(date2);
			Date nowDate = dataFormat.parse(tempStr);
			if (date1.getTime() > nowDate.getTime())
				b = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_buy_btn:// 是否登录逻辑处理
			// A null user, or a user without a token, goes to login with REQUEST_LOGIN.
			// onActivityResult does nothing, so after logging in the user has to tap buy again.
			User user = app.getCurrentUser();
			Intent intent = new Intent();
			if (user == null || user.getToken() == null) {
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else {
				// available holds the value from the last server reply, or whatever initial value
				// remains if no reply has arrived.
				intent.putExtra("product_id", product_id);
				intent.putExtra("lowestAccount", lowestAccount);
				intent.putExtra("available", available);
				intent.setClass(this, BuyActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.product_pro_describe_detail:
			Intent product_pro_describe_detail = new Intent();
			product_pro_describe_detail.setClass(this,
					ProjectDescription.class);

			product_pro_describe_detail.putExtra("product_id", product_id);
			startActivity(product_pro_describe_detail);
			break;
		case R.id.product_tenderCount_layout:
			Intent product_id_intent = new Intent();
			product_id_intent.setClass(this,
					ProductTenderCount.class);
			
			product_id_intent.putExtra("product_id", product_id);
			startActivity(product_id_intent);
			break;
		case R.id.calculate_iv://计算器按钮
			showHereDialog();
			break;
		case R.id.product_guarantee_rl://保证信息界面
			Intent product_guarantee_rl_intent = new Intent();
			product_guarantee_rl_intent.setClass(this,
					MoneyGuaranteeActivity.class);
			
			product_guarantee_rl_intent.putExtra("product_id", product_id);
			startActivity(product_guarantee_rl_intent);
			break;

		}
	}
}
