/*
 * Tests the local key/value cache through the Storage instance that App exposes, writing JSON
 * strings under keys and reading them back. The tests cover replace-versus-append writes, prefix
 * lookups and prefix deletes, date-based pruning and the bulk clear. One test back-dates a row by
 * writing SQL straight to the content table.
 */
package id.go.garledor.simp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import id.go.garledor.simp.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: the local cache, Storage over SqlConnection as App joins them. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Storage storage = App.storage;

    @Test
    public void replaceKeepsOneValueAndGetReadsIt() {
        // The key must be absent at the start, and a missing key reads as null.
        assertNull(storage.getData("profile"));
        storage.setDataReplace("{\"fullname\":\"A\"}", "profile");
        storage.setDataReplace("{\"fullname\":\"B\"}", "profile");
        assertEquals("B", storage.getData("profile").getString("fullname"));
        assertEquals(1, storage.getDataAll("profile").size());

        storage.setCurrentUser("{\"userid\":\"demo\"}");
        assertEquals("demo", storage.getCurrentUser().getString("userid"));
    }

    @Test
    public void prefixesAndRemovals() {
        storage.setData("instruksi_1", "{\"n\":1}");
        storage.setData("instruksi_2", "{\"n\":2}");
        storage.setData("instruksi", "{\"n\":0}");
        storage.setData("informasi", "{\"n\":9}");
        storage.setData("a%b", "{\"n\":5}");
        // Prefix match: "instruksi", "instruksi_1" and "instruksi_2" count, and "informasi" does
        // not.
        assertEquals(3, storage.getDataAll("instruksi").size());
        assertEquals(2, storage.getDataAll("instruksi_2").get(0).getInt("n"));
        // "%" counts as a literal character, not as a wildcard: "a%" finds only "a%b", and "%"
        // alone finds nothing.
        assertEquals(1, storage.getDataAll("a%").size());
        assertEquals(0, storage.getDataAll("%").size());

        // removeData deletes only the exact key, so the two suffixed rows survive.
        storage.removeData("instruksi");
        assertNull(storage.getData("instruksi"));
        assertEquals(2, storage.getDataAll("instruksi").size());

        storage.removeDataStartWith("instruksi_");
        assertEquals(0, storage.getDataAll("instruksi").size());
        assertEquals(9, storage.getData("informasi").getInt("n"));
    }

    @Test
    public void removeBeforeTodayDropsOnlyOlderRows() {
        storage.setData("dashboard_old", "{}");
        storage.setData("dashboard_new", "{}");
        // Sets the stored time two days back (86400000 ms is one day) so the row counts as older
        // than today.
        new SqlConnection(App.context).getWritableDatabase()
                .execSQL("UPDATE content SET stored = ? WHERE content_key = ?", new Object[]{System.currentTimeMillis() - 86400000L * 2, "dashboard_old"});
        storage.removeDataBeforeToday("dashboard");
        assertNull(storage.getData("dashboard_old"));
        assertEquals(1, storage.getDataAll("dashboard").size());
    }

    @Test
    public void clearAllDataEmptiesEveryContentKey() {
        // Gives each of the five ST_ keys one replaced row and one "_page2" row, to show that
        // clearAllData also removes the suffixed rows.
        for (String key : new String[]{Storage.ST_USER, Storage.ST_PROFILE, Storage.ST_DASHBOARD, Storage.ST_INSTRUKSI, Storage.ST_INFORMASI}) {
            storage.setDataReplace("{}", key);
            storage.setData(key + "_page2", "{}");
        }
        storage.setData("other", "{}");
        storage.clearAllData();
        assertNull(storage.getCurrentUser());
        assertEquals(0, storage.getDataAll(Storage.ST_INSTRUKSI).size());
        assertEquals(0, storage.getDataAll(Storage.ST_PROFILE).size());
        // Keys outside the ST_ set survive the clear.
        assertEquals(1, storage.getDataAll("other").size());
    }
}
