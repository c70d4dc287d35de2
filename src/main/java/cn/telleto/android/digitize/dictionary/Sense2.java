/*
 * Holder for one sense of a word: its part of speech, text, translation, note, source, and example
 * entries stored as Definition objects.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.tools.StringTool;

import java.util.List;

public class Sense2 {

    public String sensePos =null;
    public String senseText=null;
    public String senseTranslation=null;
    public String senseNote=null;
    public String senseSource=null;
    public List<Definition> examples =null;

    /**
     * Any one non-empty text field, or a non-empty examples list, is enough for the sense to count
     * as having content.
     */
    public boolean hasContent() {
        return !StringTool.isEmptyString(sensePos)
            ||!StringTool.isEmptyString(senseText)
            ||!StringTool.isEmptyString(senseTranslation)
            ||!StringTool.isEmptyString(senseNote)
            ||!StringTool.isEmptyString(senseSource)
            ||!StringTool.isListEmpty(examples);
    }
}
