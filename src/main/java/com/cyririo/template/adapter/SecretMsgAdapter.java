package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.modules.SecretMsgBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One row per private conversation: tousername, last message, dateline, msgfromavatar, and a mark
 * while isnew is "1". Without data (setData(null)) the list has no rows.
 */
public class SecretMsgAdapter extends ListDataAdapter<SecretMsgBean> {

	public SecretMsgAdapter(Context context) {
		super(context, null);
	}

	public void setData(List<SecretMsgBean> mList) {
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.unread = (TextView) convertView.findViewById(R.id.unread);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.dateline = (TextView) convertView.findViewById(R.id.dateline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SecretMsgBean bean = mList.get(position);
		holder.name.setText(bean.getTousername());
		holder.unread.setVisibility("1".equals(bean.getIsnew()) ? View.VISIBLE : View.GONE);
		holder.message.setText(bean.getMessage());
		holder.dateline.setText(bean.getDateline());
		ImageLoader.getInstance().displayImage(bean.getMsgfromavatar(), holder.avatar, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name, unread, message, dateline;
	}
}
