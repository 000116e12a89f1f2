/*
 * Bottom popup of share targets. Tapping WeChat, Weibo, QQ or SMS posts a share to that platform
 * through the social share controller. Its callback toasts success for code 200 and failure
 * otherwise, toasts the platform name, and closes the popup. The share_bt button closes it without
 * sharing.
 */
package net.wr.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import net.wr.util.LogUtils;
import net.wr.wallect.R;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;

	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("");

	public CustomShareBoard(Activity activity) {
		super(activity);
		mActivity = activity;
		initView(activity);
	}

	private void initView(Context context) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.share_popuwindow, null);

		rootView.findViewById(R.id.iv_weixin).setOnClickListener(this);
		rootView.findViewById(R.id.iv_weibo).setOnClickListener(this);
		rootView.findViewById(R.id.iv_qq).setOnClickListener(this);
		rootView.findViewById(R.id.iv_shortmessage).setOnClickListener(this);
		rootView.findViewById(R.id.share_bt).setOnClickListener(this);

		setContentView(rootView);
		// The popup spans the full width, and its height wraps the share icons.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// With focusable set, a PopupWindow uses this background to make outside touches and the
		// back key dismiss it; the drawable is transparent, so nothing visible is added.
		ColorDrawable dw = new ColorDrawable(mActivity.getResources().getColor(R.color.transparent));
		setBackgroundDrawable(dw);
		setFocusable(true);
		setTouchable(true);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_weixin:
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.iv_weibo:
			performShare(SHARE_MEDIA.SINA);
			break;
		case R.id.iv_qq:
			performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.iv_shortmessage:
			performShare(SHARE_MEDIA.SMS);
			break;
		case R.id.share_bt:
			dismiss();
			break;
		}
	}

	private void performShare(SHARE_MEDIA platform) {
		// Each tap starts a new share post on the chosen platform, and the popup stays open until
		// the callback runs.
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText = platform.toString();
				// Only code 200 counts as success; every result, good or bad, still shows the
				// platform name and closes the popup.
				if (eCode == 200) {
					LogUtils.showCenterToast(mActivity, "分享成功");
				} else {
					LogUtils.showCenterToast(mActivity, "分享失败");
				}
				Toast.makeText(mActivity, showText, Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});
	}
}
