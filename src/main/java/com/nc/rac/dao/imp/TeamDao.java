/*
 * Keeps reference rows of TeamModel in ref_table, each tagged with the current user's phone so
 * that every lookup is scoped to that user. Writes go through updateAndAddModel, which builds
 * ContentValues, asks isInTable whether a row with the same pk_ref and phone already exists, and
 * inserts only when none does; addList loops over a list doing this. Reads in getListByType and
 * isInTable build SQL text by hand and pass every value through escapeSql. Each public method
 * opens the database itself first and catches its own exceptions, returning an empty list or false
 * on failure.
 */
package com.nc.rac.dao.imp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nc.rac.application.MobileApplication;
import com.nc.rac.dao.manager.AbstractNcDao;
import com.nc.rac.dao.model.TeamModel;

import java.util.ArrayList;
import java.util.List;

public class TeamDao extends AbstractNcDao {
    public TeamDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return TeamModel.TABLE_NAME;
    }

    /**
     * Does nothing for a null or empty list. Existing rows are never updated, so a model whose
     * pk_ref is already stored for this user is skipped.
     */
    public void addList(List<TeamModel> mList) {
        if (mList != null && mList.size() > 0) {
            try {
                openWritableDB();
                for (TeamModel mModel : mList) {
                    buildContentValues(mModel);
                    updateAndAddModel(mModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Synchronized so that, for one DAO instance, the existence check and the insert of one call
     * cannot interleave with another call's. A second model with an already stored pk_ref is
     * ignored, not merged.
     */
    public synchronized void updateAndAddModel(TeamModel model) {
        if (model != null) {
            try {
                openWritableDB();
                //判断要插入得部门是否已经存在
                ContentValues contentValues = buildContentValues(model);
                if (!isInTable(model.getPk_ref())) { //表中不存在该部门
                    insert(TeamModel.TABLE_NAME, null, contentValues);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns rows whose reftype equals refType for the current user, in the order the database
     * yields them; the list is empty, never null, when nothing matches or the query throws.
     */
    public List<TeamModel> getListByType(String refType) {
        List<TeamModel> mList = new ArrayList<TeamModel>();
        try {
            openReadableDB();
            StringBuilder queryStrBuilder = new StringBuilder("select * from ");
            queryStrBuilder.append(TeamModel.TABLE_NAME).append(" where ")
                    .append(TeamModel.COLUMN_NAME[TeamModel.REFTYPE]).append("=").append("'" + escapeSql(refType) + "'").append(" and ")
                    .append(TeamModel.COLUMN_NAME[TeamModel.USER_PHONE]).append("=").append("'" + escapeSql(MobileApplication.getCurrentUser().getPhone()) + "'");
            Cursor mCursor = query(queryStrBuilder.toString());
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    TeamModel model = createTeamModel(mCursor);//创建model
                    mList.add(model);
                }
            }
            closeDb(mCursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * Copies the five business columns out of the cursor's current row; _ID and the phone column
     * are not read. If a read throws, the model comes back with only the fields set before the
     * failure.
     */
    private TeamModel createTeamModel(Cursor mCursor) {
        TeamModel mTeamModel = new TeamModel();
        try {
            mTeamModel.setPk_ref(mCursor.getString(mCursor.getColumnIndex(TeamModel.COLUMN_NAME[TeamModel.PK_REF])));
            mTeamModel.setPk_parent(mCursor.getString(mCursor.getColumnIndex(TeamModel.COLUMN_NAME[TeamModel.PK_PARENT])));
            mTeamModel.setRefname(mCursor.getString(mCursor.getColumnIndex(TeamModel.COLUMN_NAME[TeamModel.REFNAME])));
            mTeamModel.setCode(mCursor.getString(mCursor.getColumnIndex(TeamModel.COLUMN_NAME[TeamModel.CODE])));
            mTeamModel.setReftype(mCursor.getString(mCursor.getColumnIndex(TeamModel.COLUMN_NAME[TeamModel.REFTYPE])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTeamModel;
    }

    private ContentValues buildContentValues(TeamModel model) {
        ContentValues mValues = new ContentValues();
        mValues.put(TeamModel.COLUMN_NAME[TeamModel.PK_REF], model.getPk_ref());
        mValues.put(TeamModel.COLUMN_NAME[TeamModel.PK_PARENT], model.getPk_parent());
        mValues.put(TeamModel.COLUMN_NAME[TeamModel.REFNAME], model.getRefname());
        mValues.put(TeamModel.COLUMN_NAME[TeamModel.CODE], model.getCode());
        mValues.put(TeamModel.COLUMN_NAME[TeamModel.REFTYPE], model.getReftype());
        // The phone is read at build time, so a row belongs to whichever user is current when it
        // is written.
        mValues.put(TeamModel.COLUMN_NAME[TeamModel.USER_PHONE], MobileApplication.getCurrentUser().getPhone());
        return mValues;
    }

    public boolean deleteTable() {
        boolean result = false;
        try {
            openWritableDB();
            // A null where clause deletes every row in the table, for all users, not just the
            // current one.
            result = delete(TeamModel.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断该记录是否已经存在于表中
     *
     * @param supply_pk 业务主键
     * @return true 已存在
     */
    public boolean isInTable(String supply_pk) {
        boolean result = false;
        Cursor mCursor = null;
        try {
            openReadableDB();
            String querySql = buildQuerySql(supply_pk);
            mCursor = query(querySql);
            // Any single matching row is enough; the finally block closes the cursor on every
            // path.
            if (checkCursorAvaible(mCursor) && mCursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    private String buildQuerySql(String supply_pk) {
        StringBuilder queryStrBuilder = new StringBuilder("select * from ");
        queryStrBuilder.append(TeamModel.TABLE_NAME).append(" where ")
                .append(TeamModel.COLUMN_NAME[TeamModel.PK_REF]).append("=").append("'" + escapeSql(supply_pk) + "'").append(" and ")
                .append(TeamModel.COLUMN_NAME[TeamModel.USER_PHONE]).append("=").append("'" + escapeSql(MobileApplication.getCurrentUser().getPhone()) + "'");
        return queryStrBuilder.toString();
    }

    // 单引号加倍，防止值跳出SQL字符串
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text null, so a null key is matched as that literal
        // string.
        return String.valueOf(value).replace("'", "''");
    }
}
