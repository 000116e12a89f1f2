/*
 * Dialog that estimates interest as amount × days × (annual rate in percent / 100) / 365.
 * setDefaultValue should be called before the dialog is first shown, because onCreate copies money
 * and days into the fields, and expectApr can only be set there. Calculate reads the edited fields
 * back through judgeFormat, then shows the rounded result.
 */
package net.wr.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.wr.activity.asset.AssetDetailActivity;
import net.wr.wallect.R;

public class CalculateDialog extends Dialog{

	private Context context;
	
	private EditText et_money;
	private EditText et_days;
	private Button bt_calculate;
	private TextView tv_result;
	private ImageButton back_dialog;
	
	/**
	 * expectApr is a percentage, so 8 means 8 per cent a year.
	 */
	private float money,expectApr;
	private int days;
	private LinearLayout delete_dialog;
	
	public CalculateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CalculateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate_dialog);
		init();
		
		bt_calculate.setOnClickListener(new MyOnClickListener());
		delete_dialog.setOnClickListener(new MyOnClickListener());
		back_dialog.setOnClickListener(new MyOnClickListener());
	}
	
	public void init() {
		et_money=(EditText) findViewById(R.id.et_money);
		et_days=(EditText) findViewById(R.id.et_days);
		bt_calculate=(Button) findViewById(R.id.bt_calculate);
		tv_result=(TextView) findViewById(R.id.tv_result);
		tv_result.setText("0.0元");
		delete_dialog=(LinearLayout) findViewById(R.id.delete_dialog);
		
		// Without an earlier setDefaultValue call, the fields show the field defaults "0.0" and
		// "0".
		et_money.setText(money+"");
		et_days.setText(days+"");
		back_dialog=(ImageButton) findViewById(R.id.back_dialog);
	}
	
	private class MyOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			switch(v.getId()){
			// The delete area and the back button both just close the dialog.
			case R.id.delete_dialog:			
					Toast.makeText(context, "hahah", 3).show();
					dismiss();
				break;
				
			case R.id.back_dialog:
				dismiss();
				break;
				
			case R.id.bt_calculate:
				try {
					// judgeFormat overwrites money and days from the fields; unparsable text
					// throws NumberFormatException, which the catch turns into a toast.
					if(judgeFormat()){
						tv_result.setText(AssetDetailActivity.getFloat(calculateProfit(money, days))+"元");
					}
				} catch (NumberFormatException e) {
					Toast.makeText(context, "请输入正确的数字", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	public void setDefaultValue(float money,int days,float expectApr){
		this.money=money;
		this.days=days;
		this.expectApr=expectApr;
	}
	
	/**
	 * Example: 10000 for 30 days at 8 gives 10000 × 30 × 0.08 / 365 ≈ 65.75.
	 */
	public float calculateProfit(float money,int days){
		float
			profit_money=money*days*(expectApr/100)/365;
		return profit_money;
	}
	
	/**
	 * Returns true only when both fields are non-empty. The amount is parsed before the days are
	 * checked, so money is updated even when the days field is empty, and the amount prompt takes
	 * priority when both are empty.
	 */
	public boolean judgeFormat(){
		boolean flag=false;
		String s_money=et_money.getText().toString();
		String s_days=et_days.getText().toString();
		if(s_money!=null&&!s_money.equals("")){
			money=Float.parseFloat(s_money);
			if(s_days!=null&&!s_days.equals("")){
				days=Integer.parseInt(s_days);
				flag=true;
			}else{
				Toast.makeText(context, "请输入理财期限", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, "请输入您的购买金额", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
}
