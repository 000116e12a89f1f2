/*
 * Covers the More tab. Its entries open pages with fixed titles, personal entries send a
 * signed-out person to sign in, feedback reaches the stub store, and the invite page shares
 * through a popup board. more launches MainActivity, signs in if asked and switches to the tab,
 * while open clicks an entry and checks the new page's title.
 */
package net.wr.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import net.wr.AppTest;
import net.wr.activity.asset.MessageCenterActivity;
import net.wr.activity.login.LoginActivity;
import net.wr.main.activity.MainActivity;
import net.wr.wallect.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class MoreTest extends AppTest {

	private static MainActivity more(boolean signIn) throws Exception {
		MainActivity main = next(launch(), MainActivity.class);
		if (signIn) {
			signIn(main, PHONE, PASSWORD);
		}
		((RadioGroup) main.findViewById(R.id.tab_rg)).check(R.id.tab_more_rb);
		// The update entry being shown marks the More tab as loaded.
		waitFor(() -> shown(main.findViewById(R.id.check_update)));
		return main;
	}

	/** 点更多页的一项，打开的界面应为 c，标题为 title */
	private static <T extends Activity> T open(MainActivity main, int id, Class<T> c, String title) throws Exception {
		click(main, id);
		T page = next(main, c);
		assertEquals(title, text(page, R.id.title_txt));
		return page;
	}

	@Test
	public void feedbackRefusesEmptyTextAndTheServerKeepsWhatIsSent() throws Exception {
		FeedbackActivity f = open(more(true), R.id.feedback_advice, FeedbackActivity.class, "意见反馈");
		// Text made only of spaces counts as empty.
		type(f, R.id.feedback_et, "  ");
		click(f, R.id.feedback_submit_btn);
		expectToast("请输入反馈内容");
		type(f, R.id.feedback_et, "希望增加更多产品");
		click(f, R.id.feedback_submit_btn);
		expectToast("感谢您的反馈");
		assertTrue(f.isFinishing());
		synchronized (server.store) {
			assertEquals(1, server.store.feedbacks.size());
			Store.Feedback kept = server.store.feedbacks.get(0);
			assertEquals("希望增加更多产品", kept.content);
			// The cast makes both sides compare as Integer objects, and the feedback must belong
			// to the signed-in person.
			assertEquals((Integer) server.store.user(PHONE).id, kept.userId);
		}
	}

	@Test
	public void inviteFriendsSharesThroughTheShareBoard() throws Exception {
		MainActivity main = more(false);
		click(main, R.id.invent_friend_layout);
		// When signed out, inviting friends asks to sign in first; after signing in, the same
		// entry opens the invite page.
		next(main, LoginActivity.class);
		signIn(main, PHONE, PASSWORD);
		FriendInvite invite = open(main, R.id.invent_friend_layout, FriendInvite.class, "邀请好友");
		click(invite, R.id.invite_btn);
		// The share board is a PopupWindow, so it is found through the application's latest popup
		// rather than as a dialog.
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(board.isShowing());
		View weixin = board.getContentView().findViewById(R.id.iv_weixin);
		assertTrue(shown(weixin));
		weixin.performClick();
		assertTrue(ShadowToast.showedToast("分享成功"));
		expectToast("WEIXIN");
		// Picking a share target closes the board.
		assertFalse(board.isShowing());
	}

	@Test
	public void personalPagesAskASignedOutPersonToSignIn() throws Exception {
		MainActivity main = more(false);
		click(main, R.id.call_us);
		next(main, LoginActivity.class);
		// The call and message entries ask for sign-in directly from the main page.
		click(main, R.id.message_center);
		next(main, LoginActivity.class);
		click(main, R.id.my_award);
		MyAward award = next(main, MyAward.class);
		// My award opens its own page first, which then starts the login page and finishes.
		next(award, LoginActivity.class);
		assertTrue(award.isFinishing());
	}

	@Test
	public void morePagesOpen() throws Exception {
		MainActivity main = more(true);
		open(main, R.id.call_us, CallUsActivity.class, "联系我们");
		open(main, R.id.message_center, MessageCenterActivity.class, "消息中心");
		MyAward award = open(main, R.id.my_award, MyAward.class, "我的奖励");
		String bonuses;
		synchronized (server.store) {
			bonuses = server.store.user(PHONE).bonuses;
		}
		// The award page shows the bonus amount read from the store inside its label.
		assertEquals("我的红包：" + bonuses + "元", text(award, R.id.more_text_tv));
		open(main, R.id.active_area, MyRewardActivity.class, "活动专区");
		open(main, R.id.new_man_guide, NewManActivity.class, "新手导引");
		open(main, R.id.normal_problem, NormalProblemActivity.class, "常见问题");
		open(main, R.id.encourage_us, EncourageUsActivity.class, "鼓励我们");
	}
}
