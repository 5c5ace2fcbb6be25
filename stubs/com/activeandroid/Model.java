// Small stand-in for the ActiveAndroid library, which no registry serves here.
package com.activeandroid;

/**
 * Base class of the records. The table comes from the subclass's @Table annotation and the
 * columns from its @Column fields.
 */
public abstract class Model {
    /** Row id, null until the record is saved or when it was not read from the database. */
    Long id;

    public Long getId() {
        return id;
    }

    /**
     * Inserts a new row when the record has no id, otherwise updates the row with this id (or
     * inserts it again under the same id if that row is gone).
     *
     * @return the row id.
     */
    public Long save() {
        id = Cache.getTableInfo(getClass()).save(this);
        return id;
    }

    /**
     * Deletes the row with this record's id. Does nothing for a record that was never saved.
     */
    public void delete() {
        if (id != null) {
            Cache.getTableInfo(getClass()).delete("id = ?", new Object[] {id});
        }
    }
}
