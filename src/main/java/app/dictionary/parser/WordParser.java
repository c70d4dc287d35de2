/*
 * Turns JSON response text from a dictionary service into status codes and WordDetail objects.
 * Each public entry point parses the string with JSONTokener and reads "status". For statuses 0,
 * 3, 4 and 5 it checks the "sn" value with SnVerifier before going on, and the download paths
 * store start and end times, converted from seconds to milliseconds, in SettingsStore. When the
 * status is "0", parseDictionaryResponse fills the word fields and walks a nested "body" object
 * into Sense or Explanation lists through the private helpers. Each helper builds one item per
 * child object and keeps only the items with content; it returns null instead of an empty list,
 * and it logs and returns null on any exception.
 */
package app.dictionary.parser;

import app.dao.CertDao;
import cn.telleto.android.digitize.dictionary.Definition;
import cn.telleto.android.digitize.dictionary.Explanation;
import cn.telleto.android.digitize.dictionary.Phrase;
import cn.telleto.android.digitize.dictionary.Sense;
import cn.telleto.android.digitize.dictionary.Sense2;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.dictionary.WordDetail2;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.SnVerifier;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WordParser {
	/**
	 * Builds one Definition per child object of parent, and every one gets the same trans value.
	 * Returns null when parent is null, when it has no keys, when no child has content, or when an
	 * exception is thrown.
	 */
	private static List<Definition> parseExamples(JSONObject parent, String trans) {
		if (parent == null)
			return null;
		
		try {
			JSONArray keys = JsonHelper.sortedKeys(parent);
			if (keys == null || keys.length() <= 0)
				return null;
			
			// The list is created lazily, so a null result means nothing was kept. Callers never
			// receive an empty list from here.
			List<Definition> obj = null;
			for (int i = 0; i < keys.length(); i++) {
				// getJSONObject throws if a value is not an object. The catch below then returns
				// null for the whole list and drops any items already gathered.
				JSONObject record = parent.getJSONObject(keys.getString(i));
				
				Definition e = new Definition();
				e.translation = trans;
				e.partOfSpeech = JsonHelper.optString(record, "ex");
				e.meaning = JsonHelper.optString(record, "trans");
				e.example = JsonHelper.optString(record, "scode");
				if (e.hasContent()) {
					if (obj == null)
						obj = new ArrayList<Definition>();
					obj.add(e);
				}
			}
			return obj;
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return null;
	}

	/**
	 * Pairs each child's "uwid" and "text" into a WordDetail2. A child whose two values are both
	 * empty is skipped before any object is built.
	 */
	private static List<WordDetail2> parseTexts(JSONObject parent) {
		if (parent == null)
			return null;
		
		try {
			JSONArray keys = JsonHelper.sortedKeys(parent);
			if (keys == null || keys.length() <= 0)
				return null;
			
			List<WordDetail2> obj = null;
			for (int i = 0; i < keys.length(); i++) {
				JSONObject record = parent.getJSONObject(keys.getString(i));
				
				String word = JsonHelper.optString(record, "uwid");
				String text = JsonHelper.optString(record, "text");
				if (StringTool.isEmptyString(word) && StringTool.isEmptyString(text))
					continue;
				
				WordDetail2 e = new WordDetail2();
				e.headword = word;
				e.phonetic = text;
				
				if (e.hasContent()) {
					if (obj == null)
						obj = new ArrayList<WordDetail2>();
					obj.add(e);
				}
			}
			return obj;
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return null;
	}

	/**
	 * Builds one Phrase per child object from "scode", "lang" and "symbol". Items without content
	 * are dropped, and any exception gives null for the whole list.
	 */
	private static List<Phrase> parsePronunciations(JSONObject parent) {
		if (parent == null)
			return null;
		
		try {
			JSONArray keys = JsonHelper.sortedKeys(parent);
			if (keys == null || keys.length() <= 0)
				return null;
			
			List<Phrase> obj = null;
			for (int i = 0; i < keys.length(); i++) {
				JSONObject record = parent.getJSONObject(keys.getString(i));
				
				Phrase e = new Phrase();
				e.phrase = JsonHelper.optString(record, "scode");
				e.phraseTranslation = JsonHelper.optString(record, "lang");
				e.pronunciation = JsonHelper.optString(record, "symbol");
				if (e.hasContent()) {
					if (obj == null)
						obj = new ArrayList<Phrase>();
					obj.add(e);
				}
			}
			return obj;
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return null;
	}

	/**
	 * Each Sense2 also gets its examples from the child's "example" object, parsed with
	 * translation "j". parseExamples catches its own exceptions, so a malformed example block
	 * leaves that sense's examples null instead of aborting the sense list.
	 */
	private static List<Sense2> parseSenses(JSONObject parent) {
		if (parent == null)
			return null;
		
		try {
			JSONArray keys = JsonHelper.sortedKeys(parent);
			if (keys == null || keys.length() <= 0)
				return null;
			
			List<Sense2> obj = null;
			for (int i = 0; i < keys.length(); i++) {
				JSONObject record = parent.getJSONObject(keys.getString(i));
				
				Sense2 e = new Sense2();
				e.sensePos = JsonHelper.optString(record, "def");
				e.senseText = JsonHelper.optString(record, "anti");
				e.senseTranslation = JsonHelper.optString(record, "rel");
				e.senseNote = JsonHelper.optString(record, "syn");
				e.senseSource = JsonHelper.optString(record, "written");
				e.examples = parseExamples(JsonHelper.optJsonObject(record, "example"), "j");
				if (e.hasContent()) {
					if (obj == null)
						obj = new ArrayList<Sense2>();
					obj.add(e);
				}
			}
			return obj;
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return null;
	}

	/**
	 * Values here are plain strings stored directly under the keys, not objects, and empty ones
	 * are skipped. For example, {"1":"a","2":"","3":"b"} with keys returned as 1, 2, 3 yields [a,
	 * b].
	 */
	private static List<String> parseStringList(JSONObject parent) {
		if (parent == null)
			return null;
		
		try {
			JSONArray keys = JsonHelper.sortedKeys(parent);
			if (keys == null || keys.length() <= 0)
				return null;
			
			List<String> obj = null;
			for (int i = 0; i < keys.length(); i++) {
				String e = JsonHelper.optString(parent, keys.getString(i));
				
				if (StringTool.isEmptyString(e))
					continue;
				
				if (obj == null)
					obj = new ArrayList<String>();
				obj.add(e);
			}
			return obj;
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return null;
	}

	// Statuses whose response carries a serial number that has to be verified
	private static boolean isRetryStatus(final String status) {
		// Status "2" is not in this set, so a "2" response skips the serial check entirely.
		return "0".equals(status) || "3".equals(status) || "4".equals(status) || "5".equals(status);
	}

	/**
	 * Maps status "0" to 1, "2" to 3 and any other status to 2. Empty input, a parse failure or a
	 * failed serial check also return 2.
	 */
	public static int parseStatusWithTimes(final String data) {
		int index = 2;
		try {
			if (StringTool.isEmptyString(data))
				return index;
			
			// If the top-level JSON value is not an object, the cast throws and the outer catch
			// returns 2.
			JSONObject jsonObject = (JSONObject)(new JSONTokener(data)).nextValue();
			String status = JsonHelper.optString(jsonObject, "status");
			
			int code = 2;
			if ("0".equals(status))
				code = 1;
			else if ("2".equals(status))
				code = 3;
			
			if (isRetryStatus(status)) {
				// retSn stays -1 when "sn" is missing or not a number, and verify is still called
				// with that -1.
				long retSn = -1L;
				if (jsonObject.has("sn"))
					try {
						retSn = Long.parseLong(JsonHelper.optString(jsonObject, "sn"));
						Logger.info("WordParser", "retSn = " + retSn);
					} catch (NumberFormatException e) {
						Logger.error("WordParser", e);
					}
				// A failed check returns before the times below are stored, so SettingsStore is
				// only written for verified or non-checked statuses.
				if (!SnVerifier.getInstance().verify(retSn, 1))
					return index;
			}
			
			if (jsonObject.has("starttime"))
				try {
					// Seconds become milliseconds. For example, "starttime":"100" gives 100000. A
					// non-numeric value is logged and the stored start line is left unchanged.
					long start = Long.parseLong(JsonHelper.optString(jsonObject, "starttime")) * 1000L;
					Logger.info("WordParser", "starttime = " + start + " , " + TimeUtils.formatTime(start, null));
					SettingsStore.getInstance().setStartLine(start);
				} catch (NumberFormatException e) {
					Logger.error("WordParser", e);
				}
			
			if (jsonObject.has("endtime"))
				try {
					long end = Long.parseLong(JsonHelper.optString(jsonObject, "endtime")) * 1000L;
					Logger.info("WordParser", "endtime = " + end + " , " + TimeUtils.formatTime(end, null));
					SettingsStore.getInstance().setDeadLine(end);
				} catch (NumberFormatException e) {
					Logger.error("WordParser", e);
				}
			return code;
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return index;
	}

	/**
	 * Maps status "0" to 0, "2" to 2 and anything else, including empty input and failures, to 1.
	 * The serial check here passes 2 to verify instead of 1, and no times are stored.
	 */
	public static int parseStatusCode(final String data) {
		int index = 1;
		try {
			if (StringTool.isEmptyString(data))
				return index;
			
			JSONObject jsonObject = (JSONObject)(new JSONTokener(data)).nextValue();
			String status = JsonHelper.optString(jsonObject, "status");
			
			int code = 1;
			if ("0".equals(status)) {
				code = 0;
			}else if ("2".equals(status)) {
				code = 2;
			}
			
			if (isRetryStatus(status)) {
				long retSn = -1L;
				if (jsonObject.has("sn")) {
					try {
						retSn = Long.parseLong(JsonHelper.optString(jsonObject, "sn"));
						Logger.info("WordParser", "retSn = " + retSn );
					} catch (NumberFormatException e) {
						Logger.error("WordParser", e);
					}
				}
				if (!SnVerifier.getInstance().verify(retSn, 2)) {
					return index;
				}
			}
			
			return code;
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return index;
	}

	/**
	 * Returns null for empty data, a parse error, or a failed serial check on download. Otherwise
	 * it returns a WordDetail whose status is always set, while the word fields are filled only
	 * for status "0".
	 */
	public static WordDetail parseDictionaryResponse(final String data,
			final boolean isDownload, final String type) {
		try {
			if (!StringTool.isEmptyString(data)) {
				JSONObject json = (JSONObject)(new JSONTokener(data)).nextValue();
				
				WordDetail result = new WordDetail();
				String status = JsonHelper.optString(json, "status");
				result.setStatus(status);
				
				// This download block repeats the checks and time storage of parseStatusWithTimes
				// and also stores the two day counts and the cert. These settings are written
				// before the status is looked at, so a verified non-zero status still updates
				// them.
				if (isDownload) {
					if (isRetryStatus(status)) {
						long retSn = -1L;
						if (json.has("sn"))
							try {
								retSn = Long.parseLong(JsonHelper.optString(json, "sn"));
								Logger.info("WordParser", "retSn = " + retSn);
							} catch (NumberFormatException e) {
								Logger.error("WordParser", e);
							}
						if (!SnVerifier.getInstance().verify(retSn, 1))
							return null;
					}
					SettingsStore prefs = SettingsStore.getInstance();
					if (json.has("starttime")) {
						try {
							final long start = Long.parseLong(JsonHelper.optString(json, "starttime")) * 1000L;
							Logger.info("WordParser", "starttime = " + start + " , " 
									+ TimeUtils.formatTime(start, null));
							prefs.setStartLine(start);
						} catch (NumberFormatException e) {
							Logger.error("WordParser", e);
						}
					}
					if (json.has("endtime")) {
						try {
							final long end = Long.parseLong(JsonHelper.optString(
									json, "endtime")) * 1000L;
							Logger.info("WordParser", "endtime = " + end + " , " 
									+ TimeUtils.formatTime(end, null));
							prefs.setDeadLine(end);
						} catch (NumberFormatException e) {
							Logger.error("WordParser", e);
						}
					}
					if (json.has("exp_in_day_count")) {
						try {
							final int timesIn = Integer.parseInt(JsonHelper.optString(json, "exp_in_day_count"));
							Logger.info("WordParser", "exp_in_day_count = " + timesIn);
							prefs.setValidateSearchWordTime(timesIn);
						} catch (NumberFormatException e) {
							Logger.error("WordParser", e);
						}
					}
					if (json.has("exp_out_day_count")) {
						try {
							int timesOut = Integer.parseInt(JsonHelper.optString(json, "exp_out_day_count"));
							Logger.info("WordParser", "exp_out_day_count = " + timesOut);
							prefs.setInvalidateSearchWordTime(timesOut);
						} catch (NumberFormatException e) {
							Logger.error("WordParser", e);
						}
					}
					// Only NumberFormatException is caught around this call. Any other exception
					// from saveCert reaches the outer catch, and the method then returns null.
					if (json.has("cert")) {
						try {
							CertDao.saveCert(ParserTool.optString(json, "cert"));
						} catch (NumberFormatException e) {
							Logger.error("WordParser", e);
						}
					}
				}
				
				if ("0".equals(status)) {
					result.setWord(JsonHelper.optString(json, "key"));
					result.setDictionaryId(JsonHelper.optString(json, "uwid"));
					result.setPronunciation(JsonHelper.optString(json, "ts"));
					result.setExampleText(JsonHelper.optString(json, "type"));
					result.setAltWord(JsonHelper.optString(json, "prev"));
					result.setHeadword(JsonHelper.optString(json, "next"));
					result.setOrigin(JsonHelper.optString(json, "parentID"));
					
					// The word fields are filled from the top level first, and the nested "json"
					// object both fills any that came back empty and supplies the "body" for the
					// entry lists.
					JSONObject json2 = JsonHelper.optJsonObject(json, "json");
		            if (json2 != null) {
		            	// Fields missing at the top level are taken from the nested object
		            	if (StringTool.isEmptyString(result.getAltWord()))
		            		result.setAltWord(JsonHelper.optString(json2, "prev"));
		            	if (StringTool.isEmptyString(result.getHeadword()))
		            		result.setHeadword(JsonHelper.optString(json2, "next"));
		            	if (StringTool.isEmptyString(result.getWord()))
		            		result.setWord(JsonHelper.optString(json2, "key"));
		            	if (StringTool.isEmptyString(result.getDictionaryId()))
		            		result.setDictionaryId(JsonHelper.optString(json2, "uwid"));
		            	if (StringTool.isEmptyString(result.getExampleText()))
		            		result.setExampleText(JsonHelper.optString(json2, "type"));
		            	// An empty type fills senses and "hdlg_ryfylm" fills explanations. Any
		            	// other type, null included, leaves both unset.
		            	if ("".equals(type)) {
			            	result.setSenses(parseEntryList(json2));
		            	} else if ("hdlg_ryfylm".equals(type)) {
		            		result.setExplanations(parseWordList(json2));
		            	}
		            }
					
					if (isDownload)
						try {
							// On download the whole raw response is kept as UTF-8 bytes. The
							// fallback uses the platform default charset.
							result.setAudioData(data.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							result.setAudioData(data.getBytes());
						}
				}
				return result;
			}
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return null;
	}

	/**
	 * Builds an Explanation from "word", "tone", "zh" and "pos" plus three nested lists. It
	 * returns null for a null object, for an exception, or when hasText is false.
	 */
	private static Explanation parseWord(final JSONObject object) {
		if (object == null)
			return null;
		
		Explanation result = null;
		try {
			result = new Explanation();
			result.text = JsonHelper.optString(object, "word");
			result.source = JsonHelper.optString(object, "tone");
			result.tag = JsonHelper.optString(object, "zh");
			result.note = JsonHelper.optString(object, "pos");
			
			result.examples = parsePronunciations(JsonHelper.optJsonObject(object, "pron"));
			result.links = parseSenses(JsonHelper.optJsonObject(object, "sense"));
			result.forms = parseExamples(JsonHelper.optJsonObject(object, "ext"), "j");
		} catch (Exception e) {
			Logger.error("WordParser", e);
			result = null;
		}
		
		// Null passes through here unchanged, and a non-null result without text is turned into
		// null as well.
		if (result == null || result.hasText())
			return result;
		return null;
	}

	/**
	 * Builds a Sense from "word", a plain string list under "sense", and the "pron" and "phrase"
	 * lists. It returns null when there is no content or when an exception is thrown.
	 */
	private static Sense parseEntry(final JSONObject object) {
		if (object == null)
			return null;
		
		Sense result = null;
		try {
			result = new Sense();
			result.title = JsonHelper.optString(object, "word");
			result.synonyms = parseStringList(JsonHelper.optJsonObject(object, "sense"));
			result.examples = parsePronunciations(JsonHelper.optJsonObject(object, "pron"));
			result.links = parseTexts(JsonHelper.optJsonObject(object, "phrase"));
		} catch (Exception e) {
			Logger.error("WordParser", e);
			result = null;
		}
		
		if (result == null || result.hasContent())
			return result;
		return null;
	}

	/**
	 * Reads the child objects of parent's "body" as Explanations. The has check returns null for a
	 * missing body without throwing, while a body that is not an object throws and gives null.
	 */
	private static List<Explanation> parseWordList(JSONObject parent) {
		if (parent == null)
			return null;
		
		try {
			if (!parent.has("body"))
				return null;
			
			JSONObject body = parent.getJSONObject("body");
			if (body == null)
				return null;
			
			JSONArray keys = JsonHelper.sortedKeys(body);
			if (keys == null || keys.length() <= 0)
				return null;
			
			List<Explanation> obj = null;
			for (int i = 0; i < keys.length(); i++) {
				Explanation e = parseWord(body.getJSONObject(keys.getString(i)));
				if (e != null && e.hasText()) {
					if (obj == null)
						obj = new ArrayList<Explanation>();
					obj.add(e);
				}
			}
			return obj;
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return null;
	}

	/**
	 * Same walk as parseWordList, but each child of "body" becomes a Sense through parseEntry and
	 * is kept only when hasContent is true.
	 */
	private static List<Sense> parseEntryList(JSONObject parent) {
		if (parent == null)
			return null;
		
		try {
			if (!parent.has("body"))
				return null;
			
			JSONObject body = parent.getJSONObject("body");
			if (body == null)
				return null;
			
			JSONArray keys = JsonHelper.sortedKeys(body);
			if (keys == null || keys.length() <= 0)
				return null;
			
			List<Sense> obj = null;
			for (int i = 0; i < keys.length(); i++) {
				Sense e = parseEntry(body.getJSONObject(keys.getString(i)));
				if (e != null && e.hasContent()) {
					if (obj == null)
						obj = new ArrayList<Sense>();
					obj.add(e);
				}
			}
			return obj;
		} catch (Exception e) {
			Logger.error("WordParser", e);
		}
		return null;
	}
}
