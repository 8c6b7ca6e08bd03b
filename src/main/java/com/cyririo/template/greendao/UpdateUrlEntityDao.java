/*
 * Maps UpdateUrlEntity to the UPDATE_URL_ENTITY table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, and bindValues writes an entity into a statement. readKey and the
 * two readEntity methods turn cursor columns back into objects, and updateKeyAfterInsert stores
 * the generated row id on the entity. All of them share one column order: _id, gameid, url, md5,
 * time, version. Cursor reads are shifted by the offset argument, and statement binds start at 1.
 */
package com.cyririo.template.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table UPDATE_URL_ENTITY.
 */
public class UpdateUrlEntityDao extends AbstractDao<UpdateUrlEntity, Long> {

    public static final String TABLENAME = "UPDATE_URL_ENTITY";

    /**
     * Properties of entity UpdateUrlEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal the cursor reads use, and true marks _id as the
         * primary key. The last argument is the SQL column name that QueryBuilder conditions refer
         * to.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Gameid = new Property(1, String.class, "gameid", false, "GAMEID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Md5 = new Property(3, String.class, "md5", false, "MD5");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property Version = new Property(5, String.class, "version", false, "VERSION");
    }

    public UpdateUrlEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite assign _id when it is left unbound, and ids of deleted rows
        // are not reused.
        db.execSQL("CREATE TABLE " + constraint + "'UPDATE_URL_ENTITY' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'GAMEID' TEXT," + // 1: gameid
                "'URL' TEXT," + // 2: url
                "'MD5' TEXT," + // 3: md5
                "'TIME' TEXT," + // 4: time
                "'VERSION' TEXT);"); // 5: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UPDATE_URL_ENTITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UpdateUrlEntity entity) {
        // greenDAO can reuse this compiled statement for the next entity. A null field skips its
        // bind below, so without this clear the previous entity's value would stay bound instead
        // of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, so column ordinal n binds at n+1; leaving _id unbound lets
            // SQLite generate it.
            stmt.bindLong(1, id);
        }
        String gameid = entity.getGameid();
        if (gameid != null) {
            stmt.bindString(2, gameid);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(4, md5);
        }
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(6, version);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 counted from offset; offset lets this entity's columns start after
        // other columns in the same row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UpdateUrlEntity readEntity(Cursor cursor, int offset) {
        // The isNull checks map SQL NULL to Java null, instead of relying on what getLong or
        // getString return for NULL.
        UpdateUrlEntity entity = new UpdateUrlEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gameid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // md5
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // version
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UpdateUrlEntity entity, int offset) {
        // Fills an existing object in place instead of allocating a new one, as greenDAO does when
        // it refreshes an entity it already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGameid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMd5(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(UpdateUrlEntity entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, SQLite's rowid is the key. For example, the first
        // insert into a new table gives rowId 1, and getId() then returns 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UpdateUrlEntity entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO's update calls rewrite rows by their key.
        return true;
    }

}
