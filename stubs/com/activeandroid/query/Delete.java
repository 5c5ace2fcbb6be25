// Small stand-in for the ActiveAndroid library, which no registry serves here.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

/**
 * Deletes rows: new Delete().from(Type.class).where(...).execute(). Without where, every row goes.
 */
public final class Delete {
    private Class<? extends Model> type;
    private String where;
    private Object[] args;

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    /**
     * Keeps the delete to rows matching the clause. Each ? is bound to the next arg (Booleans as 1
     * or 0).
     */
    public Delete where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public void execute() {
        Cache.getTableInfo(type).delete(where, args);
    }
}
