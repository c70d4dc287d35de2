package cn.telleto.android.digitize.tools;

/**
 * Serial numbers of requests and the check of the replies: each request carries the next number
 * of one sequence, and a reply counts only when it echoes the last number issued for its type.
 * Type 1 is the word search, type 2 the session refresh.
 */
public class SnVerifier {
    /**
     * The instance is made lazily under the class lock in getInstance.
     */
    private static SnVerifier instance = null;
    /**
     * One sequence for all types, starting from the time the verifier was made, so a reply recorded
     * in an earlier run never matches.
     */
    private long counter = System.currentTimeMillis();
    /**
     * The last number issued, indexed by type; 0 before the first request of a type.
     */
    private final long[] issued = new long[3];

    private SnVerifier() {
    }

    public static synchronized SnVerifier getInstance() {
        if (instance == null) {
            instance = new SnVerifier();
        }
        return instance;
    }

    /**
     * The serial number for the next request of this type.
     */
    public synchronized long getCounter(int type) {
        // Pre-incrementing the shared counter means no number is issued twice, even across types.
        issued[type] = ++counter;
        return issued[type];
    }

    /**
     * True only when sn is the number last issued for this type.
     */
    public synchronized boolean verify(long sn, int type) {
        // Once a newer request of a type is issued, replies to its earlier requests fail; the 0
        // check rejects sn 0 before any request.
        return issued[type] != 0 && sn == issued[type];
    }
}
