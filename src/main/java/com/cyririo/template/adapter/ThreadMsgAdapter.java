package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * Notices on the user's threads: author, authoravatar, note and dateline, marked while "news" is
 * "1" (unread).
 */
public class ThreadMsgAdapter extends ListDataAdapter<HashMap<String, String>> {

	public ThreadMsgAdapter(Context context, List<HashMap<String, String>> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> map = mList.get(position);
		return msgRow(convertView, parent, map.get("authoravatar"), map.get("author"), "1".equals(map.get("news")),
				map.get("note"), map.get("dateline"));
	}
}
