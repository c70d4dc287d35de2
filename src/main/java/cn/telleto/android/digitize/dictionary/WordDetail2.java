/*
 * Holder for a full dictionary entry. It has headword, phonetic, pinyin, radical, stroke and
 * origin fields, plus lists of Sense2 and Definition entries.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.tools.StringTool;

import java.util.List;

public class WordDetail2 {
    public String       headword     =null;
    public String       phonetic     =null;
    public String       pinyin       =null;
    public String       radical      =null;
    public String       strokes      =null;

    public String       origin       =null;
    public List<Sense2> senses       =null;
    public List<Definition> definitions=null;

    /**
     * True as soon as any single text field is non-empty or either list has items. An entry
     * holding only a strokes value therefore still counts as content.
     */
    public boolean hasContent(){
        return !StringTool.isEmptyString(headword)
            ||!StringTool.isEmptyString(phonetic)
            ||!StringTool.isEmptyString(pinyin)
            ||!StringTool.isEmptyString(radical)
            ||!StringTool.isEmptyString(strokes)
            ||!StringTool.isEmptyString(origin)
            ||!StringTool.isListEmpty(senses)
            ||!StringTool.isListEmpty(definitions);
    }


}
