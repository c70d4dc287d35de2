/*
 * Converts JSON message replies into DownloadRecord lists, mapping each entry's mid to timestamp,
 * c to path and t to size and keeping only entries whose isValid is true. Callers must tell null
 * apart from an empty list: null means empty input, state 0, no valid entry or a failure, while an
 * empty list means no messages. parseUserMessageReply puts a record built from the caller's id
 * first.
 */
package app.dictionary.parser;

import app.account.DownloadRecord;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：解析用户消息
 */
public class UserMessageParser {
	public static List<DownloadRecord> parseUserMessages(String msgs) {
		List<DownloadRecord> records = null;
		if (StringTool.isEmptyString(msgs)) {
			return records;
		}
		
		try {
			JSONObject object = ParserTool.parseJsonObject(msgs);
			String state = ParserTool.optString(object, "state");
			// State 0 gives null, state 2 gives an empty list, and any other state goes on to read
			// msgs.
			if ("0".equals(state)) {
				return records;
			} else if ("2".equals(state)) {
				// 没有消息
				records = new ArrayList<DownloadRecord>();
				return records;
			}
			
			JSONArray array = ParserTool.optArray(object, "msgs");
			if (!ParserTool.isNonEmpty(array)) {
				// 没有消息
				records = new ArrayList<DownloadRecord>();
				return records;
			}
			
			// records is created lazily, so a non-empty msgs array whose entries all fail isValid
			// still yields null.
			for (int i = 0; i < array.length(); i++) {
				JSONObject record = array.getJSONObject(i);
				DownloadRecord downloadRecord = new DownloadRecord();
				downloadRecord.setTimestamp(ParserTool.optLong(record, "mid"));
				downloadRecord.setPath(ParserTool.optString(record, "c"));
				downloadRecord.setSize(ParserTool.optInt(record, "t"));
				if (downloadRecord.isValid()) {
					if (records == null) {
						records = new ArrayList<DownloadRecord>();
					}
					records.add(downloadRecord);
				}
			}
		} catch (Exception e) {
			Logger.error("UserMessageParser", e);
			return null;
		}
		
		return records;
	}
	
	/**
	 * Returns null unless both strings are non-empty, the reply parses, its state is 1 and msg is
	 * positive; then the list starts with a record for id with msg as timestamp and size 1.
	 */
	public static List<DownloadRecord> parseUserMessageReply(String id, String reply) {
		List<DownloadRecord> records = null;
		if (StringTool.isEmptyString(reply) || StringTool.isEmptyString(id)) {
			return records;
		}
		
		JSONObject object = ParserTool.parseJsonObject(reply);
		if (object == null) {
			return records;
		}
		
		String state = ParserTool.optString(object, "state");
		Long timestamp = ParserTool.optLong(object, "msg");
		if (!"1".equals(state) || timestamp <= 0) {
			return records;
		}
		
		records = new ArrayList<DownloadRecord>();
		try {
			DownloadRecord downloadRecord = new DownloadRecord();
			downloadRecord.setTimestamp(timestamp);
			downloadRecord.setPath(id);
			downloadRecord.setSize(1);
			records.add(downloadRecord);
			
			JSONArray array = ParserTool.optArray(object, "msgs");
			if (!ParserTool.isNonEmpty(array)) {
				// 没有消息
				return records;
			}
			
			// A bad entry ends the loop through the catch below, but the records added so far, the
			// first included, are still returned.
			for (int i = 0; i < array.length(); i++) {
				JSONObject record = array.getJSONObject(i);
				downloadRecord = new DownloadRecord();
				downloadRecord.setTimestamp(ParserTool.optLong(record, "mid"));
				downloadRecord.setPath(ParserTool.optString(record, "c"));
				downloadRecord.setSize(ParserTool.optInt(record, "t"));
				if (downloadRecord.isValid()) {
					records.add(downloadRecord);
				}
			}
		} catch (Exception e) {
			Logger.error("UserMessageParser", e);
		}
		
		return records;
	}
}
