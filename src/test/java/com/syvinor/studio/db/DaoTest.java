/*
 * Tests the app's DAOs and records against Robolectric's SQLite: saving and then updating by id,
 * ordered and limited selects, single-row lookups, filtered and full deletes, and all-or-nothing
 * bulk inserts. Each test writes its own rows and reads them back through a DAO.
 */
package com.syvinor.studio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The DAOs over the ActiveAndroid replacement, on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void saveInsertsANewRowThenUpdatesIt() {
        ThemeAppIconsRecord record = new ThemeAppIconsRecord();
        record.setThemeAppIconsInfo("theme.pkg", "ic_mail", "Mail", "App");
        Long id = record.save();
        // The record now has an id, so this second save updates that row rather than inserting,
        // and it returns the same id.
        record.label = "Post";
        assertEquals(id, record.save());

        List<ThemeAppIconsRecord> all = new ThemeAppIconsDao().getAll();
        assertEquals(1, all.size());
        assertEquals("Post", all.get(0).label);
        assertEquals(id, all.get(0).getId());
    }

    @Test
    public void queriesKeepTheirOrderAndLimit() {
        RecentAppDao recent = new RecentAppDao();
        recent.save("0", "A", "a.pkg", "a.Main", "App", 1, false, true);
        recent.save("0", "C", "c.pkg", "c.Main", "App", 3, false, true);
        recent.save("0", "B", "b.pkg", "b.Main", "App", 2, false, true);
        List<RecentAppRecord> all = recent.getAll();
        // The rows were saved with the numbers 1, 3 and 2, so the expected C, B, A is in
        // descending order of those numbers.
        assertEquals(Arrays.asList("C", "B", "A"), names(all));

        // From keeps limit and orderBy apart, so calling limit first still sorts by position
        // before taking the first two rows.
        List<RecentAppRecord> firstTwo = new Select().from(RecentAppRecord.class).limit(2).orderBy("position ASC").execute();
        assertEquals(Arrays.asList("A", "B"), names(firstTwo));
    }

    @Test
    public void singleRowIsTheFirstMatchOrNull() {
        RecentAppDao recent = new RecentAppDao();
        recent.save("0", "Mail", "mail.pkg", "mail.Main", "App", 1, true, true);
        RecentAppRecord row = recent.getItem("mail.pkg", true);
        assertEquals("Mail", row.name);
        assertTrue(row.isLocked);
        // The boolean argument is part of the match, so the same package with false finds no row.
        assertNull(recent.getItem("mail.pkg", false));
        assertNull(recent.getItem("other.pkg", true));
    }

    @Test
    public void deleteRemovesOnlyTheRowsThatMatchBooleanArguments() {
        LockedAppDao locked = new LockedAppDao();
        locked.save("Mail", "mail.pkg", true);
        locked.save("Mail", "mail.pkg", false);
        locked.save("Maps", "maps.pkg", true);

        // Only the mail.pkg row saved with false should go; the loop checks that both survivors
        // carry true.
        locked.deleteItem("mail.pkg", false);
        List<LockedAppRecord> left = locked.getAll();
        assertEquals(2, left.size());
        for (LockedAppRecord r : left) {
            assertTrue(r.isCurrentUser);
        }

        // Rows from getAll carry their ids, so Model.delete can remove this row by id.
        left.get(0).delete();
        assertEquals(1, locked.getAll().size());
        locked.deleteAll();
        assertTrue(locked.getAll().isEmpty());
    }

    @Test
    public void bulkInsertCommitsAllRowsOrNone() {
        ItemDao items = new ItemDao();
        List<ItemRecord> batch = new ArrayList<>();
        batch.add(record("Music", "/sdcard/Music"));
        batch.add(record("Download", "/sdcard/Download"));
        items.bulkInsert(batch);
        // Download is expected before Music, the reverse of the order in the batch.
        assertEquals(Arrays.asList("Download", "Music"), itemNames(items.getAll()));

        // The second batch holds Music, Download and null. Without a rollback the table would end
        // with 4 rows instead of 2.
        batch.add(null);
        try {
            items.bulkInsert(batch);
        } catch (NullPointerException expected) {
            // the rows saved before the failure are rolled back
        }
        assertEquals(2, items.getAll().size());
    }

    @Test
    public void bulkInsertKeepsEveryStartMenuColumn() {
        StartMenuAppRecord tile = new StartMenuAppRecord();
        tile.setStartMenuAppPackageTable("0", "Mail", "mail.pkg", "mail.Main", true, true, "#FF0000", "ic_mail");
        // bulkInsert must store the boolean, color and resource-name columns as well as the name.
        new StartMenuAppDao().bulkInsert(Arrays.asList(tile));

        StartMenuAppRecord row = new StartMenuAppDao().getItem("Mail");
        assertTrue(row.isLocked);
        assertEquals("#FF0000", row.color);
        assertEquals("ic_mail", row.resIdName);
    }

    private static ItemRecord record(String name, String path) {
        ItemRecord r = new ItemRecord();
        r.setFilePath(name, path);
        return r;
    }

    private static List<String> names(List<RecentAppRecord> rows) {
        List<String> out = new ArrayList<>();
        for (RecentAppRecord r : rows) out.add(r.name);
        return out;
    }

    private static List<String> itemNames(List<ItemRecord> rows) {
        List<String> out = new ArrayList<>();
        for (ItemRecord r : rows) out.add(r.name);
        return out;
    }
}
