package cn.telleto.android.dcalc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDictTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A CDB of headword -> uwid records in the given order, as the packer writes it. */
    private static byte[] cdb(String[][] records) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These 2048 zero bytes hold the header: 256 tables, each a position and a length of 4
        // bytes. They are filled in at the end.
        out.write(new byte[2048]);
        List<List<long[]>> tables = new ArrayList<List<long[]>>();
        for (int i = 0; i < 256; i++) {
            tables.add(new ArrayList<long[]>());
        }
        for (String[] record : records) {
            byte[] key = record[0].getBytes("UTF-8");
            byte[] data = record[1].getBytes("UTF-8");
            // The hash is h = h * 33 ^ byte, kept to 32 bits. For "a" (97): 5381 * 33 = 177573,
            // and 177573 ^ 97 = 177604, which goes to table 177604 & 255 = 196.
            long h = 5381;
            for (byte b : key) {
                h = (((h << 5) + h) ^ (b & 0xFF)) & 0xFFFFFFFFL;
            }
            // The record's position is taken before its bytes are written.
            tables.get((int) (h & 255)).add(new long[]{h, out.size()});
            // Record layout: key length, data length, key, data, with lengths as 4-byte
            // little-endian.
            writeInt(out, key.length);
            writeInt(out, data.length);
            out.write(key);
            out.write(data);
        }
        long[] header = new long[512];
        for (int i = 0; i < 256; i++) {
            List<long[]> entries = tables.get(i);
            // Each table has twice as many slots as entries, so linear probing always finds a free
            // one. An empty table has length 0 and writes no slots.
            int len = entries.size() * 2;
            long[][] slots = new long[len][];
            for (long[] entry : entries) {
                // The start slot comes from the hash bits above the table byte, and probing wraps
                // at the end.
                int slot = (int) ((entry[0] >>> 8) % len);
                while (slots[slot] != null) {
                    slot = (slot + 1) % len;
                }
                slots[slot] = entry;
            }
            header[i * 2] = out.size();
            header[i * 2 + 1] = len;
            for (long[] slot : slots) {
                // An empty slot is written as hash 0, position 0.
                writeInt(out, slot == null ? 0 : slot[0]);
                writeInt(out, slot == null ? 0 : slot[1]);
            }
        }
        byte[] bytes = out.toByteArray();
        // The header is patched into the first 2048 bytes, each value as 4 bytes little-endian.
        for (int i = 0; i < 512; i++) {
            for (int b = 0; b < 4; b++) {
                bytes[i * 4 + b] = (byte) (header[i] >>> (8 * b));
            }
        }
        return bytes;
    }

    private static void writeInt(ByteArrayOutputStream out, long value) {
        for (int b = 0; b < 4; b++) {
            out.write((int) (value >>> (8 * b)) & 0xFF);
        }
    }

    @Test
    public void aPackedDictionaryIsOpenedAndSearchedByKeyUwidAndIndex() throws IOException {
        byte[] plain = cdb(new String[][]{{"-ways", "67111130"}, {"a", "67111131"}, {"apple", "67111132"}});
        File dict = new File(folder.getRoot(), "test_necdict.dict");
        File packed = new File(folder.getRoot(), "test_necdict.dict.dgz");
        FileOutputStream out = new FileOutputStream(packed);
        // The packed file is given the name of the unpacked file, which cryptDict2CDB then writes.
        out.write(Dcalc.dcalc1(plain, plain.length, dict.getName(), 0, 0, 0, 0));
        out.close();

        assertTrue(LocalDict.cryptDict2CDB(packed.getPath(), dict.getPath()));
        LocalDict localDict = new LocalDict(0);
        assertTrue(localDict.initDict(dict.getPath(), true));

        assertArrayEquals("67111131".getBytes("UTF-8"), localDict.searchByKey("a"));
        // Searching by uwid returns the key whose record holds that value.
        assertArrayEquals("apple".getBytes("UTF-8"), localDict.searchByUwid("67111132"));
        // The index follows record order: -ways 0, a 1, apple 2. Index 3 is past the end and gives
        // null.
        assertEquals(0, localDict.searchByKeyForIndex("-ways"));
        assertArrayEquals("a".getBytes("UTF-8"), localDict.searchByIndex(1));
        assertNull(localDict.searchByKey("pear"));
        assertEquals(-1, localDict.searchByKeyForIndex("pear"));
        assertNull(localDict.searchByIndex(3));

        // Opened without loading its records, the file is read record by record instead.
        LocalDict unloaded = new LocalDict(0);
        assertTrue(unloaded.initDict(dict.getPath(), false));
        assertArrayEquals("apple".getBytes("UTF-8"), unloaded.searchByUwid("67111132"));
        assertEquals(2, unloaded.searchByKeyForIndex("apple"));
        assertArrayEquals("-ways".getBytes("UTF-8"), unloaded.searchByIndex(0));
    }

    @Test
    public void thePackageManagerResolvesTheLibrarysScreen() {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo screen = app.getPackageManager().resolveActivity(new Intent(app, MainActivity.class), 0);
        assertNotNull("the dcalc screen is not declared", screen);
        assertEquals(MainActivity.class.getName(), screen.activityInfo.name);
    }
}
