package cn.telleto.android.digitize.contentprovider;

/**
 * Holds one lookup's values: mode, word, uwid and definition. Mode starts at -1 and the strings
 * start at null until their setters are called.
 */
public class SearchInfo {
	
	//查词模式
	private int mode = -1;
	//单词字符串
	private String word = null;
	//单词uwid
	private String uwid = null;
	//单词的释义
	private String define = null;
	
	public String getDefine() {
		return define;
	}
	/**
	 * 获得查词模式
	 * @return
	 */
	public int getMode() {
		return mode;
	}
	
	/**
	 * 获得单词字符串
	 * @return
	 */
	public String getWord() {
		return word;
	}
	
	/**
	 * 获得单词uwid
	 * @return
	 */
	public String getUwid() {
		return uwid;
	}	
	
	/**
	 * 设置单词的释义
	 * @param define
	 */
	public void setDefine(String define) {
		this.define = define;
	}
	
	/**
	 * 设置查词模式
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * 设置单词字符串
	 * @param word
	 */
	public void setWord(String word) {
		this.word = word;
	}
	
	/**
	 * 设置单词uwid
	 * @param uwid
	 */
	public void setUwid(String uwid) {
		this.uwid = uwid;
	}

}
