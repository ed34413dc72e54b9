/*
 * One test saves two presets through AudioEffectsInitializer and reads them back by column index.
 * Column 0 is the id, columns 1 to 10 are the ten bar levels, and column 11 is the name. After one
 * delete, the listing must hold just the other preset.
 */
package database;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectsInitializerTest {

    @Test
    public void presetRowsHoldIdBarsAndNameInTheOrderTheirReadersUse() {
        AudioEffectsInitializer store = new AudioEffectsInitializer(RuntimeEnvironment.getApplication());
        store.open();
        long first = store.insertPreset("First", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        // The name holds an apostrophe and double quotes, so it must come back unchanged.
        long second = store.insertPreset("It's \"quoted\"", 10, 20, 30, 40, 50, 60, 70, 80, 90, 100);

        Cursor row = store.queryPreset(second);
        assertEquals(second, row.getLong(0));
        // Bar n was inserted as n times 10, so column n reads 10, 20 and so on up to 100.
        for (int bar = 1; bar <= 10; bar++) {
            assertEquals(bar * 10, row.getInt(bar));
        }
        assertEquals("It's \"quoted\"", row.getString(11));
        row.close();

        store.deletePreset(second);
        Cursor all = store.queryPresets();
        // After the second preset is deleted, one row must remain, and it must be the first preset
        // with its name.
        assertEquals(1, all.getCount());
        all.moveToFirst();
        assertEquals(first, all.getLong(0));
        assertEquals("First", all.getString(11));
        all.close();
        store.close();
    }
}
