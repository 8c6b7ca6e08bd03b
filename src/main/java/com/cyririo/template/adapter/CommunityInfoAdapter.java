/*
 * Binds thread maps to rows that show the avatar, author, a time, the subject, and the view and
 * reply counts. Rows are recycled through a ViewHolder in the view tag. The avatar listener is set
 * again on every bind and captures that row's map, so a recycled row opens the author of the
 * thread it now shows, not an earlier one.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Thread rows of the community list and of the search results. The caller's list is kept, so
 * appending a page and calling notifyDataSetChanged shows it. A tap on the avatar opens the author's page.
 */
public class CommunityInfoAdapter extends ListDataAdapter<HashMap<String, String>> {

	public CommunityInfoAdapter(Context context, List<HashMap<String, String>> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_community_thread, parent, false);
			holder = new ViewHolder();
			holder.authoravatar = (ImageView) convertView.findViewById(R.id.authoravatar);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.dateline = (TextView) convertView.findViewById(R.id.dateline);
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			holder.replies = (TextView) convertView.findViewById(R.id.replies);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the click listener below can capture this row's map.
		final HashMap<String, String> map = mList.get(position);
		holder.subject.setText(map.get("subject"));
		holder.author.setText(map.get("author"));
		// 有最后回复时间时显示最后回复时间，否则显示发帖时间
		String lastpost = map.get("lastpost");
		// Example: lastpost "" with dateline "2 hours ago" shows the dateline; a non-empty
		// lastpost wins even when dateline is set.
		holder.dateline.setText(lastpost == null || lastpost.equals("") ? map.get("dateline") : lastpost);
		holder.views.setText("浏览 " + map.get("views"));
		holder.replies.setText("回复 " + map.get("replies"));
		// Loads through the shared options, so the default avatar shows while loading, when the
		// URL is missing and on failure.
		ImageLoader.getInstance().displayImage(map.get("authoravatar"), holder.authoravatar, options);
		// 点头像进入作者的个人信息页
		holder.authoravatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extras are read from the captured map at tap time, so they carry the row's
				// author id, avatar URL and name as of its last bind.
				Intent intent = new Intent();
				intent.putExtra("uid", map.get("authorid"));
				intent.putExtra("avtUrl", map.get("authoravatar"));
				intent.putExtra("username", map.get("author"));
				intent.setClass(context, PersonalInfoActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView authoravatar;
		TextView author, dateline, subject, views, replies;
	}
}
