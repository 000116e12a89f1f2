/*
 * Invitation screen: each tap on invite_btn creates a new CustomShareBoard and shows it anchored
 * to the bottom of this window's decor view, with zero x and y offsets.
 */
package net.wr.activity.more;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import net.wr.myview.BaseTitleActivity;
import net.wr.myview.CustomShareBoard;
import net.wr.wallect.R;

/**
 * 邀请好友
 */
public class FriendInvite extends BaseTitleActivity {
	@Override
	public int getViewById() {
		return R.layout.activity_friend_invite;
	}

	@Override
	public String getTitleName() {
		return "邀请好友";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.invite_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomShareBoard shareBoard = new CustomShareBoard(FriendInvite.this);
				// The decor view serves as the anchor so the board is placed against the whole
				// window rather than one child view.
				shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		});
	}
}
