/*
 * Shows the withdrawal details screen, which has two tabs, withdrawal and repayment, switched by
 * two buttons. initView sets the title, lets a click on the back container finish the activity and
 * wires both buttons to this activity's onClick. It then opens on the withdrawal tab. onClick maps
 * each button to showView(1) or showView(2), which marks the chosen button selected and shows its
 * pane while hiding the other.
 */
package net.wr.activity.asset;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Log.upload.common.BaseActivity;

import net.wr.wallect.R;

public class TakeDetailActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout layout;
	private TextView title_tv;
	private ImageButton left_btn;
	private Button tack_money_btn,return_money_btn;
	private ListView take_money_lv,return_money_lv;
	private LinearLayout return_money_ll;
	// 提现，回款
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_detail);
		initView();
	}
	
	private void initView(){
		layout = (RelativeLayout)findViewById(R.id.title);
		title_tv = (TextView)layout.findViewById(R.id.title_txt);
		title_tv.setText("取现详情");
		left_btn = (ImageButton)layout.findViewById(R.id.left_btn);
		// Clicks on the back button's parent container close the screen.
		View view_parent = (View)left_btn.getParent();
		view_parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tack_money_btn = (Button)findViewById(R.id.tack_money_btn);
		tack_money_btn.setOnClickListener(this);
		return_money_btn = (Button)findViewById(R.id.return_money_btn);
		return_money_btn.setOnClickListener(this);
		take_money_lv = (ListView)findViewById(R.id.take_money_lv);
		return_money_lv = (ListView)findViewById(R.id.return_money_lv);
		return_money_ll = (LinearLayout)findViewById(R.id.return_money_ll);
		
		// Called last, after every view field is assigned, because showView dereferences the
		// buttons, the list and the layout.
		showView(1);
	}
	
	/**
	 * A value of 1 selects the withdrawal button and shows take_money_lv, and 2 selects the
	 * repayment button and shows return_money_ll. Any other value changes nothing. Each branch
	 * sets both buttons and both panes, so exactly one tab is active.
	 */
	public void showView(int num){
		if (num == 1) {
			tack_money_btn.setSelected(true);
			return_money_btn.setSelected(false);
			take_money_lv.setVisibility(View.VISIBLE);
			return_money_ll.setVisibility(View.GONE);
		} else if (num == 2) {
			tack_money_btn.setSelected(false);
			return_money_btn.setSelected(true);
			take_money_lv.setVisibility(View.GONE);
			return_money_ll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed fall to default and do nothing.
		switch (v.getId()) {
		// 提现
		case R.id.tack_money_btn:
			showView(1);
			break;
		// 回款
		case R.id.return_money_btn:
			showView(2);
			break;
		default:
			break;
		}
	}
	
	public class TakeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
	}
}
