package cn.telleto.android.digitize.dictionary;

/**
 * One suggestion row, filled from an entry's memo: the title is the entry's uwid (its dictionary
 * id), the code the word shown and searched, and the location the short definition.
 */
public class Suggestion {

	/**
	 * The setters are named after the memo fields and the getters after their use: title is
	 * getDictionaryId, code is getWord, location is getDefinition.
	 */
	private String title = null;
	private String code = null;
	private String location = null;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getWord() {
		return code;
	}

	public String getDictionaryId() {
		return title;
	}

	public String getDefinition() {
		return location;
	}
}
