/*
 * Single shared access to the update_url_db database. The constructor opens it through
 * DevOpenHelper and keeps the session's UpdateUrlEntityDao, which insertUrls and getUrlsTotalCount
 * then use. getInstance is synchronized and builds a new instance when the application context
 * differs from the stored one.
 */
package com.cyririo.template.utils;

import android.content.Context;

import com.cyririo.template.greendao.DaoMaster;
import com.cyririo.template.greendao.DaoSession;
import com.cyririo.template.greendao.UpdateUrlEntity;
import com.cyririo.template.greendao.UpdateUrlEntityDao;

/**
 * 更新地址数据库操作(单例)
 */
public class DBHelper {
	private static DBHelper instance;
	private Context context;
	private UpdateUrlEntityDao updateUrlEntityDao;

	private DBHelper(Context context) {
		this.context = context;
		// DevOpenHelper drops and recreates the table when the schema version changes, so stored
		// addresses do not survive that upgrade.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "update_url_db", null);
		DaoSession daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		updateUrlEntityDao = daoSession.getUpdateUrlEntityDao();
	}

	public static synchronized DBHelper getInstance(Context context) {
		// 每个应用进程一个实例(测试环境每次新建Application时重新打开)
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 保存一条更新地址，同一url的旧记录被替换
	 */
	public void insertUrls(UpdateUrlEntity updateUrlEntity) {
		// Deleting by url before inserting keeps at most one row per url. The two steps are
		// separate statements, not one transaction.
		updateUrlEntityDao.queryBuilder().where(UpdateUrlEntityDao.Properties.Url.eq(updateUrlEntity.getUrl()))
				.buildDelete().executeDeleteWithoutDetachingEntities();
		updateUrlEntityDao.insert(updateUrlEntity);
	}

	public long getUrlsTotalCount() {
		return updateUrlEntityDao.count();
	}
}
