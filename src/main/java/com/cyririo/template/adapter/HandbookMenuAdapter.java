/*
 * Shows each CommunityMenuBean of the caller's list as a one-line row with its title.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.modules.CommunityMenuBean;

import java.util.List;

/**
 * Rows of the guide menu, one title each.
 */
public class HandbookMenuAdapter extends ListDataAdapter<CommunityMenuBean> {

	public HandbookMenuAdapter(Context context, List<CommunityMenuBean> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only for a new row; with no ViewHolder, findViewById runs on every
		// bind to reach the title.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_handbook_menu, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(mList.get(position).getTitle());
		return convertView;
	}
}
