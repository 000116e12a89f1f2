/*
 * Password settings menu: tapping the modification row opens ModificationPasswordActivity, and
 * tapping the back button's container closes the screen.
 */
package net.wr.activity.asset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.Log.upload.common.BaseActivity;

import net.wr.wallect.R;

/*
 * 密码管理主界面
 */
public class PasswordManageActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout modification_layout;
	
	private ImageButton left_btn;
	
	 @Override
     protected void onCreate(Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.password_manage_layout);
         initViews();
     }

	private void initViews() {
		modification_layout = (RelativeLayout) findViewById(R.id.modification_layout);
		modification_layout.setOnClickListener(this);
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		
		// The listener is set on the back button's parent container, so the whole area around the
		// button responds to taps.
		View left_btn_parent = (View) left_btn.getParent();
		left_btn_parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PasswordManageActivity.this.finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The intent is built before the switch, so a view id with no matching case leaves it
		// unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.modification_layout:// 修改登录密码
			intent.setClass(this,ModificationPasswordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
}
