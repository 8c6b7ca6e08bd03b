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
 * Announcements: author, authoravatar, message and dateline.
 */
public class SystemMsgAdapter extends ListDataAdapter<HashMap<String, String>> {

	public SystemMsgAdapter(Context context, List<HashMap<String, String>> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.dateline = (TextView) convertView.findViewById(R.id.dateline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = mList.get(position);
		holder.name.setText(map.get("author"));
		holder.message.setText(map.get("message"));
		holder.dateline.setText(map.get("dateline"));
		ImageLoader.getInstance().displayImage(map.get("authoravatar"), holder.avatar, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name, message, dateline;
	}
}
