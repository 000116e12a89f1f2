/*
 * Turns each JSON record of the redemption list into a row of five text fields, read from the keys
 * borrowName, account, interest, repaymentAccount and repayTime. A row's views are found once,
 * when it is first inflated, and are kept in a holder stored in the view tag for reuse.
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
 * 赎回记录
 */
public class RedeptionBaseAdapter extends ListBaseAdapter<JSONObject> {

	public RedeptionBaseAdapter(Context context, List<JSONObject> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder attached. Otherwise the holder from that earlier inflate is read back from the
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_redeption, null);
			viewHolder.borrowName = (TextView) convertView.findViewById(R.id.redeption_name_tv);
			viewHolder.account = (TextView) convertView.findViewById(R.id.redeption_account_tv);
			viewHolder.interest = (TextView) convertView.findViewById(R.id.redeption_interest_tv);
			viewHolder.repaymentAccount = (TextView) convertView.findViewById(R.id.redeption_repayment_tv);
			viewHolder.repayTime = (TextView) convertView.findViewById(R.id.redeption_time_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = list.get(position);
		// The fields are filled in order. If a key is missing, getString throws, the fields
		// already set keep their new values, and the later ones keep their previous text (from the
		// layout, or from the record this recycled row last showed).
		try {
			viewHolder.borrowName.setText(object.getString("borrowName"));
			viewHolder.account.setText(object.getString("account"));
			viewHolder.interest.setText(object.getString("interest"));
			viewHolder.repaymentAccount.setText(object.getString("repaymentAccount"));
			viewHolder.repayTime.setText(object.getString("repayTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the five views found once per inflated row.
	 */
	private class ViewHolder {
		private TextView borrowName, account, interest, repaymentAccount, repayTime;
	}
}
