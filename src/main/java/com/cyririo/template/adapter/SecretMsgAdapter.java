package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyririo.template.modules.SecretMsgBean;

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
		SecretMsgBean bean = mList.get(position);
		return msgRow(convertView, parent, bean.getMsgfromavatar(), bean.getTousername(), "1".equals(bean.getIsnew()),
				bean.getMessage(), bean.getDateline());
	}
}
