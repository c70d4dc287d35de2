/*
 * Data holder for one sense of a word: a title with example phrases, synonyms and links.
 * hasContent needs a non-empty title and at least one example or synonym; links do not count.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.tools.StringTool;

import java.util.List;

public class Sense {

	public String title;
	public List<Phrase> examples;
	public List<String> synonyms;
	public List<WordDetail2> links;
	
	public Sense() {
		this.title = null;
		this.examples = null;
		this.synonyms = null;
		this.links = null;
	}
	
	public boolean hasContent() {
		if(StringTool.isEmptyString(this.title)) {
			return false;
		}
		if(StringTool.isListEmpty(this.examples) && StringTool.isListEmpty(this.synonyms)) {
			return false;
		}
		return true;
	}
	
	public String getSubtitle() {
		return null;
	}
	
	public String getNote() {
		return null;
	}
}
