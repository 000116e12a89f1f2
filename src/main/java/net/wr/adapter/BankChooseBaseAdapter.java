package net.wr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.wr.wallect.R;

/**
 * 购买时选择银行卡
 */
public class BankChooseBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list;

	public BankChooseBaseAdapter(Context context, List<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
		viewHolder.bankName.setText(list.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView bankName;
	}
}
