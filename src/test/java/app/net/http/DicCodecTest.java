package app.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DicCodecTest {

    @Test
    public void aRequestOf1024BytesOrMoreIsZippedAndDecodesToItself() {
        // A long run of one byte compresses far below its 4096 bytes, so a shorter result shows
        // the zipped path was taken.
        byte[] json = new byte[4096];
        Arrays.fill(json, (byte) 'a');

        byte[] encoded = DicCodec.INSTANCE.encode(json, "1001", "1700000000");

        assertTrue(encoded.length < json.length);
        assertArrayEquals(json, DicCodec.INSTANCE.decode(encoded, "1001", "1700000000"));
    }

    @Test
    public void aShorterRequestIsSentUnzippedAndDecodesToItself() throws Exception {
        // Short JSON is sent unzipped, so the added framing makes it longer. Decode is given the
        // same two strings that encode got.
        byte[] json = "{\"cid\":\"c1\",\"atype\":\"12001\"}".getBytes("UTF-8");

        byte[] encoded = DicCodec.INSTANCE.encode(json, "1001", "1700000000");

        assertTrue(encoded.length > json.length);
        assertArrayEquals(json, DicCodec.INSTANCE.decode(encoded, "1001", "1700000000"));
    }
}
