/*
 * Shows the "即将到期" (about to expire) screen. onCreate inflates the layout, and initView sets the
 * title text and makes a click on the back button's parent container finish the activity.
 */
package net.wr.activity.asset;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import net.wr.wallect.R;

public class WillDueActivity extends BaseActivity {

	private RelativeLayout layout;
	private TextView title_txt;
	private ImageButton left_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_will_due);
		initView();
	}
	
	public void initView(){
		layout = (RelativeLayout)findViewById(R.id.title);
		// title_txt and left_btn are looked up from the whole content view rather than inside the
		// title layout, so the first view with each id is used.
		title_txt = (TextView)findViewById(R.id.title_txt);
		title_txt.setText("即将到期");
		
		left_btn = (ImageButton)findViewById(R.id.left_btn);
		View parent_view = (View)left_btn.getParent();
		parent_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
