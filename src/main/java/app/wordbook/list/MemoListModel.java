/*
 * Holds one plan's saved words plus word lists from other sources, and builds the visible list
 * from the source picked by listSource or, when reversed is set, from the saved words. loadQuery
 * fetches everything and, on first use, picks a source before refreshing. configure and its
 * setters store settings and rebuild the view. The add and remove methods write to the plan table
 * through MemoDao and change savedWords only when that write reports success. A prefix search
 * fills filteredWords, and the filtering flag chooses which list positions refer to.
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

public class MemoListModel {
	private String query = null;
	/**
	 * When true, the visible list shows the saved words instead of the chosen source.
	 */
	private boolean reversed = false;
	private SortOrder sortOrder = null;
	private ListSource listSource = null;
	private boolean filtering = false;
	
	private Map<String, Integer> levels = null;
	private MemoCategory wordBook = null;
	
	/**
	 * Words already in the plan table; membership is tested by key, not by object identity.
	 */
	private List<MemoWord> savedWords = null;
	private List<MemoWord> visibleWords = null;
	private List<MemoWord> historyWords = null;
	private List<MemoWord> scbWords = null;

	private List<MemoWord> filteredWords = null;

	/**
	 * Calls configure before any query is loaded; with source NONE, refreshBySource builds
	 * nothing, so visibleWords stays null until loadQuery.
	 */
	public MemoListModel() {
		reversed = false;
		sortOrder = defaultSortOrder();
		listSource = ListSource.NONE;
		filtering = false;

		configure(reversed, listSource, sortOrder);
	}

	/**
	 * Levels are read before filterWords, which takes them. A source is chosen only while it is
	 * still NONE, so a source set earlier survives a reload.
	 */
	public void loadQuery(String query) {
		this.query = query;
		this.wordBook = MemoListHelper.getOrCreatePlan(query);
		this.levels = MemoDao.getFamiliarLevelMap(query);
		this.savedWords = MemoListHelper.filterWords(query, levels, false);

		this.historyWords = MemoDao.getAllMemoDetails();
		this.scbWords = MemoDao.getMemosInCategories(query);
		if (listSource == ListSource.NONE) {
			listSource = ListSource.HISTORY;
			// The empty branch keeps HISTORY when history has words. SCB is chosen only when
			// history is empty but category words exist, and if both are empty the source stays
			// HISTORY.
			if (!StringTool.isListEmpty(historyWords)) {
				;
			} else if (!StringTool.isListEmpty(scbWords)) {
				listSource = ListSource.SCB;
			}
		}
		refresh();
	}

	public void refresh() {
		if (!reversed) {
			refreshBySource();
		} else {
			refreshSaved();
		}
	}

	private void refreshSaved() {
		if (visibleWords != null) {
			visibleWords.clear();
		}
		visibleWords = MemoListHelper.sortAndGroup(levels, sortOrder,
				savedWords, false);
	}

	/**
	 * SCB and HISTORY sort and group lists that loadQuery fetched, while SC_EC and SC_CE have
	 * sortWords build the list and differ only in the boolean passed. NONE leaves visibleWords as
	 * the cleared old list, or null.
	 */
	private void refreshBySource() {
		if (visibleWords != null) {
			visibleWords.clear();
		}
		switch (listSource) {
		case SCB:
			visibleWords = MemoListHelper.sortAndGroup(levels, sortOrder,
					scbWords, false);
			break;
		case HISTORY:
			visibleWords = MemoListHelper.sortAndGroup(levels, sortOrder,
					historyWords, false);
			break;
		case SC_EC:
			visibleWords = MemoListHelper.sortWords(levels, sortOrder, true,
					false);
			break;
		case SC_CE:
			visibleWords = MemoListHelper.sortWords(levels, sortOrder, false,
					false);
			break;
		case NONE:
		default:
			break;
		}
	}

	/**
	 * Every setter and toggleReverse go through here, so any change of setting rebuilds the
	 * visible list immediately.
	 */
	public void configure(boolean reversed, ListSource listSource,
			SortOrder sortOrder) {
		this.reversed = reversed;
		this.listSource = listSource;
		this.sortOrder = sortOrder;
		refresh();
	}

	/**
	 * Rebuilds only in reversed mode, where the visible list is derived from savedWords.
	 */
	public void reloadSaved() {
		if (reversed) {
			refreshSaved();
		}
	}

	public void release() {
		wordBook = null;
		if (savedWords != null) {
			savedWords.clear();
			savedWords = null;
		}
		if (visibleWords != null) {
			visibleWords.clear();
			visibleWords = null;
		}
		if (levels != null) {
			levels.clear();
			levels = null;
		}
		if (scbWords != null) {
			scbWords.clear();
			scbWords = null;
		}
		if (filteredWords != null) {
			filteredWords.clear();
			filteredWords = null;
		}
		if (historyWords != null) {
			historyWords.clear();
			historyWords = null;
		}
	}

	/**
	 * Linear scan of savedWords by key; savedWords must be loaded, since isSaved, addWord and
	 * removeAt all call this.
	 */
	private MemoWord findByKey(String key) {
		for (MemoWord w : savedWords) {
			if (w.getKey().equals(key)) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Deletes the word from the plan table and returns whether the delete succeeded; removeAt
	 * updates savedWords only on true.
	 */
	private boolean canRemove(MemoWord w) {
		return MemoDao.removeWordFromTable(w.getKey(), wordBook.getColorHex(),
				query);
	}
	
	private SortOrder defaultSortOrder() {
		SortOrder fallback = SortOrder.SORT_BY_KEY;
		return SortOrder.SORT_BY_FAMILIAR;
	}
	
	/**
	 * Creates an empty savedWords if none exists, then clears it only when clearing the plan table
	 * succeeds, so a failed clear leaves the in-memory words as they were.
	 */
	public void resetSaved() {
		if (savedWords == null) {
			savedWords = new ArrayList<MemoWord>();
		}
		if (MemoDao.clearTable(wordBook.getColorHex(), query)) {
			savedWords.clear();
		}
	}

	public void setSortOrder(SortOrder sortOrder) {
		configure(reversed, listSource, sortOrder);
	}

	/**
	 * Deletes the word at this position from the table, then removes the saved entry with the same
	 * key; the visible list is not rebuilt here.
	 */
	public void removeAt(int position) {
		if (position >= getVisibleCount()) {
			return;
		}
		MemoWord w = getWordAt(position);
		if (canRemove(w)) {
			w = findByKey(w.getKey());
			if (w != null) {
				savedWords.remove(w);
			}
		}
	}

	public void toggleReverse() {
		reversed ^= true;
		configure(reversed, listSource, sortOrder);
	}

	public void setListSource(ListSource listSource) {
		configure(reversed, listSource, sortOrder);
	}

	/**
	 * Collects every visible non-header word not yet saved and marks them in one table write;
	 * savedWords grows only if that write succeeds.
	 */
	public void addVisibleToSaved() {
		if (visibleWords == null) {
			return;
		}
		
		List<MemoWord> list = new ArrayList<MemoWord>();
		for (int i = 0; i < visibleWords.size(); ++i) {
			MemoWord w = visibleWords.get(i);
			if (w != null && !w.isGroupHeader() && !isSaved(w)) {
				list.add(w);
			}
		}
		if (MemoDao.markWordsInTable(list, wordBook.getColorHex(), query)) {
			savedWords.addAll(list);
		}
	}

	/**
	 * Works like addVisibleToSaved but stops after 30 new words, scanning the visible list in
	 * order; with 50 unsaved words, only the first 30 are marked.
	 */
	public void addPage() {
		if(visibleWords==null){
			return;
		}
		List<MemoWord> list = new ArrayList<>();
		int count=0;
		for(int i=0;i<visibleWords.size();i++){
			MemoWord memoWord=visibleWords.get(i);
			if(memoWord!=null && !memoWord.isGroupHeader() && !isSaved(memoWord)) {
				list.add(memoWord);
				count++;
				if (count == 30) {
					break;
				}
			}
		}
		if(MemoDao.markWordsInTable(list, wordBook.getColorHex(), query)){
			savedWords.addAll(list);
		}
	}

	/**
	 * Null and header entries are ignored; for a new key, the object passed in is what gets stored
	 * in savedWords.
	 */
	public void addWord(MemoWord word) {
		if (word == null || word.isGroupHeader()) {
			return;
		}
		MemoWord w = findByKey(word.getKey());
		if (w == null) {//判断表中没有就添加并重新设置数据库
			if (MemoDao.markWordInTable(word.getKey(), wordBook.getColorHex(),
					query)) {
				savedWords.add(word);
			}
		} else {//如果已经有了，设置一下
			MemoDao.markWordInTable(w.getKey(), wordBook.getColorHex(), query);
		}

	}

	public boolean isSavedAt(int position) {
		return isSaved(getWordAt(position));
	}

	/**
	 * Headers count as unsaved; any other word counts as saved when a saved entry shares its key.
	 */
	public boolean isSaved(MemoWord w) {
		if (w.isGroupHeader()) {
			return false;
		}
		return findByKey(w.getKey()) != null;
	}

	public int getVisibleCount() {
		if (filtering) {
			return filteredWords != null ? filteredWords.size() : 0;
		} else {
			return visibleWords != null ? visibleWords.size() : 0;
		}
	}

	public Map<String, Integer> getLevels() {
		return levels;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	/**
	 * Counts saved words whose word id is not 2, giving 0 when nothing is loaded.
	 */
	public int countActive() {
		int count = 0;
		if (savedWords != null) {
			for (MemoWord w : savedWords) {
				if (w.getWordId() != 2) {
					count++;
				}
			}
		}
		return count;
	}

	public ListSource getListSource() {
		return listSource;
	}

	/**
	 * Uses the same lookup as the familiar list: null when out of range, the filtered list while
	 * filtering, and a dictionary definition load for non-header words lacking extra definition
	 * text.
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

	public boolean isReversed() {
		return reversed;
	}

	public boolean isFiltering() {
		return filtering;
	}

	/**
	 * In source mode it searches history or category words by prefix, and in reversed mode the
	 * saved words. For SC_EC, SC_CE or NONE no search runs and the list stays empty. Matches are
	 * sorted by key.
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
			if (!reversed) {
				if (listSource == ListSource.HISTORY) {
					filteredWords = MemoListHelper.filterByPrefix(historyWords,
							constraint);
				} else if (listSource == ListSource.SCB) {
					filteredWords = MemoListHelper.filterByPrefix(scbWords,
							constraint);
				}
			} else {
				filteredWords = MemoListHelper.filterByPrefix(savedWords,
						constraint);
			}
			if (filteredWords != null) {
				Collections.sort(filteredWords, new KeyComparator(false));
			}
		}
	}

	/**
	 * Turning filtering off clears old matches, so they are not shown if filtering is turned on
	 * again before the next search.
	 */
	public void setFiltering(boolean filtering) {
		this.filtering = filtering;
		if (!filtering) {
			if (filteredWords != null) {
				filteredWords.clear();
			}
		}
	}
}
