/*
 * Plain data holder for one explanation entry; every field starts null and callers set them
 * directly, and hasText is true only for non-empty text.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.tools.StringTool;

import java.util.List;

public class Explanation {

	public String text = null;
	public String source = null;
	public String tag = null;
	public String note = null;
	public List<Phrase> examples = null;
	public List<Sense2> links = null;
	public List<Definition> forms = null;
	
	public Explanation() {
	}
	
	public boolean hasText() {
		return !StringTool.isEmptyString(this.text);
	}
	
	public String getText() {
		return this.text;
	}
}
