/*
 * Binds each section map in the caller's list to a grid cell with its icon, title, thread total
 * and today's post count. Cells are recycled through a ViewHolder kept in the view tag. Icons load
 * through the shared loader with the default-avatar options from ListDataAdapter.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Grid of favourite sections: icon (imgurl), title, threads and todayposts. The caller removes
 * rows from the same list and calls notifyDataSetChanged.
 */
public class CommunityAdapter extends ListDataAdapter<HashMap<String, String>> {

	public CommunityAdapter(Context context, List<HashMap<String, String>> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated and its child views are looked up once; a recycled cell reuses
		// the holder from its tag and skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_community, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.threads = (TextView) convertView.findViewById(R.id.threads);
			holder.todayposts = (TextView) convertView.findViewById(R.id.todayposts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = mList.get(position);
		holder.title.setText(map.get("title"));
		// A missing key shows as "null" after the label, because string concatenation turns null
		// into that text.
		holder.threads.setText("帖子 " + map.get("threads"));
		holder.todayposts.setText("今日 " + map.get("todayposts"));
		ImageLoader.getInstance().displayImage(map.get("imgurl"), holder.icon, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title, threads, todayposts;
	}
}
