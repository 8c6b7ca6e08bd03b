/*
 * Base for this package's list adapters. It stores the context and the caller's list, answers
 * count, item and id from that list, and builds one set of image options. Subclasses supply
 * getView, and those using the message layout call msgRow, which recycles rows through a MsgHolder
 * kept in the view tag.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * What the list adapters share: the caller's list (kept, so the caller's changes show after
 * notifyDataSetChanged; null shows no rows) and the image options with the default avatar.
 */
abstract class ListDataAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> mList;
	/**
	 * Each adapter builds its own options: the default avatar stands in while loading, for a null
	 * or empty URL and on failure, and images are cached in memory and on disk.
	 */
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
		// The position doubles as the id, so ids change when rows are inserted or removed.
		return position;
	}

	/** Fills the message row (item_msg) of the announcement, notice and conversation lists. */
	protected View msgRow(View convertView, ViewGroup parent, String avatar, String name, boolean unread,
			String message, String dateline) {
		MsgHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
			holder = new MsgHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.unread = (TextView) convertView.findViewById(R.id.unread);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.dateline = (TextView) convertView.findViewById(R.id.dateline);
			convertView.setTag(holder);
		} else {
			holder = (MsgHolder) convertView.getTag();
		}
		holder.name.setText(name);
		// GONE rather than INVISIBLE, so a read row takes no space for the badge, and a recycled
		// row drops a badge left over from its last use.
		holder.unread.setVisibility(unread ? View.VISIBLE : View.GONE);
		holder.message.setText(message);
		holder.dateline.setText(dateline);
		ImageLoader.getInstance().displayImage(avatar, holder.avatar, options);
		return convertView;
	}

	static class MsgHolder {
		ImageView avatar;
		TextView name, unread, message, dateline;
	}
}
