/*
 * Binds one conversation's messages into a two-type list. getItemViewType compares each message's
 * msgfromid with HomeFragmentActivity.uid, and getView inflates item_secret_mine for type 1 or
 * item_secret_other for type 0, then fills the text and the avatar. setData keeps the caller's
 * list by reference, so later appends by the caller change the rows the adapter reads.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.modules.SecretDetailBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Messages of one conversation. The user's own (msgfromid equals HomeFragmentActivity.uid) sit on
 * the right, the other user's on the left. The caller appends to the list given to setData.
 */
public class SecretDetailAdapter extends ListDataAdapter<SecretDetailBean> {

	public SecretDetailAdapter(Context context) {
		// Starts with no list, so setData must run before getView or getItemViewType, which both
		// index mList directly.
		super(context, null);
	}

	public void setData(List<SecretDetailBean> mList) {
		this.mList = mList;
	}

	@Override
	public int getViewTypeCount() {
		// The count must cover the values 0 and 1 that getItemViewType returns, because the list
		// view recycles rows only within one type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Calling equals on uid means a null msgfromid gives type 0, shown as the other user's
		// message.
		return HomeFragmentActivity.uid.equals(mList.get(position).getMsgfromid()) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycling is per view type, so a recycled convertView already has the right layout and
		// only fresh rows need to choose one.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getItemViewType(position) == 1
					? R.layout.item_secret_mine : R.layout.item_secret_other, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SecretDetailBean bean = mList.get(position);
		holder.message.setText(bean.getMessage());
		// The avatar loads asynchronously with the inherited options, and the text is set before
		// it.
		ImageLoader.getInstance().displayImage(bean.getMsgfromavatar(), holder.avatar, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView message;
	}
}
