/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves: a small
 * working replacement on android.database.sqlite with only the members this app calls.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * Opens the application database. Tables are created from the @Table and @Column annotations
     * the first time each model class is used.
     */
    public static synchronized void initialize(Context context) {
        tables.clear();
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The database, with the table of the given model class (and of the models it references)
     * created when first asked for.
     */
    public static synchronized SQLiteDatabase getDatabase(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(type)) {
            TableInfo info = TableInfo.of(type);
            for (Class<?> referenced : info.referencedTypes()) {
                getDatabase(referenced);
            }
            db.execSQL(info.createSql());
        }
        return db;
    }

}
