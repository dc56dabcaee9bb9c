/*
 * Stand-in for ActiveAndroid's query builder (see com.activeandroid.ActiveAndroid):
 * new Select().from(type).where(sql, args...).orderBy(sql).limit(n), then execute(),
 * executeSingle() or count(). Arguments are always bound as parameters.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Select {
    private Class<? extends Model> type;
    private String where;
    private String[] args = new String[0];
    private String orderBy;
    private String limit;

    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Select where(String clause, Object... args) {
        // A second where() call replaces the earlier clause and its arguments here, whereas
        // ActiveAndroid joins the clauses with AND.
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public Select orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Select limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase(type);
        List<T> result = new ArrayList<>();
        // Models are shared only within one query here, whereas ActiveAndroid's cache keeps one
        // object per row across queries.
        Map<String, Model> loaded = new HashMap<>();
        try (Cursor cursor = db.query(info.getTableName(), null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                result.add(info.<T>load(cursor, loaded));
            }
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }

    public int count() {
        TableInfo info = TableInfo.of(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase(type);
        String sql = "SELECT COUNT(*) FROM " + info.getTableName() + (where == null ? "" : " WHERE " + where);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
