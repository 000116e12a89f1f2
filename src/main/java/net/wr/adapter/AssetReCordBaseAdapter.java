/*
 * Renders investment records, each a JSONObject, into list rows, reusing recycled rows through a
 * view holder. It shows name, amount, time, status and repayment amount, and a tap on a row opens
 * SingleAssetActivity with that record's borrowName and integer id.
 */
package net.wr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.wr.activity.asset.SingleAssetActivity;
import net.wr.wallect.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资记录
 */
public class AssetReCordBaseAdapter extends ListBaseAdapter<JSONObject> {

	public AssetReCordBaseAdapter(Context context, List<JSONObject> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and stores its text views in the tag; a recycled row
		// reuses them, so the tag must always hold this ViewHolder.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_asset_record, null);
			viewHolder.borrowName = (TextView) convertView.findViewById(R.id.record_name_tv);
			viewHolder.account = (TextView) convertView.findViewById(R.id.record_account_tv);
			viewHolder.tenderTime = (TextView) convertView.findViewById(R.id.record_time_tv);
			viewHolder.statusStr = (TextView) convertView.findViewById(R.id.record_status_tv);
			viewHolder.repaymentAccount = (TextView) convertView.findViewById(R.id.record_repayment_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final JSONObject object = list.get(position);
		// Fields are set in order; a missing key throws, and the remaining fields keep whatever
		// text the recycled row showed before.
		try {
			viewHolder.borrowName.setText(object.getString("borrowName"));
			viewHolder.account.setText(object.getString("account"));
			viewHolder.tenderTime.setText(object.getString("tenderTime"));
			viewHolder.statusStr.setText(object.getString("statusStr"));
			viewHolder.repaymentAccount.setText(object.getString("repaymentAccount"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 点击查看单笔投资
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context, SingleAssetActivity.class);
					intent.putExtra("borrowName", object.getString("borrowName"));
					// getInt also accepts a numeric string such as "12"; if id is missing or not
					// numeric, the exception is printed and no screen opens.
					intent.putExtra("id", object.getInt("id"));
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView borrowName, account, tenderTime, statusStr, repaymentAccount;
	}
}
