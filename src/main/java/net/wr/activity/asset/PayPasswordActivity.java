/*
 * Shows the change-pay-password layout and wires only the back control, which closes the screen.
 */
package net.wr.activity.asset;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.Log.upload.common.BaseActivity;

import net.wr.wallect.R;

public class PayPasswordActivity extends BaseActivity {

	private ImageButton left_btn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_pay_password);
		initView();
		
		
		
	}
	private void initView()
	{
		left_btn = (ImageButton) findViewById(R.id.left_btn);
		// Taps on the button's parent container, not only on the button itself, finish the
		// activity.
		View parent = (View) left_btn.getParent();
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayPasswordActivity.this.finish();
			}
		});
	}

}
