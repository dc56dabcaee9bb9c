/*
 * Stand-in for ActiveAndroid's Model (see com.activeandroid.ActiveAndroid): a row of the table
 * named by the subclass's @Table annotation.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long id = null;

    public final Long getId() {
        return id;
    }

    final void setId(Long id) {
        this.id = id;
    }

    /**
     * Inserts the row the first time, updates it afterwards; returns its id.
     */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        if (id == null) {
            id = db.insertOrThrow(info.getTableName(), null, info.toValues(this));
        } else {
            db.update(info.getTableName(), info.toValues(this), "Id = ?", new String[]{id.toString()});
        }
        return id;
    }

    public final void delete() {
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.getDatabase(getClass()).delete(info.getTableName(), "Id = ?", new String[]{String.valueOf(id)});
    }
}
