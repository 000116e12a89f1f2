/*
 * Shows a list of bitmaps with one image per row, using the inflater and item list held by the
 * inherited base adapter. Each row's ImageView is stored in the view tag, so a recycled row skips
 * the lookup.
 */
package net.wr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.wr.wallect.R;

/**
 * 项目描述、保障信息的图片
 */
public class ProjectDecriptionBaseAdapter extends ListBaseAdapter<Bitmap> {

	public ProjectDecriptionBaseAdapter(Context context, List<Bitmap> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_project_pic, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.project_pic_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position indexes straight into the inherited list, so the list must hold more than
		// position bitmaps whenever the list view asks for this row.
		viewHolder.imageView.setImageBitmap(list.get(position));
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
	}
}
