/*
 * Reads and writes the user's tag table through AbstractNcDao. Each method is synchronized on the
 * DAO and opens the database before it queries. getAllList returns tags in _id order, keyed by
 * name. addModel skips incomplete tags and any tag that clashes on pk or name. deleteByPk removes
 * a tag by its pk.
 */
package com.nc.rac.dao.imp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nc.rac.dao.manager.AbstractNcDao;
import com.nc.rac.dao.model.UserTag;

import java.util.LinkedHashMap;

/**
 * The tags the user has used on this device (pk and name), in the order they were stored.
 */
public class TagDao extends AbstractNcDao {
    public TagDao(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return UserTag.TABLE_NAME;
    }

    /**
     * Every stored tag keyed by its name.
     */
    public synchronized LinkedHashMap<String, UserTag> getAllList() {
        LinkedHashMap<String, UserTag> tags = new LinkedHashMap<String, UserTag>();
        openReadableDB();
        // Ordering by _id keeps the stored order, and the LinkedHashMap preserves it. If two rows
        // shared a name, the later one would replace the earlier in the map but keep the first
        // one's position.
        Cursor cursor = query("SELECT pk, tag FROM " + UserTag.TABLE_NAME + " ORDER BY _id");
        try {
            // The cursor check guards against a null cursor; an empty table gives an empty map.
            while (checkCursorAvaible(cursor) && cursor.moveToNext()) {
                UserTag tag = new UserTag();
                tag.setPk(cursor.getString(0));
                tag.setTag(cursor.getString(1));
                tags.put(tag.getTag(), tag);
            }
        } finally {
            // Only the cursor is closed here; the database stays open for later calls.
            closeDb(cursor);
        }
        return tags;
    }

    /**
     * Stores the tag unless one with the same pk or name is already there.
     */
    public synchronized void addModel(UserTag tag) {
        // A null tag, or a tag with a null pk or name, is ignored without an error.
        if (tag == null || tag.getPk() == null || tag.getTag() == null) {
            return;
        }
        openWritableDB();
        // A match on either field counts as a duplicate. With (p1, Food) stored, adding (p2, Food)
        // or (p1, Meals) is skipped.
        Cursor cursor = query("SELECT _id FROM " + UserTag.TABLE_NAME + " WHERE pk = ? OR tag = ?",
                new String[]{tag.getPk(), tag.getTag()});
        try {
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                return;
            }
        } finally {
            closeDb(cursor);
        }
        ContentValues values = new ContentValues();
        values.put("pk", tag.getPk());
        values.put("tag", tag.getTag());
        insert(UserTag.TABLE_NAME, null, values);
    }

    public synchronized void deleteByPk(UserTag tag) {
        openWritableDB();
        // Only the pk is read, so the tag passed in needs just its pk set.
        delete(UserTag.TABLE_NAME, "pk = ?", new String[]{tag.getPk()});
    }
}
