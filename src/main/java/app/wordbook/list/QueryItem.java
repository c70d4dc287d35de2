/*
 * Tracks one looked-up key with its word, a state that starts at -1, and how many times the state
 * was set to 0.
 */
package app.wordbook.list;

import cn.telleto.android.digitize.memo.MemoWord;

public class QueryItem {
	private String key=null;
	private int attempts;
	private int state;
	private MemoWord word;

	public QueryItem(String key) {
		this.key = key;
		state = -1;
		attempts = 0;
	}

	public MemoWord getWord() {
		return word;
	}

	public int getState() {
		return state;
	}

	public int getAttempts() {
		return attempts;
	}

	public String getKey() {
		return key;
	}

	public void setWord(MemoWord w) {
		this.word = w;
	}

	public void setState(int state) {
		this.state = state;
		if (state == 0) {//这个代表失败的次数
			attempts++;
		}
	}
}
