package cn.telleto.android.digitize.dictionary;

/**
 * One row of the search history: the word's uwid and key with the pronunciation and short
 * explanation from its memo.
 */
public class DictionaryItem {

	/**
	 * HistoryAdapter uses the uwid as the tag of the row's delete mark.
	 */
	private String uwid = null;
	private String key = null;
	private String pronunciation = null;
	/**
	 * All fields start null; a TextView given null shows empty text, so an unfilled field shows as
	 * a blank line in the row.
	 */
	private String explanation = null;
	private boolean selected = false;

	public String getUwid() {
		return uwid;
	}

	public void setUwid(String uwid) {
		this.uwid = uwid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPronunciation() {
		return pronunciation;
	}

	public void setPronunciation(String pronunciation) {
		this.pronunciation = pronunciation;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
