/*
 * Builds the grouped word lists shown for a word book and passes per-book count queries through to
 * MemoDao. Words from MemoDao or from the caller are filtered by excludeMarked, sorted with
 * KeyComparator or LevelComparator, and flattened by a groupBy method into one list. In that list
 * a synthetic MemoWord marked as a group header precedes each group. filterByPrefix searches such
 * a list while skipping the headers. Each groupBy method clears the list it is given, which is why
 * they are fed the copy that excludeMarked returns.
 */
package app.wordbook.list;

import app.dao.MemoDao;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.DateTool;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoListHelper {
    public static int getLevel(String book) {
        return MemoDao.countReviewDays(book);
    }

    public static List<MemoWord> filterWords(String book, Map<String, Integer> countMap, boolean includeBad) {
        // Applies excludeMarked to the book's stored word details without sorting or grouping
        // them.
        List<MemoWord> list = MemoDao.getCategoryMemoDetails(book);
        return excludeMarked(list, countMap, includeBad);
    }

    public static Map<Long, Integer> getCounts(String book) {
        return MemoDao.getKnownCountByUpdateTime(book, 5);
    }

    public static MemoCategory getOrCreatePlan(String book) {
        // An empty book id falls back to "0" before the lookup, and that value is also what a new
        // category receives through setSyncTime.
        if (StringTool.isEmptyString(book)) {
            book = String.valueOf(0);
        }
        String name = "1000";
        // "1000" serves both as the lookup value and, parsed as an integer, as the new category's
        // parent id.
        MemoCategory category = MemoDao.getCategoryByAuthAndId(book, name);
        if (null == category) {
            category = new MemoCategory();
            category.setParentId(Integer.valueOf(name));
            name = "plan" + System.currentTimeMillis();
            // The name is an MD5 of "plan" plus the current millisecond time, so two plans get the
            // same name only if both are created in the same millisecond.
            category.setName(StringTool.md5String(name));
            category.setSyncTime(book);
            category.setDescription(String.valueOf(0));
            category.setUpdateTime(StringTool.getCurrentTime());
            category.setMemoCount(0);
            category.setCount(0);
            category.setPosition(1);
            category.setColorHex("plan" + System.currentTimeMillis());
            boolean result = MemoDao.insertCategory(category);
            // Returns null when MemoDao rejects the insert, so callers must handle a missing plan.
            if (!result) {
                category = null;
            }
        }
        return category;
    }

    public static int getCount(String book) {
        return MemoDao.countKnownToday(book);
    }

    private static List<MemoWord> offer(SortOrder order, boolean ascending) {
        List<MemoWord> list = null;
        switch (order) {
            case SORT_BY_KEY:
                list = loadByKey(ascending);
                break;
            case SORT_BY_KEY_DESC:
                list = loadByKeyDesc(ascending);
                break;
            case SORT_BY_LEVEL:
                list = loadByLevel(ascending);
                break;
            case SORT_BY_LEVEL_DESC:
                list = loadByLevelDesc(ascending);
                break;
            case SORT_BY_FAMILIAR:
            // Both familiarity orders load the same list as SORT_BY_KEY; their level order is
            // applied later by groupByFamiliarity.
            case SORT_BY_FAMILIAR_DESC:
                list = loadByKey(ascending);
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Always returns a new list and never null; null or empty input gives an empty list. The
     * caller's list is only read, so grouping can later clear the result without touching it.
     */
    private static List<MemoWord> excludeMarked(List<MemoWord> list, Map<String, Integer> markedCountMap, boolean includeBad) {
        List<MemoWord> newList = new ArrayList<MemoWord>();
        if (StringTool.isListEmpty(list)) {
            return newList;
        }
        if (includeBad) {
            newList.addAll(list);
        } else {
            Set<String> markedWords = new HashSet<String>();
            if (null != markedCountMap) {
                // words at familiarity level 5 are left out
                for (String key : markedCountMap.keySet()) {
                    // For example, counts {"run": 5, "walk": 3} exclude only words whose key is
                    // "run".
                    if (markedCountMap.get(key) == 5) {
                        markedWords.add(key);
                    }
                }
                for (MemoWord w : list) {
                    if (!markedWords.contains(w.getKey())) {
                        newList.add(w);
                    }
                }
            } else {
                // Without a count map no word is known to be at level 5, so every word is kept.
                newList.addAll(list);
            }
        }
        return newList;
    }

    public static List<MemoWord> sortWords(Map<String, Integer> countMap, SortOrder order, boolean ascending, boolean includeBad) {
        List<MemoWord> list = offer(order, ascending);
        List<MemoWord> words = excludeMarked(list, countMap, includeBad);
        // The switch mirrors sortAndGroup, but ordering comes from offer() rather than from a
        // comparator applied here.
        if (words != null) {
            switch (order) {
                case SORT_BY_KEY:
                case SORT_BY_KEY_DESC:
                    return groupByKey(words);
                case SORT_BY_LEVEL:
                case SORT_BY_LEVEL_DESC:
                    return groupByLevel(words);
                case SORT_BY_FAMILIAR:
                    return groupByFamiliarity(words, countMap, true);
                case SORT_BY_FAMILIAR_DESC:
                    return groupByFamiliarity(words, countMap, false);
                default:
                    break;
            }
        }
        return null;
    }

    private static List<MemoWord> loadByKey(boolean ascending) {
        return null;
    }

    private static List<MemoWord> loadByKeyDesc(boolean ascending) {
        return null;
    }

    private static List<MemoWord> loadByLevel(boolean ascending) {
        return null;
    }

    private static List<MemoWord> loadByLevelDesc(boolean ascending) {
        return null;
    }

    private static List<MemoWord> groupByFamiliarity(List<MemoWord> list, Map<String, Integer> countMap, boolean ascending) {
        // Returns null, not an empty list, when there is nothing to group.
        if (null == list || list.size() == 0) {
            return null;
        }
        Map<Integer, List<MemoWord>> loadedLevels = new HashMap<Integer, List<MemoWord>>();
        List<MemoWord> result = new ArrayList<MemoWord>();
        for (int i = 0; i < list.size(); i++) {
            MemoWord w = list.get(i);
            // Entries with word id 2 are skipped here, in the other groupBy methods and in
            // filterByPrefix.
            if (w.getWordId() != 2) {
                String key = w.getKey();
                // Keys missing from the count map default to level 1; a count of 3 puts the word
                // in bucket 3 and records 3 as its familiarity.
                int level = 1;
                if (countMap != null && countMap.containsKey(key)) {
                    level = countMap.get(key);
                    w.setFamiliarity(level);
                } else {
                    w.setFamiliarity(1);
                }
                if (!loadedLevels.containsKey(level)) {
                    loadedLevels.put(level, new ArrayList<MemoWord>());
                }
                loadedLevels.get(level).add(w);
            }
        }
        // Only buckets 1 to 5 are emitted, so words whose count lies outside that range are
        // dropped; within a bucket, words keep their input order.
        if (ascending) {
            for (int i = 1; i <= 5; i++) {
                List<MemoWord> temp = loadedLevels.get(i);
                if (temp != null) {
                    MemoWord group = new MemoWord();
                    group.setGroupHeader(true);
                    // Header text is the level and the bucket size, for example "3(4)" for four
                    // words at level 3.
                    group.setGroupContent(i + "(" + temp.size() + ")");
                    result.add(group);
                    result.addAll(temp);
                    temp.clear();
                }
            }
        } else {
            for (int i = 5; i >= 1; i--) {
                List<MemoWord> temp = loadedLevels.get(i);
                if (temp != null) {
                    MemoWord group = new MemoWord();
                    group.setGroupHeader(true);
                    group.setGroupContent(i + "(" + temp.size() + ")");
                    result.add(group);
                    result.addAll(temp);
                    temp.clear();
                }
            }
        }
        loadedLevels.clear();
        // Empties the caller's list as well as the temporary buckets, leaving only the returned
        // list populated.
        list.clear();
        return result;
    }

    private static List<MemoWord> groupByKey(List<MemoWord> list) {
        if (null == list || list.size() == 0) {
            return null;
        }
        List<MemoWord> result = new ArrayList<MemoWord>();
        Map<String, List<MemoWord>> loadedLetters = new HashMap<String, List<MemoWord>>();
        // Groups are emitted in first-seen order, so group order follows whatever sort was applied
        // before this call, for example Z to A after KeyComparator(true).
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            MemoWord w = list.get(i);
            if (w.getWordId() != 2) {
                // Groups by the upper-cased first character of the trimmed pronunciation; all
                // empty pronunciations share one group keyed "".
                String substr = StringTool.isEmptyString(w.getPronunciation()) ? "" : w.getPronunciation().trim().substring(0, 1).toUpperCase();
                if (!loadedLetters.containsKey(substr)) {
                    loadedLetters.put(substr, new ArrayList<MemoWord>());
                    letters.add(substr);
                }
                loadedLetters.get(substr).add(w);
            }
        }
        for (String c : letters) {
            List<MemoWord> temp = loadedLetters.get(c);
            if (temp != null && temp.size() > 0) {
                MemoWord group = new MemoWord();
                group.setGroupHeader(true);
                // Header text looks like "A ( 3 )", with spaces, unlike the other groupings.
                group.setGroupContent(c + " ( " + temp.size() + " )");
                result.add(group);
                result.addAll(temp);
                temp.clear();
            }
        }
        letters.clear();
        loadedLetters.clear();
        return result;
    }

    private static List<MemoWord> groupByLevel(List<MemoWord> list) {
        if (null == list || list.size() == 0) {
            return null;
        }
        List<MemoWord> result = new ArrayList<MemoWord>();
        // Index of the header still waiting for its label, since a group's size is known only when
        // the next type starts or the loop ends.
        int lastTitleIndex = -1;
        // Type of the current group. It starts at 0, so leading words of type 0 are added with no
        // header before them.
        int settedTypeCount = 0;
        int typeCount = 0;
        for (int i = 0; i < list.size(); i++) {
            MemoWord word = list.get(i);
            if (word.getWordId() != 2) {
                // A header is inserted whenever the type differs from the previous word's, so the
                // input must already be sorted by type to get one group per type. Types 1, 1, 3
                // give "1(2)", two words, "3(1)", one word.
                if (settedTypeCount != word.getType()) {
                    MemoWord fake = new MemoWord();
                    fake.setGroupHeader(true);
                    result.add(fake);
                    if (lastTitleIndex != -1) {
                        String content = settedTypeCount + "(" + typeCount + ")";
                        result.get(lastTitleIndex).setGroupContent(content);
                    }
                    lastTitleIndex = result.size() - 1;
                    typeCount = 0;
                }
                settedTypeCount = word.getType();
                result.add(word);
                typeCount++;
            }
        }
        // Labels the last group, which no later type change closes.
        if (lastTitleIndex != -1) {
            String content = settedTypeCount + "(" + typeCount + ")";
            result.get(lastTitleIndex).setGroupContent(content);
        }
        list.clear();
        return result;
    }

    public static List<String> splitText(String book, int familiar) {
        return MemoDao.getUwidsByLevel(book, familiar);
    }

    public static List<Integer> getIds(String book) {
        return MemoDao.countUwidsByLevelOnDay(book, StringTool.getCurrentTime());
    }

    public static List<Integer> getTopIds(String book) {
        return MemoDao.countHasKnownByDays(book, StringTool.getCurrentTime(), 5);
    }

    public static int getPosition(String book) {
        // Passes the current time advanced by one day as the date argument.
        return MemoDao.countNeededToReview(book, DateTool.addDays(StringTool.getCurrentTime(), 1));
    }

    public static int getIndex(String book) {
        return MemoDao.countReviewedOnDay(book, StringTool.getCurrentTime());
    }

    /**
     * Matches case-insensitively. Words whose pronunciation starts with the prefix come first,
     * then those whose pronunciation contains the prefix or is contained in it, each part in input
     * order. For prefix "ap", "apple" precedes both "grape" and "a". Headers, null entries, null
     * pronunciations and word id 2 are dropped, and the result carries no group headers. Returns
     * null for a null list.
     */
    public static List<MemoWord> filterByPrefix(List<MemoWord> list, String prefix) {
        if (null != list) {
            List<MemoWord> filterList = new ArrayList<MemoWord>();
            List<MemoWord> subList = new ArrayList<MemoWord>();
            for (MemoWord word : list) {
                if (null != word && !word.isGroupHeader()) {
                    if (word.getPronunciation() != null && word.getWordId() != 2) {
                        if (word.getPronunciation().toLowerCase().startsWith(prefix.toLowerCase())) {
                            filterList.add(word);
                        } else if (word.getPronunciation().toLowerCase().contains(prefix.toLowerCase())
                                || prefix.toLowerCase().contains(word.getPronunciation().toLowerCase())) {
                            subList.add(word);
                        }
                    }
                }
            }
            filterList.addAll(subList);
            return filterList;
        }
        return null;
    }

    public static List<MemoWord> sortAndGroup(Map<String, Integer> countMap, SortOrder order, List<MemoWord> list, boolean includeBad) {
        // A null or empty list returns null rather than an empty list.
        if (!StringTool.isListEmpty(list)) {
            List<MemoWord> result = new ArrayList<MemoWord>();
            List<MemoWord> words = excludeMarked(list, countMap, includeBad);
            switch (order) {
                case SORT_BY_KEY:
                    // KeyComparator(false) sorts A to Z, because that comparator swaps its
                    // operands when its flag is true.
                    Collections.sort(words, new KeyComparator(false));
                    return groupByKey(words);
                case SORT_BY_KEY_DESC:
                    Collections.sort(words, new KeyComparator(true));
                    return groupByKey(words);
                case SORT_BY_LEVEL:
                    Collections.sort(words, new LevelComparator(false));
                    return groupByLevel(words);
                case SORT_BY_LEVEL_DESC:
                    Collections.sort(words, new LevelComparator(true));
                    return groupByLevel(words);
                case SORT_BY_FAMILIAR:
                    // Both familiarity orders sort by pronunciation first, so the words inside
                    // each level appear alphabetically.
                    Collections.sort(words, new KeyComparator(false));
                    return groupByFamiliarity(words, countMap, true);
                case SORT_BY_FAMILIAR_DESC:
                    Collections.sort(words, new KeyComparator(false));
                    return groupByFamiliarity(words, countMap, false);
                default:
                    break;
            }
        }
        return null;
    }
}
