// Small stand-in for the ActiveAndroid library, which no registry serves here.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.List;

/**
 * A query over one model's table. where, orderBy and limit may be called in any order.
 */
public final class From<T extends Model> {
    private final Class<T> type;
    private String where;
    private Object[] args;
    private String orderBy;
    private String limit;

    From(Class<T> type) {
        this.type = type;
    }

    /**
     * Keeps only rows matching the clause. Each ? is bound to the next arg (Booleans as 1 or 0).
     */
    public From<T> where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    /** SQL ORDER BY text, for example "id DESC". */
    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From<T> limit(int count) {
        this.limit = String.valueOf(count);
        return this;
    }

    public List<T> execute() {
        return Cache.getTableInfo(type).select(where, args, orderBy, limit);
    }

    /**
     * @return the first matching row, or null when none matches.
     */
    public T executeSingle() {
        List<T> rows = Cache.getTableInfo(type).select(where, args, orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
