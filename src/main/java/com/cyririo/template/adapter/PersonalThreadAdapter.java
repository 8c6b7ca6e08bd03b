package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.modules.ThreadsBean;

import java.util.List;

/**
 * A user's threads or replies: subject, forumname, dateline, views and replies.
 */
public class PersonalThreadAdapter extends ListDataAdapter<ThreadsBean> {

	public PersonalThreadAdapter(Context context, List<ThreadsBean> mList) {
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
		ThreadsBean bean = mList.get(position);
		holder.subject.setText(bean.getSubject());
		holder.forumname.setText(bean.getForumname());
		holder.dateline.setText(bean.getDateline());
		holder.views.setText("浏览 " + bean.getViews());
		holder.replies.setText("回复 " + bean.getReplies());
		return convertView;
	}

	static class ViewHolder {
		TextView subject, forumname, dateline, views, replies;
	}
}
