// Stand-in for the ActiveAndroid ORM, which no registry serves: deletes every row of a table.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public class Delete {
    private Class<? extends Model> type;

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase().delete(Model.tableName(type), null, null);
    }
}
