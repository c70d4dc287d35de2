/*
 * Builds a PaymentConfig from a trade JSON document. load prefers the file under the JSON
 * directory and falls back to the bundled asset json/trade.json when that file is missing or reads
 * as empty. It then takes the "content" string field and hands it to parseTrade. parseTrade copies
 * top-level strings, an optional "freeactivate" object, two string arrays, a price-note list, a
 * pay-channel list and an "sb_buy" object into the config, and sets the enabled flag last from the
 * two sb_buy values. Empty input at either step gives null.
 */
package cn.telleto.android.digitize.tools;

import cn.telleto.android.digitize.app.DigitizeApplication;

import c.a.a.a.model.PayChannel;
import c.a.a.a.model.PaymentConfig;
import c.a.a.a.model.ResponseInfo;
import app.dictionary.parser.ParserTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeLoader {
	public static PaymentConfig load() {
		String content = null;
		if (FileStorage.fileExists(FileStorage.getJsonDir() + "trade.json")) {
			content = FileStorage.readFile(FileStorage.getJsonDir()
					+ "trade.json");
		}
		if (StringTool.isEmptyString(content)) {
			String assetsPath = "json/trade.json";
			content = StringTool.readAssetAsString(DigitizeApplication.getInstance().getApplicationContext(), assetsPath);
		}
		PaymentConfig share = null;
		if (!StringTool.isEmptyString(content)) {
			JSONObject root = ParserTool.parseJsonObject(content);
			// The document wraps its payload: "content" holds JSON text that parseTrade parses a
			// second time.
			String json = ParserTool.optString(root, "content");
			share = TradeLoader.parseTrade(json);
		}

		return share;
	}

	public static PaymentConfig parseTrade(String content) {
		PaymentConfig trade = null;
		if (!StringTool.isEmptyString(content)) {
			JSONObject root = ParserTool.parseJsonObject(content);
			trade = new PaymentConfig();
			// Each setter takes the value of the JSON key in its call, not a key matching the
			// setter's name; for example, setAppId receives "soft_price" and setRegion receives
			// "valid".
			trade.setChannelId(ParserTool.optString(root, "title"));
			trade.setAppId(ParserTool.optString(root, "soft_price"));
			trade.setPackageName(ParserTool.optString(root, "chn_price"));
			trade.setVersion(ParserTool.optString(root, "price"));
			trade.setType(ParserTool.optString(root, "sm"));
			trade.setSource(ParserTool.optString(root, "chn_price_sm"));
			trade.setRegion(ParserTool.optString(root, "valid"));
			trade.setSessionId(ParserTool.optString(root, "valid_str"));
			JSONObject free = null;
			List<String> channels = new ArrayList<String>();
			// The object is read only when "freeactivate" yields a non-empty string, so an absent
			// key leaves the four merchant fields unset.
			if (!StringTool.isEmptyString(ParserTool.optString(root,
					"freeactivate"))) {
				free = ParserTool.optObject(root, "freeactivate");
				trade.setMerchantId(ParserTool.optString(free, "chn"));
				trade.setReturnUrl(ParserTool.optString(free, "des"));
				trade.setSignKey(ParserTool.optString(free, "type"));
				trade.setMerchantName(ParserTool.optString(free, "url"));
			}

			// Entries from "banners" fill the white list and entries from "ctypes" fill the black
			// list, each kept in array order.
			JSONArray channels_json = ParserTool.optArray(root, "banners");
			for (int i = 0; i < channels_json.length(); i++) {
				String version = ParserTool.stringAt(channels_json, i);
				channels.add(version);
			}
			trade.setWhiteList(channels);

			List<String> blacklist = new ArrayList<String>();
			JSONArray blacklist_json = ParserTool.optArray(root, "ctypes");
			for (int i = 0; i < blacklist_json.length(); i++) {
				String version = ParserTool.stringAt(blacklist_json, i);
				blacklist.add(version);
			}
			trade.setBlackList(blacklist);

			JSONArray servers_json = ParserTool.optArray(root, "price_notes");
			List<ResponseInfo> servers = new ArrayList<ResponseInfo>();
			// Without "price_notes", setServers is never called. An element that is not an object
			// throws a JSONException that is caught, so that element is skipped. An object missing
			// some keys still adds a ResponseInfo with those fields unset: "txt" maps to token,
			// "price" to message and "note" to url.
			if (servers_json != null) {
				for (int i = 0; i < servers_json.length(); i++) {
					JSONObject server;
					try {
						server = servers_json.getJSONObject(i);
						ResponseInfo serverInfo = new ResponseInfo();
						if (server != null) {
							if (server.has("txt")) {
								serverInfo.setToken(ParserTool.optString(server, "txt"));
							}
							if (server.has("price")) {
								serverInfo.setMessage(ParserTool.optString(server, "price"));
							}
							if (server.has("note")) {
								serverInfo.setUrl(ParserTool.optString(server, "note"));
							}
						}
						servers.add(serverInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				trade.setServers(servers);
			}

			JSONArray paytypes_json = ParserTool
					.optArray(root, "paytypes");
			if (paytypes_json != null) {
				List<PayChannel> paytypes = new ArrayList<PayChannel>();
				for (int i = 0; i < paytypes_json.length(); i++) {
					// Positions for which objectAt returns null are skipped, so the channel list
					// can be shorter than the array.
					JSONObject paytype = ParserTool.objectAt(paytypes_json, i);
					if(paytype != null) {
						PayChannel paytyperInfo = new PayChannel();
						paytyperInfo.setCtype(ParserTool.optString(paytype, "ctype"));
						paytyperInfo.setPaytype(ParserTool.optString(paytype, "paytype"));
						paytypes.add(paytyperInfo);
					}
				}
				trade.setChannels(paytypes);
			}

			JSONObject urlJson = ParserTool.optObject(root, "sb_buy");
			if (urlJson != null) {
				trade.setCallbackUrl(ParserTool.optString(urlJson, "tips"));
				trade.setNotifyUrl(ParserTool.optString(urlJson, "sb_url"));
			}
			
			// Must come after "sb_buy" is read: enabled is true only when both "tips" and "sb_url"
			// are non-empty, so "tips" "x" with no "sb_url" gives false.
			trade.setEnabled(!StringTool.isEmptyString(trade.getCallbackUrl())
					&& !StringTool.isEmptyString(trade.getNotifyUrl()));
		}

		return trade;
	}
}
