/*
 * Holds one memorised word for the list adapters: its ids, key, raw word text, timestamps,
 * familiarity and list flags. setWord stores the raw text and parses it once with
 * LocalDictParser.parseMemo into a ContentInfo. getDefinition, getSoundUrl, getSoundSample,
 * getPhonetic and getMoreDefine all read that parsed entry and return null until setWord has
 * produced a non-null one. A group header row uses groupContent in place of the word fields.
 */
package cn.telleto.android.digitize.memo;

import app.dictionary.parser.LocalDictParser;

public class MemoWord {
	private int wordId;
	private String key  = null;
	private String pronunciation = null;
	/**
	 * Null until setWord runs; the derived getters depend on it.
	 */
	private ContentInfo entry = null; // parsed from word
	private String word = null;
	private String phrase = null;
	private int familiarity;
	private int status;
	/**
	 * The adapters multiply this and reviewTime by 1000 before formatting, so both are treated as
	 * seconds.
	 */
	private long addTime;
	private long reviewTime;
	private int type ;
	/**
	 * Boxed; the constructor sets it to false, and setSelected can store null.
	 */
	private Boolean selected;
	private boolean mastered;
	private boolean groupHeader;
	private String groupContent;
	
	/**
	 * Defaults a new word to status -1, type 1, familiarity 0, zero timestamps and all flags off.
	 */
	public MemoWord(){
		//defaults
		this.entry = null;
		this.familiarity = 0;
		this.addTime = 0;
		this.status = -1;
		this.reviewTime = 0;
		this.type = 1;
		this.selected = false;
		this.mastered = false;
		this.groupHeader = false;
		this.groupContent = null;
	}
	
	public void setGroupHeader(boolean header){
		this.groupHeader = header;
	}
	

	public void setPronunciation(String pron){
		this.pronunciation = pron;
	}

	public void setType(int type){
		this.type = type;
	}
	
	public void setWordId(int wordId){
		this.wordId = wordId;
	}
	
	public void setReviewTime(long reviewTime){
		this.reviewTime = reviewTime;
	}
	
	public void setKey(String key){
		this.key = key;
	}

	public long getAddTime() {
		return addTime;
	}
	
	public String getPhrase() {
		return phrase;
	}

	public int getStatus(){
		return this.status;
	}
	
	public Boolean getSelected() {
		return selected;
	}

	public String getWord() {
		return word;
	}


	//return the location content if has or null
	public String getMoreDefine() {
		if(this.entry != null){
			// Returns the parsed entry's getLocation, or null without an entry.
			return this.entry.getLocation();
		}
		return null;
	}

	public int getFamiliarity() {
		return familiarity;
	}

	public String getGroupContent() {
		return groupContent;
	}

	public ContentInfo getEntry(){
		return this.entry;
	}

	public String getPronunciation(){
		return this.pronunciation;
	}

	//return full primary name
	public String getSoundSample() {
		//if has primary name return it,other return null
		if(this.entry != null){
			// Returns the parsed entry's getPrimaryName, or null without an entry.
			return this.entry.getPrimaryName();
		}
		return null;
	}

	public int getType(){
		return this.type;
	}
	
	//return full primary code if has or null
	public String getSoundUrl() {
		if(this.entry != null){
			// Returns the parsed entry's getPrimaryCode; MemoWordAdapter uses a non-blank value to
			// enable the sound button.
			return this.entry.getPrimaryCode();
		}
		return null;
	}

	public int getWordId() {
		return wordId;
	}


	//return the primary detail content if has or null
	public String getPhonetic(){
		if(this.entry != null){
			return this.entry.getPrimaryDetail();
		}
		return null;
	}
	
	public long getReviewTime() {
		return reviewTime;
	}

	public String getKey(){
		return this.key;
	}
	
	//return core content if has or null
	public String getDefinition(){
		if(this.entry != null){
			// Returns the parsed entry's getCode; both adapters display this as the row's main
			// text.
			return this.entry.getCode();
		}
		return null;
	}
	
	public boolean isGroupHeader() {
		return groupHeader;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}
	
	public void setStatus(int status){
		this.status = status;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public void setWord(String word) {
		this.word = word;
		// Parsing happens on every call, replacing the entry, so the derived getters always follow
		// the latest word text.
		this.entry = LocalDictParser.parseMemo(word);
	}


	public void setFamiliarity(int familiarity) {
		this.familiarity = familiarity;
	}

	public void setGroupContent(String groupContent) {
		this.groupContent = groupContent;
	}
	
}
