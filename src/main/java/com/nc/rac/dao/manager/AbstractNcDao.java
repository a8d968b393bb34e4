/*
 * Binds every DAO built on it to the NcDbHelper database and leaves the table name to each
 * subclass.
 */
package com.nc.rac.dao.manager;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractNcDao extends AbstractDao {
    public AbstractNcDao(Context mContext) {
        super(mContext);
    }

    @Override
    SQLiteOpenHelper getDbHelper(Context mContext) {
        return new NcDbHelper(mContext);
    }

    @Override
    public abstract String getTableName();
}
