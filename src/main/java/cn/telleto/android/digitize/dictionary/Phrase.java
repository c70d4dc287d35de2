/*
 * Plain holder for a dictionary phrase with its pronunciation and translation.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.tools.StringTool;

public class Phrase {

    public String phrase=null;
    public String pronunciation=null;
    public String phraseTranslation=null;

    /**
     * Both phrase and phraseTranslation must be non-empty; pronunciation is ignored.
     */
    public boolean hasContent(){
        return !StringTool.isEmptyString(phrase)&&!StringTool.isEmptyString(phraseTranslation);
    }
}
