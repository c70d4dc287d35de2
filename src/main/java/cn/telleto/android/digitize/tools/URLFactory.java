/*
 * Builds the request strings the client sends to its dictionary, account, message, order, log and
 * word-book sync services. Each is a query string on a fixed endpoint. Most builders append their
 * own parameters, usually the client id from getCid and a token from KeyUtils.buildToken over one
 * input. They then pass the builder to appendCommonParams, which adds channel, version, device
 * fields and a timestamp and returns the final string. The two word-book builders read local data
 * through MemoDao and send it as URL-encoded JSON in postdata. The class holds no state beyond two
 * constants; other values come from singletons and static stores such as SettingsStore, AppConfig
 * and the DAO classes.
 */
package cn.telleto.android.digitize.tools;

import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import app.dao.MemoDao;
import app.dao.UserDao;
import app.dao.CityDao;
import app.account.AccountInfo;
import app.settings.AppSettings;
import c.a.a.a.model.PayChannel;
import cn.telleto.android.digitize.memo.FileRecord;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;

public class URLFactory {
	public static final String SCHEME = (!TextUtils.isEmpty("") ? "http://"
			: "https://");
	/**
	 * Prefix for payment endpoints, built from SCHEME once at class initialisation.
	 */
	public static final String PAY_BASE_URL = SCHEME + "pay.langpay.example/";

	public static String getMessageUrl(long lastAt, String auth) {
		StringBuilder sb = new StringBuilder("https://capi.wordsvc.example/user/message.php?");
		sb.append("act=get");
		sb.append("&cid=" + getCid());
		sb.append("&auth=" + auth);
		sb.append("&lastat=" + lastAt);
		// The token here is derived from the client id, not from auth.
		sb.append("&token=" + KeyUtils.buildToken(getCid()));
		return appendCommonParams(sb);
	}

	/**
	 * 构建生词本单词同步的url地址
	 * 
	 * @param auth
	 */
	public static String buildSyncWordsUrl(List<MemoWord> words, String auth) {
		// A null or empty list yields null instead of a URL, so callers must handle null.
		if (words == null || words.size() == 0)
			return null;

		// The builder starts empty, so the result is a bare parameter string beginning with
		// action=syncWords rather than a full URL.
		StringBuilder sb = new StringBuilder();
		try {
			String postdata = "";
			StringBuffer sbuf = new StringBuffer();
			MemoWord mw = null;
			// Keys are joined with dots and not URL-encoded. For example, keys a, b and c give
			// postdata "a.b.c" once the trailing dot is removed below.
			for (int i = 0; i < words.size(); i++) {
				mw = words.get(i);
				sbuf.append(mw.getKey()).append(".");
			}
			if (sbuf.length() > 0) {
				postdata = sbuf.deleteCharAt(sbuf.length() - 1).toString();
			}

			sb.append("action=syncWords");
			sb.append("&auth=" + auth);
			sb.append("&token=" + KeyUtils.buildToken(auth));
			sb.append("&cid=" + getCid());
			sb.append("&dtype=hdlg_ryfylm");
			sb.append("&postdata=" + postdata);
		} catch (Exception e) {
			Logger.error("URLFactory", e);
		}
		return appendCommonParams(sb);
	}

	/**
	 * 发送短消息，带上dtype参数
	 * 
	 * @param content
	 * @param auth
	 */
	public static String buildMessageSubmitWithDtypeUrl(String content,
			String auth) {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/user/message.php?");
		sb.append("act=submit");
		sb.append("&cid=" + getCid());
		sb.append("&auth=" + auth);
		sb.append("&dtype=hdlg_ryfylm");
		try {
			// If encoding throws, the raw content is appended unchanged.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (Exception e) {
		}
		sb.append("&content=" + content);
		sb.append("&token=" + KeyUtils.buildToken(getCid()));

		return appendCommonParams(sb);
	}

	/**
	 * Only soundKey is URL-encoded; prsId goes into the path as given. The "?t=" query lets the
	 * common parameters that follow begin with &.
	 */
	public static String getAudioUrl(String soundKey, String prsId) {
		try {
			soundKey = URLEncoder.encode(soundKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		StringBuilder sb = new StringBuilder("https://audio.wordsvc.example/" + prsId
				+ ".mp3?t=" + soundKey);

		return appendCommonParams(sb);
	}

	public static String getNoticeUrl() {
		StringBuilder sb = new StringBuilder(
				"https://api.wordsvc.example/notice.php?");
		sb.append("cid=");
		sb.append(getCid());
		sb.append("&dtype=");
		sb.append("hdlg_ryfylm");
		// sver is sent only when SettingsStore holds a non-empty start-image version; the value is
		// read from the singleton twice.
		if (!StringTool.isEmptyString(SettingsStore.getInstance()
				.getStartImageSver())) {
			sb.append("&sver=");
			sb.append(SettingsStore.getInstance().getStartImageSver());
		}

		return appendCommonParams(sb);
	}

	/**
	 * 发送短消息
	 * 
	 * @param content
	 * @param auth
	 */
	public static String buildMessageSubmitUrl(String content, String auth) {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/user/message.php?");
		sb.append("act=submit");
		sb.append("&cid=" + getCid());
		sb.append("&auth=" + auth);
		// Unlike buildMessageSubmitWithDtypeUrl, this variant leaves encoding to
		// StringTool.urlEncodeUtf8 and sends no dtype.
		sb.append("&content=" + StringTool.urlEncodeUtf8(content));
		sb.append("&token=" + KeyUtils.buildToken(getCid()));

		return appendCommonParams(sb);
	}

	public static String buildSyncScbUrl(String categroyId, String auth) {
		StringBuilder sb = new StringBuilder();
		try {
			// postData collects an "scb" object of per-category changes, a "memo" object of
			// familiar-word records and dtype. The whole object is later URL-encoded into one
			// postdata parameter.
			JSONObject postData = new JSONObject();
			JSONObject scb = null;
			List<MemoCategory> listMc = MemoDao.getCategories(categroyId, true,
					true);
			if (listMc != null && listMc.size() > 0) {
				MemoCategory mc = null;
				JSONObject bubu = null;
				// Parent ids at or above 3000000, at or below 0, or equal to 1000 take the
				// word-sync branch below; every other id takes the progress branch. For example,
				// id 1000 syncs words, while id 1500 sends progress.
				int baseid = Integer.parseInt("3000000");
				int colid = Integer.parseInt("1000");
				for (int i = 0; i < listMc.size(); i++) {
					bubu = new JSONObject();
					mc = listMc.get(i);
					// Each category's object is stored under its parent id as a string. Because
					// JSONObject.put replaces, a later category with the same parent id overwrites
					// an earlier one.
					String key = "" + mc.getParentId();
					bubu.put("ver", mc.getDescription());

					// Positions 1 and 2 both send the update time and name; 3 sends only
					// deleted_at. Position 0 or any other value adds nothing beyond ver.
					switch (mc.getPosition()) {
					// 生词本生词位置标识,0:默认值 1:修改名称 2:新增分类 3:删除分类
					case 1:
						bubu.put("nupdated_at", mc.getUpdateTime());
						bubu.put("name", mc.getName());
						break;
					case 2:
						bubu.put("nupdated_at", mc.getUpdateTime());
						bubu.put("name", mc.getName());
						break;
					case 3:
						bubu.put("deleted_at", mc.getUpdateTime());
						break;
					}
					if (mc.getParentId() >= baseid || mc.getParentId() <= 0
							|| mc.getParentId() == colid) {
						// 该表格目录需要进行同步词
						List<MemoWord> listWords = MemoDao
								.getUnsyncedWords(mc.getColorHex());
						if (listWords != null && listWords.size() > 0) {
							MemoWord mw = null;
							for (int j = 0; j < listWords.size(); j++) {
								mw = listWords.get(j);
								// Word id 1 is encoded as "reviewTime|0" and id 2 as
								// "reviewTime|1"; other ids are skipped. For example, key k with
								// review time 5 and id 2 gives "k":"5|1".
								switch (mw.getWordId()) {
								case 1:
									bubu.put(mw.getKey(),
											mw.getReviewTime() + "|" + 0);
									break;
								case 2:
									bubu.put(mw.getKey(),
											mw.getReviewTime() + "|" + 1);
									break;
								}
							}
						}
					} else {
						// 添加词库单词修改记录
						HashMap<String, String> hmap = MemoDao
								.getUnsyncedProgress(mc.getColorHex(),
										categroyId);
						if (hmap != null && hmap.size() > 0) {
							for (String id : hmap.keySet()) {
								bubu.put(id, hmap.get(id));
							}
							hmap.clear();
						}
					}
					// scb is created lazily, so postData gets an "scb" key only when at least one
					// category was returned.
					if (scb == null) {
						scb = new JSONObject();
					}
					scb.put(key, bubu);
				}
			}
			if (scb != null)
				postData.put("scb", scb);
			// 发送熟词本修改
			JSONObject familiar = new JSONObject();
			// The familiar section is always sent, carrying at least ver, even when there are no
			// file records.
			familiar.put("ver", MemoDao.getSyncVersion(categroyId));
			List<FileRecord> listFams = MemoDao.getFamiliarList(categroyId,
					false);
			if (listFams != null && listFams.size() > 0) {
				FileRecord fr = null;
				for (int i = 0; i < listFams.size(); i++) {
					fr = listFams.get(i);
					// Each record maps its file name to "timestamp|sortOrder".
					familiar.put(fr.getFileName(), fr.getTimestamp() + "|"
							+ fr.getSortOrder());
				}
			}
			postData.put("memo", familiar);
			postData.put("dtype", "hdlg_ryfylm");

			Logger.debug("URLFactory", "生词本同步：" + postData.toString());

			sb.append("action=syncScb");
			sb.append("&auth=" + auth);
			sb.append("&token=" + KeyUtils.buildToken(auth));
			sb.append("&cid=" + getCid());
			sb.append("&postdata="
					+ URLEncoder.encode(postData.toString(), "UTF-8"));
		} catch (Exception e) {
			Logger.error("URLFactory", e);
		}
		return appendCommonParams(sb);
	}

	public static String getPasswordByMobileUrl(String account, String captcha) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/mobile_getpwd.json?");
		sb.append("mobile=" + account);
		sb.append("&captcha=" + captcha);
		sb.append("&cid=" + getCid());
		// The token is signed over the mobile number; mobile and captcha are appended without
		// encoding.
		sb.append("&token=" + KeyUtils.buildToken(account));

		return appendCommonParams(sb);
	}

	public static String getUnbindMobileUrl(String account, String pass,
			String captcha) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/unbind_mobile.json?");
		sb.append("mobile=" + account);
		// The pass argument is sent as auth and also signs the token.
		sb.append("&auth=" + pass);
		sb.append("&captcha=" + captcha);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + KeyUtils.buildToken(pass));

		return appendCommonParams(sb);
	}

	public static String getDefaultBuyRoleUrl() {
		AccountInfo ai = UserDao.getActiveUser();
		// With no active user, null is passed on, and string concatenation writes it as auth=null.
		return getBuyRoleUrl(ai != null ? ai.auth : null);
	}

	public static String getBuyRoleUrl(String auth) {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/user/cidian_buy_role.php?");
		sb.append("auth=" + auth);
		sb.append("&cid=" + getCid());
		sb.append("&dtype=hdlg_ryfylm");
		sb.append("&token=" + KeyUtils.buildToken(auth));

		return appendCommonParams(sb);
	}

	/**
	 * 生词本单词校验
	 * 
	 * @param categroyId
	 * @param auth
	 */
	public static String buildSyncVerifyUrl(String categroyId, String auth) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject postData = new JSONObject();
			JSONObject scb = null;
			List<MemoCategory> listMc = MemoDao.getCategories(categroyId, true,
					true);
			if (listMc != null && listMc.size() > 0) {
				MemoCategory mc = null;
				JSONObject bubu = null;
				int baseid = Integer.parseInt("3000000");
				int colid = Integer.parseInt("1000");
				for (int i = 0; i < listMc.size(); i++) {
					bubu = new JSONObject();
					mc = listMc.get(i);
					String key = "" + mc.getParentId();
					bubu.put("ver", mc.getDescription());

					// Every category sends nupdated_at here regardless of its position value,
					// unlike buildSyncScbUrl.
					bubu.put("nupdated_at", mc.getUpdateTime());

					if (mc.getParentId() >= baseid || mc.getParentId() <= 0
							|| mc.getParentId() == colid) {
						// 该表格目录需要进行同步词
						List<MemoWord> listWords = MemoDao.getTableWords(mc
								.getColorHex());
						if (listWords != null && listWords.size() > 0) {
							MemoWord mw = null;
							final int size = listWords.size();
							StringBuffer sBuffer = new StringBuffer();
							for (int j = 0; j < size; j++) {
								mw = listWords.get(j);
								// Table words are joined with dots into uwids; substring below
								// drops the trailing dot, so keys a and b give "a.b".
								sBuffer.append(mw.getKey()).append(".");
							}
							if (sBuffer.length() > 0) {
								bubu.put("uwids", sBuffer.substring(0,
										sBuffer.length() - 1));
							}
						}
					} else {
						// 添加已学习的进度词
						Set<String> sets = MemoDao
								.getProgressUwids(categroyId);
						if (sets != null && sets.size() > 0) {
							StringBuffer sBuffer = new StringBuffer();
							for (String uwid : sets) {
								// Ids are joined in the set's iteration order.
								sBuffer.append(uwid).append(".");
							}
							if (sBuffer.length() > 0) {
								bubu.put("uwids", sBuffer.substring(0,
										sBuffer.length() - 1));
							}
						}
					}
					if (scb == null) {
						scb = new JSONObject();
					}
					scb.put(key, bubu);
				}
			}
			if (scb != null)
				postData.put("scb", scb);
			postData.put("dtype", "hdlg_ryfylm");

			Logger.debug("URLFactory", "生词本校验：" + postData.toString());

			sb.append("action=syncVerify");
			sb.append("&auth=" + auth);
			sb.append("&token=" + KeyUtils.buildToken(auth));
			sb.append("&cid=" + getCid());
			sb.append("&postdata="
					+ URLEncoder.encode(postData.toString(), "UTF-8"));
		} catch (Exception e) {
			Logger.error("URLFactory", e);
		}
		return appendCommonParams(sb);
	}

	public static String getUpdateUrl() {
		StringBuilder sb = new StringBuilder("https://capi.wordsvc.example/update.php?");
		sb.append("ref=n-hdlg_ryfylm");
		sb.append("&cid=" + getCid());
		// logver comes from the log version held in SettingsStore.
		sb.append("&logver="
				+ SettingsStore.getInstance().getSendLogVer());

		return appendCommonParams(sb);
	}

	public static String appendDeviceIds(String url) {
		// An empty url is returned unchanged. Otherwise cid, MID and ADID are appended with a
		// leading &, so url must already contain a query. MID and ADID are added only when they
		// are non-empty after encoding.
		if (!StringTool.isEmptyString(url)) {
			StringBuilder sb = new StringBuilder(url);
			sb.append("&cid=");
			sb.append(getCid());

			AppConfig ac = AppConfig.getInstance();
			String mid = ac.getMid();
			mid = StringTool.urlEncodeUtf8(mid);
			if (!StringTool.isEmptyString(mid)) {
				sb.append("&MID=" + mid);
			}
			String adid = ac.getAdid();
			adid = StringTool.urlEncodeUtf8(adid);
			if (!StringTool.isEmptyString(adid)) {
				sb.append("&ADID=" + adid);
			}

			url = sb.toString();
		}
		return url;
	}

	public static String getUploadLogUrl(String token) {
		StringBuilder sb = new StringBuilder(
				"https://uc.langpay.example/uploadlog.php?");
		String dzip = "dzip=" + 2;
		sb.append(dzip);
		sb.append("&dtype=");
		sb.append("hdlg_ryfylm");

		sb.append("&ts=");
		sb.append(token);

		// These log URLs are returned without appendCommonParams.
		Logger.info("URLFactory", "http getCMSBaseUrl: " + sb.toString());
		return sb.toString();
	}

	public static String appendCommonParams(StringBuilder sb) {
		// The channel is appended unencoded and also forms oref. For example, channel abc gives
		// oref "c-hdlg_ryfylm-abc".
		String chn = AppMetaData.getUmengChannel();
		String oref = "c-hdlg_ryfylm-" + chn;
		sb.append("&chn=" + chn);
		sb.append("&version=" + AppInfo.getVersionName());
		sb.append("&oref=" + oref);

		// PMOD, MID, ADID and OSV are URL-encoded first and skipped when the encoded value is
		// empty. chn, version, oref and LT are always appended.
		AppConfig ac = AppConfig.getInstance();
		String pmod = ac.getPmod();
		pmod = StringTool.urlEncodeUtf8(pmod);
		if (!StringTool.isEmptyString(pmod)) {
			sb.append("&PMOD=" + pmod);
		}

		String mid = ac.getMid();
		mid = StringTool.urlEncodeUtf8(mid);
		if (!StringTool.isEmptyString(mid)) {
			sb.append("&MID=" + mid);
		}
		String adid = ac.getAdid();
		adid = StringTool.urlEncodeUtf8(adid);
		if (!StringTool.isEmptyString(adid)) {
			sb.append("&ADID=" + adid);
		}
		String osv = ac.getOsv();
		osv = StringTool.urlEncodeUtf8(osv);
		if (!StringTool.isEmptyString(osv)) {
			sb.append("&OSV=" + osv);
		}
		// LT carries the current time, so two calls with identical inputs still produce different
		// strings.
		sb.append("&LT=" + TimeUtils.getCurrentTime());

		return sb.toString();
	}

	public static String getBindCodeUrl(String account, String auth) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/bindcode.json?");
		sb.append("mobile=" + account);
		sb.append("&cid=" + getCid());
		sb.append("&auth=" + auth);
		sb.append("&token=" + KeyUtils.buildToken(auth));

		return appendCommonParams(sb);
	}

	public static String getBindMobileUrl(String comments, String auth,
			String captcha) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/bind_mobile.json?");
		sb.append("mobile=" + comments);
		sb.append("&auth=" + auth);
		sb.append("&captcha=" + captcha);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + KeyUtils.buildToken(auth));

		return appendCommonParams(sb);
	}

	public static String getBindOrderUserUrl(String orderId, String cardkey,
			String auth) {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/user/bind_order_user.php?");
		sb.append("auth=" + auth);
		sb.append("&cid=" + getCid());
		sb.append("&dtype=hdlg_ryfylm");
		// bid joins card key and order id with a hyphen; for example, K1 and 42 give bid=K1-42. No
		// token is sent.
		sb.append("&bid=" + cardkey + "-" + orderId);

		return appendCommonParams(sb);
	}

	public static String getCid() {
		// The client id is read from SettingsStore on each call, so a changed id takes effect
		// immediately.
		return SettingsStore.getInstance().getClientId();
	}

	public static String getCikubaoUrl() {
		StringBuilder sb = new StringBuilder(
				"https://api.wordsvc.example/cikubao.php?");
		sb.append("dtype=hdlg_ryfylm");
		sb.append("&cid=" + getCid());
		sb.append("&cmd5=" + SettingsStore.getInstance().getCikuMd5());

		return appendCommonParams(sb);
	}

	public static String getCidUrl() {
		StringBuilder sb = new StringBuilder("https://capi.wordsvc.example/getcid.php?");
		String chn = AppMetaData.getUmengChannel();
		// This oref has no hyphen before the channel and is used only to sign the token. For
		// example, channel abc signs "n-hdlg_ryfylmabcdct", while appendCommonParams still sends
		// its own c- prefixed oref.
		String oref = "n-hdlg_ryfylm" + chn;
		sb.append("ref=" + "n-hdlg_ryfylm");
		String model = Build.MODEL;
		try {
			model = URLEncoder.encode(model, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		sb.append("&mod=" + model);
		String osVer = Build.VERSION.RELEASE;
		try {
			osVer = URLEncoder.encode(osVer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		sb.append("&aver=" + osVer);
		sb.append("&dt=hdlg_ryfylm");
		sb.append("&token=" + KeyUtils.buildToken(oref + "dct"));

		return appendCommonParams(sb);
	}

	public static String getSpeedUrl(String info) {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/dclient/speed.php?result=" + info);

		// info is appended raw, and no common parameters are added.
		return sb.toString();
	}

	public static String getClientLogUrl(String token) {
		StringBuilder sb = new StringBuilder(
				"https://log.langpay.example/clientlog.php?dzip=2&dtype="
						+ "hdlg_ryfylm" + "&ts=" + token);
		return sb.toString();
	}

	public static String getActiveCodeUrl(String code, String auth) {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/user/active_code.php?");
		sb.append("cid=");
		sb.append(getCid());
		sb.append("&dtype=");
		sb.append("hdlg_ryfylm");
		sb.append("&code=");
		sb.append(code);
		sb.append("&auth=");
		sb.append(auth);

		return appendCommonParams(sb);
	}

	/**
	 * 登录接口
	 * 
	 * @param account
	 * @param password
	 */
	public static String getLoginUrl(String account, String password) {
		// 用户帐号，可以是邮箱，也可以是手机号
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/login.json?");
		// 处理参数信息
		String user;
		try {
			// The query gets the encoded account, but the token is built from the raw account.
			user = URLEncoder.encode(account, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			user = account;
		}
		try {
			// If encoding throws, the raw password is appended.
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}

		sb.append("account=" + user);
		sb.append("&password=" + password);
		sb.append("&token=" + KeyUtils.buildToken(account));
		sb.append("&cid=" + getCid());

		return appendCommonParams(sb);
	}

	/**
	 * 通过手机修改密码
	 */
	public static String getModifyPassByMobileUrl(String account,
			String captcha, String newpass, String auth) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/modify_pass_by_mobile.json?");
		sb.append("mobile=" + account);
		sb.append("&captcha=" + captcha);
		// pass and passcfm both carry newpass, so the confirmation always matches.
		sb.append("&pass=" + StringTool.urlEncodeUtf8(newpass));
		sb.append("&passcfm=" + StringTool.urlEncodeUtf8(newpass));
		sb.append("&auth=" + auth);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + KeyUtils.buildToken(auth));

		return appendCommonParams(sb);
	}

	public static String getModifyPassUrl(String pass, String newpass,
			String auth) {
		// 修改密码
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/modify_pass.json?");
		sb.append("oldpass=" + StringTool.urlEncodeUtf8(pass));
		sb.append("&pass=" + StringTool.urlEncodeUtf8(newpass));
		sb.append("&passcfm=" + StringTool.urlEncodeUtf8(newpass));
		sb.append("&auth=" + auth);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + KeyUtils.buildToken(auth));

		return appendCommonParams(sb);
	}

	/**
	 * 查词接口，token由编码后的词、nts和dtype计算
	 * 
	 * @param word
	 * @param auth
	 * @param nts
	 * @param sec
	 * @param tokenCheckFail
	 * @param sn
	 */
	public static String getSearchUrl(String word, String auth, String nts,
			String sec, boolean tokenCheckFail, long sn) {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/dict/search.php?");
		try {
			// URLEncoder leaves * as is, so it is replaced by %2A. The token is built from this
			// encoded word. For example, "a*b" with empty nts becomes q=a%2Ab, nts=1, and the
			// token is signed over "a%2Ab1hdlg_ryfylm".
			word = URLEncoder.encode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		word = word.replace("*", "%2A");
		sb.append("q=" + word);
		sb.append("&dzip=2");
		sb.append("&dtype=hdlg_ryfylm");
		sb.append("&cid=" + getCid());
		String netVer = "1";
		// nts defaults to "1" when empty.
		if (!StringTool.isEmptyString(nts)) {
			netVer = nts;
		}
		sb.append("&nts=" + netVer);

		String token = KeyUtils.buildToken(word + netVer + "hdlg_ryfylm");
		sb.append("&token=" + token);
		// 登录帐号
		if (!StringTool.isEmptyString(auth)) {
			sb.append("&auth=" + auth);
		}

		sb.append("&dsec=" + sec);
		if (tokenCheckFail) {
			// check=service is added only when tokenCheckFail is true.
			sb.append("&check=service");
		}

		sb.append("&sn=" + sn);
		return appendCommonParams(sb);
	}

	public static String getPaydictUrl(String token) {
		StringBuilder sb = new StringBuilder(
				"https://cms.langpay.example/paydict.php?");
		String dzip = "dzip=" + 2;
		sb.append(dzip);
		sb.append("&dtype=");
		sb.append("hdlg_ryfylm");
		sb.append("&ts=");
		sb.append(token);

		Logger.info("URLFactory", "http getCMSBaseUrl: " + sb.toString());
		return sb.toString();
	}

	public static String getThirdUserLoginUrl(int login_type, String openId,
			String nickName) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/rthirduser?");
		String type = "";
		// Type 0 maps to qzone and 1 to weibo; any other value leaves provider empty.
		switch (login_type) {
		case 0:
			type = "qzone";
			break;
		case 1:
			type = "weibo";
			break;
		}
		String nickname = nickName;
		try {
			nickname = URLEncoder.encode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// token按未编码的昵称计算
		String sss = "provider=" + type + "&openid=" + openId + "&nickname="
				+ nickName + "&web=wordsvc.example$";
		sb.append("provider=" + type);

		sb.append("&openid=" + openId);
		sb.append("&nickname=" + nickname);
		sb.append("&token=" + KeyUtils.buildToken(sss));
		sb.append("&cid=" + getCid());

		return appendCommonParams(sb);
	}

	public static String getOrderUrl(String auth, PayChannel type, boolean query) {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/user/order.php?");
		sb.append("act=");
		sb.append("get");
		// auth is left out when null. type must be non-null, because its category and pay types
		// are read unconditionally.
		if (auth != null) {
			sb.append("&auth=");
			sb.append(auth);
		}
		if (query) {
			sb.append("&query=query");
		}

		sb.append("&cid=");
		sb.append(getCid());
		sb.append("&dtype=");
		sb.append("hdlg_ryfylm");
		sb.append("&ctype=");
		sb.append(type.getCategoryType());
		sb.append("&paytype=");
		sb.append(type.getPayType());
		// The alipay parameter appears only when AppSettings.version is positive.
		if (AppSettings.version > 0) {
			sb.append("&alipay=");
			sb.append(String.valueOf(AppSettings.version));
		}

		return appendCommonParams(sb);
	}

	/**
	 * 词典信息接口，有城市编码时附带city_id和county_id
	 */
	public static String getCidianInfoNewUrl() {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/user/cidian_info_new.php?");
		sb.append("cid=");
		sb.append(getCid());
		sb.append("&dtype=");
		sb.append("hdlg_ryfylm");
		sb.append("&dzip=2");

		String cityCode = CityDao.getCityCode(SettingsStore.getInstance()
				.getUserIp());
		if (!StringTool.isEmptyString(cityCode)) {
			// The code is split after six characters, so it must be at least that long. For
			// example, "123456789" gives city_id 123456 and county_id 789.
			String cityId = cityCode.substring(0, 6);
			String areaId = cityCode.substring(6);
			sb.append("&city_id=");
			sb.append(cityId);
			sb.append("&county_id=");
			sb.append(areaId);
		}

		return appendCommonParams(sb);
	}

	public static String getCidianInfoUrl() {
		StringBuilder sb = new StringBuilder(
				"https://capi.wordsvc.example/user/cidian_info.php?");
		sb.append("cid=");
		sb.append(getCid());
		sb.append("&dtype=");
		sb.append("hdlg_ryfylm");
		// This older variant requests dzip=1, where getCidianInfoNewUrl asks for 2.
		sb.append("&dzip=1");

		return appendCommonParams(sb);
	}

	public static String appendOrderId(String url, String orderId) {
		// url must already contain a query. The common parameters are appended even if url already
		// carries them.
		StringBuilder sb = new StringBuilder(url);

		sb.append("&order_id=" + orderId);

		return appendCommonParams(sb);
	}

	public static String getResetPwdSmsUrl(String phone) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/get_reset_pwd_sms.json?");
		sb.append("mobile=" + phone);
		sb.append("&cid=" + getCid());
		// The token is signed over the raw phone number, which is also sent unencoded.
		sb.append("&token=" + KeyUtils.buildToken(phone));

		return appendCommonParams(sb);
	}

	public static String getEmailPasswordUrl(String email) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/email_getpwd.json?");
		sb.append("email=" + email);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + KeyUtils.buildToken(email));

		return appendCommonParams(sb);
	}

	public static String getResetPassUrl(String user, String code,
			String newPass, String cfmPass) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/resetpass.json?");
		// Account and passwords are encoded in the query, but the token uses the raw user value.
		sb.append("account=" + StringTool.urlEncodeUtf8(user));
		sb.append("&verify_code=" + code);
		sb.append("&pass=" + StringTool.urlEncodeUtf8(newPass));
		sb.append("&passcfm=" + StringTool.urlEncodeUtf8(cfmPass));
		sb.append("&cid=" + getCid());
		sb.append("&token=" + KeyUtils.buildToken(user));

		return appendCommonParams(sb);
	}

	public static String getRecommendUrl(String resInfo) {
		StringBuilder sb = new StringBuilder(
				"https://api.wordsvc.example/recommend.php?");
		sb.append("cid=" + getCid());
		sb.append("&rt=wys");
		sb.append("&dtype=");
		sb.append("hdlg_ryfylm");
		sb.append("&rv=" + resInfo);

		return appendCommonParams(sb);
	}

	public static String getRegSmsUrl(String account) {
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/get_reg_sms.json?");
		sb.append("mobile=" + account);
		sb.append("&cid=" + getCid());
		sb.append("&token=" + KeyUtils.buildToken(account));

		return appendCommonParams(sb);
	}

	/**
	 * 注册接口，type为true时按手机注册，否则按邮箱注册
	 * 
	 * @param account
	 * @param password
	 * @param regtype
	 * @param mobile_verify
	 * @param type
	 */
	public static String getRegisterUrl(String account, String password,
			String regtype, String mobile_verify, boolean type) {

		// The first parameter appended below starts with &, so the query begins with ?&.
		StringBuilder sb = new StringBuilder(
				"https://passport.wordsvc.example/mobile/register.json?");

		String pass;
		try {
			pass = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			pass = password;
		}
		// When type is true, regtype is the mobile number, sent raw together with the captcha.
		// When false, regtype is an email that is encoded and mobile_verify is unused. Either way
		// the token signs the raw regtype.
		if (type) {
			sb.append("&rtype=mobile");
			sb.append("&user[mobile]=" + regtype);
			sb.append("&token=" + KeyUtils.buildToken(regtype));
			sb.append("&user[captcha]=" + mobile_verify);
		} else {
			String regType;
			try {
				regType = URLEncoder.encode(regtype, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				regType = regtype;
			}
			sb.append("&rtype=email");
			sb.append("&user[email]=" + regType);
			sb.append("&token=" + KeyUtils.buildToken(regtype));
		}
		sb.append("&user[password]=" + pass);
		sb.append("&cid=" + getCid());

		return appendCommonParams(sb);
	}
}
