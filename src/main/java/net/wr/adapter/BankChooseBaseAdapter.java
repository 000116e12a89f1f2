/*
 * Shows a plain list of bank name strings for card selection, using a one-field view holder on
 * recycled rows.
 */
package net.wr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.wr.wallect.R;

/**
 * 购买时选择银行卡
 */
public class BankChooseBaseAdapter extends ListBaseAdapter<String> {

	public BankChooseBaseAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_choose, null);
			viewHolder.bankName = (TextView) convertView.findViewById(R.id.bank_choose_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The string at the position is shown as is, without parsing.
		viewHolder.bankName.setText(list.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView bankName;
	}
}
