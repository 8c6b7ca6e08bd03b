/*
 * Shows a list of ThreadsBean objects in the same row layout as MyThreadAdapter by passing the
 * bean's getters to MyThreadAdapter.row.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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
		// Rows of both adapters come from the same method, so a change to row's layout changes
		// both lists.
		ThreadsBean bean = mList.get(position);
		return MyThreadAdapter.row(context, convertView, parent, bean.getSubject(), bean.getForumname(),
				bean.getDateline(), bean.getViews(), bean.getReplies());
	}
}
