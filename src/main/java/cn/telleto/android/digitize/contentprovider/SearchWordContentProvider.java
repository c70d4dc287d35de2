/*
 * Serves dictionary requests from other apps through insert calls on this content provider. Each
 * insert must carry SDK identity fields, a random value and a token equal to the MD5 hex of a
 * fixed prefix, this app's package name and that random value. After that check, insert starts the
 * SDK service and matches the URI path to one of six actions: add to word book, search word, fetch
 * sound, play sound, open word detail, or open app. The first four actions are reported to
 * statistics first. Results come back by appending "/" and a payload to the request URI ("1" or
 * "0", a sound result string, or a JSON string), while null means failure or no payload. The
 * provider also receives AudioPlayer callbacks for the sounds it plays: a file that fails to play
 * is deleted, and a completed play is recorded as a daily query.
 */
package cn.telleto.android.digitize.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import app.dao.MemoDao;
import app.dao.UserDao;

import app.account.AccountInfo;

import app.service.DataBusiness;

import app.statistics.StatisticsReporter;

import cn.telleto.android.digitize.activity.StartActivity;
import cn.telleto.android.digitize.activity.WordDetailActivity;
import cn.telleto.android.digitize.app.AppInitializer;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.LocalSoundSearcher;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.service.DigitizeSdkService;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.AppModeUtils;
import cn.telleto.android.digitize.tools.AudioPlayer;
import cn.telleto.android.digitize.tools.BitmapUtil;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;

import java.security.MessageDigest;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The provider passes itself to AudioPlayer.play in playSound, so playback callbacks arrive at
 * onPrepared2, onError2 and onCompletion2 below.
 */
public class SearchWordContentProvider extends ContentProvider implements
		AudioPlayer.PlaybackListener {
	
	private static final String TAG = "SearchWordContentProvider";
	
	/**
	 * Every URI registered below uses this authority; a request with any other authority, or with
	 * more than the single path segment, gets UriMatcher.NO_MATCH and insert returns null.
	 */
	private static final String AUTHORITY = "cn.telleto.android.digitize.hdlg_ryfylm.contentprovider_searchword";

	/**
	 * Each path is the only segment after the authority, so a URI with authority AUTHORITY and
	 * path search_word is matched to TYPE_SEARCH_WORD.
	 */
	private static final String PATH_WORDBOOK = "add_scb";
	private static final String PATH_SEARCH_WORD = "search_word";
	private static final String PATH_GET_SOUND = "search_sound";
	private static final String PATH_PLAY_SOUND = "play_sound";
	private static final String PATH_LOOK_DETAIL = "look_detail";
	private static final String PATH_OPEN_APP = "open_app";

	// 图片文字行间距
	private static final int DEFAULT_DEFINE_TEXT_LINE_SPACE = 12;

	/**
	 * NO_MATCH is the code match returns when nothing fits, which lands in the default branch of
	 * insert.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * The literal request types 1 to 4 that insert passes to logSdkAccess equal the first four
	 * codes here.
	 */
	private static final int TYPE_WORDBOOK = 1;
	private static final int TYPE_SEARCH_WORD = 2;
	private static final int TYPE_GET_SOUND = 3;
	private static final int TYPE_PLAY_SOUND = 4;
	private static final int TYPE_LOOK_DETAIL = 5;
	private static final int TYPE_OPEN_APP = 6;

	// 媒体包名
	private String packageName = null;
	// 媒体app名称
	private String appName = null;

	static {
		uriMatcher.addURI(AUTHORITY, PATH_WORDBOOK, TYPE_WORDBOOK);
		uriMatcher.addURI(AUTHORITY, PATH_SEARCH_WORD, TYPE_SEARCH_WORD);
		uriMatcher.addURI(AUTHORITY, PATH_GET_SOUND, TYPE_GET_SOUND);
		uriMatcher.addURI(AUTHORITY, PATH_PLAY_SOUND, TYPE_PLAY_SOUND);
		uriMatcher.addURI(AUTHORITY, PATH_LOOK_DETAIL, TYPE_LOOK_DETAIL);
		uriMatcher.addURI(AUTHORITY, PATH_OPEN_APP, TYPE_OPEN_APP);
	}

	/**
	 * 设置插入URI，在末尾增加/1或/0，用来表示是否添加成功
	 * 
	 * @param uri
	 * @param values
	 * @return
	 */
	private Uri addWordToWordbook(Uri uri, ContentValues values) {

		// Returns null when the uwid is unknown, the word book cannot be found or created, or the
		// add fails; returns the URI plus "/0" when access is denied, and plus "/1" when the word
		// was added or was already there.
		Logger.debug(TAG, appName + " - 添加单词到生词本: uri = " + uri.toString());

		String uwid = values.getAsString("search_uwid");
		WordDetail wordDetail = DictionaryManager.getInstance()
				.getWordDetailByUwid(uwid);
		if (wordDetail == null) {
			return null;
		}

		// The permission check has side effects: a newly allowed uwid is counted against the daily
		// quota and saved to history, so it must run only once per request and only after the word
		// is known to exist.
		boolean canAccess = checkWordPermission(uwid);
		if (!canAccess) {
			// 添加结果
			String result = "0";
			return Uri.parse(uri.toString() + "/" + result);
		}

		AccountInfo account = UserDao.getActiveUser();
		String userId = null;
		if (account != null) {
			userId = account.uid;
		}

		List<MemoCategory> categoryList;
		// A user with an empty uid is treated like no user: categories are read across all users,
		// and the user id "0" is used when creating a word book.
		if (!StringTool.isEmptyString(userId)) {
			categoryList = MemoDao.getCategories(userId, false,
					false);
		} else {
			categoryList = MemoDao.getAllCategories();
			userId = "0";
		}
		MemoCategory category = null;
		// When no category exists, a word book named "生词本1" is created. If a category with that
		// name already exists for this user but was not returned in the list, category stays null
		// and the method returns null.
		if (categoryList == null || categoryList.size() == 0) {
			String categoryName = "生词本1";

			boolean exists = MemoDao.existsCategoryName(userId, categoryName);
			if (!exists) {
				String categoryServerId = "0";
				// Local ids come from a counter in settings that goes down after each successful
				// save. For example, a stored value of 5 gives this category parent id 5 and moves
				// the counter to 4. The counter is left alone if the insert fails.
				int localId = SettingsStore.getInstance().getDefaultIdForCreate();

				category = new MemoCategory();
				category.setParentId(localId);
				category.setName(categoryName);
				// The category stores the user id in syncTime and "0" in description. Its colorHex
				// gets "scb" plus the current milliseconds, and that string is what the word calls
				// below pass as the table key.
				category.setSyncTime(userId);
				category.setDescription(categoryServerId);
				category.setUpdateTime(StringTool
						.getCurrentTime());
				category.setMemoCount(0);
				category.setCount(0);
				category.setPosition(1);
				category.setColorHex("scb"
						+ System.currentTimeMillis());

				boolean saved = MemoDao.insertCategory(category);
				if (saved) {
					SettingsStore.getInstance().setDefaultIdForCreate(localId - 1);
				} else {
					category = null;
				}
			}
		} else {
			category = categoryList.get(0);
		}

		if (category == null) {
			return null;
		}

		// 添加结果，添加失败时为null
		String result = null;

		// A word already present counts as success, so repeated adds return "/1" without inserting
		// a second row.
		boolean isWordExist = MemoDao.isWordInTable(category.getColorHex(),
						wordDetail.getDictionaryId());
		if (!isWordExist) {
			// The memo item is stamped with familiarity 1 and the same current time for review and
			// add time. It carries the category's user id in phrase and its local id in status,
			// which tie the row to that word book.
			MemoWord word = wordDetail.getMemoItem();
			word.setFamiliarity(1);
			word.setReviewTime(StringTool
					.getCurrentTime());
			word.setAddTime(word.getReviewTime());
			word.setWordId(1);
			word.setPhrase(category.getSyncTime());
			word.setStatus(category.getParentId());

			boolean addResult;
			addResult = MemoDao.addWordToTable(word,
					category.getColorHex());
			if (addResult) {
				result = "1";
			}
		} else {
			result = "1";
		}

		if (result == null) {
			return null;
		}

		return Uri.parse(uri.toString() + "/" + result);
	}

	/**
	 * 是否有发音权限
	 * 
	 * @param cid
	 *            发音id
	 * @return 是否有发音权限
	 */
	private boolean hasSoundPermission(String cid) {
		// The permission is decided per sound id by the daily quota, with the login result from
		// isLoggedIn passed along.
		boolean loginStatus = isLoggedIn();
		boolean result = AppModeUtils.isWithinDailyQuota(loginStatus, cid);
		return result;
	}

	/**
	 * 单词是否有权限使用
	 * 
	 * @param uwid
	 *            单词的uwid
	 * @return 是否有权限使用
	 */
	private boolean checkWordPermission(String uwid) {
		boolean loginStatus = isLoggedIn();

		// A uwid already in history is allowed at once, without being counted or saved again. Any
		// other uwid that ends up allowed bumps the daily count and is saved to history, so the
		// next request for it takes this first path.
		boolean accessable = MemoDao.isUwidInHistory(uwid);
		if (!accessable) {
			// 权限判定
			if (loginStatus) {
				// 已登录，有权限
				accessable = true;
			}
			if (!accessable) {
				accessable = !AppModeUtils.canQueryToday();
			}

			if (accessable) {
				AppModeUtils.incrementDailyCount();
				MemoDao.saveDictionaryWord(DictionaryManager.getInstance().getWordDisplay(uwid));
			}
		}

		return accessable;
	}

	/**
	 * 判断单词是否在生词本中
	 * 
	 * @param uwid
	 * @return
	 */
	private boolean isWordInScb(String uwid) {
		// Without an active user the lookup uses user id "0", the same id addWordToWordbook uses
		// when it creates a word book for no user.
		AccountInfo account = UserDao.getActiveUser();
		String userId = "0";
		if (account != null) {
			userId = account.uid;
		}

		return MemoDao.hasCategoryWords(uwid, userId);
	}

	/**
	 * 是否登录
	 * 
	 * @return
	 */
	private boolean isLoggedIn() {
		// Returns true when the active account has isBuy equal to 1, or else when
		// UserDao.getOrderId returns a non-empty string. An account with isBuy not 1 and no order
		// id gives false.
		boolean paymentStatus = false;
		AccountInfo account = UserDao.getActiveUser();
		String token = UserDao.getOrderId();
		if (account != null && account.isBuy == 1) {
			// 使用AccountInfo中的判断
			paymentStatus = true;
		} else if (!TextUtils.isEmpty(token)) {
			paymentStatus = true;
		}
		return paymentStatus;
	}

	/**
	 * 生成没有html标签的文字
	 * 
	 * @param define
	 *            释义
	 * @param hasPermission
	 *            是否有查看完整释义的权限
	 * @param minDefineLength
	 *            无权限时，释义的最小长度
	 * @param maxDefineLength
	 *            无权限时，释义的最大长度
	 * @return
	 */
	private String truncateDefinition(String define, boolean hasPermission,
			int minDefineLength, int maxDefineLength) {
		// Only the no-permission path strips tags and shortens. With min 2 and max 5: "abcd"
		// (length 4) becomes "ab......", "abcdefgh" (length 8) becomes "abcde......", and "a"
		// (length 1) is left as is.
		if (!hasPermission) {
			// 截取指定长度并显示省略号
			define = define.replaceAll("<[^>].*?>", "");
			int defineLengh = define.length();
			if (defineLengh >= minDefineLength
					&& defineLengh <= maxDefineLength) {
				define = define.substring(0, minDefineLength) + "......";
			} else if (defineLengh > maxDefineLength) {
				define = define.substring(0, maxDefineLength) + "......";
			}
		}
		return define;
	}

	/**
	 * 为释义绘制图片
	 * 
	 * @param define
	 *            释义
	 * @param hasPermission
	 *            是否有查看完整释义的权限
	 * @param minDefineLength
	 *            无权限时，释义的最小长度
	 * @param maxDefineLength
	 *            无权限时，释义的最大长度
	 * @return
	 */
	private String renderDefineImage(String define, boolean hasPermission,
			int minDefineLength, int maxDefineLength, ContentValues values) {

		// Returns a Base64 PNG of the rendered definition, or null when the width is missing or
		// rendering fails; the caller then falls back to text.
		String imageBase64 = null;

		// 图片加载目标控件的宽
		int targetWidth = 0;
		// Width is the one required parameter. If the key is absent, getAsInteger returns null,
		// unboxing it into an int throws, and the method returns null. The other three values fall
		// back to defaults instead.
		try {
			targetWidth = values.getAsInteger("search_define_width");
		} catch (Exception e) {
			Logger.error(TAG, e);
			Logger.debug(TAG, "查词有关图片的参数错误");
			boolean flag = StringTool.isEmptyString(imageBase64);
			if(flag) {
				Logger.debug(TAG, "生成图片失败");
			}
			return imageBase64;
		}

		// 文本字体大小：单位sp
		int textSize = 14;
		// Falls back to 14 sp, the base_black colour and a line spacing of 12 when the caller's
		// values are missing or cannot be parsed. Color.parseColor throws on null or on text it
		// does not recognise.
		try {
			textSize = values.getAsInteger("search_define_text_size");
		} catch (Exception e) {
			Logger.error(TAG, e);
			Logger.debug(TAG, "获取字体大小失败，使用默认字体大小");
		}

		// 文本字体颜色
		int textColor = getContext().getResources().getColor(R.color.base_black);
		try {
			String textColorStr = values
					.getAsString("search_define_text_color");
			textColor = Color.parseColor(textColorStr);
		} catch (Exception e) {
			Logger.error(TAG, e);
			Logger.debug(TAG, "获取字体颜色失败，使用默认字体颜色");
		}

		// 文本行间距
		int textLineSapce = DEFAULT_DEFINE_TEXT_LINE_SPACE;
		try {
			textLineSapce = values
					.getAsInteger("search_define_text_line_space");
		} catch (Exception e) {
			Logger.error(TAG, e);
			Logger.debug(TAG, "获取文字行间距失败，使用默认文字行间距");
		}

		Logger.debug(TAG, "视图宽度：" + targetWidth);
		Logger.debug(TAG, "文本字体大小：" + textSize);
		Logger.debug(TAG, "文本字体颜色：" + textColor);
		Logger.debug(TAG, "文本行间距：" + textLineSapce);

		define = truncateDefinition(define, hasPermission, minDefineLength,
				maxDefineLength);

		Context context = getContext();
		// Builds an off-screen TextView: setWidth fixes the width in pixels, the one-argument
		// setTextSize uses sp, and setLineSpacing adds that many pixels between lines with a
		// multiplier of 1.
		TextView textView = new TextView(context);
		textView.setWidth(targetWidth);

		// 设置字体大小，单位为sp
		textView.setTextSize(textSize);
		textView.setTextColor(textColor);
		textView.setLineSpacing(textLineSapce, 1);
		Typeface typeface = DigitizeApplication.getInstance().getSymbolTypeface();
		textView.setTypeface(typeface);
		// Html.fromHtml renders the definition's markup, so tags become styling in the image
		// instead of appearing as text.
		textView.setText(Html.fromHtml(define));
		try {
			Bitmap bmp = this.captureViewBitmap(textView);
			if (bmp != null) {
				// 保存bmp到文件，测试
				String fileName = FileStorage.getPictureDir() + "test.png";
				boolean saved = BitmapUtil.saveAsPng(bmp, fileName);
				if (saved) {
					Logger.debug(TAG, "图片保存成功");
				} else {
					Logger.debug(TAG, "图片保存失败");
				}
				byte[] bitmapByte = BitmapUtil.toPngBytes(bmp);
				if (bitmapByte != null && bitmapByte.length > 0) {
					// Base64.DEFAULT inserts line breaks into long output, and those line breaks
					// are part of the returned string.
					imageBase64 = Base64.encodeToString(bitmapByte,
							Base64.DEFAULT);
				}
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}

		boolean flag = StringTool.isEmptyString(imageBase64);
		if(flag) {
			Logger.debug(TAG, "生成图片失败");
		}
		return imageBase64;
	}

	/**
	 * 将view截图保存为Bitmap
	 * 
	 * @param view
	 *            要截图的视图控件
	 * @return
	 * @throws Exception
	 */
	public Bitmap captureViewBitmap(View view) throws Exception {

		// Returns the view's drawing cache. It may be null, which renderDefineImage checks before
		// using it.
		Bitmap bitmap = null;

		view.setDrawingCacheEnabled(true);

		// 测量并布局后绘制出来的图片才会有设置的宽高
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int measuredWidth = view.getMeasuredWidth();
		int measuredHeight = view.getMeasuredHeight();
		view.layout(0, 0, measuredWidth, measuredHeight);
		view.buildDrawingCache();
		bitmap = view.getDrawingCache();

		return bitmap;
	}

	/**
	 * 生成md5
	 * 
	 * @param strSrc
	 *            要生成md5的字符串
	 * @return md5
	 */
	public static String md5(String strSrc) {
		// Null or empty input is returned unchanged, and any digest error also returns the input.
		// Otherwise the result is 32 lowercase hex characters from the platform default charset's
		// bytes.
		if (StringTool.isEmptyString(strSrc)) {
			return strSrc;
		}
		String result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] byteArray = strSrc.getBytes();
			byte[] mdBytes = md5.digest(byteArray);
			result = bytesToHex(mdBytes);
		} catch (Exception e) {
			result = strSrc;
		}
		return result;

	}

	/**
	 * 16进制
	 * 
	 * @param bytes
	 *            要换算的byte[]
	 * @return 16进制
	 */
	private static String bytesToHex(byte[] bytes) {
		String code = "";
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading zero.
			// For example, byte 0x0a gives "10a" and then "0a", and byte -1 masks to 255, giving
			// "1ff" and then "ff".
			String tempHex = Integer.toString((bytes[i] & 0xff) + 0x100, 16)
					.substring(1);
			code += tempHex;
		}
		return code;
	}

	/**
	 * 开启StartActivity
	 * 
	 * @return
	 */
	private Uri openStartActivity() {
		// 先判断app是否已经被初始化
		int result = SettingsStore.getInstance().getVersionCode();
		// The app counts as initialised when the version code stored in settings equals the
		// installed one. Otherwise StartActivity is launched, and NEW_TASK is required because a
		// provider's context is not an Activity.
		boolean initialized = result == AppInfo.getVersionCode();
		if (!initialized) {
			// 还未被初始化
			Context context = getContext();
			Intent intent = new Intent(context, StartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return null;
	}

	/**
	 * 在后台初始化app
	 */
	private Uri initAppInBackground() {
		// Initialisation runs on a new thread and the method returns null right away, without
		// waiting for it to finish.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				AppInitializer.initApplication(context,
						false);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
		return null;
	}

	/**
	 * 启动app的具体操作
	 * 
	 * @param uri
	 * @param values
	 * @return
	 */
	private Uri openApp(Uri uri, ContentValues values) {
		Logger.debug(TAG, appName + "- 打开app: uri = " + uri.toString());

		final int TYPE_OPEN_START_ACTIVITY = 1;
		final int TYPE_INIT_IN_BACKGROUNG = 2;
		final int DEFAULT_OPEN_APP_TYPE = TYPE_INIT_IN_BACKGROUNG;

		// 打开方式
		int openType = DEFAULT_OPEN_APP_TYPE;
		Uri result = null;
		try {
			// A missing open_app_type makes getAsInteger return null, unboxing throws, and the
			// background type 2 is kept. Type 1 opens StartActivity, and any other value does
			// nothing. Both handlers return null, so the caller never gets a result URI.
			openType = values.getAsInteger("open_app_type");
		} catch (Exception e) {
			Logger.error(TAG, e);
		}

		switch (openType) {
		case TYPE_OPEN_START_ACTIVITY:
			result = openStartActivity();
			break;
		case TYPE_INIT_IN_BACKGROUNG:
			result = initAppInBackground();
			break;
		default:
			// 其他打开方式不做处理
			break;
		}

		return result;
	}

	/**
	 * Requests come in only through insert; delete, getType, query and update return neutral
	 * values.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		// cid为空时在后台初始化
		syncInBackground();

		if (uri == null || values == null) {
			Logger.debug(TAG, appName + ": 请求参数为空");
			return null;
		}

		String haiciSdkId = values.getAsString("haici_sdk_id");
		String haiciSdkVersion = values.getAsString("haici_sdk_version");
		String haiciSdkSubId = values.getAsString("haici_sdk_sub_id");
		String haiciSdkDeviceId = values
				.getAsString("haici_sdk_deviceId");
		String requestToken = values.getAsString("search_token");
		String requestRandom = values.getAsString("search_random");

		// The sub id is the only identity field that may be empty; it is left blank in the
		// statistics record.
		if (StringTool.isEmptyString(haiciSdkId)
				|| StringTool.isEmptyString(haiciSdkVersion)
				|| StringTool.isEmptyString(haiciSdkDeviceId)
				|| StringTool.isEmptyString(requestToken)
				|| StringTool.isEmptyString(requestRandom)) {
			Logger.debug(TAG, appName + ": 请求参数错误");
			return null;
		}

		// 根据当前包名和请求时传过来的random参数，按照约定规则生成token。
		String realToken = "SDK_TOKEN_SECRET_PLACEHOLDER"
				+ getContext().getPackageName() + requestRandom;
		realToken = md5(realToken);

		// 如果生成的token和请求时传过来的token不相同，则无权访问该ContentProvider
		if (!realToken.equals(requestToken)) {
			Logger.debug(TAG, appName + ": 请求token校验失败");
			return null;
		}

		// 启动服务
		startSdkService();

		switch (uriMatcher.match(uri)) {
		case TYPE_WORDBOOK:
			logSdkAccess(haiciSdkId, haiciSdkVersion, haiciSdkSubId,
					haiciSdkDeviceId, 1);
			return addWordToWordbook(uri, values);

		case TYPE_SEARCH_WORD:
			logSdkAccess(haiciSdkId, haiciSdkVersion, haiciSdkSubId,
					haiciSdkDeviceId, 2);
			return searchWord(uri, values);

		case TYPE_GET_SOUND:
			logSdkAccess(haiciSdkId, haiciSdkVersion, haiciSdkSubId,
					haiciSdkDeviceId, 3);
			return getSound(uri, values);

		case TYPE_PLAY_SOUND:
			logSdkAccess(haiciSdkId, haiciSdkVersion, haiciSdkSubId,
					haiciSdkDeviceId, 4);
			return playSound(uri, values);

		// Opening word detail and opening the app are not reported to statistics, unlike the four
		// cases above.
		case TYPE_LOOK_DETAIL:
			// 查看单词详细释义
			return openWordDetail(uri, values);

		case TYPE_OPEN_APP:
			return openApp(uri, values);

		default:
			break;
		}
		return null;
	}

	/**
	 * 查看单词详细释义
	 * 
	 * @param uri
	 *            uri
	 * @param values
	 *            检索参数
	 * @return
	 */
	private Uri openWordDetail(Uri uri, ContentValues values) {

		Logger.debug(TAG, appName + "- 查看单词详细释义: uri = " + uri.toString());

		String searchKey = values.getAsString("search_key");
		String searchUwid = values.getAsString("search_uwid");
		// An empty uwid is turned into null so that search_key is used instead; a non-empty uwid
		// always takes precedence over the key.
		if (StringTool.isEmptyString(searchUwid)) {
			searchUwid = null;
		}

		// 查词的值
		String searchValue = StringTool.isEmptyString(searchUwid) ? searchKey : searchUwid;

		Logger.debug(TAG, appName + "- 查看单词详细释义: search_key = " + searchKey);

		// 打开单词详细
		Context context = getContext();
		Intent intent = new Intent(context, WordDetailActivity.class);
		intent.putExtra("extra_sdk", true);
		intent.putExtra("extra_mode", false);
		intent.putExtra("extra_search_key", searchValue);
		intent.putExtra("extra_show_search_title", false);
		intent.putExtra("extra_quick_search", false);
		intent.setClass(context, WordDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK is needed to start an activity from the provider's context, and the method
		// returns null whether or not the screen opens.
		context.startActivity(intent);
		return null;
	}

	/**
	 * 搜索单词
	 * 
	 * @param uri
	 *            uri
	 * @param values
	 *            检索参数
	 * @return
	 */
	private Uri searchWord(Uri uri, ContentValues values) {
		Logger.debug(TAG, appName + " - 查词: uri = " + uri.toString());
		// The dictionary is loaded on every search, before the key is checked. The JSON from
		// queryWord is appended unencoded after "/".
		DictionaryManager.getInstance().load();
		String searchKey = values.getAsString("search_key");
		if (StringTool.isEmptyString(searchKey)) {
			return null;
		}
		String result = queryWord(searchKey, values);
		if (StringTool.isEmptyString(result)) {
			return null;
		}
		return Uri.parse(uri.toString() + "/" + result);
	}

	/**
	 * 播放发音
	 * 
	 * @param uri
	 * @param values
	 * @return
	 */
	private Uri playSound(Uri uri, ContentValues values) {
		Logger.debug(TAG, appName + "- 播放发音: uri = " + uri.toString());
		// Returns null whether the file plays, is missing, or lies outside the sound directory;
		// the caller gets no result from this action.
		String soundFilePath = values.getAsString("sound_file_path");
		if (StringTool.isEmptyString(soundFilePath)) {
			return null;
		}
		// Only a file under the sound directory is played, and so deleted if it fails to play.
		if (!LocalSoundSearcher.isInsideDir(FileStorage.getSoundDir(), soundFilePath)) {
			return null;
		}
		boolean fileExists = FileStorage.fileExists(soundFilePath);
		if (fileExists) {
			AudioPlayer.play(soundFilePath, this);
		}
		return null;
	}

	/**
	 * 搜索物理文件
	 * 
	 * @param uri
	 * @param values
	 * @return
	 */
	private Uri getSound(Uri uri, ContentValues values) {
		Logger.debug(TAG, appName + " - 发音: uri = " + uri.toString());

		// All three values are required. The sound id is built from scode, the hashed key and a
		// type that is "z" when the uwid is a special code and "j" otherwise.
		String uwid = values.getAsString("search_uwid");
		String key = values.getAsString("search_key");
		String scode = values.getAsString("search_scode");

		if (StringTool.isEmptyString(uwid)
				|| StringTool.isEmptyString(key)
				|| StringTool.isEmptyString(scode)) {
			return null;
		}

		String keyMd5 = DigitizeTool.getSoundKey(key);
		String type = StringTool.isSpecialCode(uwid) ? "z" : "j";
		String soundId = StringTool.buildSoundId(scode, keyMd5, type);

		String result = null;
		boolean hasPermission = hasSoundPermission(soundId);

		// With permission, the local cache is tried first and a download second, and an empty
		// result from both becomes null. Without permission the URI ends in "/0".
		if (hasPermission) {
			// 有发音权限直接搜索本地缓存
			result = LocalSoundSearcher.getInstance().fetchSound(soundId, type);
			if (StringTool.isEmptyString(result)) {
				Logger.debug(TAG, appName + "- 网络发音");

				// 本地缓存没找到从网络获取
				result = downloadSoundFile(keyMd5, soundId);
			} else {
				Logger.debug(TAG, appName + "- 缓存发音");
			}
			if (StringTool.isEmptyString(result)) {
				// 获取结果为空的情况下，返回结果为空
				result = null;
			}
		} else {
			Logger.debug(TAG, appName + "- 无发音权限");

			// 当前权限不够访问发音服务
			result = "0";
		}

		if (result == null) {
			return null;
		}
		return Uri.parse(uri.toString() + "/" + result);
	}

	/**
	 * 下载发音文件
	 * 
	 * @param key
	 *            关键字
	 * @param cid
	 *            发音id，也用作保存的文件名
	 * @return 网络请求的结果
	 */
	private String downloadSoundFile(String key, String cid) {
		String soundFileId = null;
		// The file is saved as the sound directory path plus the sound id. The string returned by
		// the network request becomes the result of getSound.
		String savePath = FileStorage.getSoundDir();
		if (savePath == null) {
			return null;
		}
		savePath = savePath + cid;
		String downSoundUri = URLFactory.getAudioUrl(key, cid);
		soundFileId = WelderexNetworkApi.Companion.requestNetFile(downSoundUri, savePath);
		return soundFileId;
	}

	/**
	 * 查词
	 * 
	 * @param key
	 *            要查找的关键字
	 * @return json格式的查词结果
	 */
	private String queryWord(String key, ContentValues values) {
		// Returns null when the key is not found, or when it has no uwid or no definition;
		// otherwise returns the JSON text described at the final return.
		WordDetail wordDetail = DictionaryManager.getInstance()
				.findWord(key);
		if (wordDetail == null) {
			Logger.debug(TAG, "词库包查词失败");
			return null;
		}

		String uwid = wordDetail.getDictionaryId();

		if (StringTool.isEmptyString(uwid)) {
			Logger.debug(TAG, "查词uwid不存在");
			return null;
		}

		// Defaults of 2 and 5 apply when the caller omits the limits, because unboxing a null
		// Integer throws and the catch keeps the default.
		final int DEFINE_TEXT_MIN = 2;
		final int DEFINE_TEXT_MAX = 5;

		// 无权限最短释义
		int minDefineLength = DEFINE_TEXT_MIN;
		try {
			minDefineLength = values
					.getAsInteger("search_define_length_min");
		} catch (Exception e) {
			Logger.error(TAG, e);
			Logger.debug(TAG, "无权限时，获得最短释义失败");
		}

		// 无权限最长释义
		int maxDefineLength = DEFINE_TEXT_MAX;
		try {
			maxDefineLength = values
					.getAsInteger("search_define_length_max");
		} catch (Exception e) {
			Logger.error(TAG, e);
			Logger.debug(TAG, "无权限时，获得最长释义失败");
		}

		// 是否加入生词本
		String inScb = "0";
		try {
			String temp = values.getAsString("search_in_scb");
			inScb = StringTool.isEmptyString(temp) ? "0" : temp;
		} catch (Exception e) {
			Logger.error(TAG, e);
		}

		// 无权限是否展示释义图片
		boolean forImg = false;
		try {
			forImg = values.getAsBoolean("search_for_img");
		} catch (Exception e) {
			Logger.error(TAG, e);
		}

		Logger.debug(TAG, "search_for_img = " + forImg);
		Logger.debug(TAG, "search_in_scb = " + inScb);
		Logger.debug(TAG, "minLength = " + minDefineLength);
		Logger.debug(TAG, "maxLength = " + maxDefineLength);

		String scode = wordDetail.getMemoGroup();
		String define = wordDetail.getMemoText();
		if (StringTool.isEmptyString(define)) {
			Logger.debug(TAG, "查词define不存在");
			return null;
		}
		try {
			JSONObject resultObject = new JSONObject();

			resultObject.put("uwid", uwid);
			resultObject.put("key", key);

			// 是否使用图片展示释义
			boolean useImage = logDefine(define);

			// 设置释义
			if (useImage) {
				String imageBase64 = renderDefineImage(define, true,
						minDefineLength, maxDefineLength, values);

				if (!StringTool.isEmptyString(imageBase64)) {
					// 释义使用图片
					resultObject.put("define_image", imageBase64);

					Logger.debug(TAG, "释义使用图片");
				} else {
					// 释义使用文本
					JSONArray defineArray = new JSONArray();
					String str = truncateDefinition(define, true,
							minDefineLength, maxDefineLength);
					defineArray.put(str);

					resultObject.put("def", defineArray);

					Logger.debug(TAG, "释义使用文本");
				}
			} else {
				// 释义使用文本
				JSONArray defineArray = new JSONArray();
				String str = truncateDefinition(define, true,
						minDefineLength, maxDefineLength);
				defineArray.put(str);

				resultObject.put("def", defineArray);

				Logger.debug(TAG, "释义使用文本");
			}

			if (!StringTool.isEmptyString(scode)) {
				resultObject.put("scode", scode);
			}
			// Fallbacks for the names cached in onCreate, used when those values are empty.
			if (StringTool.isEmptyString(packageName)) {
				packageName = getContext().getPackageName();
			}
			resultObject.put("package_name", packageName);
			if (StringTool.isEmptyString(appName)) {
				appName = getContext().getResources().getString(
						R.string.app_name);
			}
			resultObject.put("app_name", appName);
			// 权限:1允许，0禁止
			resultObject.put("authority", "1");

			// The result carries add_scb set to "1" or "0" when the caller asked for word-book
			// status, and not_scb set to "1" otherwise. For example, a plain search yields uwid,
			// key, def, package_name, app_name, authority "1" and not_scb "1".
			if (!"0".equals(inScb)) {
				// 词是否在生词本中
				boolean wordInScb = isWordInScb(uwid);
				if (wordInScb) {
					resultObject.put("add_scb", "1");
				} else {
					resultObject.put("add_scb", "0");
				}
			} else {
				resultObject.put("not_scb", "1");
			}

			return resultObject.toString();
		} catch (Exception e) {
			Logger.error(TAG, e);
			Logger.debug(TAG, "查词发生异常");
		}
		return null;
	}

	/**
	 * 记录释义，判断是否使用图片展示释义
	 * 
	 * @param define
	 *            释义字符串
	 * @return 是否使用图片展示释义
	 */
	private boolean logDefine(String define) {

		// Logs the full definition and returns false.
		Logger.debug(TAG, "define = " + define);

		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public boolean onCreate() {
		// Caches the package and app names used in log prefixes and in the search JSON.
		packageName = getContext().getPackageName();
		appName = getContext().getResources().getString(R.string.app_name);
		return false;
	}

	@Override
	public void onPrepared2(String path, boolean isTingLiReading) {

	}

	@Override
	public void onError2(String path, boolean isTingLiReading) {
		// Called when playback fails; the failed file is removed from storage.
		FileStorage.deletePath(path);
	}

	@Override
	public void onCompletion2(String path, boolean isTingLiReading) {
		// The file name after the last "/" is recorded. For example, "dir/xyz" records "xyz",
		// which for a downloaded file is the sound id it was saved under. A path with no "/"
		// records nothing.
		int index = path.lastIndexOf("/");
		if (index != -1) {
			String fileName = path.substring(index + 1);
			boolean loginStatus = isLoggedIn();
			AppModeUtils.recordDailyQuery(loginStatus, fileName);
		}
	}

	/**
	 * cid为空时在后台初始化cid
	 */
	private void syncInBackground() {
		// The cid is requested on a new thread only while URLFactory has no cid; once one exists,
		// this returns at once.
		String cid = URLFactory.getCid();
		if (!StringTool.isEmptyString(cid)) {
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				DataBusiness.requestCid();
			}
		}).start();

	}

	/**
	 * 记录SDK访问log
	 * 
	 * @param haiciSdkVersion
	 * @param haiciSdkId
	 * @param haiciSdkSubId
	 * @param haiciSdkDeviceId
	 * @param requestType
	 *            请求类型
	 */
	private static void logSdkAccess(final String haiciSdkId,
			String haiciSdkVersion, String haiciSdkSubId, String haiciSdkDeviceId,
			int requestType) {

		Logger.debug(TAG, "记录SDK访问log");
		Logger.debug(TAG, "haici_sdk_version: " + haiciSdkVersion);
		Logger.debug(TAG, "haici_sdk_id: " + haiciSdkId);
		Logger.debug(TAG, "haici_sdk_sub_id: " + haiciSdkSubId);
		Logger.debug(TAG, "haici_sdk_deviceid: " + haiciSdkDeviceId);
		Logger.debug(TAG, "request_type: " + requestType);

		// The record id joins id, device id, sub id and version with "|", in a different order
		// from the parameters, and keeps the separators for empty parts. For example, id "A",
		// device "D", no sub id and version "1.0" give "A|D||1.0".
		StringBuffer idString = new StringBuffer();
		if (!StringTool.isEmptyString(haiciSdkId)) {
			idString.append(haiciSdkId);
		}
		idString.append('|');
		if (!StringTool.isEmptyString(haiciSdkDeviceId)) {
			idString.append(haiciSdkDeviceId);
		}
		idString.append('|');
		if (!StringTool.isEmptyString(haiciSdkSubId)) {
			idString.append(haiciSdkSubId);
		}
		idString.append('|');
		if (!StringTool.isEmptyString(haiciSdkVersion)) {
			idString.append(haiciSdkVersion);
		}

		StatisticsReporter.getInstance().flushRecords(idString.toString(),
				requestType);
	}

	private void startSdkService() {
		Logger.debug("SearchWordContentProvider", "内容提供者中启动服务");
		Context context = getContext();
		// Calling startService on a service that is already running delivers another start
		// command; it does not create a second instance.
		Intent intent = new Intent(context, DigitizeSdkService.class);
		context.startService(intent);
	}

}
