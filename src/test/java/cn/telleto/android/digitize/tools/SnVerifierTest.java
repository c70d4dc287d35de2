package cn.telleto.android.digitize.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A word search (type 1) or session refresh (type 2) reply counts only when it echoes the serial
 * number of the last request of its type.
 */
public class SnVerifierTest {

    @Test
    public void replyMustEchoTheLastNumberIssued() {
        // The verifier is a single shared instance, so each test takes fresh numbers rather than
        // assuming a starting value.
        SnVerifier verifier = SnVerifier.getInstance();
        long sn = verifier.getCounter(1);
        assertFalse(verifier.verify(sn + 1, 1));
        // Neither the next number nor -1 matches; only the last number issued does.
        assertFalse(verifier.verify(-1, 1));
        assertTrue(verifier.verify(sn, 1));
    }

    @Test
    public void replyToAnEarlierRequestIsRefused() {
        SnVerifier verifier = SnVerifier.getInstance();
        long first = verifier.getCounter(1);
        // Issuing a newer number of the same type makes the earlier one fail.
        long second = verifier.getCounter(1);
        assertNotEquals(first, second);
        assertFalse(verifier.verify(first, 1));
        assertTrue(verifier.verify(second, 1));
    }

    @Test
    public void numbersOfOneTypeDoNotPassForTheOther() {
        SnVerifier verifier = SnVerifier.getInstance();
        long search = verifier.getCounter(1);
        // Each type keeps its own last number, and a number never passes for the other type.
        long session = verifier.getCounter(2);
        assertFalse(verifier.verify(session, 1));
        assertFalse(verifier.verify(search, 2));
        assertTrue(verifier.verify(session, 2));
    }
}
