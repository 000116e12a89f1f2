/*
 * Base for screens that share a title bar: each subclass gives its layout and title text, and
 * onCreate sets that layout, fills the title and makes the back button's parent view finish the
 * activity.
 */
package net.wr.myview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import net.wr.wallect.R;

public abstract class BaseTitleActivity extends BaseActivity {

	private RelativeLayout layout;
	private TextView title;
	private ImageButton left_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getViewById());
		initView();
	}
	
	private void initView()
	{
		layout = (RelativeLayout) findViewById(R.id.title);
		title = (TextView) layout.findViewById(R.id.title_txt);
		title.setText(getTitleName());
		left_btn = (ImageButton) layout.findViewById(R.id.left_btn);
		((View)(left_btn.getParent())).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The returned layout must contain the title view and its title_txt and left_btn children, or
	 * initView fails on a null view.
	 */
	public abstract int getViewById();
	
	public abstract String getTitleName();
	
}
