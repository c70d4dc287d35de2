/*
 * Loads the words of one plan query, splits them into familiar and unfamiliar sets by their stored
 * level, and exposes a sorted, grouped view of whichever set the current filter selects. loadQuery
 * must run first, because it fills the level map and the lists that rebuildVisible, the counters
 * and getWordAt read. configure, setFilter and setSortOrder change the selection and rebuild the
 * visible list at once. A separate prefix search fills filteredWords, and the filtering flag
 * decides whether positions index that list or the grouped one. release clears and nulls every
 * cached list.
 */
package app.wordbook.list;

import app.dao.MemoDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FamiliarWordList {
	private String query = null;
	private boolean ready = false;
	private boolean filtering = false;

	private MemoCategory book = null;

	private List<MemoWord> visibleWords = null;

	/**
	 * Maps each word key to its stored level; split treats a level of exactly 5 as familiar, and
	 * the map is also handed to the sorter.
	 */
	private Map<String, Integer> levels = null;
	private List<MemoWord> allWords = null;
	private List<MemoWord> familiarWords = null;
	private List<MemoWord> unfamiliarWords = null;
	private List<MemoWord> filteredWords = null;

	/**
	 * Count of the plan's reviewed words; hasDue only compares it with zero.
	 */
	private int dueCount = 0;

	private SortOrder sortOrder;
	private FamiliarFilter filter;

	/**
	 * Starts on the unfamiliar set with the familiar sort order; nothing is loaded until
	 * loadQuery.
	 */
	public FamiliarWordList() {
		ready = false;
		sortOrder = defaultSortOrder();
		filter = FamiliarFilter.NO;
		filtering = false;
	}

	private SortOrder defaultSortOrder() {
		SortOrder fallback = SortOrder.SORT_BY_KEY;
		return SortOrder.SORT_BY_FAMILIAR;
	}

	/**
	 * Returns the list field for the current filter, which may be null before loading or after
	 * release.
	 */
	private List<MemoWord> selectedList() {
		List<MemoWord> list = null;
		switch (filter) {
		case ALL:
			list = allWords;
			break;
		case YES:
			list = familiarWords;
			break;
		case NO:
			list = unfamiliarWords;
			break;
		}
		return list;
	}

	private List<MemoWord> listFor(FamiliarFilter filter) {
		List<MemoWord> list = null;
		switch (filter) {
		case ALL:
			list = allWords;
			break;
		case YES:
			list = familiarWords;
			break;
		case NO:
			list = unfamiliarWords;
			break;
		}
		return list;
	}

	/**
	 * Order matters here: levels must be fetched before filterWords and split, which both read
	 * them, and book is kept for resetHistory.
	 */
	private void load() {
		ready = MemoDao.isPlanFinished(query);
		levels = MemoDao.getFamiliarLevelMap(query);
		book = MemoListHelper.getOrCreatePlan(query);
		allWords = MemoListHelper.filterWords(query, levels, true);
		split();
		dueCount = MemoDao.countPlanReviewedWords(query);
	}

	/**
	 * Rebuilds both partitions from allWords on each call. A word with level 5 goes to
	 * familiarWords, while a missing key or any other level (say 3) puts it in unfamiliarWords.
	 * With no level map every word is unfamiliar, and with no words both lists stay empty.
	 */
	private void split() {
		familiarWords = new ArrayList<MemoWord>();
		unfamiliarWords = new ArrayList<MemoWord>();
		if (allWords != null) {
			if (levels != null) {
				for (MemoWord w : allWords) {
					// containsKey is checked first, so the Integer is never null when it is
					// unboxed for the comparison with 5.
					if (levels.containsKey(w.getKey())
							&& levels.get(w.getKey()) == 5) {
						familiarWords.add(w);
					} else {
						unfamiliarWords.add(w);
					}
				}
			} else {
				unfamiliarWords.addAll(allWords);
			}
		}
	}

	public void loadQuery(String query) {
		this.query = query;
		load();
		rebuildVisible();
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Clears the previous visible list and then takes what sortAndGroup returns for the selected
	 * set; that result can hold group header entries.
	 */
	public void rebuildVisible() {
		List<MemoWord> list = selectedList();
		if (visibleWords != null) {
			visibleWords.clear();
		}
		visibleWords = MemoListHelper.sortAndGroup(levels, sortOrder, list,
				true);
	}

	public void configure(FamiliarFilter filter, SortOrder sortOrder) {
		this.filter = filter;
		this.sortOrder = sortOrder;
		rebuildVisible();
	}

	/**
	 * Needs a prior loadQuery, since it reads the plan's color value from book.
	 */
	public void resetHistory() {
		MemoDao.clearTable(book.getColorHex(), query);
	}

	public void release() {
		if (levels != null) {
			levels.clear();
			levels = null;
		}
		if (allWords != null) {
			allWords.clear();
			allWords = null;
		}
		if (familiarWords != null) {
			familiarWords.clear();
			familiarWords = null;
		}
		if (unfamiliarWords != null) {
			unfamiliarWords.clear();
			unfamiliarWords = null;
		}
		if (filteredWords != null) {
			filteredWords.clear();
			filteredWords = null;
		}
		if (visibleWords != null) {
			visibleWords.clear();
			visibleWords = null;
		}
	}

	/**
	 * Always empties the filtered list first, so an empty constraint or filtering being off leaves
	 * no matches. The selected set is searched by prefix, and the result sorted by key, only while
	 * filtering is on.
	 */
	public void applyFilter(String constraint) {
		if (filteredWords == null) {
			filteredWords = new ArrayList<MemoWord>();
		}
		filteredWords.clear();

		if (StringTool.isEmptyString(constraint)) {
			return;
		}
		if (filtering) {
			filteredWords = MemoListHelper.filterByPrefix(selectedList(),
					constraint);
			if (filteredWords != null) {
				Collections.sort(filteredWords, new KeyComparator(false));
			}
		}
	}

	public int getCurrentCount() {
		return countFor(filter);
	}

	/**
	 * Gives the size of the set for any filter, or 0 when that set is not loaded, so callers can
	 * count sets other than the selected one.
	 */
	public int countFor(FamiliarFilter filter) {
		List<MemoWord> list = listFor(filter);
		return list != null ? list.size() : 0;
	}

	public void setFiltering(boolean filtering) {
		this.filtering = filtering;
	}

	public FamiliarFilter getFilter() {
		return filter;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public int getTotal() {
		return allWords != null ? allWords.size() : 0;
	}

	public int getFamiliarCount() {
		return familiarWords != null ? familiarWords.size() : 0;
	}

	public int getUnfamiliarCount() {
		return unfamiliarWords != null ? unfamiliarWords.size() : 0;
	}

	public boolean hasDue() {
		return dueCount != 0;
	}

	public boolean isFiltering() {
		return filtering;
	}

	/**
	 * Out-of-range positions give null. A position indexes filteredWords while filtering and the
	 * grouped list otherwise. A non-header word with empty extra definition text is passed through
	 * loadDefinition, and that result is returned.
	 */
	public MemoWord getWordAt(int position) {
		if (position < 0 || position >= getVisibleCount()) {
			return null;
		}
		MemoWord w = null;
		if (filtering) {
			w = filteredWords != null ? filteredWords.get(position) : null;
		} else {
			w = visibleWords != null ? visibleWords.get(position) : null;
		}

		if (w != null && !w.isGroupHeader()
				&& StringTool.isEmptyString(w.getMoreDefine())) {
			w = DictionaryManager.getInstance().loadDefinition(w, w.getKey());
		}
		return w;
	}

	public Map<String, Integer> getLevels() {
		return levels;
	}

	public void setSortOrder(SortOrder sortOrder) {
		configure(filter, sortOrder);
	}

	/**
	 * Counts the same list that getWordAt indexes, so the two agree on bounds.
	 */
	public int getVisibleCount() {
		if (filtering) {
			return filteredWords != null ? filteredWords.size() : 0;
		} else {
			return visibleWords != null ? visibleWords.size() : 0;
		}
	}

	public void setFilter(FamiliarFilter filter) {
		configure(filter, sortOrder);
	}
}
