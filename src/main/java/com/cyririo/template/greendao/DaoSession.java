/*
 * greenDAO session that holds the single DAO for UpdateUrlEntity. The constructor copies that
 * DAO's config from the supplied map, gives the copy an identity scope of the requested type,
 * builds the DAO on it and registers it under the entity class.
 */
package com.cyririo.template.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig updateUrlEntityDaoConfig;

    private final UpdateUrlEntityDao updateUrlEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so the identity scope set up next belongs to this session's copy
        // and not to the config held in the map.
        updateUrlEntityDaoConfig = daoConfigMap.get(UpdateUrlEntityDao.class).clone();
        updateUrlEntityDaoConfig.initIdentityScope(type);

        updateUrlEntityDao = new UpdateUrlEntityDao(updateUrlEntityDaoConfig, this);

        // Registration lets the base session's entity-class methods route UpdateUrlEntity calls to
        // this DAO.
        registerDao(UpdateUrlEntity.class, updateUrlEntityDao);
    }
    
    /**
     * Empties the identity scope's cache of entity instances; no database rows are touched.
     */
    public void clear() {
        updateUrlEntityDaoConfig.getIdentityScope().clear();
    }

    public UpdateUrlEntityDao getUpdateUrlEntityDao() {
        return updateUrlEntityDao;
    }

}
