// Stand-in for the ActiveAndroid ORM, which no registry serves: opens the database and creates
// each model's table from its @Table and @Column annotations.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ActiveAndroid {
    private static SQLiteDatabase database;

    public static void initialize(Configuration configuration) {
        database = configuration.context.openOrCreateDatabase(configuration.databaseName, Context.MODE_PRIVATE, null);
        for (Class<? extends Model> modelClass : configuration.modelClasses) {
            Table table = modelClass.getAnnotation(Table.class);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + Model.tableName(modelClass) + " ("
                    + table.id() + " INTEGER PRIMARY KEY AUTOINCREMENT");
            List<String> indexes = new ArrayList<>();
            for (Field field : Model.columns(modelClass)) {
                Column column = field.getAnnotation(Column.class);
                // Every non-String field gets INTEGER in this stub, including double, float and
                // byte[] fields, which ActiveAndroid itself stores as REAL and BLOB.
                sql.append(", ").append(column.name()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
                if (column.unique()) {
                    sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
                }
                if (column.index()) {
                    indexes.add("CREATE INDEX IF NOT EXISTS \"index_" + table.name() + "_" + column.name()
                            + "\" ON " + Model.tableName(modelClass) + " (" + column.name() + ")");
                }
            }
            database.execSQL(sql.append(")").toString());
            for (String index : indexes) {
                database.execSQL(index);
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }
}
