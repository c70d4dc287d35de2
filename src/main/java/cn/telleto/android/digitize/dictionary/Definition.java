/*
 * Plain holder for one dictionary definition, with fields that start null and are filled in by the
 * caller.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.tools.StringTool;

public class Definition {

    public String partOfSpeech =null;

    public String meaning     =null;
    public String example     =null;
    public String translation =null;

    /**
     * Only partOfSpeech and meaning count here, so an entry with just an example or a translation
     * reports no content.
     */
    public boolean hasContent() {
        return !StringTool.isEmptyString(partOfSpeech)||!StringTool.isEmptyString(meaning);

    }
}
