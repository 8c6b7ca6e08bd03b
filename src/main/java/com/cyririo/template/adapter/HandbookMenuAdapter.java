package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.modules.CommunityMenuBean;

import java.util.List;

/**
 * Rows of the guide menu, one title each.
 */
public class HandbookMenuAdapter extends BaseAdapter {

	private Context context;
	private List<CommunityMenuBean> mList;

	public HandbookMenuAdapter(Context context, List<CommunityMenuBean> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_handbook_menu, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(mList.get(position).getTitle());
		return convertView;
	}
}
