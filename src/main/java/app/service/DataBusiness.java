/*
 * Turns server replies and local stores into ResponseData results for the app's screens, account,
 * purchase, dictionary and sync features. Each public method takes its inputs from the given
 * ResponseData, mostly from its args array, or from a reply string. It calls the network API or
 * the DAOs, stores settings, and then fills success, message and data. Where it returns a
 * ResponseData, that is the same object the caller passed in. Login and purchase checks both go
 * through requestNetDataWithOptions and handleAuthResponse. Word lookups run queryWordDispatch,
 * then queryWordByKey or queryWordByUwid, then requestWordData. Sync runs in order: merge local
 * memos, fetch status, optionally verify, then upload.
 */
package app.service;

import android.os.SystemClock;

import app.settings.AppSettings;
import app.dao.CertDao;
import app.dao.DictDao;
import app.dao.CityDao;
import app.dao.MemoDao;
import app.dao.UserDao;
import app.account.AccountInfo;
import app.account.DownloadRecord;
import app.account.SoundReply;
import app.account.TokenRecord;
import app.dictionary.parser.LoginRegisterParser;
import app.dictionary.parser.ParserTool;
import app.dictionary.parser.RecommendXmlParser;
import app.dictionary.parser.ServerConfigParser;
import app.dictionary.parser.SyncDataParser;
import app.dictionary.parser.UserMessageParser;
import app.dictionary.parser.WordParser;
import c.a.a.a.model.PayChannel;
import c.a.a.a.model.PaymentConfig;
import c.a.a.a.client.RequestBodyBuilder;

import cn.telleto.android.digitize.app.AppInitializer;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.download.DownloadInfo;
import cn.telleto.android.digitize.download.CikuListParser;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.recommend.RecommendItem;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.InputValidator;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.SnVerifier;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.tools.TradeLoader;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.pay.PayResponseParser;

import com.welderex.log.api.WelderexLogApi;
import com.welderex.network.api.WelderexNetworkApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务处理（业务）
 */
public class DataBusiness {

		/**
		 * Put into ResponseData.message on success. It is also compared, ignoring case, with
		 * server "status" fields, so a reply status of "ok" also counts. The field is not final,
		 * so assigning it elsewhere would change every comparison in the class.
		 */
		public static String SUCCESS_CODE = "OK";
		/**
		 * Default message on every failure path. handleLogin and handleSimpleStatus also match it
		 * against a reply status to decide whether to show the server's msg hint.
		 */
		public static String FAIL_CODE = "fail";

		/**
		 * 查询支付结果
		 * @param response
		 */
		public static ResponseData handlePayCallback(ResponseData response) {
			// The args layout is fixed: [0] request URL, [1] POST payload, [2] order id, [3]
			// PayChannel. Each entry may be null, but the array needs at least four entries. These
			// reads run before the try block, so a shorter array throws to the caller.
			String payUrl = response.args[0] != null ? String.valueOf(response.args[0]) : null;
			String payData = response.args[1] != null ? String.valueOf(response.args[1]) : null;
			String orderId = response.args[2] != null ? String.valueOf(response.args[2]) : null;
			PayChannel order = response.args[3] != null ? (PayChannel) response.args[3] : null;
			String platformResponse = null;
			// i runs from 0 to 3, so there are up to four attempts, and the loop stops at the
			// first non-empty reply. If all four are empty, the method returns success true,
			// message FAIL_CODE and an empty JSON object.
			for(int i = 0;i <= 3;i++){
				 platformResponse = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), payUrl, payData, true, true);
				if(!StringTool.isEmptyString(platformResponse)){
					break;
				}
			}
			try {
				JSONObject obj = null;
				obj = new JSONObject();
				// Defaults are set before parsing. success only means the call completed, and
				// message stays FAIL_CODE until a branch below sets SUCCESS_CODE. data already
				// points at obj, so the fields the branches put are visible even if a later step
				// throws.
				response.success = true;
				response.message = FAIL_CODE;
				response.data = obj;
				if (!StringTool.isEmptyString(platformResponse)) {
					// 判断支付结果
					JSONObject rootObj = ParserTool.parseJsonObject(platformResponse);
					String status = ParserTool.optString(rootObj, "status");
					String act = ParserTool.optString(rootObj, "act");
					// A "succ" status, in any case, is handled by act. "query" gives action
					// "query_over" with the username, and "submit" gives "pay_over" with the
					// server order id. Any other act keeps FAIL_CODE.
					if ("succ".equalsIgnoreCase(status)) {
						if ("query".equals(act)) {
							String username = ParserTool.optString(rootObj, "username");
							if (StringTool.isEmptyString(username)) {
								// An empty username means the purchase is not tied to an account
								// yet. The token after "&data=" in the payload is kept as notify
								// data, which requestNetDataWithOptions sends at the next login.
								// Example: payload "a=1&data=XYZ&b=2" gives data "XYZ&b=2",
								// endIndex 3 and playId "XYZ". Without a later "&", substring(0,
								// -1) throws, and the catch below leaves FAIL_CODE.
								int startIndex = payData.indexOf("&data=");
								String data = payData.substring(startIndex + 6);
								int endIndex = data.indexOf("&");
								String playId = data.substring(0, endIndex);
								SettingsStore.getInstance().setGooglePlayNotifyData(playId);
							}
							obj.put("action", "query_over");
							obj.put("username", username);
							response.message = SUCCESS_CODE;
							response.data = obj;
						} else if ("submit".equals(act)) {
							String extra = ParserTool.optString(rootObj, "orderid");
							obj.put("action", "pay_over");
							obj.put("orderid", extra);// 后台分配的订单id
							response.message = SUCCESS_CODE;
							response.data = obj;
						}
					} else {
						// A non-succ "query" reply falls back to asking the order URL built from
						// args[2] and args[3]. The order id parsed from that reply is returned
						// with action "pay". A non-succ reply with any other act stays FAIL_CODE.
						if ("query".equals(act)) {
							String queryOrderUrl =
									URLFactory.getOrderUrl(orderId, order, false);
							platformResponse = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), queryOrderUrl, true, false);
							if(!StringTool.isEmptyString(platformResponse)){
								String extra = (String) PayResponseParser.parsePayResponse(platformResponse).get("orderid");
								obj.put("orderid", extra);// 后台分配的订单id
								obj.put("action", "pay");
								response.message = SUCCESS_CODE;
								response.data = obj;
							}
						}
					}
				}
			} catch (Exception e) {
				// Exceptions, including JSON and cast errors, are only logged. The response keeps
				// whatever message and data were set before the throw.
				Logger.error(LOG_TAG, e);
			}
			return response;
		}

		/**
		 * Tag used for every Logger call in the class. Static fields are initialised in
		 * declaration order when the class loads, before any of these methods can run.
		 */
		public static String LOG_TAG = DataBusiness.class.getSimpleName();

		/** 请求cid */
		public static synchronized boolean requestCid() {
			if (!StringTool.isEmptyString(URLFactory.getCid())) {
				return true;
			}
			try {
				String result = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), URLFactory.getCidUrl(), false, false);
				if (!StringTool.isEmptyString(result)) {
					String cid = ParserTool.parseFieldString(result, "cid");
					// The cid goes to the log API before the emptiness check, so an empty value is
					// passed there too. Only a non-empty cid is stored with setClientId and counts
					// as success. An empty reply, a missing field or an exception returns false.
					WelderexLogApi.setCid(cid);
					if (!StringTool.isEmptyString(cid)) {
						SettingsStore.getInstance().setClientId(cid);
						return true;
					}
				}
			} catch (Exception e) {
				Logger.error(LOG_TAG, e);
			}
			return false;
		}

		/** 上传本地数据 */
		private static void syncUpload(String sscApiUrl, String rawScb) {
			// Only a null list stops the upload. An empty list is still sent.
			List<MemoWord> incompleteMemos = MemoDao.getIncompleteMemoDetails();
			if (incompleteMemos == null) {
				return;
			}
			// Sends the incomplete memo details, together with the raw scb, to the sync endpoint.
			// The reply goes to syncMemoDetails even when it is empty. Nothing is returned, so
			// syncData reports success whatever the upload outcome.
			String syncWordsUrl = URLFactory.buildSyncWordsUrl(incompleteMemos, rawScb);
			String xmlContent =
				WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), sscApiUrl, syncWordsUrl, true, false);
			SyncDataParser.syncMemoDetails(xmlContent);
		}

		/** 下载发音文件 */
		public static ResponseData requestSoundFile(String url, ResponseData response) {
			// Starts as a failure with a localized message. On a successful download only success
			// and message change and data keeps that text, so callers must read message.
			response.message = FAIL_CODE;
			response.data = DigitizeApplication.getInstance().getString(R.string.sound_requesting_fail);
			if (StringTool.isEmptyString(url)) {
				return response;
			}
			// args[0] is the target file path. A non-null return from requestNetFile is the only
			// success signal. Null or empty args leave the failure defaults.
			if (response.args != null && response.args.length != 0) {
				String filePath = String.valueOf(response.args[0]);
				if (WelderexNetworkApi.Companion.requestNetFile(url, filePath) != null) {
					response.success = true;
					response.message = SUCCESS_CODE;
				}
			}
			return response;
		}

		/**
		 * 同步
		 * @param response
		 */
		public static ResponseData syncData(ResponseData response) {
			try {
				response.success = true;
				response.message = FAIL_CODE;
				response.data = DigitizeApplication.getInstance().getString(R.string.sync_fail);
				// args[0] is auth and args[1] is scb. String.valueOf on a null argument yields the
				// text "null", which is not empty, so only empty strings stop here.
				final String auth = String.valueOf(response.args[0]);
				final String scb = String.valueOf(response.args[1]);
				if (StringTool.isEmptyString(auth) || StringTool.isEmptyString(scb)) {
					return response;
				} else {
					// Local memo and familiar-word data are merged under this auth before any
					// network step, so the later upload includes them.
					MemoDao.mergeAuthData(auth);
					MemoDao.mergeFamiliarAuth(auth);
					// The status comes from fetchSyncStatus: 0 failed, 1 synced, 2 synced and
					// verified. A value of 2 forces verification regardless of the 60-day window.
					// When verification ran, status is fetched again so the local data reflects
					// the verified state. Upload follows in every non-zero case, and the success
					// message depends only on the first status being above 0.
					int syncStatus = fetchSyncStatus(auth, scb, "https://sync.example/scb/sync.php?");
					if (syncStatus > 0) {
						if (syncWithTimestamp(auth, scb, "https://sync.example/scb/sync.php?", syncStatus > 1) > 0) {
							fetchSyncStatus(auth, scb, "https://sync.example/scb/sync.php?");
						}
						syncUpload("https://sync.example/scb/sync.php?", scb);// 上传本地数据
						response.message = SUCCESS_CODE;
						response.data = DigitizeApplication.getInstance().getString(R.string.sync_success);
					}
				}
			} catch (Exception e) {
				Logger.error(LOG_TAG, e);
			}

			return response;
		}

		/**
		 * Returns 2 when the parser accepts the reply and sets verified, 1 when it accepts it
		 * without verified, and 0 otherwise, which includes an empty reply the parser rejects.
		 */
		private static int fetchSyncStatus(final String auth, final String scb, final String sscApiUrl) {
			String sscSync = URLFactory.buildSyncScbUrl(auth, scb);
			String xmlContent
				= WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), sscApiUrl, sscSync, false, false);
			SyncDataParser parser = new SyncDataParser();
			if (parser.sync(auth, xmlContent)) {
				if (parser.verified) {
					return 2;
				} else {
					return 1;
				}
			}
			return 0;
		}

		/**
		 * Verification runs when forced, when it has never run (last is 0), or when more than
		 * 5,184,000,000 ms have passed. Example: with last at 1,000,000,000,000, the current time
		 * must exceed 1,005,184,000,000. Only a successful parse records the time and returns 1. A
		 * failure keeps the old time, so the next sync tries again.
		 */
		private static int syncWithTimestamp(final String auth, final String scb, final String sscApiUrl, final boolean progTag) {
			long last = SettingsStore.getInstance().getLastVerifyTime();
			if (progTag || last == 0 || last + 5184000000L < System.currentTimeMillis()) {// 强制或者间隔超过60天才同步
				String url = URLFactory.buildSyncVerifyUrl(auth, scb);
				String data = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), sscApiUrl, url, false, false);
				boolean successful = SyncDataParser.syncScbText(auth, data);
				if (successful) {
					SettingsStore.getInstance().setLastVerifyTime(System.currentTimeMillis());
					return 1;
				}
			}
			return 0;
		}

		/** 重发认证请求 */
		public static ResponseData retryAuthRequest(ResponseData ResponseData) {
			// The parameter carries the type's own name, so ResponseData in this method means the
			// instance. Its message starts as FAIL_CODE and is overwritten on each attempt.
			ResponseData.success = true;
			ResponseData.message = FAIL_CODE;
			String retryUrl = null;
			if (ResponseData.args[0] != null) {
				retryUrl = String.valueOf(ResponseData.args[0]);
			}
			// Up to three attempts. args[0] is passed on as the value for the buy-role URL, and
			// each reply is handled with save true, so the active account's purchase flag is
			// written. The loop ends at the first SUCCESS_CODE.
			for (int i = 0; i < 3; i++) {
				String authData = DataBusiness.requestNetDataDefault(retryUrl);
				// handleAuthResponse returns the object it was given, so the reassignment keeps
				// the same instance. Each attempt clears message and data first.
				ResponseData = handleAuthResponse(authData, ResponseData, true);
				if (SUCCESS_CODE.equalsIgnoreCase(ResponseData.message)) {
					break;
				}
			}
			return ResponseData;
		}

		/** 验证用户词库状态 */
		private static int checkLicenseState(final String auth) {
			// Maps the auth reply to a state code used by loadPriceInfo, loadTradeLicense and
			// activateLicense: 2 on any handling failure, 1 when msg was "1", 0 otherwise.
			// handleAuthResponse only succeeds for msg "0" or "1", and for an order reply only
			// with "1", so 0 means a plain reply with msg "0". save is true, so the active
			// account's isBuy is also updated.
			String data = DataBusiness.requestNetDataDefault(auth);
			ResponseData resp = handleAuthResponse(data, new ResponseData(), true);
			if (!SUCCESS_CODE.equalsIgnoreCase(resp.message)) {
				return 2;// 验证失败
			}
			// Every success path of handleAuthResponse stores a SoundReply in data, so this cast
			// holds once the message check has passed.
			SoundReply r2 = (SoundReply) resp.data;
			if ("1".equals(r2.version)) {
				return 1;
			}
			return 0;
		}

		/**
		 * 解析下授权回应
		 * @param authData
		 * @param resp
		 * @return
		 */
		public static ResponseData handleAuthResponse(String authData, ResponseData resp, boolean save) {
			// Message and data are reset first, so every early return below reports failure with
			// null data.
			resp.message = FAIL_CODE;
			resp.data = null;
			if (StringTool.isEmptyString(authData)) {
				return resp;
			}
			String status = ParserTool.parseFieldString(authData, "status");
			if (!"succ".equalsIgnoreCase(status)) {
				return resp;
			}
			SettingsStore pre = SettingsStore.getInstance();

			// Service phone and time are stored before the msg and order checks. A reply that
			// later fails still updates them.
			String servicePhone = ParserTool.parseFieldString(authData, "phone");
			String serviceTime = ParserTool.parseFieldString(authData, "service");
			pre.setServicePhone(servicePhone);
			pre.setServiceTime(serviceTime);
			// Each role field, if present, is read as a JSON array of strings joined by newlines,
			// so ["a","b"] is stored as "a\nb". An empty array gives an empty builder, which
			// leaves the stored value untouched. A parse error is logged and skips only that role.
			String[] roles = new String[] { "sm", "role1", "role2", "role3" };
			for (int i = 0; i < roles.length; i++) {
				String r = ParserTool.parseFieldString(authData, roles[i]);
				if (!StringTool.isEmptyString(r)) {
					try {
						StringBuilder sb = new StringBuilder();
						JSONArray array = new JSONArray(r);
						for (int k = 0; k < array.length(); k++) {
							sb.append(array.getString(k));
							if (k != array.length() - 1) {
								sb.append("\n");
							}
						}
						if (sb.length() > 0) {
							if ("sm".equals(roles[i])) {
								pre.setAuthoritySm(sb.toString());
							} else if ("role1".equals(roles[i])) {
								pre.setAuthorityRole1(sb.toString());
							} else if ("role2".equals(roles[i])) {
								pre.setAuthorityRole2(sb.toString());
							} else if ("role3".equals(roles[i])) {
								pre.setAuthorityRole3(sb.toString());
							}
						}
					} catch (Exception e) {
						Logger.error(LOG_TAG, e);
					}
				}
			}

			String msg = ParserTool.parseFieldString(authData, "msg");

			// Only "0" and "1" are accepted as msg. Anything else fails after the settings above
			// have already been written.
			if (!"1".equals(msg) && !"0".equals(msg)) {
				return resp;
			}

			// No "from" value gives a plain reply (mode 1). A value with "-" is an order reply
			// (mode 2). A non-empty value without "-" fails.
			final String orderStr = ParserTool.parseFieldString(authData, "from");
			Logger.debug("TAG", "orderStr = " + orderStr);
			if (StringTool.isEmptyString(orderStr)) {
				SoundReply reply = new SoundReply();
				reply.mode = 1;
				reply.version = msg;
				// Login flows pass save false, so only the reply is returned and the account is
				// written later by the caller. With save true, the active account's isBuy takes
				// msg. For a purchase, the buyer type and name are recorded, with the bound phone
				// preferred over the user name. Success then requires saveAccount to return true.
				if (!save) {
					resp.message = SUCCESS_CODE;
					resp.data = reply;
				} else {
					AccountInfo acc = UserDao.getActiveUser();
					if (acc != null) {
						// msg is already known to be "0" or "1" here, so this conversion cannot
						// fail.
						acc.isBuy = Integer.valueOf(msg);
						if (acc.isBuy == 1) {
							SettingsStore.getInstance().setBuyUserType(SettingsStore.getInstance().getRecentUserType());
							String name = acc.userName;
							if (!StringTool.isEmptyString(acc.bindPhone)) {
								name = acc.bindPhone;
							}
							SettingsStore.getInstance().setBuyUserName(name);
						}
						boolean saveSuccess = UserDao.saveAccount(acc);
						if (saveSuccess) {
							resp.message = SUCCESS_CODE;
							resp.data = reply;
						}
					} else {
						// With no active account there is nothing to save, so the reply still
						// counts as success.
						resp.message = SUCCESS_CODE;
						resp.data = reply;
					}
				}
			} else if (!orderStr.contains("-")) {
				return resp;
			} else {
				// The part before the first "-" becomes message and the part after it becomes
				// code. Example: "A-B" gives message "A" and code "B", and "A-B-C" also gives "A"
				// and "B", ignoring the rest. An empty part fails.
				String[] orders = orderStr.split("-");
				if (StringTool.isEmptyString(orders[0]) || StringTool.isEmptyString(orders[1])) {
					return resp;
				}
				SoundReply reply = new SoundReply();
				reply.mode = 2;
				reply.version = msg;
				reply.code = orders[1];
				reply.message = orders[0];
				// An order reply succeeds only when msg is "1" and replaceOrderInfo(code, message)
				// reports a save. With msg "0" it stays FAIL_CODE.
				if ("1".equals(msg)) {
					boolean saveSuccess = UserDao.replaceOrderInfo(orders[1], orders[0]);
					if (saveSuccess) {
						resp.message = SUCCESS_CODE;
						resp.data = reply;
					}
				}
			}
			return resp;
		}

		/**
		 * 根据推荐页面返回的xml进行解析处理，并且保存到文件
		 * @param tmpData
		 * @param ResponseData
		 * @return
		 */
		public static ResponseData loadRecommendList(String tmpData, ResponseData ResponseData) {
			// Empty input or a null parse fails with null data. An empty parsed list still counts
			// as success and is still written to disk.
			if (StringTool.isEmptyString(tmpData)) {
				ResponseData.message = FAIL_CODE;
				ResponseData.data = null;
				return ResponseData;
			}

			List<RecommendItem> xmlList = RecommendXmlParser.parseRecommendations(tmpData);
			if (xmlList == null) {
				ResponseData.message = FAIL_CODE;
				ResponseData.data = null;
				return ResponseData;
			}
			// 保存xml
			String xmlString = FileStorage.getXmlDir() + "recommend.xml";
			// The raw reply is saved as recommend.xml in the xml directory before returning. The
			// write result is not checked.
			FileStorage.writeText(xmlString, tmpData);
			ResponseData.message = SUCCESS_CODE;
			ResponseData.data = xmlList;
			return ResponseData;
		}

		/**
		 * Synchronized, so two callers cannot run the reload below at the same time. args[0] must
		 * be a String because of the cast. Null args or a null first entry return FAIL_CODE.
		 */
		public static synchronized ResponseData loadPronHtml(ResponseData response) {
			response.success = true;
			response.message = FAIL_CODE;

			String word = null;
			if (response.args != null && response.args[0] != null) {
				word = (String) response.args[0];
			} else {
				return response;
			}

			String html = DictionaryManager.getInstance().getPronHtml(word);

			// A missing entry gets one retry after reloading the dictionary package. A second miss
			// leaves FAIL_CODE.
			if (StringTool.isEmptyString(html)) {// 重新加载词库包后再取一次
				DictionaryManager.getInstance().load();
				html = DictionaryManager.getInstance().getPronHtml(word);
			}

			if (!StringTool.isEmptyString(html)) {
				Logger.info(LOG_TAG, "html获得成功");
				// Every "@base_url" placeholder points at the bundled asset folder, so relative
				// resources in the HTML resolve from the app's assets.
				html = html.replace("@base_url", "file:///android_asset/resource/pron_trained");
				response.data = html;
				response.success = true;
				response.message = SUCCESS_CODE;
			} else {
				Logger.info(LOG_TAG, "html获得失败");
			}

			return response;
		}

		/**
		 * 检查授权码
		 * @param data
		 * @param ResponseData
		 * @return
		 */
		public static ResponseData checkState(String data, ResponseData ResponseData) {
			// data is a Boolean: true only when the reply's "state" field is "1", and false for
			// any other value, a missing field or a parse exception. message is not touched.
			ResponseData.data = false;
			try {
				String state = ParserTool.parseFieldString(data, "state");
				if ("1".equalsIgnoreCase(state)) {
					ResponseData.data = true;
				}
			} catch (Exception e) {
				Logger.error(LOG_TAG, e);
			}
			return ResponseData;
		}

		/**
		 * 更新启动屏图片url
		 * @param data
		 * @return
		 */
		public static ResponseData updateSplashImage(ResponseData data) {
			data.success = true;
			data.message = FAIL_CODE;
			String imgUrl = null;
			String svr = null;
			try {
				long requestTime = SettingsStore.getInstance().getStartImageRequestTime();
				long currentTime = TimeUtils.getCurrentTime();
				// At most one request per 24 × 60 × 60 × 1000 = 86,400,000 ms. A stored time of 0
				// always passes. The time is saved before the request, so a failed request also
				// waits a day.
				if (requestTime + 24 * 60 * 60 * 1000 < currentTime) {
					if (NetworkUtil.isNetworkAvailable()) {
						SettingsStore.getInstance().setStartImageRequestTime(currentTime);
						String jsonResult =
							WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), URLFactory.getNoticeUrl(), true, false);
						if (!StringTool.isEmptyString(jsonResult)) {
							JSONObject json = new JSONObject(jsonResult);
							String state = ParserTool.optString(json, "state");
							// State "1" marks success whether or not the image changed. The image
							// is downloaded only when the reported "sver" differs from the stored
							// one.
							if ("1".equals(state)) {// 有更新
								JSONObject splash = ParserTool.optObject(json, "splash");
								svr = ParserTool.optString(splash, "sver");
								imgUrl = ParserTool.optString(splash, "img_url");
								if (!StringTool.isEmptyString(svr) && !svr.equals(SettingsStore.getInstance().getStartImageSver())) {// 版本不相同说明图已更新
									String name = null;
									if (!StringTool.isEmptyString(imgUrl)) {// 下载图到指定目录
										// The local file name is the MD5 of the image URL inside
										// the picture directory, so the same URL always maps to
										// the same file.
										name =
											FileStorage.getPictureDir()
												+ StringTool.md5String(imgUrl);// 文件名
										name = WelderexNetworkApi.Companion.requestNetFile(imgUrl, name);
									}
									// requestNetFile's return value replaces name. An empty result
									// skips the saves below, so the old sver stays and the next
									// daily check tries again.
									if (!StringTool.isEmptyString(name)) {
										SettingsStore.getInstance().setStartImageSver(svr);
										SettingsStore.getInstance().setStartImageUrl(imgUrl);
										String begin = ParserTool.optString(splash, "begin");
										String end = ParserTool.optString(splash, "end");
										if (!StringTool.isEmptyString(begin) && !StringTool.isEmptyString(end)) {
											// The display window is stored only when both ends
											// exist. Example: begin "0800" and end "2000" are
											// saved as "0800:2000".
											SettingsStore.getInstance().setStartImageTime(begin + ":" + end);
										}
									}
								}
								data.message = SUCCESS_CODE;
							}
						}
					} else {
						Logger.debug(LOG_TAG, "updateStartImg()--无有效网络");
					}
				}
			} catch (Exception e) {
				Logger.error(LOG_TAG, e);
			}
			return data;
		}

		/**
		 * 上传日志数据
		 * @param data
		 */
		public static ResponseData sendLog(String data) {
			ResponseData ResponseData = new ResponseData();
			// The Unix time in seconds is placed both in the URL and in the request call, so the
			// two match.
			String millis = String.valueOf(System.currentTimeMillis() / 1000);
			String clientUrl = URLFactory.getClientLogUrl(millis);
			byte[] requestBody = data.getBytes();
			String xmlResult =
				WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), clientUrl, requestBody, true, millis);
			// Only success is set, and only when the reply is non-empty. message and data stay
			// unset on the new object.
			if (!StringTool.isEmptyString(xmlResult)) {
				ResponseData.success = true;
			}
			return ResponseData;
		}

		/** 检查更新：取更新信息（同时校准服务器时间），记下是否有新版本 */
		public static ResponseData checkUpdate(ResponseData result) {
			// result.args[0] must hold the request start time as a Long, because syncServerTime
			// reads it. The new-version flag is written only when a reply was parsed, and only set
			// true when the server version compares above the installed one.
			String xml = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), URLFactory.getUpdateUrl(), false, false);
			result = syncServerTime(xml, result);
			if (result.data != null) {
				String version = ((ServerConfigParser) result.data).getVersion();
				SettingsStore.getInstance().setIsNewVersion(version != null && compareVersion(version, AppInfo.getVersionName()) > 0);
			}
			return result;
		}

		/** 按点分段比较版本号，数字段按数值比较 */
		public static int compareVersion(String a, String b) {
			// Compares dot-separated segments, with a missing segment read as "0", and returns at
			// the first difference. The sign gives the order: the value is a length difference or
			// a compareTo result, not just -1, 0 or 1.
			String[] x = a.split("\\.");
			String[] y = b.split("\\.");
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				String p = i < x.length ? x[i] : "0";
				String q = i < y.length ? y[i] : "0";
				int c;
				// All-digit segments lose leading zeros, keeping at least one digit ("007" becomes
				// "7", "000" becomes "0"). The longer number then wins and equal lengths compare
				// digit by digit, so big numbers cannot overflow. Example: "1.10" vs "1.9"
				// compares "10" with "9" and returns 1. Other segments compare as plain strings,
				// so "2a" is above "2".
				if (p.matches("\\d+") && q.matches("\\d+")) {
					p = p.replaceFirst("^0+(?=\\d)", "");
					q = q.replaceFirst("^0+(?=\\d)", "");
					c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
				} else {
					c = p.compareTo(q);
				}
				if (c != 0) {
					return c;
				}
			}
			// Equal after padding, so "1.0" and "1" compare as 0.
			return 0;
		}

		/** 从服务器获取时间，与本地时间比较 */
		public static ResponseData syncServerTime(String xml, ResponseData result) {
			// An empty reply gives FAIL_CODE with null data and leaves success unchanged. A parsed
			// reply never changes message.
			if (StringTool.isEmptyString(xml)) {
				result.message = FAIL_CODE;
				result.data = null;
				return result;
			}
			ServerConfigParser parser = new ServerConfigParser();
			parser.parseXml(xml);

			// success depends only on whether the reply carried an IP. A missing IP clears the
			// stored value.
			if (parser.getIp() != null) {// 解析ip
				result.success = true;
				Logger.info(LOG_TAG, "ip+" + parser.getIp());
				// 保存ip
				SettingsStore.getInstance().setUserIp(parser.getIp());
			} else {
				result.success = false;
				SettingsStore.getInstance().setUserIp("");
			}

			// The server time is in seconds. Half the round trip, in milliseconds divided by 2000,
			// is added to it. Example: 3000 ms elapsed adds 1, so a server time of 5000 becomes
			// 5001. With a local time of 4990 the stored gap is 11 and the stored server time is
			// 5,001,000 ms. The elapsedRealtime value saved with it anchors later calculations
			// against the device clock.
			if (parser.getServerTime() > 0) {
				long oldTime = (Long) result.args[0];
				long requesTime = System.currentTimeMillis() - oldTime;
				requesTime /= 2000;
				long localTime = System.currentTimeMillis() / 1000;
				long serverTime = requesTime + parser.getServerTime();// 校验修正

				SettingsStore.getInstance().setServerTime(serverTime * 1000);// 保存服务器时间
				SettingsStore.getInstance().setAppStartTime(SystemClock.elapsedRealtime());// 当前时间
				long timeGap = serverTime - localTime;
				SettingsStore.getInstance().setTimeGap(timeGap);// 时间差
				Logger.debug(LOG_TAG, "requesTime=" + requesTime + ",serverTime=" + parser.getServerTime() + ",localTime=" + localTime + ",timeGap="
					+ timeGap);
			}
			result.data = parser;
			return result;
		}

		/** 请求用户授权信息 */
		private static String requestNetDataDefault(String userName) {
			return requestNetDataWithOptions(userName, false);
		}

		/**
		 * 请求用户授权信息，需要时附带googleplay通知数据
		 */
		private static String requestNetDataWithOptions(String userName, boolean buys) {
			// The userName argument only feeds the buy-role URL; callers pass an auth value or
			// retryAuthRequest's args[0].
			String url = URLFactory.getBuyRoleUrl(userName);
			String googlePlayNotifyData = SettingsStore.getInstance().getGooglePlayNotifyData();
			StringBuilder sb = new StringBuilder();
			String result = null;
			// Stored notify data is attached as ctype fields only when the caller asks and data
			// exists. The login flows ask, and the binding branch clears the data once an account
			// is bound.
			if (buys && !StringTool.isEmptyString(googlePlayNotifyData)) {
				sb.append("&ctype=googleplay").append("&ctype_data=" + googlePlayNotifyData);
				result =
					WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), url, sb.toString(), false, true);
			} else {
				result = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), url, false, true);
			}
			return result;
		}

		/**
		 * 加载消息列表
		 * @param ResponseData
		 * @return
		 */
		public static ResponseData loadWordList(ResponseData ResponseData) {
			ResponseData.success = true;
			// args must be non-empty, but its values are not read. Without an account, auth is
			// empty and the message list is fetched anonymously.
			if (ResponseData.args == null || ResponseData.args.length == 0) {
				return ResponseData;
			}
			AccountInfo acc = UserDao.getActiveUser();
			String auth = "";
			if (acc != null) {
				auth = acc.auth;
			}
			// Only messages newer than the last stored one are requested.
			long lastMessageTime = UserDao.getLastMessageTime();
			String messageUrl = URLFactory.getMessageUrl(lastMessageTime, auth);
			String xmlResult =
				WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), messageUrl, false, false);
			if (StringTool.isEmptyString(xmlResult)) {
				return ResponseData;
			}
			List<DownloadRecord> downloadList = UserMessageParser.parseUserMessages(xmlResult);
			if (downloadList == null) {
				return ResponseData;
			}
			ResponseData.message = SUCCESS_CODE;
			ResponseData.data = downloadList;

			// New messages are stored, and data becomes the full stored list when that list is
			// non-empty. An empty reply list is still SUCCESS_CODE, with the empty list as data.
			if (downloadList.size() != 0) {// 有更新，存库
				UserDao.saveUserMessages(downloadList, false);
				List<DownloadRecord> list = UserDao.getUserMessages();// 取全部
				if (!StringTool.isListEmpty(list)) {
					ResponseData.data = list;
				}
			}
			return ResponseData;
		}

		/** 发系统消息 */
		public static ResponseData queryWordList(ResponseData ResponseData) {
			// args[0] is the message text to send. Neither message nor success is reset here, so
			// the caller's values remain until a non-empty reply arrives.
			if (ResponseData.args == null || ResponseData.args.length == 0) {
				return ResponseData;
			}
			AccountInfo acc = UserDao.getActiveUser();
			String auth = "";
			if (acc != null) {
				auth = acc.auth;
			}
			String info = (String) ResponseData.args[0];
			String messageSubmitUrl = URLFactory.buildMessageSubmitUrl(info, auth);
			String xmlResult =
				WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), messageSubmitUrl, false, false);
			if (StringTool.isEmptyString(xmlResult)) {
				return ResponseData;
			}
			ResponseData.success = true;
			List<DownloadRecord> list = UserMessageParser.parseUserMessageReply(info, xmlResult);
			// An empty reply list leaves message unchanged. A non-empty one is stored with the
			// true flag and returned.
			if (StringTool.isListEmpty(list)) {
				return ResponseData;
			}
			UserDao.saveUserMessages(list, true);
			ResponseData.message = SUCCESS_CODE;
			ResponseData.data = list;
			return ResponseData;
		}

		/**
		 * The two search types are chosen per word by the lookups below. The chosen one is sent in
		 * the search URL and passed to WordParser.
		 */
		public static final String SEARCH_TYPE_GBK = "";
		public static final String SEARCH_TYPE_UTF8 = "hdlg_ryfylm";

		/**
		 * 查询单词
		 * @return WordData
		 */

		  public static ResponseData queryWordDispatch(ResponseData ResponseData) {
				ResponseData.success = true;
				ResponseData.message = FAIL_CODE;
				try {
					 // args holds [0] a key or uwid, [1] the strict flag as a Boolean, [2] a
					 // dictionary id. A missing entry or a wrong type throws, and the catch
					 // reports FAIL_CODE.
					 String uwid = String.valueOf(ResponseData.args[0]);
					 boolean strictMode = (Boolean) ResponseData.args[1];
					 String dictionaryId = String.valueOf(ResponseData.args[2]);

					 WordDetail wordDetail = null;
					 // Input that InputValidator does not accept as a uwid is searched as a plain
					 // word key.
					 if (!InputValidator.isUwid(uwid)) {
						  wordDetail = DataBusiness.queryWordByKey(uwid, strictMode, dictionaryId);
					 } else {
						  wordDetail = DataBusiness.queryWordByUwid(uwid, strictMode, dictionaryId);
					 }

					 if (wordDetail != null) {
						  // Status "2" comes back from the lookups when the server asks for a new
						  // login, and the stored auth is then invalidated. Such a result, and the
						  // offline status "6", are still returned with SUCCESS_CODE, so callers
						  // must check the status.
						  if ("2".equals(wordDetail.getStatus())) {// session过期
								UserDao.invalidateAuth();
						  }
						  ResponseData.message = SUCCESS_CODE;
						  ResponseData.data = wordDetail;
					 }
				} catch (Exception e) {
					 ResponseData.message = FAIL_CODE;
					 Logger.error(LOG_TAG, e);
				}
				return ResponseData;
		  }

		private static String requestWordData(
			boolean strictMode,
			String word,
			String dictionaryId,
			final String json,
			String type,
			boolean countTimes,
			long responseTime) {

			String data = null;
			// The active user's uid selects the cert, and "0" is used when nobody is logged in.
			AccountInfo account = UserDao.getActiveUser();
			String accountName = "0";
			if(account != null){
				accountName = account.uid;
			}
			TokenRecord idCert = CertDao.findCert(accountName);
			if (AppSettings.testModeDefault) {
				//新的paydict接口，第一次使用本地时间戳，如果请求失败，再根据接口返回的服务器时间戳再请求一次
				if(idCert != null && !idCert.cached){
					long timeMillis = System.currentTimeMillis();
					String timeStamp = String.valueOf(timeMillis/1000);
					byte[] requestBytes = RequestBodyBuilder.getInstance().buildAuthBody(accountName, idCert.localPath, dictionaryId, String.valueOf(RequestBodyBuilder.getInstance().getVersion()), word, json, timeStamp);
					String paydict = URLFactory.getPaydictUrl(timeStamp);
					data = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), paydict, requestBytes, true, timeStamp);
					Logger.info(LOG_TAG, "data: " + data);
					if(!StringTool.isEmptyString(data)){
						try {
							JSONObject jsonObject = new JSONObject(data);
							if(ParserTool.optInt(jsonObject, "state") == -1){
								String servertime = ParserTool.optString(jsonObject, "servertime");
								if(!StringTool.isEmptyString(servertime)){
									requestBytes = RequestBodyBuilder.getInstance().buildAuthBody(accountName, idCert.localPath, dictionaryId, String.valueOf(RequestBodyBuilder.getInstance().getVersion()), word, json, servertime);
									paydict = URLFactory.getPaydictUrl(servertime);
									data = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), paydict, requestBytes, true, servertime);
									Logger.info(LOG_TAG, "data: " + data);
								}
							}
						} catch (JSONException e) {
							// A reply that is not JSON is returned as received from the first
							// request.
							e.printStackTrace();
						}
					}
				}else{
					String url = URLFactory.getSearchUrl(word, dictionaryId, json, type, countTimes, responseTime);
					data = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), url, true, false);
				}
			} else {
				String url = URLFactory.getSearchUrl(word, dictionaryId, json, type, countTimes, responseTime);
				data = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), url, true, false);
			}

			return data;
		}

		/**
		 * 通过网络数据或本地数据查询词条。
		 * @param word
		 * @param strictMode
		 * @param dictionaryId
		 * @return
		 */
		public static WordDetail queryWordByKey(
				final String word,
				final boolean strictMode,
				final String dictionaryId) {

			Logger.info(LOG_TAG, "通过key查询单词,word=" + word);
			WordDetail result = null;
			String data = null;
			boolean requestDetail = false;
			try {
				// In strict mode the local cache is used when there is no valid purchase or the
				// word is in history; otherwise only history decides. Example: strict mode, no
				// purchase and no history still reads the cache.
				boolean hasAuth = UserDao.hasValidPurchase();// 授权账号是否有效
				boolean cachedWord = MemoDao.isWordInHistory(word);// 数据库是否有历史搜索该词
				if (strictMode) {// 无授权账户或有历史记录时使用本地缓存
					cachedWord = !hasAuth || cachedWord;
				}

				boolean isFavorite = false;
				String dictionary = null;
				if (cachedWord) {
					Logger.info(LOG_TAG, "本地查词,word=" + word);
					WordDetail cachedResult = DictDao.findDictionary(word);
					if (cachedResult != null) {
						// The cached entry's getPinyin value is the data that is parsed below like
						// a server reply. An empty value sends the lookup to the network.
						data = cachedResult.getPinyin();
						isFavorite = cachedResult.isFavorite();
						cachedResult.getPronunciation();
						dictionary = cachedResult.getDictionaryId();
					}
				}

				String type = StringTool.isValidGbk(word) ? SEARCH_TYPE_GBK : SEARCH_TYPE_UTF8;
				if (StringTool.isEmptyString(data)) {
					// With a valid purchase and no network, the lookup stops and returns status
					// "6". Without a purchase, the request is still tried. A non-empty reply is
					// marked as detail, so it is parsed fully and saved.
					if(hasAuth && !NetworkUtil.isNetworkAvailable()){// 有授权，无网络
						Logger.info(LOG_TAG, "无网络，授权账号已过期，提示用户联网，验证session");
						result = new WordDetail();
						result.setStatus("6");
						return result;
					}else{
						Logger.info(LOG_TAG, "无本地缓存,网络查词,word=" + word);
						data = requestWordData(strictMode, word, dictionaryId, null, type, false, SnVerifier.getInstance().getCounter(1));
						requestDetail = !StringTool.isEmptyString(data);
					}
				} else if (isFavorite) {// 缓存过期
					Logger.info(LOG_TAG, "缓存过期,检测服务器是否有更新,word=" + word);
					String cacheSearchUrl = requestWordData(strictMode, word, dictionaryId, null, type, false, SnVerifier.getInstance().getCounter(1));
					if (!StringTool.isEmptyString(cacheSearchUrl)) {
						int statusCode = WordParser.parseStatusWithTimes(cacheSearchUrl);// 服务器返回的是状态码
						switch (statusCode) {
							case 0:
								break;
							case 1: {
								Logger.info(LOG_TAG, "服务器有更新");
								data = cacheSearchUrl;
								requestDetail = true;
								break;
							}
							case 2: {
								Logger.info(LOG_TAG, "服务器无更新");
								DictDao.touchDictionary(dictionary);
								break;
							}
							case 3: {
								Logger.info(LOG_TAG, "重新登录");
								result = new WordDetail();
								result.setStatus("2");
								return result;
							}
						}
					}
				}

				// Only fresh, valid details are saved. Each save also stamps the active user's
				// login_time with the current time.
				if (!StringTool.isEmptyString(data)) {
					result = WordParser.parseDictionaryResponse(
							data,
							requestDetail,
							type
					);
					if (requestDetail && result != null && result.isValid()) {
						DictDao.saveDictionary(result);
						HashMap<String, String> params = new HashMap<>();
						params.put("login_time", TimeUtils.getCurrentTime() + "");
						AccountInfo activeUser = UserDao.getActiveUser();
						if (activeUser != null) {
							UserDao.updateUserFields(params, activeUser.uid);
						}
					}
					// A "phrase" entry is replaced by its parent looked up through getOrigin. A
					// parent with status "0" gets the phrase's dictionary id as its audio path.
					// When the parent lookup returns null, the phrase itself is returned.
					if (result != null && "phrase".equals(result.getExampleText())) {
						Logger.info(LOG_TAG, "该词的是词组,获取父类词条,word=" + word);
						WordDetail parentResult = queryWordByUwid(result.getOrigin(), strictMode, dictionaryId);
						if (parentResult != null) {
							if ("0".equals(parentResult.getStatus())) {
								parentResult.setAudioPath(result.getDictionaryId());
							}
							return parentResult;
						}
					}
				}
			} catch (Exception e) {
				// Any exception makes the method return null, which queryWordDispatch reports as
				// FAIL_CODE.
				Logger.error(LOG_TAG, e);
				result = null;
			}
			return result;
		}

		/**
		 * @param uwid
		 * @param strictMode
		 * @param dictionaryId
		 * @return
		 */
		public static WordDetail queryWordByUwid(final String uwid, final boolean strictMode, final String dictionaryId) {
			// Follows the same cache, expiry and network rules as queryWordByKey, with three
			// differences: the type comes from isSpecialCode, code 2 touches the entry by uwid,
			// and there is no phrase redirect.
			Logger.info(LOG_TAG, "根据uwid查找单词,uwid=" + uwid);
			WordDetail result = null;
			String data = null;
			boolean requestDetails = false;
			try {
				boolean hasAuth = UserDao.hasValidPurchase();// 授权账号是否有效
				boolean cachedUwid = MemoDao.isUwidInHistory(uwid);// 数据库是否有历史搜索该词
				if (strictMode) {// 无授权账户或有历史记录时使用本地缓存
					cachedUwid = !hasAuth || cachedUwid;
				}
				boolean isFavorite = false;
				if (cachedUwid) {
					Logger.info(LOG_TAG, "本地查词,uwid=" + uwid);
					WordDetail cachedResult = DictDao.findDictionaryByUwid(uwid);
					if (cachedResult != null) {
						data = cachedResult.getPinyin();
						isFavorite = cachedResult.isFavorite();
						cachedResult.getPronunciation();
					}
				}

				String type = StringTool.isSpecialCode(uwid) ? SEARCH_TYPE_GBK : SEARCH_TYPE_UTF8;
				if (StringTool.isEmptyString(data)) {
					if(hasAuth && !NetworkUtil.isNetworkAvailable()){// 有授权，无网络
						Logger.info(LOG_TAG, "无网络，授权账号已过期，提示用户联网，验证session");
						result = new WordDetail();
						result.setStatus("6");
						return result;
					}else{
						Logger.info(LOG_TAG, "无本地缓存,网络查词,uwid=" + uwid);
						data = requestWordData(strictMode, uwid, dictionaryId, null, type, false, SnVerifier.getInstance().getCounter(1));
						requestDetails = !StringTool.isEmptyString(data);
					}
				} else if (isFavorite) {// 缓存过期
					Logger.info(LOG_TAG, "本地缓存过期,检测服务器是否有更新,uwid=" + uwid);
					String cacheSearchUrl = requestWordData(strictMode, uwid, dictionaryId, null, type, false, SnVerifier.getInstance().getCounter(1));
					if (!StringTool.isEmptyString(cacheSearchUrl)) {
						int statusCode = WordParser.parseStatusWithTimes(cacheSearchUrl);// 服务器返回的是状态码
						switch (statusCode) {
							case 0:
								break;
							case 1: {
								Logger.info(LOG_TAG, "服务器有更新");
								data = cacheSearchUrl;
								requestDetails = true;
								break;
							}
							case 2: {
								Logger.info(LOG_TAG, "服务器无更新");
								DictDao.touchDictionary(uwid);
								break;
							}
							case 3: {
								Logger.info(LOG_TAG, "重新登录");
								result = new WordDetail();
								result.setStatus("2");
								return result;
							}
						}
					}
				}
				// Unlike queryWordByKey, parsing runs even when data is still empty, so the result
				// for that case comes from WordParser.
				result = WordParser.parseDictionaryResponse(
						data, requestDetails, type
				);
				if (requestDetails && result != null && result.isValid()) {
					DictDao.saveDictionary(result);
					HashMap<String, String> params = new HashMap<>();
					params.put("login_time", TimeUtils.getCurrentTime() + "");
					AccountInfo acc = UserDao.getActiveUser();
					if (acc != null) {
						UserDao.updateUserFields(params, acc.uid);
					}
				}
			} catch (Exception e) {
				Logger.error(LOG_TAG, e);
				result = null;
			}
			return result;
		}

		/**
		 * 登录
		 * @return resp
		 */
		public static ResponseData handleLogin(String data, ResponseData ResponseData) {
			// args[2] and args[3] hold the share number and code, which are cast to String. Any
			// failure keeps the no-network text unless a server hint replaces it.
			ResponseData result = ResponseData;
			result.message = FAIL_CODE;
			result.data = DigitizeApplication.getInstance().getString(R.string.no_network);
			try {
				String shareNo = (String) ResponseData.args[2];
				String shareCode = (String) ResponseData.args[3];
				String state = LoginRegisterParser.getFieldText(data, "status");
				// A "fail" status shows the server's msg hint. Any status other than OK or fail
				// returns silently with the default text.
				if (FAIL_CODE.equalsIgnoreCase(state)) {
					String hint = LoginRegisterParser.getLoginMessage(data, "msg");
					if (!StringTool.isEmptyString(hint)) {
						result.data = hint;
					}
					return result;
				}
				if (!SUCCESS_CODE.equalsIgnoreCase(state)) {
					return result;
				}
				String auth = LoginRegisterParser.getFieldText(data, "auth");
				String uid = LoginRegisterParser.getFieldText(data, "uid");
				if (StringTool.isEmptyString(auth) || StringTool.isEmptyString(uid)) {
					return result;
				}
				// The default cert is cleared only after the reply has passed the status, auth and
				// uid checks.
				CertDao.clearDefaultCert();// 清除默认cert
				String mobile = LoginRegisterParser.getFieldText(data, "mobile");
				String userName = LoginRegisterParser.getFieldText(data, "username");
				String email = LoginRegisterParser.getFieldText(data, "email");
				AccountInfo ai = new AccountInfo();
				// The display name prefers the mobile number, then the email, then the server user
				// name. The bound phone is always the mobile value, which may be empty.
				if (!StringTool.isEmptyString(mobile)) {
					ai.userName = mobile;
				} else if (!StringTool.isEmptyString(email)) {
					ai.userName = email;
				} else {
					ai.userName = userName;
				}
				ai.uid = uid;
				ai.auth = auth;
				ai.loginType = "4";
				ai.extra = "";
				ai.bindPhone = mobile;
				ai.nickname = System.currentTimeMillis() + "";

				// Auth data is requested with notify data and handled with save false. The new
				// account is therefore saved by this method, not by handleAuthResponse.
				String authData = requestNetDataWithOptions(auth, true);
				result = handleAuthResponse(authData, ResponseData, false);
				if (!SUCCESS_CODE.equalsIgnoreCase(result.message)) {
					result.message = FAIL_CODE;
					result.data = DigitizeApplication.getInstance().getString(R.string.no_network);
					return result;
				}
				SoundReply authReply = (SoundReply) result.data;

				// An order reply's code and message replace the share number and code from args.
				if (authReply.mode == 2) {
					shareNo = authReply.code;
					shareCode = authReply.message;
				}

				String searchUrl = URLFactory.getSearchUrl(
							"session", auth, null, SEARCH_TYPE_UTF8, true, SnVerifier.getInstance().getCounter(2));
				String session = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), searchUrl, true, false);

				if(!StringTool.isEmptyString(session)){
					JSONObject obj = new JSONObject(session);
					// Without both share values, or when the session reply has no "transferred"
					// key, this is a plain login. isBuy takes the auth version, and the account is
					// saved before local data is merged under its uid.
					if (StringTool.isEmptyString(shareNo)
							|| StringTool.isEmptyString(shareCode)
							|| !obj.has("transferred")){
						result.message = FAIL_CODE;
						ai.isBuy = Integer.parseInt(authReply.version);
						boolean saveAccount = UserDao.saveAccount(ai);
						if (saveAccount) {
							result.message = SUCCESS_CODE;
							result.data = DigitizeApplication.getInstance().getString(R.string.login_success);
							MemoDao.mergeAuthData(ai.uid);
							MemoDao.mergeFamiliarAuth(ai.uid);
						}
						return result;

					}
					result.message = FAIL_CODE;
					result.data = DigitizeApplication.getInstance().getString(R.string.binduser_net_error);

					// The binding path: session status "0" marks the account as bought, saves it
					// while clearing orders, merges local data and clears notify data. Any other
					// status shows the bind-failure text.
					String jsonStr = ParserTool.parseFieldString(session, "status");
					if (jsonStr.equalsIgnoreCase("0")) {// 绑定新用户，并设置参数
						ai.isBuy = 1;
						if (UserDao.saveAccountAndClearOrders(ai)) {

							result.message = SUCCESS_CODE;
							result.data = DigitizeApplication.getInstance().getString(R.string.account_bind_order_success);

							MemoDao.mergeAuthData(ai.uid);
							MemoDao.mergeFamiliarAuth(ai.uid);

							SettingsStore.getInstance().setGooglePlayNotifyData("");

						}
					} else {
						result.data = DigitizeApplication.getInstance().getString(R.string.account_bind_order_fail);
					}
				}

			} catch (Exception e) {
				// Exceptions, including a session reply that is not JSON, end as FAIL_CODE with
				// the no-network text.
				Logger.error(LOG_TAG, e);
				result.message = FAIL_CODE;
				result.data = DigitizeApplication.getInstance().getString(R.string.no_network);
			}
			return result;
		}

	 /**
		* 第三方平台登录
		* @param data
		* @param ResponseData
	 **/
	  public static ResponseData handleOtherLogin(String data, ResponseData ResponseData) {
			// args holds [0] the login type as an Integer, [1] the avatar, [3] and [4] the share
			// number and code. The reply must be JSON: getString throws on a missing field, and
			// the catch then sets only data.
			ResponseData result = ResponseData;
			result.message = FAIL_CODE;
			result.data = DigitizeApplication.getInstance().getString(R.string.other_login_fail);

			try {
				 String shareNo = (String) ResponseData.args[3];
				 String shareCode = (String) ResponseData.args[4];
				 JSONObject obj = new JSONObject(data);
				 String state = obj.getString("status");
				 if (!SUCCESS_CODE.equalsIgnoreCase(state)) {
					 String hint = LoginRegisterParser.getLoginMessage(data, "msg");
					 if (!StringTool.isEmptyString(hint)) {
						result.data = hint;
					 }
					 return result;
				 }
				 String uid = obj.getString("uid");
				 String auth = obj.getString("auth");
				 if (StringTool.isEmptyString(auth) || StringTool.isEmptyString(uid)) {
					 return result;
				 }
				 String userName = obj.getString("username");
				 AccountInfo ai = new AccountInfo();
				 ai.userName = userName;
				 ai.uid = uid;
				 ai.auth = auth;
				 ai.loginType = "" + (Integer) ResponseData.args[0];
				 ai.avatar = ResponseData.args[1] + "";
				 ai.nickname = System.currentTimeMillis() + "";

				 String authData = requestNetDataWithOptions(auth, true);
				 // After the reply checks, follows the same path as handleLogin: auth handling
				 // with save false, an order override, then a session check. The session search
				 // type differs, and no mobile-based name is used.
				 result = handleAuthResponse(authData, ResponseData, false);
				 if (!SUCCESS_CODE.equalsIgnoreCase(result.message)) {
					 result.message = FAIL_CODE;
					 result.data = DigitizeApplication.getInstance().getString(R.string.other_login_fail);
					 return result;
				 }

				 SoundReply authReply = (SoundReply) result.data;

				 if (authReply.mode == 2) {
					shareNo = authReply.code;
					shareCode = authReply.message;
				 }
				 String searchUrl = URLFactory.getSearchUrl(
						 "session", auth, null, "z", true, SnVerifier.getInstance().getCounter(2));
				 String session = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), searchUrl, true, false);
				 if(!StringTool.isEmptyString(session)){
					 JSONObject object = new JSONObject(session);
					 // A plain login saves the account with isBuy from the auth version. Otherwise
					 // the binding rules of handleLogin apply, keyed on session status "0".
					 if (StringTool.isEmptyString(shareNo)
							 || StringTool.isEmptyString(shareCode)
							 || !object.has("transferred")){
						 result.message = FAIL_CODE;
						 ai.isBuy = Integer.parseInt(authReply.version);
						 boolean saveAccount = UserDao.saveAccount(ai);
						 if (saveAccount) {
							 result.message = SUCCESS_CODE;
							 result.data = DigitizeApplication.getInstance().getString(R.string.login_success);

							 MemoDao.mergeAuthData(ai.uid);
							 MemoDao.mergeFamiliarAuth(ai.uid);
						 }
						 return result;

					 }

					 result.message = FAIL_CODE;
					 result.data = DigitizeApplication.getInstance().getString(R.string.binduser_net_error);

					 String jsonStr = ParserTool.parseFieldString(session, "status");
					 if (jsonStr.equalsIgnoreCase("0")) {// 绑定新用户，并设置参数
						 ai.isBuy = 1;
						 if (UserDao.saveAccountAndClearOrders(ai)) {
							 result.message = SUCCESS_CODE;
							 result.data = DigitizeApplication.getInstance().getString(R.string.account_bind_order_success);

							 MemoDao.mergeAuthData(ai.uid);// 合并本地数据到帐号下
							 MemoDao.mergeFamiliarAuth(ai.uid);

							 SettingsStore.getInstance().setGooglePlayNotifyData("");

						 }
					 } else {
						 result.data = DigitizeApplication.getInstance().getString(R.string.account_bind_order_fail);
					 }
				 }
			} catch (Exception e) {
				 Logger.error(LOG_TAG, e);
				 result.data = DigitizeApplication.getInstance().getString(R.string.other_login_fail);
			}
			return result;
	 }

	 /** 找回密码 */
	 public static ResponseData handleGetPassword(String data, ResponseData ResponseData) {
		// On success the message and text change to the success pair. Otherwise the register-style
		// msg hint replaces the default failure text when present.
		ResponseData result = ResponseData;
		result.message = FAIL_CODE;
		result.data = DigitizeApplication.getInstance().getString(R.string.getpwd_fail);
		String state = LoginRegisterParser.getFieldText(data, "status");
		if (SUCCESS_CODE.equalsIgnoreCase(state)) {
		  result.message = SUCCESS_CODE;
		  result.data = DigitizeApplication.getInstance().getString(R.string.getpwd_succ);
		} else {
		  String hint = LoginRegisterParser.getRegisterMessage(data, "msg");
		  if (!StringTool.isEmptyString(hint)) {
				result.data = hint;
		  }
		}
		return result;
	 }

	 /***
		* 修改密码
		* @param data
		* @param ResponseData
		* @return
		*/
	 public static ResponseData handleModifyPasswordByAccount(String data, ResponseData ResponseData) {
			try {
				 // The reply must be JSON with a "status" field, or the catch reports failure. On
				 // success, args[1] (the new password) is written to the user row whose id is
				 // args[2]. success is set true on every path.
				 JSONObject jsonObject = new JSONObject(data);
				 String status = jsonObject.getString("status");
				 if (SUCCESS_CODE.equalsIgnoreCase(status)) {// 修改成功
					 ResponseData.message = SUCCESS_CODE;
					 HashMap<String, String> userFields = new HashMap<>();
					 userFields.put("password", (String) ResponseData.args[1]);
					 String userId = (String) ResponseData.args[2];
					 UserDao.updateUserFields(userFields, userId);
					 ResponseData.data = DigitizeApplication.getInstance().getString(R.string.modify_password_success);
				 } else {// 修改失败提示
					 ResponseData.message = FAIL_CODE;
					 final String description = LoginRegisterParser.getFieldText(data, "msg");
					 ResponseData.data = StringTool.isEmptyString(description) ? DigitizeApplication.getInstance().getString(R.string.modify_password_fail) : description;
				 }
			} catch (Exception e) {
				 ResponseData.message = FAIL_CODE;
				 ResponseData.data = DigitizeApplication.getInstance().getString(R.string.modify_password_fail);
				 Logger.error(LOG_TAG, e);
			}
			ResponseData.success = true;
			return ResponseData;
	 }

	 /***
		* 修改密码
		* @param data
		* @param ResponseData
		* @return
		*/
	 public static ResponseData handleResetPassword(String data, ResponseData ResponseData) {
		try {
		  // Same handling as handleModifyPasswordByAccount, but the password is args[0] and the
		  // user id is args[1].
		  JSONObject jsonObject = new JSONObject(data);
		  String status = jsonObject.getString("status");
		  if (SUCCESS_CODE.equalsIgnoreCase(status)) {// 修改成功
				ResponseData.message = SUCCESS_CODE;
				HashMap<String, String> userFields = new HashMap<>();
				userFields.put("password", (String) ResponseData.args[0]);
				String userId = (String) ResponseData.args[1];
				UserDao.updateUserFields(userFields, userId);
				ResponseData.data = DigitizeApplication.getInstance().getString(R.string.modify_password_success);
		  } else {// 修改失败提示
				ResponseData.message = FAIL_CODE;
				final String description = LoginRegisterParser.getFieldText(data, "msg");
				ResponseData.data = StringTool.isEmptyString(description) ? DigitizeApplication.getInstance().getString(R.string.modify_password_fail) : description;
		  }
		} catch (Exception e) {
		  ResponseData.message = FAIL_CODE;
		  ResponseData.data = DigitizeApplication.getInstance().getString(R.string.modify_password_fail);
		  Logger.error(LOG_TAG, e);
		}
		ResponseData.success = true;
		return ResponseData;
	 }

	 /**
		* 解析发送验证码的结果
		*/
	 public static ResponseData handleRegisterCode(String data, ResponseData ResponseData) {
			// The result goes in data only, as SUCCESS_CODE or a captcha hint or default text.
			// message is not touched.
			String status = LoginRegisterParser.getFieldText(data, "status");
			if (SUCCESS_CODE.equalsIgnoreCase(status)) {
				ResponseData.data = SUCCESS_CODE;
			} else {
				final String description = LoginRegisterParser.getCaptchaHint(data, "msg");
				ResponseData.data = StringTool.isEmptyString(description) ? DigitizeApplication.getInstance().getString(R.string.register_code_error) : description;
			}
			ResponseData.success = true;
			return ResponseData;
	 }

	 /**
		* 获取价格信息
		* @param ResponseData
		* @return
		*/
	 public static ResponseData loadPriceInfo(ResponseData ResponseData) {
		ResponseData.success = true;
		ResponseData.message = FAIL_CODE;
		// data codes: 3 means not yet evaluated, 2 auth check failed, 1 already bought. A map with
		// "price" and "content" means prices were loaded. Without an active account, a null auth
		// is checked.
		ResponseData.data = 3;
		AccountInfo acc = UserDao.getActiveUser();
		String auth = null;
		if (acc != null) {
		  auth = acc.auth;
		}
		// The price request is made only when checkLicenseState returns 0.
		int state = checkLicenseState(auth);
		if (state == 2) {// 验证失败
			ResponseData.data = 2;
			return ResponseData;
		} else if (state == 1) {// 已经购买
			ResponseData.data = 1;
			return ResponseData;
		}

		String rateData = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), URLFactory.getCidianInfoUrl(), true, false);
		if (!StringTool.isEmptyString(rateData)) {
		  try {
				JSONObject rateObj = new JSONObject(rateData);
				String status = rateObj.getString("status");
				if ("succ".equalsIgnoreCase(status)) {
					 ResponseData.message = SUCCESS_CODE;
					 HashMap<String, String> map = new HashMap<>();
					 map.put("price", rateObj.getString("price"));
					 map.put("content", rateObj.getString("content"));
					 ResponseData.data = map;
				} else {
					 ResponseData.message = FAIL_CODE;
				}
		  } catch (Exception e) {
				ResponseData.message = FAIL_CODE;
				Logger.error(LOG_TAG, e);
		  }
		} else {
		  ResponseData.message = FAIL_CODE;
		}
		return ResponseData;
	 }

	 /** 获取交易配置 */
	 public static ResponseData loadTradeLicense(ResponseData response) {
			response.success = true;
			response.message = FAIL_CODE;
			// Uses the same data codes as loadPriceInfo, with a PaymentConfig as data on success.
			response.data = 3;
			AccountInfo acc = UserDao.getActiveUser();
			String auth = null;
			if (acc != null) {
				auth = acc.auth;
			}
			int state = checkLicenseState(auth);
			if (state == 2) {// 验证失败
				response.data = 2;
				return response;
			} else if (state == 1) {// 已经购买
				response.data = 1;
				return response;
			}

			// Without the local trade file, the stored MD5 is cleared so it cannot describe a file
			// that does not exist.
			if(!FileStorage.fileExists(FileStorage.getJsonDir() + "trade.json")) {
				SettingsStore.getInstance().setTradeMd5("");
			}

			String rateData = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), URLFactory.getCidianInfoNewUrl(), true, false);
			if (!StringTool.isEmptyString(rateData)) {
				try {
					JSONObject rateObj = new JSONObject(rateData);
					String status = rateObj.getString("status");
					if ("succ".equalsIgnoreCase(status)) {
						String content = ParserTool.parseFieldString(rateData, "content");
						if(!StringTool.isEmptyString(content)){
							// Non-empty content is parsed. The whole reply JSON and its "md5" are
							// stored only when the file write succeeds, but the parsed config is
							// returned either way.
							PaymentConfig trade =  TradeLoader.parseTrade(content);
							if(trade != null){
								boolean save = FileStorage.writeText(FileStorage.getJsonDir() + "trade.json", rateObj.toString());
								if(save){
									SettingsStore.getInstance().setTradeMd5(rateObj.getString("md5"));
								}
								response.data = trade;
								response.message = SUCCESS_CODE;
							}
						}else{
							//content为空，用本地保存的
							if(FileStorage.fileExists(FileStorage.getJsonDir() + "trade.json")){
								PaymentConfig trade =  TradeLoader.load();
								if(trade != null){
									response.data = trade;
									response.message = SUCCESS_CODE;
								}
							} else {
								response.message = FAIL_CODE;
							}
						}
					} else {
						response.message = FAIL_CODE;
					}
				} catch (Exception e) {
					response.message = FAIL_CODE;
					Logger.error(LOG_TAG, e);
				}
			} else {
				response.message = FAIL_CODE;
			}
			return response;
	 }

	 /** 解析状态结果 */
	 public static ResponseData handleSimpleStatus(String result, ResponseData ResponseData) {
		// Sets SUCCESS_CODE for OK, and FAIL_CODE plus the msg hint for fail. Any other status
		// leaves message and data as the caller set them.
		final String hint = LoginRegisterParser.getFieldText(result, "status");
		if (SUCCESS_CODE.equalsIgnoreCase(hint)) {
		  ResponseData.message = SUCCESS_CODE;
		} else if (FAIL_CODE.equalsIgnoreCase(hint)) {
		  ResponseData.message = FAIL_CODE;
		  String msg = LoginRegisterParser.getRegisterHint(result, "msg");
		  ResponseData.data = msg;
		}
		ResponseData.success = true;
		return ResponseData;
	 }

	 /**
		* 激活授权码
		*/
	 public static ResponseData activateLicense(ResponseData ResponseData) {
		// args[0] is the auth, which may be null, and args[1] is the activation code. An account
		// that has already bought gets the fail2 text, and a failed auth check gets fail1.
		ResponseData.success = true;
		ResponseData.message = FAIL_CODE;
		String auth = null;
		if (ResponseData.args[0] != null) {
		  auth = (String) ResponseData.args[0];
		}
		int state = checkLicenseState(auth);
		if (state == 1) {
		  ResponseData.data = DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail2);
		  return ResponseData;
		} else if (state == 2) {
		  ResponseData.data = DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail1);
		  return ResponseData;
		}

		String code = (String) ResponseData.args[1];
		String jsonData = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), URLFactory.getActiveCodeUrl(code, auth), true, false);
		if (StringTool.isEmptyString(jsonData)) {
		  ResponseData.data = DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail1);
		  return ResponseData;
		}
		// A non-succ status shows the server msg if present, otherwise fail1.
		String status = ParserTool.parseFieldString(jsonData, "status");
		String msg = ParserTool.parseFieldString(jsonData, "msg");
		if (!"succ".equalsIgnoreCase(status)) {
		  ResponseData.data = StringTool.isEmptyString(msg) ? DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail1)
					: msg;
		  return ResponseData;
		}

		// 再次验证
		int newState = checkLicenseState(auth);
		// Success is reported only when a second check shows the purchase, so the activation must
		// be visible server-side at once.
		if (newState == 1) {
		  ResponseData.message = SUCCESS_CODE;
		  ResponseData.data = DigitizeApplication.getInstance().getString(R.string.trade_license_active_succ);
		}
		if (newState == 2 || newState == 0) {
		  ResponseData.data = DigitizeApplication.getInstance().getString(R.string.trade_license_active_fail1);
		}
		return ResponseData;
	 }

	 /**
		* 刷新session
		*/
	 public static ResponseData refreshSession(ResponseData ResponseData) {
		// Runs the once-a-day splash update first. That call also sets success true, so success is
		// true on every return here.
		updateSplashImage(ResponseData);// 顺便更新启动屏图片url
		ResponseData.message = FAIL_CODE;
		try {
		  AccountInfo acc = UserDao.getActiveUser();
		  // No active account means FAIL_CODE with no session request.
		  if (acc == null) {
				return ResponseData;
		  }
		  String url = URLFactory.getSearchUrl("session",
					acc.auth, null, SEARCH_TYPE_UTF8, true, SnVerifier.getInstance().getCounter(2));
		  String xmlResult = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), url, true, false);
		  if (StringTool.isEmptyString(xmlResult)) {
				return ResponseData;
		  } else {
				// Any non-empty reply counts as success, and data carries the parsed code. Code 0
				// stamps login_time, code 2 drops the expired auth, and other codes change nothing
				// locally.
				ResponseData.success = true;
				ResponseData.message = SUCCESS_CODE;
				int min = WordParser.parseStatusCode(xmlResult);
				if (min == 0) {
					 HashMap<String, String> map = new HashMap<>();
					 map.put("login_time", TimeUtils.getCurrentTime() + "");
					 UserDao.updateUserFields(map, acc.uid);//更新数据库
				} else if (min == 2) {// session失效
					 UserDao.invalidateAuth();
				}
				ResponseData.data = min;
		  }
		} catch (Exception e) {
		  Logger.error(LOG_TAG, e);
		}
		return ResponseData;
	 }

	 /**
		* 绑定手机
		*/
	 public static ResponseData handleBindPhone(String data, ResponseData ResponseData) {
		// args[0] is the phone and args[2] the user row id. The active user is read again after
		// the update; if it has bought, the buyer name becomes the phone. This assumes an active
		// user exists.
		String state = LoginRegisterParser.getFieldText(data, "status");
		if (SUCCESS_CODE.equalsIgnoreCase(state)) {
		  ResponseData.message = SUCCESS_CODE;
		  HashMap<String, String> acc = new HashMap<>();
		  acc.put("bindphone", (String) ResponseData.args[0]);
		  UserDao.updateUserFields(acc, (String) ResponseData.args[2]);
		  ResponseData.data = DigitizeApplication.getInstance().getString(R.string.phone_bind_success);

		  if (UserDao.getActiveUser().isBuy == 1)
				SettingsStore.getInstance().setBuyUserName((String) ResponseData.args[0]);
		} else {
		  ResponseData.message = FAIL_CODE;
		  String msg = LoginRegisterParser.getFieldText(data, "msg");
		  ResponseData.data = StringTool.isEmptyString(msg) ? DigitizeApplication.getInstance().getString(R.string.phone_bind_fail) : msg;
		}
		ResponseData.success = true;
		return ResponseData;
	 }

	 /**
		* 解除绑定关系
		*/
	 public static ResponseData handleUnbindPhone(String data, ResponseData ResponseData) {
		// Clears the bound phone for args[2]. If the active user has bought, the buyer name goes
		// back to its user name, mirroring handleBindPhone.
		String state = LoginRegisterParser.getFieldText(data, "status");
		if (SUCCESS_CODE.equalsIgnoreCase(state)) {
		  ResponseData.message = SUCCESS_CODE;
		  HashMap<String, String> acc = new HashMap<>();
		  acc.put("bindphone", "");
		  UserDao.updateUserFields(acc, (String) ResponseData.args[2]);
		  ResponseData.data = DigitizeApplication.getInstance().getString(R.string.phone_unbind_success);

		  AccountInfo accountInfo = UserDao.getActiveUser();
		  if (accountInfo.isBuy == 1)
				SettingsStore.getInstance().setBuyUserName(accountInfo.userName);
		} else {
		  ResponseData.message = FAIL_CODE;
		  String msg = LoginRegisterParser.getFieldText(data, "msg");
		  ResponseData.data = StringTool.isEmptyString(msg) ? DigitizeApplication.getInstance().getString(R.string.phone_unbind_fail) : msg;
		}
		ResponseData.success = true;
		return ResponseData;
	 }

	 /**
		* 解析订单号
		*/
	 public static ResponseData parseOrderId(String str, ResponseData ResponseData) {
		// success stays false unless the status is "succ". The "content" field holds a JSON string
		// parsed separately.
		ResponseData.success = false;
		if (!StringTool.isEmptyString(str)) {
			JSONObject root = ParserTool.parseJsonObject(str);
			String status = ParserTool.optString(root, "status");
			Logger.info("status", "status" + status);
			if ("succ".equalsIgnoreCase(status)) {
				ResponseData.success = true;
				JSONObject contentObj = ParserTool.parseJsonObject(ParserTool.optString(root, "content"));
				String orderId = ParserTool.optString(contentObj, "orderid");
				// args is replaced by a new four-slot array with only the order id at [0], so
				// earlier args are lost to the caller.
				ResponseData.args = new String[4];
				ResponseData.args[0] = orderId;
			}
		}
		return ResponseData;
	 }

	 /** 解析词库列表并保存 */
	 public static ResponseData loadCikuList(String xml, ResponseData response) {
		// Success requires no parser error and a non-empty list. Only then are the raw XML and the
		// list's MD5 stored, so a bad reply never overwrites the saved list.
		if (StringTool.isEmptyString(xml)) {
			response.message = FAIL_CODE;
			response.data = null;
			return response;
		}
		ArrayList<DownloadInfo> list = new ArrayList<>();
		CikuListParser parser = new CikuListParser();
		String error = parser.parseList(xml, list);
		String path = FileStorage.getXmlDir() + "cikulist.xml";
		if (error == null && !StringTool.isListEmpty(list)) {
			FileStorage.writeText(path, xml);
			SettingsStore.getInstance().setCikuMd5(parser.getCmd5());
			response.message = SUCCESS_CODE;
			response.data = list;
			return response;
		}
		response.message = FAIL_CODE;
		response.data = null;
		return response;
	 }

	 /** 解析城市信息并保存 */
	 public static ResponseData handleCityInfo(String json, ResponseData response) {
		response.success = false;
		// The nested "data" object must contain "city_id". Then the IP, city and county ids are
		// saved and message becomes the city id. Without it, args[0] is cleared, which needs a
		// non-null args array.
		if (ParserTool.parseFieldString(json, "data") != null) {
			String data = ParserTool.parseFieldString(json, "data");
			if (ParserTool.parseFieldString(data, "city_id") != null) {
				String cityId = ParserTool.parseFieldString(data, "city_id");
				String countyId = ParserTool.parseFieldString(data, "county_id");
				CityDao.saveCity(ParserTool.parseFieldString(data, "ip"), cityId, countyId);
				response.message = cityId;
				response.success = true;
				Logger.info("city_id", cityId);
				Logger.info("country_id", countyId);
			} else {
				response.args[0] = "";
			}
		}
		return response;
	 }

	 /** 解析通用状态结果 */
	 public static ResponseData handleStatusResult(String data, ResponseData response) {
		// Starts as a network error. OK gives SUCCESS_CODE with the success text, otherwise any
		// register hint is shown. success is always true afterwards.
		response.message = FAIL_CODE;
		response.data = DigitizeApplication.getInstance().getString(R.string.net_requesting_error);
		String status = LoginRegisterParser.getFieldText(data, "status");
		if (SUCCESS_CODE.equalsIgnoreCase(status)) {
			response.message = SUCCESS_CODE;
			response.data = DigitizeApplication.getInstance().getString(R.string.getpwd_succ);
		} else {
			String msg = LoginRegisterParser.getRegisterHint(data, "msg");
			if (!StringTool.isEmptyString(msg)) {
				response.data = msg;
			}
		}
		response.success = true;
		return response;
	 }

	 /** 初始化：请求cid、初始化应用并加载词库包 */
	 public static ResponseData initData(ResponseData response) {
		// args[0] must be a Boolean. message is SUCCESS_CODE even if the cid request fails,
		// because requestCid's result is ignored.
		response.success = true;
		response.message = SUCCESS_CODE;
		boolean initApplication = (Boolean) response.args[0];
		if (StringTool.isEmptyString(URLFactory.getCid())) {
			Logger.info(LOG_TAG, "请求cid");
			Logger.info(LOG_TAG, "tryTimes" + 0);
			requestCid();
		}
		if (initApplication) {
			Logger.info(LOG_TAG, "initApplication 开始");
			AppInitializer.initApplication(DigitizeApplication.getInstance().getApplicationContext(), false);
			Logger.info(LOG_TAG, "initApplication 结束");
		}
		Logger.info(LOG_TAG, "加载词库包开始");
		// The dictionary package is loaded last, after the optional app initialisation, on every
		// call.
		DictionaryManager.getInstance().load();
		Logger.info(LOG_TAG, "加载词库包结束");
		return response;
	 }

	}
