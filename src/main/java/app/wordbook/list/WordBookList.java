/*
 * Pages through a book's word keys as split by splitText, resolving each key to a dictionary word
 * on demand and caching the result. The set of marked keys comes from the plan table, and
 * toggleMark updates the table first and the set only on success. loadBook must run before any
 * lookup or mark, and clear drops the lists.
 */
package app.wordbook.list;

import app.dao.MemoDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WordBookList {
	private String bookName = null;

	private int pageSize = 1;
	private List<String> words = null;
	private Map<String, MemoWord> cache = null;
	private Set<String> marked = null;
	private MemoCategory book = null;

	public WordBookList(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCount() {
		return words != null ? words.size() : 0;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * A key not yet cached is looked up once in the dictionary. Even a null result is cached,
	 * because containsKey then matches and later calls skip the lookup.
	 */
	public MemoWord getWordAt(int position) {
		if (position < 0 || position >= getCount()) {
			return null;
		}
		String key = words.get(position);
		MemoWord w = null;
		if (cache.containsKey(key)) {
			w = cache.get(key);
		} else {
			w = DictionaryManager.getInstance().getMemoWord(key);
		}
		cache.put(key, w);
		return w;
	}

	public boolean isMarked(int position) {
		if (position < 0 || position >= getCount() || marked == null
				|| marked.size() == 0) {
			return false;
		}
		return marked.contains(words.get(position));
	}

	public void loadBook(String libName) {
		bookName = libName;
		book = MemoListHelper.getOrCreatePlan(libName);
		words = MemoListHelper.splitText(libName, pageSize);
		cache = new HashMap<String, MemoWord>();
		marked = MemoDao.getPlanUwids(libName);
	}

	public void toggleMark(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		String key = words.get(position);
		if (marked.contains(key)) {
			if (MemoDao.removeWordFromTable(key, book.getColorHex(), bookName)) {
				marked.remove(key);
			}
		} else {
			if (MemoDao.markWordInTable(key, book.getColorHex(), bookName)) {
				marked.add(key);
			}
		}
	}

	public void clear() {
		if (words != null) {
			words.clear();
			words = null;
		}
		if (cache != null) {
			cache.clear();
			cache = null;
		}
		if (marked != null) {
			marked.clear();
			marked = null;
		}
	}
}
