// Stand-in for the ActiveAndroid ORM, which no registry serves: a row of a model's table, saved
// and loaded through the fields marked @Column.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {
    // Transient, so Gson neither writes nor expects the row id when it builds a model from JSON.
    private transient Long mId;

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static String tableName(Class<?> type) {
        return "\"" + type.getAnnotation(Table.class).name() + "\"";
    }

    /**
     * Inserts the row, or updates it once this object has a row id.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else if (value instanceof Number) {
                    // Every Number is stored as a long, so a float or double value loses its
                    // fraction, while ActiveAndroid keeps those as real values.
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(tableName(getClass()), null, values);
        } else {
            ActiveAndroid.getDatabase().update(tableName(getClass()), values,
                    getClass().getAnnotation(Table.class).id() + " = ?", new String[]{mId.toString()});
        }
    }

    public static <T extends Model> T load(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        T model = type.newInstance();
        ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow(type.getAnnotation(Table.class).id()));
        for (Field field : columns(type)) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            if (cursor.isNull(index)) {
                continue;
            }
            if (field.getType() == int.class) {
                field.setInt(model, cursor.getInt(index));
            } else if (field.getType() == long.class) {
                field.setLong(model, cursor.getLong(index));
            } else if (field.getType() == Date.class) {
                field.set(model, new Date(cursor.getLong(index)));
            } else {
                // Fields other than int, long and Date get the column's String, so a boolean or
                // double field makes field.set throw, while ActiveAndroid reads those types.
                field.set(model, cursor.getString(index));
            }
        }
        return model;
    }
}
