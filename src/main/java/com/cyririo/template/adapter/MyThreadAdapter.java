package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyririo.fgo.R;

import java.util.HashMap;
import java.util.List;

/**
 * The user's own threads: subject, forumname, dateline, views and replies.
 */
public class MyThreadAdapter extends ListDataAdapter<HashMap<String, String>> {

	public MyThreadAdapter(Context context, List<HashMap<String, String>> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_thread, parent, false);
			holder = new ViewHolder();
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.forumname = (TextView) convertView.findViewById(R.id.forumname);
			holder.dateline = (TextView) convertView.findViewById(R.id.dateline);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			holder.replies = (TextView) convertView.findViewById(R.id.replies);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = mList.get(position);
		holder.subject.setText(map.get("subject"));
		holder.forumname.setText(map.get("forumname"));
		holder.dateline.setText(map.get("dateline"));
		holder.views.setText("浏览 " + map.get("views"));
		holder.replies.setText("回复 " + map.get("replies"));
		return convertView;
	}

	static class ViewHolder {
		TextView subject, forumname, dateline, views, replies;
	}
}
