/*
 * Shows a product's purchase records, one row per JSON object with its userName, account and
 * addTime strings. Views are looked up once when a row is inflated and taken from the tag when it
 * is recycled.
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
 * 产品的购买记录
 */
public class TenderCountBaseAdapter extends ListBaseAdapter<JSONObject> {

	public TenderCountBaseAdapter(Context context, List<JSONObject> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A fresh row is inflated only when the list offers no view to reuse; a reused view
		// already carries its holder from that first inflate.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_tender_count, null);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.tender_user_tv);
			viewHolder.account = (TextView) convertView.findViewById(R.id.tender_account_tv);
			viewHolder.addTime = (TextView) convertView.findViewById(R.id.tender_time_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = list.get(position);
		// On a missing key, the fields after it keep their earlier text, and the row is still
		// returned so the list keeps drawing.
		try {
			viewHolder.userName.setText(object.getString("userName"));
			viewHolder.account.setText(object.getString("account"));
			viewHolder.addTime.setText(object.getString("addTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView userName, account, addTime;
	}
}
