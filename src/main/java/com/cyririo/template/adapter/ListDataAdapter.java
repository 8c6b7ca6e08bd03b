package com.cyririo.template.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.cyririo.fgo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * What the list adapters share: the caller's list (kept, so the caller's changes show after
 * notifyDataSetChanged; null shows no rows) and the image options with the default avatar.
 */
abstract class ListDataAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> mList;
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_avatar)
			.showImageForEmptyUri(R.mipmap.default_avatar).showImageOnFail(R.mipmap.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).build();

	ListDataAdapter(Context context, List<T> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
