/*
 * Shows announcement maps as message rows through the inherited msgRow, passing authoravatar,
 * author, message and dateline. The flag slot gets a literal false, where the other message
 * adapters pass their unread field.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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
		HashMap<String, String> map = mList.get(position);
		// A missing key gives null from the map, and that null is passed to msgRow as is.
		return msgRow(convertView, parent, map.get("authoravatar"), map.get("author"), false, map.get("message"),
				map.get("dateline"));
	}
}
