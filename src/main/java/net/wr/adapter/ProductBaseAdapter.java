/*
 * Renders product JSON objects as rows showing name, expected rate, term, completion and a status
 * label with a colored background, using a view holder on recycled rows.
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
 * 产品列表
 */
public class ProductBaseAdapter extends ListBaseAdapter<JSONObject> {

	public ProductBaseAdapter(Context context, List<JSONObject> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_product, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.product_name_tv);
			viewHolder.status = (TextView) convertView.findViewById(R.id.product_status_tv);
			viewHolder.apr = (TextView) convertView.findViewById(R.id.product_apr_tv);
			viewHolder.term = (TextView) convertView.findViewById(R.id.product_term_tv);
			viewHolder.percent = (TextView) convertView.findViewById(R.id.product_percent_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = list.get(position);
		try {
			viewHolder.name.setText(object.getString("name"));
			// The server value is shown with a percent sign appended: "8.5" becomes "8.5%".
			viewHolder.apr.setText(object.getString("expectApr") + "%");
			// 期限：按月或按天
			if ("0".equals(object.getString("isday"))) {
				viewHolder.term.setText(object.getString("timeLimit") + "个月");
			} else {
				viewHolder.term.setText(object.getString("timeLimitDay") + "天");
			}
			// Shown raw, with no percent sign added here.
			viewHolder.percent.setText(object.getString("completePercent"));
			String statusStr = object.getString("statusStr");
			// Any status that matches none of the four labels below keeps this default color.
			int color = R.color.repayment_statue;
			if ("预告".equals(statusStr)) {
				color = R.color.presell_statue;
			} else if ("热销".equals(statusStr)) {
				color = R.color.hot_sell_statue;
			} else if ("售罄".equals(statusStr)) {
				color = R.color.sold_out_statue;
			} else if ("还款中".equals(statusStr)) {
				color = R.color.green_statue;
			}
			viewHolder.status.setText(statusStr);
			// The color id is resolved through resources, because the values above are resource
			// ids, not colors.
			viewHolder.status.setBackgroundColor(context.getResources().getColor(color));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView name, status, apr, term, percent;
	}
}
