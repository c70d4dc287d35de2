/*
 * Serializes request fields into JSON bytes for the auth and log requests. Both builders add the
 * client id read from SettingsStore and a fixed dtype, and return null if building the JSON
 * throws.
 */
package c.a.a.a.client;

import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodyBuilder {

	private static RequestBodyBuilder instance;

	private static final String logTag = "d";

	public static synchronized RequestBodyBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBodyBuilder();
		}
		return instance;
	}

	public int getVersion() {
		return 3072256;
	}

	/**
	 * 生成请求正文
	 * 
	 * @param uid
	 *            用户ID
	 * @param q
	 *            请求参数
	 */
	@SuppressWarnings("deprecation")
	public byte[] buildAuthBody(String uid, String cert, String auth,
			String grant, String q, String md5, String cid) {
		// Optional fields are left out rather than sent empty: uid when it is empty or "0", auth
		// and md5 when empty. grant, cert and q are always put, though org.json drops a key whose
		// value is null.
		JSONObject jsonObject = new JSONObject();
		try {
			if (!StringTool.isEmptyString(uid) && !uid.equals("0")) {
				jsonObject.put("uid", uid);
			}
			if (!StringTool.isEmptyString(auth)) {
				jsonObject.put("auth", auth);
			}
			jsonObject.put("grant", grant);
			jsonObject.put("cert", cert);
			jsonObject.put("q", q);
			if (!StringTool.isEmptyString(md5)) {
				jsonObject.put("md5", md5);
			}
			jsonObject.put("cid", SettingsStore.getInstance().getClientId());
			jsonObject.put("dtype", 12001);
			String contentJson = jsonObject.toString();
			// the body carries credentials, so only its size is logged
			Logger.debug(logTag, "content：　" + contentJson.length());
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			return contentJson.getBytes();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 生成日志请求的正文
	 * 
	 * @param ver
	 *            客户端程序版本
	 * @param adid
	 *            设备ID
	 * @param os
	 *            操作系统
	 * @param uid
	 *            用户ID
	 * @param logType
	 *            日志类型
	 * @param log
	 *            日志数据
	 */
	@SuppressWarnings("deprecation")
	public byte[] buildLogBody(String ver, String pkg, String adid, String os,
			String uid, String logType, JSONObject log, String cid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ver", ver);
			jsonObject.put("pkg", pkg);
			jsonObject.put("type", logType);
			jsonObject.put("log", log);
			jsonObject.put("os", os);
			jsonObject.put("ADID", adid);
			jsonObject.put("cid", SettingsStore.getInstance().getClientId());
			jsonObject.put("dtype", 12001);
			// uid must not be null, since equals is called on it directly and only JSONException
			// is caught here.
			if (!uid.equals("0")) {
				jsonObject.put("uid", uid);
			}
			String contentJson = jsonObject.toString();
			Logger.debug(logTag, "content：　" + contentJson);
			return contentJson.getBytes();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
