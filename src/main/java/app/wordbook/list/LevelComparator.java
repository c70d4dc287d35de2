/*
 * Compares MemoWord objects by their integer type, lower first unless desc is true.
 */
package app.wordbook.list;

import cn.telleto.android.digitize.memo.MemoWord;

import java.util.Comparator;

public class LevelComparator implements Comparator<MemoWord> {
    private boolean descending = false;

    public LevelComparator(boolean desc) {
        this.descending = desc;
    }

    @Override
    public int compare(MemoWord lhs, MemoWord rhs) {
        if (lhs != null && rhs != null) {
            if (descending) {
                // Returns the type difference: types 3 and 1 give 2 with desc false, placing lhs
                // after rhs, and -2 with desc true.
                return rhs.getType() - lhs.getType();
            } else {
                return lhs.getType() - rhs.getType();
            }
        }
        return 0;
    }
}
