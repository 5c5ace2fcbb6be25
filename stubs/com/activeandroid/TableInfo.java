// Small stand-in for the ActiveAndroid library, which no registry serves here.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table name and @Column fields of one model class, and the row reads and writes on its table.
 */
public final class TableInfo {
    private final Class<? extends Model> type;
    private final String tableName;
    /** Column name to field, in declaration order. */
    private final Map<String, Field> columns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table annotation");
        }
        this.type = type;
        this.tableName = table.name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t != String.class && t != int.class && t != long.class && t != boolean.class) {
                    throw new IllegalArgumentException("Unsupported column type " + t + " of " + field);
                }
                field.setAccessible(true);
                columns.put(column.name(), field);
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the matching rows as new model instances. A null where, orderBy or limit is left out.
     * Used by the query classes.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> select(String where, Object[] args, String orderBy, String limit) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.database().query(quoted(tableName), null, where, toArgs(args), null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) read(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Deletes the matching rows, or every row when where is null. Used by the query classes.
     *
     * @return the number of rows deleted.
     */
    public int delete(String where, Object[] args) {
        return ActiveAndroid.database().delete(quoted(tableName), where, toArgs(args));
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quoted(tableName))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            sql.append(", ").append(quoted(column.getKey()))
                    .append(column.getValue().getType() == String.class ? " TEXT" : " INTEGER");
        }
        return sql.append(')').toString();
    }

    /**
     * Updates the row with the model's id, or inserts a row when the model has no id or its row is
     * gone. Returns the row id.
     */
    long save(Model model) {
        SQLiteDatabase db = ActiveAndroid.database();
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object value = column.getValue().get(model);
                if (value == null) {
                    values.putNull(column.getKey());
                } else if (value instanceof Boolean) {
                    values.put(column.getKey(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(column.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column.getKey(), (Long) value);
                } else {
                    values.put(column.getKey(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (model.id != null) {
            if (db.update(quoted(tableName), values, "id = ?", new String[] {model.id.toString()}) > 0) {
                return model.id;
            }
            values.put("id", model.id);
        }
        return db.insertOrThrow(quoted(tableName), null, values);
    }

    /** Builds a new model from the cursor's current row, id included. */
    private Model read(Cursor cursor) {
        try {
            Model model = type.getDeclaredConstructor().newInstance();
            model.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int i = cursor.getColumnIndexOrThrow(column.getKey());
                Field field = column.getValue();
                if (field.getType() == String.class) {
                    field.set(model, cursor.isNull(i) ? null : cursor.getString(i));
                } else if (field.getType() == int.class) {
                    field.setInt(model, cursor.getInt(i));
                } else if (field.getType() == long.class) {
                    field.setLong(model, cursor.getLong(i));
                } else {
                    field.setBoolean(model, cursor.getInt(i) != 0);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot fill " + type.getName(), e);
        }
    }

    /** Selection args: Booleans as 1 or 0, anything else in its string form. */
    private static String[] toArgs(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Boolean) {
                strings[i] = (Boolean) arg ? "1" : "0";
            } else {
                strings[i] = arg == null ? null : arg.toString();
            }
        }
        return strings;
    }

    private static String quoted(String name) {
        return "\"" + name + "\"";
    }
}
