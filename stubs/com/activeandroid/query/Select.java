// Small stand-in for the ActiveAndroid library, which no registry serves here.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query: new Select().from(Type.class)...execute().
 */
public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type);
    }
}
