/*
 * Compares MemoWord objects by lowercased pronunciation for use with Collections.sort.
 */
package app.wordbook.list;

import cn.telleto.android.digitize.memo.MemoWord;

import java.util.Comparator;

public class KeyComparator implements Comparator<MemoWord> {
    private boolean ascending = false;

    public KeyComparator(boolean asc) {
        this.ascending = asc;
    }

    @Override
    public int compare(MemoWord lhs, MemoWord rhs) {
        if (lhs != null && rhs != null && rhs.getPronunciation() != null && lhs.getPronunciation() != null) {
            if (ascending) {
                // The ascending flag swaps the operands, so true sorts Z to A and false sorts A to
                // Z; sortAndGroup passes false for SORT_BY_KEY.
                return rhs.getPronunciation().toLowerCase().compareTo(lhs.getPronunciation().toLowerCase());
            } else {
                return lhs.getPronunciation().toLowerCase().compareTo(rhs.getPronunciation().toLowerCase());
            }
        }
        // A null word or pronunciation on either side makes the pair compare equal.
        return 0;
    }
}
