/*
 * Maps DataCache entities to rows of the DATA_CACHE table: it creates and drops the table, binds
 * entity fields into the statements the base class runs for insert and update, and builds entities
 * back from cursor rows. The column order is shared by Properties (ordinals 0 to 7), the CREATE
 * TABLE text, bindValues (1-based indexes, ordinal plus one) and both readEntity methods (offset
 * plus ordinal), so a column change must be made in all four. The id is the primary key; an entity
 * inserted with a null id gets its SQLite row id written back.
 */
package com.dorridex.marklib.cache.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DataCache.
 */
public class DataCacheDao extends AbstractDao<DataCache, Long> {

    public static final String TABLENAME = "DATA_CACHE";

    /**
     * Properties of entity DataCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used in cursors, true marks the primary key,
         * and the last argument is the column name in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DataId = new Property(1, String.class, "dataId", false, "DATA_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property ContentKey = new Property(3, String.class, "contentKey", false, "CONTENT_KEY");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(5, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
    }

    public DataCacheDao(DaoConfig config) {
        super(config);
    }
    
    public DataCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the SQL well formed: true gives "CREATE TABLE IF NOT EXISTS
        // 'DATA_CACHE' (".
        String constraint = ifNotExists? "IF NOT EXISTS ":"";
        db.execSQL("CREATE TABLE " + constraint + "'DATA_CACHE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DATA_ID' TEXT NOT NULL ," + // 1: dataId
                "'TYPE' TEXT NOT NULL ," + // 2: type
                "'CONTENT_KEY' TEXT NOT NULL ," + // 3: contentKey
                "'CONTENT' TEXT," + // 4: content
                "'CREATE_TIME' INTEGER," + // 5: createTime
                "'UPDATE_TIME' INTEGER," + // 6: updateTime
                "'DESCRIPTION' TEXT);"); // 7: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DATA_CACHE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DataCache entity) {
        // The statement is reused between entities; without clearing, a null field skipped below
        // would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving _id unbound inserts NULL, and an INTEGER PRIMARY KEY column then takes a new row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These three are bound without a null check, matching their NOT NULL columns; Android's
        // bindString rejects a null value.
        stmt.bindString(2, entity.getDataId());
        stmt.bindString(3, entity.getType());
        stmt.bindString(4, entity.getContentKey());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DataCache entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read from a cursor whose columns for this entity do not start at
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DataCache entity, long rowId) {
        // Storing the new row id makes later updates and deletes of this object reach the inserted
        // row.
        entity.setId(rowId);
        return rowId;
    }


    @Override
    public DataCache readEntity(Cursor cursor, int offset) {
        // NOT NULL columns 1 to 3 are read directly; the nullable ones are checked with isNull so
        // a NULL in a number column becomes null rather than 0.
        DataCache entity = new DataCache( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // dataId
                cursor.getString(offset + 2), // type
                cursor.getString(offset + 3), // contentKey
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // createTime
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // updateTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // description
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DataCache entity, int offset) {
        // Refills an existing object in place, with the same column order as the other readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDataId(cursor.getString(offset + 1));
        entity.setType(cursor.getString(offset + 2));
        entity.setContentKey(cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class run UPDATE statements for this entity.
        return true;
    }

}
