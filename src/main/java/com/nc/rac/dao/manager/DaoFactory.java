/*
 * Hands out one lazily created, shared DAO per DaoType and lists the SQL used to create the
 * tables. createInstance and its alias getDao build a TeamDao or TagDao on first request under the
 * class lock and return that same object afterwards. Both are bound to the application context
 * captured when the class loads.
 */
package com.nc.rac.dao.manager;

import android.content.Context;

import com.nc.rac.application.MobileApplication;
import com.nc.rac.dao.imp.TagDao;
import com.nc.rac.dao.imp.TeamDao;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.dao.model.UserTag;

public class DaoFactory {
    private static final String TAG = DaoFactory.class.getSimpleName();
    private static volatile TeamDao mTeamDao;
    private static volatile TagDao mTagDao;
    /**
     * Read once at class initialization, so the application instance must already exist when
     * DaoFactory is first touched.
     */
    private static Context mContext = MobileApplication.getIntansce();

    public static AbstractDao createInstance(DaoType mType) {
        AbstractDao dao = null;
        switch (mType) {
            case TEAM_DAO:
                // Double-checked locking on volatile fields, so no thread sees a half-built DAO.
                if (mTeamDao == null) {
                    synchronized (DaoFactory.class) {
                        if (mTeamDao == null) {
                            mTeamDao = new TeamDao(mContext);
                        }
                    }
                }
                dao = mTeamDao;
                break;
            case TAG_DAO:
                if (mTagDao == null) {
                    synchronized (DaoFactory.class) {
                        if (mTagDao == null) {
                            mTagDao = new TagDao(mContext);
                        }
                    }
                }
                dao = mTagDao;
                break;

            // Not reached for the two current enum values; a new DaoType without its own case
            // makes createInstance return null.
            default:
                break;
        }


        return dao;
    }

    public static String[] getTables() {
        String[] TABLES = new String[]{
                TeamModel.TABLE_NAME
        };
        return TABLES;
    }

    /**
     * Builds a new array on each call, with ref_table's statement before the one for tags.
     */
    public static String[] getTableCreateSql() {
        String[] TABLES_CREATE_SQLS = new String[]{
                TeamModel.CREATE_SQL,
                UserTag.CREATE_SQL
        };
        return TABLES_CREATE_SQLS;
    }

    public enum DaoType {
        TEAM_DAO,TAG_DAO
    }

    public static AbstractDao getDao(DaoType daoType) {
        return DaoFactory.createInstance(daoType);
    }
}
