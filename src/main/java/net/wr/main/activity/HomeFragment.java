/*
 * Shows a home screen with one featured product, a rotating banner carousel and a scrolling
 * announcement bar, each loaded by its own background thread started from onCreateView. Each
 * thread posts a Message whose arg1 holds a status code to the handler field, which runs on the
 * main thread, drops the message once the fragment is detached, and fills the matching views.
 * Product values parsed there are kept in fields and later passed as intent extras when the
 * product panel or buy button is tapped. The carousel is built only after the banner bitmaps
 * arrive; a daemon Timer then advances it every five seconds through a second handler, and
 * onDestroyView cancels that timer.
 */
package net.wr.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.wr.activity.login.LoginActivity;
import net.wr.activity.more.HomeVpActivity;
import net.wr.activity.pay.BuyActivity;
import net.wr.activity.product.ProductBuyDetail;
import net.wr.domain.Announcement;
import net.wr.domain.Banner;
import net.wr.domain.MyApplication;
import net.wr.domain.User;
import net.wr.util.ConnectUtils;
import net.wr.wallect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */
@SuppressLint({"NewApi", "CutPasteId"})
public class HomeFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private Activity context;
	private View view;
	private LinearLayout home_product_detail;
	// 展示产品信息
	private TextView home_product_name;
	private TextView home_earning_data_one;
	private TextView home_deadline_text;
	// 维护跳转到购买界面的Button点击
	private Button home_buy_btn;
	// 维护Viewpager
	private ViewPager home_viewPager;
	// 跑马灯公告栏
	private LinearLayout home_announce_bar;
	private TextView home_announcement_text;
	private ImageView home_announcement_delete_img;
	private LinearLayout connect_success_ll;
	private RelativeLayout buy_exception_rl;
	// Starts empty; onClick treats an empty id as "no product loaded yet" and ignores taps on the
	// detail panel and the buy button.
	private String product_id = "";
	private String product_name = "";
	private String lowestAccount = "";
	private String timeLimitDay = "";
	private String expect = "";
	private String available = "";
	private Button home_product_status;
	// Created in setHomeBannerPagerUI, so it stays null until banners load, which is why
	// onDestroyView checks for null.
	private Timer timer;

	private MyApplication app;
	/**
	 * 放置小圆点的组件
	 */
	private ViewGroup dotGroup;
	/**
	 * 存储小圆点对象
	 */
	private List<ImageView> dots;
	/**
	 * 存储广告ImageView
	 */
	private List<ImageView> mImageViews;
	/**
	 * 存储首页Banner
	 */
	private List<Banner> banners;
	/**
	 * 存储首页公告
	 */
	private List<Announcement> anns;

	// 消息成功
	private static final int SUCCESS_SERVER = 1;
	// 消息失败
	private static final int FAILURE_SERVER = 2;
	// 服务器Banner消息
	private static final int SUCCESS_SERVER_BANNER = 3;
	// 服务器公告消息
	private static final int SUCCESS_SERVER_ANNOUNCEMENT = 4;

	// Request code passed to startActivityForResult when the buy button is tapped with no
	// logged-in user.
	private static final int REQUEST_LOGIN = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_fragment, container, false);
		// initView must come first: it fills the view and app fields that the handler callbacks
		// and click listeners read.
		initView();
		getServerData(1, 1);// 呼出服务器的请求
		getBannerImageView();// 呼出首页Banner
		getHornAnnouncements();// 呼出公告加载
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the daemon timer thread so it no longer posts page changes once the view is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 显示ViewPager
	 *
	 * @param bitmaps
	 */
	private void setHomeBannerPagerUI(List<Bitmap> bitmaps) {
		if (bitmaps != null) {
			/**
			 *添加小圆点
			 */
			int len = bitmaps.size();
			// One dot per bitmap; dot 0 gets point_two as the selected marker because the pager
			// opens at page 0, and setDotBackground keeps this in step afterwards.
			dots = new ArrayList<ImageView>();
			for (int i = 0; i < len; i++) {// 创建数量个小圆点并添加到ViewGroup对象中，存到dot里
				ImageView img = new ImageView(getActivity());
				img.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				if (i == 0) {
					img.setBackgroundResource(R.drawable.point_two);
				} else {
					img.setBackgroundResource(R.drawable.point_one);
				}
				dots.add(img);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				params.leftMargin = 10;
				params.rightMargin = 10;
				dotGroup.addView(img, params);// 添加到ViewGroup对象中

			}
			mImageViews = new ArrayList<ImageView>();
			for (int i = 0; i < len; i++) {
				final ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 设置图片不等比缩放到imageView的大小
				imageView.setImageBitmap(bitmaps.get(i));
				// The tag holds the banner index so the click listener can find its Banner; index
				// i in bitmaps matches index i in banners because getBannerImageView builds both
				// in the same order.
				imageView.setTag(i);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int num = Integer.parseInt(imageView.getTag()
								.toString());
						String url = banners.get(num).getUrl();
						if (url != null && url.length() > 0) {
							Log.e("URL", url);

							if (app.getCurrentUser() != null) {
								// With a logged-in user the token is appended as a query
								// parameter, e.g. "x" becomes "x?token=abc".
								url = url + "?token=" + app.getCurrentUser().getToken();
							}
							Intent intent = new Intent(getActivity(),
									HomeVpActivity.class);
							intent.putExtra("URL", url);
							startActivity(intent);
						}

					}
				});//点击事件
				mImageViews.add(imageView);
			}

		}

		/**
		 * 给ViewPager添加适配器
		 */
		home_viewPager.setAdapter(new MyAdapter());

		/**
		 * 添加定时器
		 */
		timer = new Timer(true);
		TimerTask task = new timerTask();
		// First run after 5000 ms, then every 5000 ms; Timer(true) makes the timer thread a
		// daemon.
		timer.schedule(task, 1000 * 5, 1000 * 5);// 定时5s，指定5s后执行task

	}
	// 更新UI线程
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment is detached; returning here keeps view
			// updates from running on a fragment that is no longer attached.
			if (!isAdded()) {// 界面已离开
				return;
			}
			// FAILURE_SERVER is sent by all three loaders, so a failed banner or announcement load
			// also shows the product error panel.
			if (msg.arg1 == SUCCESS_SERVER) {
				JSONObject obj = (JSONObject) msg.obj;
				setHomeProductUI(obj);//显示首页产品资料
			} else if (msg.arg1 == FAILURE_SERVER) {
				showException();
			} else if (msg.arg1 == SUCCESS_SERVER_BANNER) {
				List<Bitmap> bitmaps = (List<Bitmap>) msg.obj;
				setHomeBannerPagerUI(bitmaps);
			} else if (msg.arg1 == SUCCESS_SERVER_ANNOUNCEMENT) {
				// The text comes from the anns field, set by the announcement thread before it
				// sent this message, which has no payload. With no announcements the bar keeps its
				// layout visibility.
				if (anns != null && !anns.isEmpty()) {
					int len = anns.size();
					StringBuffer buff = new StringBuffer();
					for (int i = 0; i < len; i++) {
						String title = anns.get(i).getName();
						String content = anns.get(i).getSummary();
						// E.g. name "A" and summary "B" give "【A】 B   "; all entries join into one
						// line for the marquee.
						buff.append("【" + title + "】" + " " + content + "   ");
					}
					home_announce_bar.setVisibility(View.VISIBLE);
					home_announcement_text.setText(buff.toString());
				}
			}
		};

	};

	private void setHomeProductUI(JSONObject obj) {
		// Cleared first so a parse failure partway through leaves these two empty instead of
		// holding an earlier product's values.
		timeLimitDay = "";
		expect = "";

		if (obj != null) {
			try {
				// getString throws JSONException when a key is absent, which lands in the catch
				// below and shows the error panel, so each key read here is required.
				product_id = obj.getString("id");
				product_name = obj.getString("name");
				lowestAccount = obj.getString("lowestAccount");
				available = obj.getString("available");
				expect = obj.getString("expectApr");
				String name = obj.getString("name");
				String statusStr = obj.getString("statusStr");
				String isDay = obj.getString("isday");
				String qxDate = obj.getString("qxDate");
				timeLimitDay = obj.getString("timeLimitDay");

				// isday "0" means the term is in months from timeLimit, otherwise days from
				// timeLimitDay; e.g. isday "0", timeLimit "3" gives "期限3月".
				if ("0".equals(isDay)) {
					String timeLimit = obj.getString("timeLimit");
					home_deadline_text.setText("期限" + timeLimit + "月");
				} else {
					home_deadline_text.setText("期限" + timeLimitDay + "天");
				}

				if ("预告".equals(statusStr)) {
					home_product_status.setBackgroundColor(getResources()
							.getColor(R.color.presell_statue));
				} else if ("热销".equals(statusStr)) {
					home_product_status.setBackgroundColor(getResources()
							.getColor(R.color.hot_sell_statue));
				} else if ("售罄".equals(statusStr)
						|| !ProductBuyDetail.caculateDate(qxDate)) {
					home_product_status.setBackgroundColor(getResources()
							.getColor(R.color.sold_out_statue));
					home_buy_btn.setClickable(false);
					home_buy_btn.setText("已售罄");
					home_buy_btn.setBackgroundResource(R.drawable.shape_gray_bt);
				} else if ("还款中".equals(statusStr)) {
					home_product_status.setBackgroundColor(getResources()
							.getColor(R.color.green_statue));
					home_buy_btn.setClickable(false);
					home_buy_btn.setText("已售罄");
					home_buy_btn.setBackgroundResource(R.drawable.shape_gray_bt);
				} else if ("已还款".equals(statusStr)) {
					home_product_status.setBackgroundColor(getResources()
							.getColor(R.color.repayment_statue));
					home_buy_btn.setClickable(false);
					home_buy_btn.setText("已售罄");
					home_buy_btn.setBackgroundResource(R.drawable.shape_gray_bt);
				}
				home_product_status.setText(statusStr);
				home_product_name.setText(name);
				home_earning_data_one.setText(expect);
				Log.i("response", "首页标的状态情况：" + statusStr);
				// Reached only when every field parsed, so the content panel replaces the error
				// panel.
				showNoException();

			} catch (JSONException e) {
				e.printStackTrace();
				showException();
			}

		} else {
			showException();
		}

	}

	// The error panel and the content panel are shown one at a time; showNoException is the
	// reverse.
	private void showException() {
		buy_exception_rl.setVisibility(View.VISIBLE);
		connect_success_ll.setVisibility(View.GONE);
	}

	private void showNoException() {
		buy_exception_rl.setVisibility(View.GONE);
		connect_success_ll.setVisibility(View.VISIBLE);
	}

	private void initView() {

		context = getActivity();
		// The cast requires the app's Application to be MyApplication, which supplies the current
		// user for the token and login checks.
		app = (MyApplication) context.getApplication();

		buy_exception_rl = (RelativeLayout) view
				.findViewById(R.id.buy_exception_rl);
		connect_success_ll = (LinearLayout) view
				.findViewById(R.id.connect_success_ll);
		home_viewPager = (ViewPager) view.findViewById(R.id.home_viewPager);
		home_product_detail = (LinearLayout) view
				.findViewById(R.id.home_product_detail);
		home_buy_btn = (Button) view.findViewById(R.id.home_buy_btn);
		home_announcement_delete_img = (ImageView) view
				.findViewById(R.id.home_announcement_delete_img);
		home_announce_bar = (LinearLayout) view
				.findViewById(R.id.home_announce_bar);
		home_earning_data_one = (TextView) view
				.findViewById(R.id.home_earning_data_one);
		home_product_name = (TextView) view
				.findViewById(R.id.home_product_name);
		home_product_status = (Button) view
				.findViewById(R.id.home_product_status);
		home_deadline_text = (TextView) view
				.findViewById(R.id.home_deadline_text);
		dotGroup = (ViewGroup) view.findViewById(R.id.home_banner_page_dot);
		home_announcement_text = (TextView) view
				.findViewById(R.id.home_announcement_text);

		home_announcement_delete_img.setOnClickListener(this);
		home_product_detail.setOnClickListener(this);
		home_buy_btn.setOnClickListener(this);
		// Keeps the highlighted dot in step with the page, including pages changed by the timer.
		home_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setDotBackground(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 获取服务器首页公告
	 */
	private void getHornAnnouncements() {
		new Thread() {

			public void run() {
				Message msg = new Message();
				// 连接服务器
				try {
					// anns is written on this background thread and read by the handler once the
					// message is processed.
					anns = ConnectUtils.getHornAnnouncements();
					msg.arg1 = SUCCESS_SERVER_ANNOUNCEMENT;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = FAILURE_SERVER;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = FAILURE_SERVER;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 获得首页的图片
	 */
	private void getBannerImageView() {
		new Thread() {

			public void run() {
				Message msg = new Message();
				// 连接服务器
				List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				try {
					// banners is kept in a field for the banner click listeners. Images download
					// one after another, and any IOException or JSONException drops the whole set
					// and sends FAILURE_SERVER.
					banners = ConnectUtils.getServerBanner();
					for (int i = 0; i < banners.size(); i++) {
						System.out.println(banners.get(i).toString());
						bitmaps.add(ConnectUtils.getServerBitmap(banners
								.get(i).getPic()));
					}
					// The bitmap list travels in msg.obj; banner data stays in the banners field.
					msg.obj = bitmaps;
					msg.arg1 = SUCCESS_SERVER_BANNER;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = FAILURE_SERVER;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = FAILURE_SERVER;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	/**
	 * 获取服务器资料
	 */
	private void getServerData(int page, int rows) {
		new Thread() {

			public void run() {
				Message msg = new Message();
				// 连接服务器
				try {
					// Fixed request body naming the remote method getZdBorrow.
					String json = "{\"methodName\":\"getZdBorrow\",\"version\":\"1.0\",\"orderNo\":\"123456789\",\"osType\":\"Android\"}";
					String responce = ConnectUtils.getResponceString(
							"http://203.0.113.10:8005/mobile/", "POST",
							json);
					Log.e("response", responce);
					Log.e("json", json);
					JSONObject obj = new JSONObject(responce);
					String responseCode = obj.getString("responseCode");
					if ("success".equals(responseCode)) {
						JSONArray arr = obj.getJSONArray("responseObject");
						// Only the first product is used. If the array is empty or its first entry
						// is null, arg1 stays 0, no handler branch matches, and the screen is left
						// as it is.
						if (arr != null && !arr.isNull(0)) {
							JSONObject jo = arr.getJSONObject(0);
							msg.obj = jo;
							msg.arg1 = SUCCESS_SERVER;
						}
					} else {
						msg.arg1 = FAILURE_SERVER;
					}

					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = FAILURE_SERVER;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = FAILURE_SERVER;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// Pages come straight from mImageViews, so the page count equals the number of banners loaded.
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the ImageView itself, as returned by instantiateItem, so
			// identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews.get(position));
			return mImageViews.get(position);
		}
	}

	private Handler handler_imgs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; setCurrentItem fires onPageSelected on the registered
			// listener, which moves the dot highlight.
			home_viewPager.setCurrentItem(msg.arg1);
			super.handleMessage(msg);
		}
	};

	public class timerTask extends TimerTask {

		@Override
		public void run() {
			int index = home_viewPager.getCurrentItem();
			// Wraps around: with 3 images, index 2 goes to 0, and any other index moves up by one.
			if (index == mImageViews.size() - 1) {
				index = 0;
			} else {
				index = index + 1;
			}
			// 创建消息对象
			Message msg = new Message();
			msg.arg1 = index;
			// 使用handler发送消息
			handler_imgs.sendMessage(msg);
		}

	}

	@Override
	public void onClick(View v) {
		Intent home_product_detail_intent;
		switch (v.getId()) {
		case R.id.home_announcement_delete_img:
			home_announce_bar.setVisibility(View.GONE);
			break;
		case R.id.home_product_detail:
			// Taps are ignored until setHomeProductUI has set product_id from the server.
			if (product_id != null && !product_id.equals("")) {
				home_product_detail_intent = new Intent();
				home_product_detail_intent.putExtra("product_id", product_id);
				home_product_detail_intent.putExtra("product_name", product_name);
				home_product_detail_intent.putExtra("lowestAccount",
						lowestAccount);
				home_product_detail_intent.putExtra("timeLimitDay", timeLimitDay);
				home_product_detail_intent.putExtra("expectApr", expect);
				home_product_detail_intent.setClass(context,
						ProductBuyDetail.class);
				startActivity(home_product_detail_intent);
			}
			break;
		case R.id.home_buy_btn:
			User user = app.getCurrentUser();
			Intent home_buy_btn_intent = new Intent();
			// A missing user or token sends the user to login for a result; otherwise the buy
			// screen opens only when a product has loaded.
			if (user == null || user.getToken() == null) {
				home_buy_btn_intent.setClass(context,
						LoginActivity.class);
				startActivityForResult(home_buy_btn_intent, REQUEST_LOGIN);
			} else {
				if (product_id != null && !product_id.equals("")) {
					home_buy_btn_intent.putExtra("product_id", product_id);
					home_buy_btn_intent.setClass(context, BuyActivity.class);
					home_buy_btn_intent.putExtra("lowestAccount", lowestAccount);
					home_buy_btn_intent.putExtra("available", available);
					startActivity(home_buy_btn_intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		setDotBackground(arg0);
	}

	/**
	 * 设置底部小圆点
	 *
	 * @param selectItems
	 *            对应的位置
	 */
	private void setDotBackground(int selectItems) {
		// An index outside 0..len-1 leaves every dot unselected; dots must already be built by
		// setHomeBannerPagerUI.
		int len = dots.size();
		for (int i = 0; i < len; i++) {
			if (i == selectItems) {
				dots.get(i).setBackgroundResource(R.drawable.point_two);
			} else {
				dots.get(i).setBackgroundResource(R.drawable.point_one);
			}
		}
	}

}
