/*
 * Shows the user's bank cards, one JSONObject per row, with bank name, last four digits and real
 * name, using a view holder on recycled rows.
 */
package net.wr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class MyBankCardAdapter extends ListBaseAdapter<JSONObject> {

	public MyBankCardAdapter(Context context, List<JSONObject> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_card, null);
			viewHolder.bankName = (TextView) convertView.findViewById(R.id.bank_name_tv);
			viewHolder.lastFour = (TextView) convertView.findViewById(R.id.bank_last_four_tv);
			viewHolder.realName = (TextView) convertView.findViewById(R.id.bank_real_name_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = list.get(position);
		// A missing key throws and leaves the remaining fields with the recycled row's old text.
		try {
			viewHolder.bankName.setText(object.getString("bankName"));
			// The prefix means "ending in", so accountLastFour "1234" is shown as 尾号1234.
			viewHolder.lastFour.setText("尾号" + object.getString("accountLastFour"));
			viewHolder.realName.setText(object.getString("realName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView bankName, lastFour, realName;
	}
}
