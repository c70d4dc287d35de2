/*
 * Holds everything shown for one looked-up word: the text fields, senses, explanations, memo,
 * audio and favorite flag. Setting the dictionary id also fixes the entry type, which decides
 * which fields isValid demands. Some getters go through DictionaryManager for the memo word and
 * the display forms instead of returning stored values.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.memo.ContentInfo;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.StringTool;
import app.dictionary.parser.LocalDictParser;

import java.util.List;

public class WordDetail {

	private String status = null;
	private String type = null; //"z"或"j"，由词典ID决定
	private String word = null;
	private String dictionaryId = null;
	private String pronunciation = null;
	private String exampleText = null;
	private String altWord = null;
	private String headword = null;
		
	private int count = 0;

	private String origin = null;
	private List<Sense> senses = null;
	private List<Explanation> explanations = null;
	
	private String memoId = null;
	private ContentInfo memo = null;
	
	private int score = 0;
	private String pinyin = null;
	
	private byte[] audioData = null;
	private String audioPath = null;
	
	private boolean favorite = false;
	
	public MemoWord getMemoItem() {
		// The memo word is looked up anew on each call by dictionary id, not stored here.
		MemoWord result = DictionaryManager.getInstance().getMemoWord(dictionaryId);
		return result;
	}
	
	public byte[] getAudioData() {
		return audioData;
	}
	
	public void setAudioData(byte[] audio){
		audioData = audio;
	}
	
	public String getPronunciation(){
		return pronunciation;
	}
	
	public void setPronunciation(String pron){
		pronunciation = pron;
	}
	
	public void setMemoId(String id) {
		// The memo is parsed at once, so getMemo, getMemoText and getMemoGroup reflect the last id
		// set.
		this.memoId = id;
		this.memo = LocalDictParser.parseMemo(id);
	}
	
	public ContentInfo getMemo() {
		return memo;
	}
	
	public String getMemoId() {
		return memoId;
	}
	
	public String getPinyin() {
		return pinyin;
	}
	
	public void setPinyin(String correspond) {
		this.pinyin = correspond;
	}
	
	public String getWord() {
		return word;
	}
	
	public void setWord(String word) {
		this.word = word;
	}
	
	public String getAudioPath() {
		return audioPath;
	}
	
	public void setAudioPath(String filePath) {
		this.audioPath = filePath;
	}
	
	public String getType() {
		return type;
	}
	
	public int getScore() {
		return score;
	}
	
	public String getLocalizedHeadword() {
		// The display form is computed on each call; the raw headword is kept unchanged.
		return DictionaryManager.getInstance().getWordDisplay(headword);
	}
	
	public String getHeadword() {
		return headword;
	}
	
	public void setHeadword(String head) {
		headword = head;
	}
	
	public String getOrigin() {
		return origin;
	}
	
	public void setOrigin(String group) {
		this.origin = group;
	}

	public String getLocalizedAltWord() {
		return DictionaryManager.getInstance().getWordDisplay(altWord);
	}
	
	public String getAltWord() {
		return altWord;
	}
	
	public void setAltWord(String altWord) {
		this.altWord = altWord;
	}
	
	public String getMemoText() {
		// Both memo getters return null when no memo is set or parsing gave none.
		return (memo != null) ? memo.getLocation() : null;
	}
	
	public String getMemoGroup() {
		return (memo != null) ? memo.getPrimaryCode() : null;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getExampleText() {
		return exampleText;
	}
	
	public void setExampleText(String text) {
		this.exampleText = text;
	}
	
	public String getDictionaryId() {
		return dictionaryId;
	}
	
	public void setDictionaryId(String dic) {
		this.dictionaryId = dic;
		// Special-code ids give type z and all others give j; the type has no setter, so this is
		// the only way it changes.
		this.type = StringTool.isSpecialCode(dic) ? "z" : "j";
	}
	
	public List<Explanation> getExplanations() {
		return explanations;
	}
	
	/**
	 * Lists are stored by reference, so later changes by the caller show through.
	 */
	public void setExplanations(List<Explanation> explanations) {
		this.explanations = explanations;
	}
	
	public List<Sense> getSenses() {
		return senses;
	}
	
	public void setSenses(List<Sense> examples) {
		this.senses = examples;
	}
	
	/**
	 * Only status 0 is checked; any other status, including null, counts as valid. With status 0 a
	 * type z entry needs word, id, example text and senses, while a type j entry needs word, id
	 * and explanations.
	 */
	public boolean isValid() {
		if("0".equals(this.status)){
			if(StringTool.isEmptyString(this.word)	|| StringTool.isEmptyString(this.dictionaryId)){
				return false;
			}else if("z".equals(this.type)){
				if(StringTool.isEmptyString(this.exampleText)){
					return false;
				}else if(StringTool.isListEmpty(this.senses)){
					return false;
				}
			}else if("j".equals(this.type)){
				if(StringTool.isListEmpty(this.explanations)){
					return false;
				}
			}
		}
		return true;
	}

	public boolean isFavorite() {
		return this.favorite;
	}
	
	public void setFavorite(boolean collected) {
		this.favorite = collected;
	}
	
}
