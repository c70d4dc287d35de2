package app.voice.sdk.evaluation.parser;

import android.text.TextUtils;
import android.util.Xml;

import app.voice.sdk.evaluation.model.EvaluationResult;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the evaluator's XML result: the first read_chapter, read_sentence, read_word or
 * read_syllable element that carries a total_score gives the score.
 */
public class ResultParser {

    /**
     * Returns null for empty or malformed XML, or when no element carries a score.
     */
    public EvaluationResult parseResult(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && isScoredTag(parser.getName())) {
                    String score = parser.getAttributeValue(null, "total_score");
                    if (!TextUtils.isEmpty(score)) {
                        EvaluationResult result = new EvaluationResult();
                        result.totalScore = Float.parseFloat(score);
                        return result;
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static boolean isScoredTag(String name) {
        return "read_chapter".equals(name) || "read_sentence".equals(name)
                || "read_word".equals(name) || "read_syllable".equals(name);
    }
}
