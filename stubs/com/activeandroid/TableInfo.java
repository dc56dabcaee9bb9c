/*
 * Part of the ActiveAndroid stand-in (see com.activeandroid.ActiveAndroid): the table and columns
 * of a model class, read from its @Table and @Column annotations.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> cache = new HashMap<>();

    private final Class<?> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<?> type) {
        this.type = type;
        // This throws NullPointerException when the class has no @Table, whereas ActiveAndroid
        // then uses the class's simple name as the table name.
        this.name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<?> type) {
        TableInfo info = cache.get(type);
        if (info == null) {
            info = new TableInfo(type);
            cache.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return name;
    }

    List<Class<?>> referencedTypes() {
        List<Class<?>> result = new ArrayList<>();
        for (Field field : fields) {
            if (Model.class.isAssignableFrom(field.getType())) {
                result.add(field.getType());
            }
        }
        return result;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            Class<?> t = field.getType();
            sql.append(", ").append(column.name());
            if (Model.class.isAssignableFrom(t)) {
                sql.append(" INTEGER REFERENCES ").append(of(t).name).append("(Id) ON DELETE ")
                        .append(column.onDelete().toSql());
            } else if (t == Float.class || t == float.class || t == Double.class || t == double.class) {
                sql.append(" REAL");
            } else if (t == String.class) {
                sql.append(" TEXT");
            } else {
                // Any other type, such as an enum or a byte array, becomes INTEGER here, whereas
                // ActiveAndroid makes enums TEXT and byte arrays BLOB.
                sql.append(" INTEGER");
            }
        }
        return sql.append(")").toString();
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                String column = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Model) {
                    Model referenced = (Model) value;
                    // An unsaved referenced model is saved first here, so that its new id can be
                    // stored, whereas ActiveAndroid stores the reference's current id without
                    // saving it.
                    if (referenced.getId() == null) {
                        referenced.save();
                    }
                    values.put(column, referenced.getId());
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    if (value instanceof Float || value instanceof Double) {
                        values.put(column, ((Number) value).doubleValue());
                    } else {
                        values.put(column, ((Number) value).longValue());
                    }
                } else {
                    // A Date is written here as its toString() text, whereas ActiveAndroid's
                    // serializer stores it as milliseconds.
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Builds a model from the cursor's current row. Referenced models are loaded by id once per
     * query, through the given map.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor, Map<String, Model> loaded) {
        try {
            T model = (T) type.getDeclaredConstructor().newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
            for (Field field : fields) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (Model.class.isAssignableFrom(t)) {
                    long id = cursor.getLong(index);
                    String key = t.getName() + "#" + id;
                    if (!loaded.containsKey(key)) {
                        loaded.put(key, new Select().from((Class<? extends Model>) t)
                                .where("Id = ?", id).executeSingle());
                    }
                    field.set(model, loaded.get(key));
                } else if (t == Integer.class || t == int.class) {
                    field.set(model, Integer.valueOf(cursor.getInt(index)));
                } else if (t == Long.class || t == long.class) {
                    field.set(model, Long.valueOf(cursor.getLong(index)));
                } else if (t == Double.class || t == double.class) {
                    field.set(model, Double.valueOf(cursor.getDouble(index)));
                } else if (t == Float.class || t == float.class) {
                    field.set(model, Float.valueOf(cursor.getFloat(index)));
                } else if (t == Boolean.class || t == boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
