/*
 * Purchase screen for one product. On creation it reads the product id, remaining available amount
 * and minimum amount from the launching intent, then a worker thread posts a tenderPageDetail
 * request. The handler fills in name, rate, term and interest date from that reply, then starts a
 * myBank request whose reply fills the parallel card lists the dropdown indexes into. Worker
 * replies reach the handler tagged by arg1 and switch between the error and content layouts. On
 * submit the amount is checked against the minimum, its multiples and the available amount, then
 * the screen hands off to BuyBindConfirm when cards exist or BuyConfirmActivity otherwise, and
 * finishes.
 */
package net.wr.activity.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.wr.activity.asset.AssetDetailActivity;
import net.wr.adapter.BankChooseBaseAdapter;
import net.wr.domain.MyApplication;
import net.wr.util.ConnectUtils;
import net.wr.util.LogUtils;
import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买的界面
 */
@SuppressLint("NewApi")
public class BuyActivity extends BaseActivity implements View.OnClickListener {
	private TextView buy_product_name, buy_product_interest, buy_deadline,
			pay_bank_name, expect_income_tv, buy_interestData_tv,Agreement;
	private EditText buy_money_et;
	private CheckBox buy_cbox_agree;
	private Button buy_submit_btn;
	private ImageButton left_btn;
	private MyApplication app;
	private LinearLayout buy_choose_method_id, buy_connect_success_ll;
	private ListView bank_choose;
	private BankChooseBaseAdapter adapter;
	private ImageView choose_up_iv;
	private RelativeLayout buy_exception_rl;
	private String product_id = "";
	private String product_name = "";
	private String token = "";
	private String interestData = "";
	private String lowestAccount = "";
	private String expectApr = "";
	private String timeLimit = "";
	private String available = "";
	/**
	 * Five parallel lists appended together per card in reply order, so one index (position) picks
	 * the label, ID card, name, account and bank code of the same card.
	 */
	private List<String> bank_names = new ArrayList<String>();
	private List<String> idcards = new ArrayList<String>();
	private List<String> act_names = new ArrayList<String>();
	private List<String> bank_nums = new ArrayList<String>();
	private List<String> bank_codes = new ArrayList<String>();
	/**
	 * Raw card objects; replaced by a fresh list each time myBankCard's thread starts, and its
	 * emptiness decides isFirst.
	 */
	private List<JSONObject> objs;
	/**
	 * Index into the card lists chosen in the dropdown; -1 means no card has been picked yet.
	 */
	private int position = -1;
	/**
	 * Values carried in Message.arg1 so the one handler can tell which request replied and whether
	 * it failed.
	 */
	private final static int SERVER_FAILUE = 1;
	private final static int SERVER_SUCCESS = 2;
	private final static int SERVER_SUCCESS_MYBANK = 3;
	private final static int SERVER_FAILUE_MYBANK = 4;
	/**
	 * Stays true until the card reply holds at least one card; while true, submit needs no card
	 * and goes to BuyConfirmActivity.
	 */
	private boolean isFirst = true;
	/**
	 * True while the card dropdown is open; toggled by the chooser row and reset when a card is
	 * picked.
	 */
	private boolean chooseFlag = false;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views posted from the worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面信息返回
			if (msg.arg1 == SERVER_SUCCESS) {
				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					try {
						String responseCode = obj.getString("responseCode");
						if ("success".equals(responseCode)) {
							JSONObject jo = obj.getJSONObject("responseObject");
							// Cleared first so that if a later getString throws, calculateIncome
							// finds empty strings and yields an empty income instead of stale
							// figures.
							expectApr = "";
							timeLimit = "";
							interestData = jo.getString("interestData");
							product_name = jo.getString("name");
							expectApr = jo.getString("expectApr");
							timeLimit = jo.getString("timeLimit");
							buy_deadline.setText(timeLimit);
							buy_product_name.setText(product_name);
							buy_product_interest.setText(expectApr + "%");
							buy_interestData_tv.setText(interestData);
							// The card request starts only after product details succeed, so the
							// two requests run one after the other.
							myBankCard();
						} else {
							showException();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showException();
					}
				} else {
					showException();
				}

			} else if (msg.arg1 == SERVER_FAILUE) {
				showException();
			}
			// 我的银行卡的返回
			else if (msg.arg1 == SERVER_SUCCESS_MYBANK) {
				JSONObject obj;
				try {
					obj = (JSONObject) msg.obj;
					if (obj != null) {
						String responseCode = obj.getString("responseCode");
						if ("success".equals(responseCode)) {
							JSONArray arr = obj.getJSONArray("responseObject");
							if (arr != null) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jo = (JSONObject) arr.get(i);
									// Label shown in the dropdown, e.g. accountLastFour "1234"
									// gives the bank name followed by "(1234)".
									bank_names.add(jo.getString("bankName")
											+ "(" + jo.getString("accountLastFour")
											+ ")");
									idcards.add(jo.getString("realCard"));
									act_names.add(jo.getString("realName"));
									bank_nums.add(jo.getString("account"));
									bank_codes.add(jo.getString("bank")); // 银行简称

									objs.add(jo);
								}
							}
							// At least one card makes a selection mandatory on submit; with none
							// the chooser row is hidden.
							if (objs != null && !objs.isEmpty()) {
								isFirst = false;
								buy_choose_method_id.setVisibility(View.VISIBLE);
							} else {
								buy_choose_method_id.setVisibility(View.GONE);
							}
							showNoException();
							// Submit gets this activity as its click listener only here, after
							// both replies succeeded.
							buy_submit_btn.setOnClickListener(BuyActivity.this);
						} else {
							showException();
						}
					} else {
						showException();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showException();
				}
			} else if (msg.arg1 == SERVER_FAILUE_MYBANK) {
				showException();
			}
		}

	};

	/**
	 * initView must run before getServerData, since the handler writes to views and reads the
	 * intent-derived fields it sets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_activity);
		initView();
		getServerData();
	}

	/**
	 * Shows the error layout in place of the content layout; used for every failed or non-success
	 * reply.
	 */
	public void showException() {
		buy_exception_rl.setVisibility(View.VISIBLE);
		buy_connect_success_ll.setVisibility(View.GONE);
	}

	public void showNoException() {
		buy_exception_rl.setVisibility(View.GONE);
		buy_connect_success_ll.setVisibility(View.VISIBLE);
	}

	private void initView() {
		// Intent extras: available is null-checked on submit, lowestAccount feeds the hint, the
		// minimum and the multiple check.
		product_id = getIntent().getStringExtra("product_id");
		available = getIntent().getStringExtra("available");
		lowestAccount =  getIntent().getStringExtra("lowestAccount");
		app = (MyApplication) getApplication();
		buy_interestData_tv = (TextView) findViewById(R.id.buy_interestData_tv);
		buy_connect_success_ll = (LinearLayout) findViewById(R.id.buy_connect_success_ll);
		buy_exception_rl = (RelativeLayout) findViewById(R.id.buy_exception_rl);
		buy_product_name = (TextView) findViewById(R.id.buy_product_name);
		buy_product_interest = (TextView) findViewById(R.id.buy_product_interest);
		buy_deadline = (TextView) findViewById(R.id.buy_deadline);
		buy_money_et = (EditText) findViewById(R.id.buy_money_et);
		buy_cbox_agree = (CheckBox) findViewById(R.id.buy_cbox_agree);
		// Checked before the listener is attached below, so this initial state does not fire it
		// and the button keeps its layout background.
		buy_cbox_agree.setChecked(true);
		buy_submit_btn = (Button) findViewById(R.id.buy_submit_btn);
		pay_bank_name = (TextView) findViewById(R.id.pay_bank_name);
		expect_income_tv = (TextView) findViewById(R.id.expect_income_tv);
		buy_choose_method_id = (LinearLayout) findViewById(R.id.buy_choose_method_id);
		choose_up_iv = (ImageView) findViewById(R.id.choose_up_iv);
		choose_up_iv.setImageDrawable(getResources().getDrawable(
				R.drawable.down));
		buy_choose_method_id.setOnClickListener(this);
		Agreement = (TextView) findViewById(R.id.agreement);
		Agreement.setOnClickListener(this);
		
		// 返回键
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		((View) left_btn.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 选择银行卡
		bank_choose = (ListView) findViewById(R.id.bank_choose);
		bank_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int loc,
					long id) {
				// Picking a card closes the list and resets chooseFlag so the next tap on the
				// chooser reopens it.
				chooseFlag = false;
				position = loc;
				bank_choose.setVisibility(View.GONE);
				pay_bank_name.setText(bank_names.get(loc));
				choose_up_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.down));
			}
		});
		// 提示
		buy_money_et.setHint(lowestAccount + "元起购," + lowestAccount + "元累加");
		buy_money_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("text", s.toString());
				// Income is recomputed on every keystroke; empty or non-numeric text gives an
				// empty string.
				expect_income_tv.setText(calculateIncome());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		left_btn.setOnClickListener(this);
		// 同意协议后才可提交
		buy_cbox_agree
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking makes the button unclickable and grey; onClick also rechecks
						// the box before acting.
						if (isChecked) {
							buy_submit_btn
									.setBackground(getResources()
											.getDrawable(R.drawable.shape_login_btn));
							buy_submit_btn.setClickable(true);
						} else {
							buy_submit_btn
									.setBackground(getResources()
											.getDrawable(R.drawable.shape_gray_bt));
							buy_submit_btn.setClickable(false);
						}
					}
				});
	}

	private void myBankCard() {
		new Thread() {
			public void run() {
				// A new list per call, which the handler then appends to when the reply arrives.
				objs = new ArrayList<JSONObject>();
				Message msg = new Message();
				try {
					String json = "{\"methodName\":\"myBank\",\"version\":\"1.0\"" +
							",\"orderNo\":\"123456789\",\"osType\":\"Android\"," +
							"\"token\":\"" + app.getCurrentUser().getToken() + "\"}";

					// Both requests post a JSON body to the same mobile endpoint; the body carries
					// methodName, a fixed orderNo and the current user's token.
					String response = ConnectUtils
							.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json);
					Log.e("response", "银行卡列表已返回");
					JSONObject obj = new JSONObject(response);
					msg.obj = obj;
					msg.arg1 = SERVER_SUCCESS_MYBANK;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE_MYBANK;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = SERVER_FAILUE_MYBANK;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void getServerData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// The token is kept in a field as well as sent in this request body.
				token = app.getCurrentUser().getToken();
				try {
					String json = "{\"methodName\":\"tenderPageDetail\",\"version\":\"1.0\"" +
							",\"orderNo\":\"123456789\",\"osType\":\"Android\"," +
							"\"id\":\"" + product_id + "\"," + "\"token\":\"" + token
							+ "\"}";
					String response = ConnectUtils
							.getResponceString("http://203.0.113.10:8005/mobile/", "POST", json);
					Log.e("error", response);
					JSONObject obj = new JSONObject(response);
					// A parsed reply is sent as success; the handler then checks its responseCode
					// itself.
					msg.arg1 = SERVER_SUCCESS;
					msg.obj = obj;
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

	/**
	 * 计算收益
	 */
	private String calculateIncome() {
		// Simple daily interest: amount × days × rate% / 365. Example: 10000, timeLimit "30",
		// expectApr "6" gives 10000*30*6/100 = 18000, /365 ≈ 49.32, formatted by
		// AssetDetailActivity.getFloat and suffixed "元". Any parse failure returns "".
		String income = "";
		try {
			float buy_money = Float.parseFloat(buy_money_et.getText()
					.toString());
			int time = Integer.parseInt(timeLimit);
			float expect = Float.parseFloat(expectApr);
			float inc = (buy_money * time * expect / 100) / 365f;
			income = AssetDetailActivity.getFloat(inc) + "元";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return income;
	}

	/**
	 * 是否是整数倍数
	 * 
	 * @param money
	 *            购买金额
	 */
	private boolean isValidPay(float money) {
		boolean is_valid = false;
		// Float remainder against the minimum: 300 % 100 = 0 is valid, 250 % 100 = 50 is not.
		float em = money % Float.parseFloat(lowestAccount);
		if (em == 0)
			is_valid = true;
		else
			is_valid = false;
		return is_valid;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_submit_btn:
			if (buy_cbox_agree.isChecked()) {
				String money = buy_money_et.getText().toString();
				// When cards exist, a card must be chosen first; break leaves the switch without
				// further checks.
				if (!isFirst) {
					if (position == -1) {
						LogUtils.showCenterToast(this, "请选择支付方式");
						break;
					}
				}
				if (money == null || money.equals("")) {
					LogUtils.showCenterToast(this, "请填写购买金额");
				} else {
					// Checks run in order: at least the minimum, a whole multiple of it, then no
					// more than the available amount; each failure shows its own toast.
					if(Float.parseFloat(lowestAccount) <= Float.parseFloat(money)){
						if (isValidPay(Float.parseFloat(money))) {
							if (available != null
									&& Float.parseFloat(available) >= Float
											.parseFloat(money)) {
								Intent buy_submit_btn_intent = new Intent();
								// With cards, the chosen card's details come from the parallel
								// lists at position, plus its bank code.
								if (!isFirst) {
									buy_submit_btn_intent.putExtra("realCard",
											idcards.get(position));
									buy_submit_btn_intent.putExtra("realName",
											act_names.get(position));
									buy_submit_btn_intent.putExtra("account",
											bank_nums.get(position));
									buy_submit_btn_intent.putExtra("buy_money",
											money);
									buy_submit_btn_intent.putExtra(
											"product_id", product_id);
									buy_submit_btn_intent.putExtra(
											"product_name", product_name);
									buy_submit_btn_intent.putExtra(
											"bank_code", bank_codes.get(position));
									buy_submit_btn_intent.setClass(this,
											BuyBindConfirm.class);
								} else {
									buy_submit_btn_intent.putExtra("buy_money",
											money);
									buy_submit_btn_intent.putExtra(
											"product_id", product_id);
									buy_submit_btn_intent.putExtra(
											"product_name", product_name);
									buy_submit_btn_intent.setClass(
											this,
											BuyConfirmActivity.class);
								}

								startActivity(buy_submit_btn_intent);
								// This screen closes after handing off, so backing out of the
								// confirm screen does not return here.
								finish();
							} else {
								LogUtils.showCenterToast(this, "剩余可购买金额不足");
							}

						} else {
							// e.g. lowestAccount "100" gives "购买金额必须为100的整数倍".
							String output = "购买金额必须为"
									+ Integer.parseInt(lowestAccount)
									+ "的整数倍";
							LogUtils.showCenterToast(this, output);
						}
					}else{
						LogUtils.showCenterToast(this, "购买金额不能小于起投金额");
					}
					
					
				}
			}
			break;
		case R.id.buy_choose_method_id:
			if (!chooseFlag) {
				choose_up_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.up));
				bank_choose.setVisibility(View.VISIBLE);
				// The adapter is rebuilt over bank_names each time the list opens.
				adapter = new BankChooseBaseAdapter(this, bank_names);
				bank_choose.setAdapter(adapter);
				chooseFlag = true;
			} else {
				choose_up_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.down));
				bank_choose.setVisibility(View.GONE);
				chooseFlag = false;
			}

			break;
		case R.id.agreement:
			Intent agreement = new Intent(BuyActivity.this,BuyAgreementActivity.class);
			startActivity(agreement);
			break;
		// Same result as tapping the back button's parent, wired separately above.
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
