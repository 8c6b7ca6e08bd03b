/*
 * Binds the user's thread maps to rows through the static row method. PersonalThreadAdapter calls
 * the same method with ThreadsBean fields, so both lists share one layout and holder. row inflates
 * a new view and tags a holder on it, or reuses the tag of a recycled view.
 */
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
		// The map is read here and its fields are passed one by one, so row does not depend on the
		// map's key names.
		HashMap<String, String> map = mList.get(position);
		return row(context, convertView, parent, map.get("subject"), map.get("forumname"), map.get("dateline"),
				map.get("views"), map.get("replies"));
	}

	/** Fills the thread row that this adapter and PersonalThreadAdapter share. */
	static View row(Context context, View convertView, ViewGroup parent, String subject, String forumname,
			String dateline, String views, String replies) {
		// The method is static, so it needs no adapter instance; the caller passes the context
		// used for inflation.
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
		holder.subject.setText(subject);
		holder.forumname.setText(forumname);
		holder.dateline.setText(dateline);
		// Counts get their labels in front; a null count shows as the text "null".
		holder.views.setText("浏览 " + views);
		holder.replies.setText("回复 " + replies);
		return convertView;
	}

	static class ViewHolder {
		TextView subject, forumname, dateline, views, replies;
	}
}
