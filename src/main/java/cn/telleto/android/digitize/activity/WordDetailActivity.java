/*
 * Runs a dictionary lookup screen whose ViewFlipper switches between the entry page (child 0),
 * suggestions (1), history (2), the login/deadline prompt (3) and the init page (4). A lookup runs
 * from searchWord, which resolves the key in the local DictionaryManager index, to loadWord, which
 * starts a type-25 HttpTask; onSuccess2 and onFailure then route the result through
 * handleWordResult into the shared WordDetailView or into an expanded phrase block. Phrase loads
 * use the same single currentTask slot, one at a time, through a FIFO queue guarded by
 * phraseLoading. In vocabulary mode, prev/next walk the application's memo list and skip
 * group-header rows. wordIndex is updated only when the shown result arrives.
 */
package cn.telleto.android.digitize.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.dao.MemoDao;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.DictionaryStyle;
import cn.telleto.android.digitize.dictionary.HistoryAdapter;
import cn.telleto.android.digitize.dictionary.DictionaryItem;
import cn.telleto.android.digitize.dictionary.Suggestion;
import cn.telleto.android.digitize.dictionary.SuggestionAdapter;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.dictionary.WordDetailView;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.memo.SyncState;
import cn.telleto.android.digitize.tools.AppModeUtils;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.InputValidator;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.view.BaseEditText;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.ContentTextView;
import cn.telleto.android.digitize.view.LabelTextView;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.view.PhraseView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词解释界面
 */
public class WordDetailActivity extends BaseWordActivity implements View.OnClickListener, HttpTaskListener {
	private static final String TAG = "WordDetailActivity";

	/**
	 * 查词内容View
	 */
	private WordDetailView phraseAdapter = null;

	/**
	 * 搜索标题栏
	 */
	private View searchTitleView;
	/**
	 * 搜索后退按钮
	 */
	private ImageButton searchBackButton;
	/**
	 * 搜索按钮
	 */
	private ImageButton searchButton;
	/**
	 * 语音按钮
	 */
	private ImageView voiceButton;
	/**
	 * 搜索文本框
	 */
	private BaseEditText searchEdit;

	/**
	 * 切换内容视图
	 */
	private ViewFlipper dictFlipper;

	/**
	 * 联想词视图
	 */
	private View suggestionView;
	/**
	 * 联想词列表视图
	 */
	private ListView suggestionListView;
	/**
	 * 联想词适配器
	 */
	private SuggestionAdapter suggestionAdapter;

	/**
	 * 历史视图
	 */
	private View historyView;
	/**
	 * 历史列表视图
	 */
	private ListView historyListView;
	/**
	 * 历史单词列表适配器
	 */
	private HistoryAdapter historyAdapter;
	/**
	 * 没有历史的视图
	 */
	private View historyNoneView;

	/**
	 * 到期
	 */
	private View deadlineView;
	/**
	 * Links and title on the deadline page (flipper child 3); showLoginPrompt and onResume switch
	 * their visibility and text depending on hasUser and the stored buyer name.
	 */
	private TextView loginNowText;
	private TextView tradeNowText;
	private TextView deadlineTitleText;
	/** 广告视图 */

	private View downloadNoticeView;
	/**
	 * Clicking either of these writes a date-stamped flag ("yyyyMMdd:0" or "yyyyMMdd:1") into
	 * SettingsStore, which updateDownloadNotice parses later.
	 */
	private ImageView downloadNoticeCloseButton;
	private TextView downloadNoticeText;
	/**
	 * 单词内容view
	 */
	private View wordDetailView;

	/**
	 * Scrolled by scrollToPhrase, and also handed to WordDetailView through bindViews in
	 * getPhraseAdapter.
	 */
	private ScrollView scrollView;
	/**
	 * 查词基本内容布局
	 */
	private LinearLayout baseInfoLayout;
	/**
	 * 查词内容布局
	 */
	private LinearLayout contentLayout;

	/** 词典初始化页面 */
	private View initView;
	/**
	 * 底部按钮区
	 */
	private View bottomView;
	/**
	 * Created and wired only outside vocabulary mode by initBottomView. Each tag holds a
	 * neighbouring entry's raw key, which onClick passes to searchWord; the text shows the
	 * localized form.
	 */
	private BaseTextView prevKeyView, nextKeyView;
	/**
	 * 生词本底部视图
	 */
	private View vocabularyFootView;
	/**
	 * 向前 向后按钮
	 */
	private ImageView vocabularyLeftButton, vocabularyRightButton;
	/**
	 * 当前索引
	 */
	private int wordIndex = 0;
	/**
	 * Holds -1, 0 or 1 and is added to wordIndex in showWordDetail once a navigation result is
	 * shown. Example: list [a0, h1, b2] with wordIndex 0: next skips header 1, leaving wordIndex 1
	 * and direction 1, so it becomes 2 when b is shown.
	 */
	private int navigationDirection;
	/**
	 * 生词本列表
	 */
	private List<MemoWord> wordList;

	/**
	 * 常规模式标题视图
	 */
	private View titleView;
	/**
	 * Plain title bar used in vocabulary mode, or when the search title extra is false.
	 */
	private Button leftTitleButton, rightTitleButton;
	private BaseTextView centerTitleText;

	/**
	 * Turned off while code writes into searchEdit itself, so the TextWatcher does not switch to
	 * the suggestion page. It is turned back on when a type-25 task ends or a word is not found
	 * locally.
	 */
	private boolean suggestionEnabled = true;

	/**
	 * 更新索引模式，主要用于生词本相同单词更新
	 */
	private boolean updateIndexMode = false;

	/**
	 * 当前任务
	 */
	private HttpTask currentTask = null;

	/**
	 * Taken from the "extra_filter" extra. Its version field mirrors wordIndex and is saved in
	 * onPause.
	 */
	private SyncState memoFilter = null;

	/**
	 * 是否正在查询词组
	 */
	private boolean phraseLoading = false;

	/**
	 * 当前词组对象
	 */
	private PhraseView currentPhraseView = null;
	
	/**
	 * 查词等待队列
	 */
	private List<PhraseView> phraseQueue = null;
	/**
	 * 词组项对象
	 */
	private LabelTextView[] labelTextViews = null;
	
	/**
	 * 生词本模式
	 */
	private boolean vocabularyMode = false;
	/**
	 * 是否显示搜索标题栏
	 */
	private boolean showSearchTitle = false;

	/**
	 * 是否处于后退与前进状态,该状态表示词条后退键处于有效状态
	 */

	private boolean navigating = false;
	/** 外部启动Sdk模块 */
	private boolean sdkMode = false;
	
	/** 当前搜索词条值 */
	private String currentSearchKey = null;
	
	/**
	 * 滚动到词组的消息处理
	 */
	private Handler messageHandler = new Handler() {
		// WordDetailView.showWordInfo receives this handler. A what-0 message carries the phrase
		// index in arg1 and its uwid in obj; String.valueOf turns a null obj into "null", so the
		// tag lookup finds nothing.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int phrasePosition = msg.arg1;
				String phraseUwid = String.valueOf(msg.obj);
				scrollToPhrase(phraseUwid, phrasePosition);
			}
		}
	};
	/**
	 * 词条文本视图点击事件
	 */
	private View.OnClickListener contentClickListener = new View.OnClickListener() {
		// A type-2 content view opens its long image through loadNamedImage with "j" as the third
		// argument. Any other type starts a new lookup of the view's word. Any exception, such as
		// a cast failure, is only logged.
		@Override
		public void onClick(View view) {
			try {
				ContentTextView contentView = (ContentTextView) view;
				int viewType = contentView.getType();
				// 内容为长图
				if (viewType == 2) {
					String imgName = contentView.getImageName();
					String imgPath = contentView.getImagePath();
					loadNamedImage(imgName, imgPath, "j");
				} else {
					// Clearing navigating stops showWordDetail from moving wordIndex by a stale
					// navigationDirection after this unrelated lookup.
					navigating = false;
					searchWord(contentView.getWord());
				}
			} catch (Exception e) {
				Logger.error(TAG, e);
			}
		}
	};

	/**
	 * 词条图片点击事件
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// Position acts as a role code here: 1 is the memo icon, whose name is an entry
				// uwid, and 0 is a long image whose URL, local cache path and title are passed on.
				MyImageView imageView = (MyImageView) view;
				int position = imageView.getPosition();
				imageView.getCount();
				// 收藏图标: its name is the entry's uwid
				if (position == 1) {
					String uwid = imageView.getName();
					// The uwid is turned into its display word before addWordToMemo, which is
					// inherited from BaseWordActivity.
					addWordToMemo(DictionaryManager.getInstance().getWordDisplay(uwid), imageView);
				}
				// 长图片
				else if (position == 0) {
					String imagePath = imageView.getUrl();
					String cacheKey = imageView.getLocalPath();
					String fileName = imageView.getTitle();

					loadNamedImage(imagePath, cacheKey, fileName);
				}
			} catch (Exception e) {
				Logger.error(TAG, e);
			}
		}
	};

	/**
	 * 词组点击事件
	 */
	private View.OnClickListener phraseClickListener = new View.OnClickListener() {
		// 标记 0-词组标题 1-重新读取 2-展开或折叠已读取词组
		@Override
		public void onClick(View view) {
			// The tag says which control was tapped. The PhraseView position works as a load
			// status: 0 not loaded, 1 loading, 2 loaded, 3 failed (see endPhraseTask).
			try {
				int tag = (Integer) view.getTag();
				if (tag == 0) {
					PhraseView phraseView = (PhraseView) view.getParent();
					int phraseStatus = phraseView.getPosition();
					boolean isOpen = phraseView.isChosen();
					// 加载中
					if (phraseStatus == 1) {
						// A header tap while loading is ignored, so the same phrase cannot be
						// queued twice.
						return;
					}
					// 未加载时加入查询队列
					if (phraseStatus == 0) {
						// A first tap both queues the load and opens the block, so the progress
						// bar is visible while the request runs.
						phraseView.setPosition(1);
						enqueuePhrase(phraseView);
					}
					
					View headerView = phraseView.getHeaderView();
					ImageView imageView = phraseView.getImageView();
					View container = phraseView.getContainer();

					if (!isOpen) {
						imageView.setImageResource(R.drawable.btn_expand);
						container.setVisibility(View.VISIBLE);
						headerView.setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
					} else {
						imageView.setImageResource(R.drawable.btn_collapse);
						container.setVisibility(View.GONE);
						headerView.setBackgroundResource(R.drawable.image_phrase_item_collapse_bg);
					}

					// Padding is set again after the background change, because a background
					// drawable with its own padding replaces the view's padding.
					headerView.setPadding(DictionaryStyle.size16b, 0, DictionaryStyle.size14b, 0);
					phraseView.setChosen(isOpen ? false : true);
				} else if (tag == 1) {
					// The retry control sits two levels below its PhraseView. Retrying enqueues
					// the phrase again whatever its current open state.
					PhraseView phraseView = (PhraseView) view.getParent().getParent();
					enqueuePhrase(phraseView);
				} else if (tag == 2) {
					PhraseView phraseView = (PhraseView) view.getParent();
					boolean isOpen = phraseView.isChosen();

					View headerView = phraseView.getHeaderView();
					ImageView imageView = phraseView.getImageView();
					View container = phraseView.getContainer();

					if (!isOpen) {
						// Only this branch asks WordDetailView to show the explanation for the
						// phrase's level before the container opens.
						getPhraseAdapter().showExplanation(phraseView.getLevel());
						imageView.setImageResource(R.drawable.btn_expand);
						container.setVisibility(View.VISIBLE);
						headerView.setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
					} else {
						imageView.setImageResource(R.drawable.btn_collapse);
						container.setVisibility(View.GONE);
						headerView.setBackgroundResource(R.drawable.image_phrase_item_collapse_bg);
					}

					headerView.setPadding(DictionaryStyle.size16b, 0, DictionaryStyle.size14b, 0);
					phraseView.setChosen(isOpen ? false : true);
				}
			} catch (Exception e) {
				Logger.error(TAG, e);
			}
		}
	};

	/**
	 * 重载返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in this order: cancel a pending image/audio request, then close the
		// loading dialog and cancel its task, then clear a non-empty search box, and only then
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//是否正在加载或播放发音
			if (imageLoader.isRequesting()) {
				imageLoader.reset();
				return true;
			}
			//是否显示加载框
			if (isLoadingDialogShowing()) {
				dismissLoadingDialog();
				if (currentTask != null) {
					// Task type 25 is shared by main and phrase lookups. Resetting phraseLoading
					// stops the next lookup from being treated as a phrase load.
					if (currentTask.taskType == 25) {
						phraseLoading = false;
					}
					currentTask.cancelTask();
					currentTask = null;
				}
				return true;
			}

			// Clearing the text makes the TextWatcher show the history page instead of leaving the
			// screen.
			if (searchEdit.getText().length() != 0 && !vocabularyMode && showSearchTitle) {
				searchEdit.setText("");
				return true;
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All intent flags are read before initViews, because initSearchBar and initBottomView
		// branch on sdkMode, vocabularyMode and updateIndexMode.
		super.onCreate(savedInstanceState);

		// 设置音量键控制多媒体音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 主界面布局
		setContentView(R.layout.word_detail);
		Intent intent = getIntent();
		sdkMode = intent.getBooleanExtra("extra_sdk", false);
		vocabularyMode = intent.getBooleanExtra("extra_mode", false);
		memoFilter = (SyncState) intent.getSerializableExtra("extra_filter");
		updateIndexMode = intent.getBooleanExtra("extra_update_index", false);
		wordIndex = intent.getIntExtra("extra_index", 0);
		initViews();
		refreshUserState();
		if (vocabularyMode) {
			intent.getStringExtra("extra_title");
			// The list is shared through the application object. Group-header rows are skipped
			// forward so the first lookup hits a real word.
			wordList = DigitizeApplication.getInstance().getMemoList();
			// Direction 0 with navigating set means the first result keeps wordIndex where it is,
			// after the header skip.
			navigationDirection = 0;
			if (wordList != null && wordIndex < wordList.size()) {
				MemoWord item = wordList.get(wordIndex);

				while (item.isGroupHeader()) {
					wordIndex++;
					item = wordList.get(wordIndex);
				}

				navigating = true;
				searchWord(item.getKey());
			}
		} else {
			// 显示方式
			if (showSearchTitle = intent.getBooleanExtra("extra_show_search_title", false)) {
				// showSearchTitle is assigned in the condition above and later decides whether an
				// empty result falls back to history and whether back clears the search box.
				titleView.setVisibility(View.GONE);
				searchTitleView.setVisibility(View.VISIBLE);

				// With the search bar shown, the keyboard is requested at start and the window
				// pans rather than resizes.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else {
				titleView.setVisibility(View.VISIBLE);
				searchTitleView.setVisibility(View.GONE);
			}

			// 显示搜索词条

			currentSearchKey = intent.getStringExtra("extra_search_key");
			// useAltMode is inherited; when set, showLoginPrompt calls openTool(3) instead of
			// showing the deadline page.
			useAltMode = intent.getBooleanExtra("extra_quick_search", false);

			// History is loaded before any lookup so that showHistory, reached by an empty key,
			// has items to show.
			List<DictionaryItem> list = MemoDao.getHistoryWordsWithMemo();
			historyAdapter.setItems(list);
			// Sdk版本
			if (sdkMode) {
				// showInitPage switches to child 4 only if SettingsStore says the SDK detail page
				// has not been initialized.
				showInitPage();
			} 
			updateTitle(currentSearchKey);

			// 初始化词典
			currentTask = new HttpTask(32769, new Object[] { sdkMode }, this);
			// Task 32769 prepares the dictionary. Its success and failure handlers both show the
			// init view and then search currentSearchKey, so the intent's word is looked up only
			// after this task ends.
			currentTask.execute(new String[] { "" });
		}
	}

	/**
	 * 继续该Activity时
	 */
	@Override
	protected void onResume() {
		// refreshUserState refreshes the inherited loggedIn, hasUser and user fields. Those fields
		// drive the deadline view, the download notice and the auth code sent by loadWord.
		super.onResume();
		Logger.info("aaa", "bbb");
		refreshUserState();
		Logger.info(TAG, "authorization=" + loggedIn);

		// On the entry page, showWordDetail(null) reapplies the word already held by
		// WordDetailView to the title, search box and neighbour bar without a new request.
		if (dictFlipper.getDisplayedChild() == 0) {
			showWordDetail(null);
		}

		if (dictFlipper.getDescendantFocusability() == 3 && loggedIn) {
			showWordDetail(null);
		}

		// 查询历史
		List<DictionaryItem> list = MemoDao.getHistoryWordsWithMemo();
		// Reloaded on every resume because other screens may have changed history or memo state.
		historyAdapter.setItems(list);

		// 更新离线下载通知
		updateDownloadNotice();

		// 已有用户时隐藏登录入口
		if (hasUser) {
			// Same adjustment as in showLoginPrompt for a known user.
			loginNowText.setVisibility(View.GONE);
			tradeNowText.setText(getString(R.string.account_buy_now));
		}
	}

	/**
	 * 结束该Activity
	 */
	@Override
	protected void onDestroy() {
		// The WordDetailView is cleared before the activity is torn down. getPhraseAdapter creates
		// it first if it does not exist yet.
		getPhraseAdapter().clear();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Leaving the screen cancels queued phrase loads and any running lookup, and the current
		// vocabulary position is saved.
		super.onPause();
		//取消词条队列任务
		stopPhraseQueue();
		//更新并保存返回标记
		if (memoFilter != null) {
			// The filter's version (the current wordIndex) is stored and also set as the
			// application's tab index.
			MemoDao.saveCategoryFilter(memoFilter);
			DigitizeApplication.getInstance().setTabIndex(memoFilter.getVersion());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled. Request codes are 0 for voice search, 5 for the
		// product/purchase page and 27 for login.
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.info(TAG, "aaaa" + loggedIn);
		// 返回
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 语音搜索
			case 0:
				handleVoiceResult(intent);
				break;
			// 购买产品
			case 5:
				Logger.info("TAG1", "authorizationaaa = " + loggedIn);
				// After a purchase, showWordDetail(null) redraws the held entry and the flipper
				// returns to the entry page.
				showWordDetail(null);
				showWordView();
				break;
			// 登录
			case 27:
				Logger.info("TAG2", "authorization = " + loggedIn);
				showWordDetail(null);
				// After login succeeds, the last key is searched again. The entry view stays
				// hidden until handleWordResult calls showWordView for the new result.
				if (loggedIn) {
					if (!StringTool.isEmptyString(currentSearchKey)) {
						searchWord(currentSearchKey);
					}
					dictFlipper.setDisplayedChild(0);
					wordDetailView.setVisibility(View.GONE);
				} else if (dictFlipper.getDisplayedChild() == 3) {
					Logger.info("aaa", "bbb");
					showWordDetail(null);
				} else if (dictFlipper.getDisplayedChild() == 0) {
					showWordView();
				}

				// 需要绑定手机号时跳转账号管理
				if (intent != null) {
					// The returned intent is retargeted and reused, so its extras are passed to
					// the account manager screen.
					boolean tipBindPhone = intent.getBooleanExtra("bindPhone", false);
					if (tipBindPhone) {
						intent.setClass(WordDetailActivity.this, AccountManagerActivity.class);
						startActivity(intent);
					}
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 执行查词
	 * 
	 * @param word
	 *            查词内容
	 */
	private void searchWord(String word) {
		// Null or blank input goes to the history page and sends no request.
		if (word == null || word.trim().length() <= 0) {
			showHistory();
			return;
		}
		// Remembered so that login, session checks and SDK init can repeat the same lookup later.
		currentSearchKey = word;
		String paramKey = null;
		// Turned off before the search box is filled, so the TextWatcher does not open suggestions
		// for text the code wrote itself.
		suggestionEnabled = false;
		// 中文
		if (InputValidator.isChineseText(word)) {
			// For Chinese input the box and title show the dictionary's display form, but the raw
			// input is what gets sent.
			String targetWord = DictionaryManager.getInstance().getWordDisplay(word);
			searchEdit.setClearEnabled(StringTool.isValidGbk(targetWord));
			searchEdit.setText(targetWord);

			centerTitleText.setSpecialCode(StringTool.isValidGbk(targetWord));
			this.updateTitle(targetWord);
			paramKey = word;
		} else {
			// 英文
			// History, index and word-book rows pass the entry's uwid instead of its key.
			WordDetail wordDetail = InputValidator.isUwid(word) ? DictionaryManager.getInstance().getWordDetailByUwid(word)
					: DictionaryManager.getInstance().findWord(word);
			// A word that is not in the local index gets a synthetic status "4" result, so it
			// shows the usual no-word path; paramKey stays null and nothing is looked up.
			if (wordDetail == null) {
				// A word missing from the local index gets a synthetic status "4" result, so it
				// takes the usual not-found path. paramKey stays null and no request is made.
				wordDetail = new WordDetail();
				wordDetail.setStatus("4"); // 没有该词
				wordDetail.setWord(word);
				handleWordResult(wordDetail);
				suggestionEnabled = true;
			} else {
				// The dictionary id, not the typed text, becomes the request key.
				paramKey = wordDetail.getDictionaryId();
			}
		}

		hideKeyboard();
		
		// Any running phrase queue and task are cancelled before a new lookup. This keeps phrase
		// and main lookups from overlapping in the single currentTask slot.
		stopPhraseQueue();
		
		StringTool.trimSpaces(word);
		SettingsStore pref = SettingsStore.getInstance();
		// The first lookup ever starts a trial window. Example: starting at time t, the deadline
		// is t + 30 × 86,400,000 ms = t + 2,592,000,000 ms.
		if (pref.getStartLine() == 0) {
			long currentTime = System.currentTimeMillis();
			pref.setStartLine(currentTime);
			pref.setDeadLine(currentTime + 30 * DateUtils.DAY_IN_MILLIS);
		}

		// 查词
		if (paramKey != null) {
			loadWord(paramKey);
		}
	}

	/**
	 * 加载单词释义
	 * 
	 * @param word
	 *            加载单词
	 */
	private void loadWord(String word) {
		// Phrase loads skip the modal loading dialog, so the page stays usable while a phrase
		// block shows its own progress bar.
		if (!phraseLoading) {
			showLoading(R.string.home_loading_word);
		}
		// Only one HttpTask is kept. Starting a lookup cancels whatever request held the slot.
		if (currentTask != null) {
			currentTask.cancelTask();
			currentTask = null;
		}
		// 附带用户授权信息查词
		String userAuthCode = "";
		// An empty auth code is sent when there is no user or the user has no stored auth value.
		if (user != null && !StringTool.isEmptyString(user.auth)) {
			userAuthCode = user.auth;
		}

		// Parameters are the key, the login flag and the auth code; the result comes back in
		// onSuccess2 or onFailure with task type 25.
		currentTask = new HttpTask(25, new Object[] { word, loggedIn, userAuthCode }, this);
		currentTask.execute(new String[] { "" });

	}

	/**
	 * 滚动到词组对应位置
	 * 
	 * @param itemPosition
	 *            词组,位置 从0开始
	 */
	private void scrollToPhrase(String uwid, int itemPosition) {
		try {
			int top = 0;

			// The offset is computed from the measured heights of the layouts above the phrases,
			// so it only works after layout has run.
			int baseInfoHeight = baseInfoLayout.getHeight();
			top += baseInfoHeight;

			// 词形变化
			View cxView = contentLayout.findViewById(R.id.wordDetailCxView);
			// The word-form block is optional and adds its height only when present.
			if (cxView != null) {
				top += cxView.getHeight();
			}

			// 边距
			top += 3 * DictionaryStyle.size10;

			// 词组在对应的偏移位置
			String tag = "phrase:" + uwid;

			// Phrase blocks are tagged "phrase:" plus their uwid. An unknown uwid finds no view
			// and nothing scrolls.
			PhraseView phraseView = (PhraseView) contentLayout.findViewWithTag(tag);
			if (phraseView != null) {
				// Each earlier phrase is assumed to have this block's height. Example: base 200
				// px, word forms 80 px, size10 10 px, block 60 px, index 2 gives 200 + 80 + 30 +
				// 120 = 430.
				int bottom = top + (phraseView.getHeight() * itemPosition);

				scrollView.smoothScrollTo(0, bottom);
				// Clicking the header goes through phraseClickListener tag 0, which queues the
				// phrase if needed and opens it.
				phraseView.getHeaderView().performClick();
			}

		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 显示上一个词条
	 */
	private void showPrevWord() {
		// Walks back over group headers. Example: list [h0, a1, h2, b3] with wordIndex 3 sees h2,
		// moves to 2, picks a1 and sets direction -1; wordIndex becomes 1 once a1 is shown.
		if (wordList != null && wordList.size() > 0) {
			if (wordIndex > 0) {
				MemoWord item = wordList.get(wordIndex - 1);

				while (item.isGroupHeader()) {
					wordIndex--;
					// Reaching the start while skipping headers puts wordIndex back and shows the
					// "first word" toast. Example: [h0, a1] at index 1 stays at 1.
					if (wordIndex <= 0) {
						wordIndex++;
						item = null;
						ToastHelper.getInstance().showToastById(this, R.string.word_detail_first, 1000);
						break;
					}
					item = wordList.get(wordIndex - 1);
				}

				if (item != null) {
					navigationDirection = -1;
					navigating = true;
					searchWord(item.getKey());
				}
			} else {
				ToastHelper.getInstance().showToastById(this, R.string.word_detail_first, 1000);
			}
		}
	}

	/**
	 * 显示下一个词条
	 */
	private void showNextWord() {
		// Forward counterpart of showPrevWord. Headers are skipped by advancing wordIndex, and the
		// final step is applied by showWordDetail.
		if (wordList != null) {
			int count = wordList.size();
			if (count > 0) {
				if (wordIndex < (count - 1)) {
					MemoWord item = wordList.get(wordIndex + 1);
					while (item.isGroupHeader()) {
						wordIndex++;
						// When header skipping reaches the last index, no lookup is made and the
						// "last word" toast appears.
						if (wordIndex >= (count - 1)) {
							item = null;
							ToastHelper.getInstance().showToastById(this, R.string.word_detail_last, 1000);
							break;
						}

						item = wordList.get(wordIndex + 1);
					}
					if (item != null) {
						navigationDirection = 1;
						navigating = true;
						searchWord(item.getKey());
					}
				} else {
					ToastHelper.getInstance().showToastById(this, R.string.word_detail_last, 1000);
				}
			}
		}
	}

	/**
	 * 检查会话状态
	 */
	private void checkSession() {

		// Runs only with a network connection. It uses its own listener, so currentTask and the
		// loading dialog are left alone.
		if (NetworkUtil.isNetworkAvailable()) {
			HttpTask task = new HttpTask(34, new HttpTaskListener() {

				@Override
				public void onSuccess2(int taskType, ResponseData responseData) {
					// A result value of 2 means the session is no longer valid, which leads to a
					// state refresh and the re-login dialog. Failures are ignored.
					if (DataBusiness.SUCCESS_CODE.equals(responseData.message)) {
						int result = (Integer) responseData.data;
						// 会话失效
						if (result == 2) {
							refreshUserState();
							showReloginDialog();
						}
					}
				}

				@Override
				public void onFailure(int code) {

				}

			});

			// The check time is saved right after the request starts, whatever its outcome.
			// isLoginCheckExpired in onSuccess2 compares against it.
			task.executeTask("");

			// 记录检查时间
			SettingsStore.getInstance().setLastLoginCheckTime(TimeUtils.getCurrentTime());
		}

	}

	/**
	 * 处理语音搜索结果
	 * 
	 * @param intent
	 */
	private void handleVoiceResult(Intent intent) {
		// The recognizer's candidate phrases are shown in a pick list, and the chosen one is
		// looked up like typed text.
		final ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		if (matches.isEmpty()) {
			ToastHelper.getInstance().showToastById(this, R.string.home_novoice_data, 1000);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.home_voice);
			int matchesCount = matches.size();
			final String[] items = new String[matchesCount];
			for (int i = 0; i < matchesCount; i++) {
				items[i] = matches.get(i);
			}
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The index is checked against the array before use, then the dialog closes in
					// every case.
					if (item >= 0 && item < items.length) {
						String word = items[item];
						searchWord(word);
					}
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示sdk初始化视图
	 */
	private void showSdkInitView() {
		// Switches to child 4 but hides its init content. The flipper stays there until a lookup
		// result or history page replaces it.
		dictFlipper.setDisplayedChild(4);
		initView.setVisibility(View.GONE);
	}

	/**
	 * 添加底部视图
	 */
	private void initBottomView() {
		bottomView = findViewById(R.id.detailBottomView);

		vocabularyFootView = findViewById(R.id.vocabularyFootView);
		// 生词本底部视图
		if (vocabularyMode) {
			// In vocabulary mode the neighbour-word bar is hidden. With updateIndexMode neither
			// footer is shown and the prev/next buttons stay unbound.
			bottomView.setVisibility(View.GONE);
			if (!updateIndexMode) {
				vocabularyFootView.setVisibility(View.VISIBLE);
				vocabularyLeftButton = (ImageView) findViewById(R.id.vocabularyLeftBtn);
				vocabularyRightButton = (ImageView) findViewById(R.id.vocabularyRightBtn);
				vocabularyLeftButton.setOnClickListener(this);
				vocabularyRightButton.setOnClickListener(this);
			}
		} else {
			// Only this branch creates prevKeyView and nextKeyView, so code that uses them runs
			// only outside vocabulary mode.
			bottomView.setVisibility(View.VISIBLE);
			vocabularyFootView.setVisibility(View.GONE);

			prevKeyView = (BaseTextView) findViewById(R.id.prevKeyTV);
			nextKeyView = (BaseTextView) findViewById(R.id.nextKeyTV);

			prevKeyView.setOnClickListener(this);
			nextKeyView.setOnClickListener(this);
		}

	}

	/**
	 * 添加到期信息视图
	 */
	private void initDeadlineView() {
		// Only binds views and listeners; showLoginPrompt fills them.
		deadlineView = findViewById(R.id.word_detail_deadline);
		loginNowText = (TextView) findViewById(R.id.login_now);
		tradeNowText = (TextView) findViewById(R.id.trade_now);
		deadlineTitleText = (TextView) findViewById(R.id.deadLineTitleTV);
		loginNowText.setOnClickListener(this);
		tradeNowText.setOnClickListener(this);
	}

	/**
	 * 添加Sdk初始化视图
	 */
	private void initInitView() {
		initView = findViewById(R.id.detailInitView);

	}

	/**
	 * 添加下载广告
	 */
	private void initDownloadNotice() {
		downloadNoticeView = findViewById(R.id.homeDownLoadNoticeView);
		downloadNoticeCloseButton = (ImageView) findViewById(R.id.homeDownLoadNoticeColseBtn);
		downloadNoticeText = (TextView) findViewById(R.id.homeDownLoadNoticeTV);
		// Starts hidden; updateDownloadNotice and the click handlers in onClick only ever hide it.
		downloadNoticeView.setVisibility(View.GONE);

		downloadNoticeCloseButton.setOnClickListener(this);
		downloadNoticeText.setOnClickListener(this);
	}

	/**
	 * 添加历史视图
	 */
	private void initHistoryView() {
		historyView = findViewById(R.id.word_detail_history);
		historyView.setVisibility(View.GONE);
		historyListView = (ListView) findViewById(R.id.historyListView);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A history row holds a uwid. It is resolved to its entry and searched by
				// dictionary id; an unknown uwid does nothing.
				DictionaryItem item = (DictionaryItem) historyAdapter.getItem(position);
				if (item != null) {
					WordDetail wordDetail = DictionaryManager.getInstance().getWordDetailByUwid(item.getUwid());
					if (wordDetail != null) {
						searchWord(wordDetail.getDictionaryId());
					}
				}
			}
		});
		// The activity is given to the adapter as a listener. onClick handles deleteAllBtn and
		// reads a uwid tag for deleteSingleIV.
		historyAdapter = new HistoryAdapter(this, this);
		historyListView.setAdapter(historyAdapter);
		historyNoneView = findViewById(R.id.historyNoneView);
	}

	/**
	 * 添加联想词视图
	 */
	private void initSuggestionView() {
		suggestionView = findViewById(R.id.word_detail_sugg);
		suggestionView.setVisibility(View.GONE);
		suggestionListView = (ListView) findViewById(R.id.suggestionListView);
		suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
				// Picking a suggestion runs a normal lookup, which hides the list by switching the
				// flipper.
				Suggestion item = (Suggestion) suggestionAdapter.getItem(pos);
				searchWord(item.getWord());
			}

		});
		suggestionAdapter = new SuggestionAdapter(this);
		suggestionListView.setAdapter(suggestionAdapter);
	}

	/**
	 * 初始化搜索栏
	 */
	private void initSearchBar() {

		titleView = findViewById(R.id.normal_title_view);
		leftTitleButton = (Button) titleView.findViewById(R.id.left_btn);
		rightTitleButton = (Button) titleView.findViewById(R.id.right_btn);
		centerTitleText = (BaseTextView) titleView.findViewById(R.id.centerTitle);

		// 返回菜单
		if (sdkMode) {
			// The right button is hidden in both branches; only the SDK branch also sets its text.
			rightTitleButton.setVisibility(View.GONE);
			rightTitleButton.setText(R.string.word_detail_start_app);
		} else {
			rightTitleButton.setVisibility(View.GONE);

		}

		// 搜索栏
		searchTitleView = findViewById(R.id.search_title_view);
		searchBackButton = (ImageButton) searchTitleView.findViewById(R.id.homeLeftBtn);
		searchBackButton.setImageResource(R.drawable.image_home);
		searchBackButton.setBackgroundResource(R.drawable.transparent);
		searchButton = (ImageButton) searchTitleView.findViewById(R.id.homeRightBtn);
		voiceButton = (ImageView) searchTitleView.findViewById(R.id.homeVoiceBtn);
		// The voice button starts invisible and not clickable, but the TextWatcher still swaps its
		// image and onClick still handles it.
		voiceButton.setVisibility(View.INVISIBLE);
		voiceButton.setClickable(false);
		// 搜索文本框
		searchEdit = (BaseEditText) searchTitleView.findViewById(R.id.word_detail_search_text);
		// Select-all on focus lets a new query replace the word shown after a lookup.
		searchEdit.setSelectAllOnFocus(true);

		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter or D-pad centre runs the lookup on key release only, so one press does not
				// search twice.
				if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
					String word = searchEdit.getText().toString();
					searchWord(word);
				}
				// Returning false lets the key event continue to the text field's own handling.
				return false;
			}

		});

		// 文本框改变时触发事件
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() != 0) {
					String currentKey = s.toString();
					// 显示联想词
					if (suggestionEnabled && !StringTool.isEmptyString(currentKey)) {
						// Suggestions are fetched on each text change while enabled. The page
						// switches only when the list is non-empty, otherwise the current page
						// stays.
						List<Suggestion> list = DictionaryManager.getInstance().getSuggestions(currentKey);
						if (list != null && list.size() > 0) {
							suggestionAdapter.setKeyword(currentKey);
							suggestionAdapter.setSuggestions(list);
							showSuggestions();
						}
					}
					voiceButton.setImageResource(R.drawable.image_del_btn_n);
				} else {
					voiceButton.setImageResource(R.drawable.image_voice);
					// Emptying the box, whether by the user or by code that calls setText(""),
					// always shows the history page.
					showHistory();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		leftTitleButton.setOnClickListener(this);
		searchBackButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);

		// This default can be overridden in onCreate by the "extra_show_search_title" extra
		// outside vocabulary mode.
		if (vocabularyMode) {
			searchTitleView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
			searchTitleView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The flipper must be bound first because every show helper switches it. initContentViews
		// must run before getPhraseAdapter is first used, since bindViews takes its layouts.
		dictFlipper = (ViewFlipper) findViewById(R.id.dictViewFlipper);
		initSearchBar();
		initContentViews();
		initBottomView();
		initDeadlineView();
		initSuggestionView();
		initHistoryView();
		initDownloadNotice();
		initInitView();

	}

	/**
	 * 初始化内容视图
	 */
	private void initContentViews() {
		wordDetailView = findViewById(R.id.word_detail_view);
		wordDetailView.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.detailSV);

		baseInfoLayout = (LinearLayout) findViewById(R.id.wordBaseView);
		contentLayout = (LinearLayout) findViewById(R.id.wordContentView);
	}

	
	/**
	 * 获取详细说明适配器
	 * 
	 * @return 适配器
	 */
	private WordDetailView getPhraseAdapter() {
		// Created lazily once. Click listeners, the user id and the content layouts are bound to
		// it, and the same instance renders main entries and phrase lists.
		if (phraseAdapter == null) {
			phraseAdapter = new WordDetailView(this);
			phraseAdapter.setPhraseClickListener(phraseClickListener);
			phraseAdapter.setClickListener(imageClickListener);
			phraseAdapter.setKeyword(userId);
			phraseAdapter.bindViews(baseInfoLayout, contentLayout, scrollView);
		}
		return phraseAdapter;
	}

	/**
	 * 更新离线下载通知
	 */
	private void updateDownloadNotice() {
		boolean showNotice = false;
		// A logged-in user never triggers showNotice.
		if (!loggedIn) {
			String notice = SettingsStore.getInstance().getDownloadNotice();
			if (!StringTool.isEmptyString(notice)) {
				// The stored value has the form "yyyyMMdd:flag". With no colon, or a colon at
				// index 0, the value is reset and treated as not seen.
				int index = notice.indexOf(":");
				if (index <= 0) {
					SettingsStore.getInstance().setDownloadNotice("");
					showNotice = true;
				} else if ("0".equals(notice.substring(index + 1)) && !TimeUtils.formatCurrentTime("yyyyMMdd").equals(notice.substring(0, index))) {
					// "D:0" with D not today means it was closed on an earlier day. "D:1", or a
					// ":0" written today, leaves showNotice false and hides the view.
					showNotice = true;
				}
			} else {
				showNotice = true;
			}
		}
		// Only hides the view; nothing here makes it visible again.
		if (!showNotice) {
			downloadNoticeView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示会话检查对话框
	 */
	private void showCheckSessionDialog() {
		final Dialog dlg = new Dialog(this, R.style.MyDialog);
		View v = View.inflate(this, R.layout.dialog_text, null);
		TextView titleText = (TextView) v.findViewById(R.id.dialog_title_text);
		TextView contentText = (TextView) v.findViewById(R.id.dialog_content_text);
		Button sureButton = (Button) v.findViewById(R.id.sureBtn);
		((Button) v.findViewById(R.id.cancelBtn)).setVisibility(View.GONE);
		// A single-button dialog: the cancel button is removed, and tapping outside also closes
		// it.
		sureButton.setText(R.string.check_session_sure);
		titleText.setText(R.string.category_item_tip04);
		contentText.setText(R.string.check_session_txt);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dlg.dismiss();
				if (NetworkUtil.isNetworkAvailable()) {
					showLoading(R.string.check_session_waiting);
					// Unlike checkSession, this check goes through currentTask and this listener,
					// so a successful type-34 reply in onSuccess2 repeats the last lookup.
					currentTask = new HttpTask(34, WordDetailActivity.this);
					currentTask.execute(new String[] { "" });
				} else {
					ToastHelper.getInstance().showToastById(WordDetailActivity.this, R.string.no_network, 1000);
				}
			}
		});
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(v);
		dlg.show();
	}

	/**
	 * 未初始化词典时显示Sdk初始化页面
	 */
	private void showInitPage() {
		// Runs only in SDK mode, before the dictionary init task ends.
		if (!SettingsStore.getInstance().isHasSdkDetailInit()) {
			dictFlipper.setDisplayedChild(4);
			initView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示单词释义界面
	 */
	private void showWordView() {
		// The word detail container is hidden separately at start and after login, so both the
		// flipper child and its visibility must be set.
		dictFlipper.setDisplayedChild(0);
		wordDetailView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示历史记录界面
	 */
	private void showHistory() {
		dictFlipper.setDisplayedChild(2);
		historyView.setVisibility(View.VISIBLE);

		// A null or empty adapter list shows the placeholder instead of the list.
		if (historyAdapter.getItems() == null || historyAdapter.getItems().size() == 0) {
			historyNoneView.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.GONE);
		} else {
			historyNoneView.setVisibility(View.GONE);
			historyListView.setVisibility(View.VISIBLE);
			// The list is positioned at its second row whenever history is shown with items.
			historyListView.setSelection(1);

		}
	}

	/**
	 * 显示联想词界面
	 */
	private void showSuggestions() {
		dictFlipper.setDisplayedChild(1);
		suggestionView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示到期时间界面
	 */
	private void showLoginPrompt() {
		// In quick-search mode the inherited openTool(3) is used instead of the deadline page.
		if (useAltMode) {
			// 快捷搜索方式时
			openTool(3);
		} else {

			dictFlipper.setDisplayedChild(3);
			deadlineView.setVisibility(View.VISIBLE);
			if (hasUser) {
				loginNowText.setVisibility(View.GONE);
				tradeNowText.setText(getString(R.string.account_buy_now));
			} else {
				loginNowText.setVisibility(View.VISIBLE);
				// For a signed-out device with a stored buyer name, an abbreviated name is shown
				// with a login link.
				String buyUserName = SettingsStore.getInstance().getBuyUserName();
				if (!StringTool.isEmptyString(buyUserName)) {
					// Three leading characters are shown, or one when the name starts with a
					// non-digit GBK character. Example: "13812345678" becomes "138...".
					int startIndex = 3;
					if (!StringTool.isDigitChar(buyUserName.charAt(0)) && StringTool.isValidGbk(buyUserName.substring(0, 1))) {
						startIndex = 1;
					}

					tradeNowText.setText(getString(R.string.login_buyed) + "(" + buyUserName.substring(0, startIndex) + "...)");
					loginNowText.setText(Html.fromHtml("<u>" + getString(R.string.account_buy_now) + "</u>"));
				}
			}

			String text = "";
			if (!loggedIn) {
				// Deadline HTML is built only when logged out, with the VIP variant chosen by
				// isVip. Logged-in users get an empty title.
				if (isVip) {
					text = AppModeUtils.buildDeadlineHtml(this, hasUser, true);
				} else {
					text = AppModeUtils.buildDeadlineHtml(this, hasUser, false);
				}
			}

			if (!StringTool.isEmptyString(text)) {
				deadlineTitleText.setText(Html.fromHtml(text));
			} else {
				deadlineTitleText.setText(text);
			}
		}
	}

	/**
	 * 重新登录
	 */
	public void showReloginDialog() {
		// The user state is refreshed first. Confirming opens login with request code 27, whose
		// result onActivityResult handles.
		refreshUserState();
		final Dialog dlg = new Dialog(this, R.style.MyDialog);
		View v = View.inflate(this, R.layout.dialog_text, null);
		TextView tv = (TextView) v.findViewById(R.id.dialog_content_text);
		tv.setText(R.string.home_relogin);
		Button btn = (Button) v.findViewById(R.id.sureBtn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openLogin();
				dlg.dismiss();
			}
		});
		btn = (Button) v.findViewById(R.id.cancelBtn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
		dlg.setContentView(v);
	}

	/**
	 * 设置标题，Sdk模式下显示应用名称
	 */
	private void updateTitle(String title) {
		// In SDK mode the title always shows the app name, whatever word is passed.
		if (sdkMode) {
			centerTitleText.setText(R.string.app_name);
		} else {
			centerTitleText.setText(title);
		}
	}

	/**
	 * 显示单词释义
	 * 
	 * @param wordDetail
	 */
	private void showWordDetail(WordDetail wordDetail) {
		// 显示当前选定单词
		if (wordDetail != null) {
			// A non-null result is rendered. A null call reuses the entry WordDetailView already
			// holds, which is how onResume and the login/purchase results redraw the page.
			getPhraseAdapter().showWordInfo(userId, wordDetail, messageHandler);
		}

		// 生词本模式
		if (vocabularyMode) {
			// 处于前进与后退单词索引赋值
			if (navigating) {

				// The move is applied once per navigation. Example: wordIndex 1 with direction 1
				// becomes 2, and the filter version follows.
				wordIndex = wordIndex + navigationDirection;
				if (memoFilter != null) {
					memoFilter.setVersion(wordIndex);
				}
				navigating = false;
			}
		} else {
			// The title, box and neighbour bar always follow the adapter's current entry, not the
			// argument.
			WordDetail currentWord = getPhraseAdapter().getWordInfo();
			// 词条显示
			if (currentWord != null) {
				String altWordCode = currentWord.getAltWord();
				String headwordCode = currentWord.getHeadword();

				String altWord = currentWord.getLocalizedAltWord();
				String headWord = currentWord.getLocalizedHeadword();

				// If there is neither a previous nor a next entry, the bar is hidden.
				if (StringTool.isEmptyString(altWordCode) && StringTool.isEmptyString(headwordCode)) {
					bottomView.setVisibility(View.GONE);
				} else {
					prevKeyView.setSpecialCode(StringTool.isSpecialCode(altWordCode));
					nextKeyView.setSpecialCode(StringTool.isSpecialCode(headwordCode));
					prevKeyView.setText(altWord);
					nextKeyView.setText(headWord);

					// Raw codes go into the tags for the next lookup, while the text shows
					// localized words.
					prevKeyView.setTag(altWordCode);
					nextKeyView.setTag(headwordCode);
					bottomView.setVisibility(View.VISIBLE);
				}

				// Suggestions are turned off around setText and turned back on right after, so
				// filling the box does not open the suggestion page.
				suggestionEnabled = false;
				// 文本框设置
				searchEdit.setClearEnabled(StringTool.isValidGbk(currentWord.getWord()));
				searchEdit.setText(currentWord.getWord());

				// 标题栏设置
				centerTitleText.setSpecialCode(StringTool.isValidGbk(currentWord.getWord()));
				this.updateTitle(currentWord.getWord());

				StringTool.moveCaretToEnd(searchEdit);

				suggestionEnabled = true;

				// 更新历史WordDetail
				showWordResult(currentWord);

				// 显示离线下载通知
				updateDownloadNotice();

			} else if (!vocabularyMode && showSearchTitle) {
				// 没有查询该词时，显示历史
				showHistory();
			}
		}
	}

	/**
	 * 显示查词结果
	 * 
	 * @param wordDetail
	 */
	private void showWordResult(WordDetail wordDetail) {
		// 存入历史并更新历史列表
		MemoWord memoWord = wordDetail.getMemoItem();
		if (memoWord != null) {
			// The history list is reloaded only when the save reports success. An entry with no
			// memo item is not recorded.
			if (MemoDao.saveHistory(memoWord)) {
				List<DictionaryItem> list = MemoDao.getHistoryWordsWithMemo();
				historyAdapter.setItems(list);
			}
		}
	}
	
	/**
	 * 结束词组任务
	 * @param phraseStatus 词组查询状态
	 */
	private void endPhraseTask(int phraseStatus) {
		// Ends the phrase at the head of the work. Status 3 shows the retry label and status 2
		// hides both the bar and the label; then the next queued phrase starts.
		if (currentPhraseView == null) {
			return;
		}
		String phraseUwid = currentPhraseView.getTitle();
		Logger.debug(TAG,"endCurPhraseTask phraseUwid=" + phraseUwid);
		currentPhraseView.setPosition(phraseStatus);
		// 设置进度条和标识状态
		if (phraseStatus == 3) {
			//点击下载
			currentPhraseView.getProgressBar().setVisibility(View.GONE);
			currentPhraseView.getLabel().setVisibility(View.VISIBLE);
		} else if (phraseStatus == 2) {
			//下载成功
			currentPhraseView.getProgressBar().setVisibility(View.GONE);
			currentPhraseView.getLabel().setVisibility(View.GONE);
		}
		// phraseLoading is cleared before playNextPhrase, which sets it again only if another
		// phrase is waiting.
		phraseLoading = false;
		playNextPhrase();
	}

	/**
	 * 将词组添加到异步线程队列中
	 */
	private void enqueuePhrase(PhraseView phraseView) {
		//下载任务状态信息
		if(phraseView == null) {
			return;
		}
		Logger.debug(TAG, "加入队列,uwid=" + phraseView.getTitle());
		// Marks the block as loading and shows its progress bar, even if it is only waiting in the
		// queue.
		phraseView.setPosition(1);
		phraseView.getProgressBar().setVisibility(View.VISIBLE);
		phraseView.getLabel().setVisibility(View.GONE);
		
		// A null queue means no phrase load is running, so this call creates the queue and starts
		// loading. A non-null queue means a load is running, and the phrase only waits.
		boolean needSearchWord = true;
		//未初始化队列phraseQueue
		if (phraseQueue == null) {
			phraseQueue = new ArrayList<PhraseView>();
		} else {
			//已存在相应线程则等待
			needSearchWord = false;
		}
		phraseQueue.add(phraseView);
		if (needSearchWord) {
			Logger.debug(TAG, "开始加载词组");
			playNextPhrase();
		}
	}
	
	/**
	 * 取消当前词组下载任务
	 */
	private void stopPhraseQueue() {
		Logger.debug(TAG, "stopPhraseQueue");
		//停止词组查询
		phraseLoading = false;

		// 清除查询队列
		if (phraseQueue != null) {
			// Cancelling also stops currentTask, which may be a main lookup rather than a phrase
			// load.
			phraseQueue.clear();
		}
		phraseQueue = null;
		
		//停止查词任务
		if (currentTask != null) {
			currentTask.cancelTask();
			currentTask = null;
		}
	}
	
	/**
	 * 启动下一个词组查询任务
	 */
	private void playNextPhrase() {
		// Phrases load first in, first out, by the phrase view's title (its uwid). When the queue
		// runs dry it is set to null so the next enqueue starts a new run.
		if (!StringTool.isListEmpty(phraseQueue)) {
			// 取出第一个词组下载
			currentPhraseView = phraseQueue.get(0);
			phraseLoading = true;
			phraseQueue.remove(0);
			// phraseLoading is already true here, so loadWord skips the loading dialog.
			loadWord(currentPhraseView.getTitle());
		} else {
			// 清除队列
			phraseQueue = null;
		}
	}
	
	
	/**
	 * 处理查词结果
	 * 
	 * @param wordDetail
	 *            查词结果
	 */
	private void handleWordResult(WordDetail wordDetail) {
		// Status codes: "0" success, "1" load failure, "2" re-login, "3" login required, "4" no
		// such word, "6" session check. Any other code is ignored.
		String code = wordDetail.getStatus();
		// 成功
		if ("0".equals(code)) {
			if (!StringTool.isEmptyString(wordDetail.getDictionaryId())) {
				// The daily counter goes up only for entries not yet in history. This check runs
				// before showWordDetail saves the entry, so only a first lookup counts.
				if (!MemoDao.isUwidInHistory(wordDetail.getDictionaryId())) {
					AppModeUtils.incrementDailyCount();
				}
			}
			// 显示词组词条
			if (phraseLoading) {

				// A phrase result is added inside the phrase block instead of replacing the page.
				// A null list marks the phrase as failed.
				View resultView = getPhraseAdapter().buildEntryList(wordDetail);
				if (resultView != null) {
					currentPhraseView.getContainer().addView(resultView);
					endPhraseTask(2);
				} else {
					endPhraseTask(3);
				}
				
			} else {
				showWordView();
				//保存历史并显示释义
				showWordDetail(wordDetail);
			}
		}
		// 加载失败
		else if ("1".equals(code)) {
			// Phrase failures are shown on the block; main lookup failures are shown as a toast.
			if (phraseLoading) {
				endPhraseTask(3);
			} else {
				ToastHelper.getInstance().showToastById(this, R.string.home_loading_word_fail, 1000);
			}
		}
		// 重新登录
		else if ("2".equals(code)) {
			if (phraseLoading) {
				endPhraseTask(3);
			}
			// Auth problems also drop the remaining phrase queue and any running task before the
			// dialog appears.
			stopPhraseQueue();
			showReloginDialog();
		}
		// 要登录
		else if ("3".equals(code)) {
			if (phraseLoading) {
				endPhraseTask(3);
			}
			stopPhraseQueue();
			showLoginPrompt();
		}
		// 无此词
		else if ("4".equals(code)) {
			if (phraseLoading) {
				endPhraseTask(3);
			} else {
				ToastHelper.getInstance().showToastById(this, R.string.home_no_word, 1000);
			}
		}
		// Session时间检查
		else if ("6".equals(code)) {
			// Status "6" leads to the session check dialog, whose confirm button sends a type-34
			// request.
			showCheckSessionDialog();
		}
	}

	/**
	 * 	处理查词结果
	 */
	@Override
	public void onSuccess2(int taskType, ResponseData responseData) {
		
		// Every task type first closes the dialog and frees the single task slot, so a follow-up
		// lookup can start a new one.
		dismissLoadingDialog();
		currentTask = null;

		// 查词
		if (taskType == 25) {
			Logger.debug(TAG, "OnHttpResponse 查词结果返回");
			
			// 处理查词的结果
			if (DataBusiness.SUCCESS_CODE.equals(responseData.message)) {
				// The data is cast to WordDetail only after the success message check.
				WordDetail wordDetail = (WordDetail) responseData.data;

				handleWordResult(wordDetail);

				// 检查Session
				if (hasUser) {
					// After a successful lookup by a known user, a background session check runs
					// if the stored check time has expired.
					if (SettingsStore.getInstance().isLoginCheckExpired()) {
						checkSession();
					}
				}
			} else {
				// A non-success reply is handled like a network failure, shown either on the
				// phrase block or as a toast.
				if (phraseLoading) {
					endPhraseTask(3);
				} else {
					ToastHelper.getInstance().showToastById(this, R.string.home_loading_word_fail, 1000);
				}
			}
			// Suggestions are turned back on after every type-25 reply, matching the switch-off in
			// searchWord.
			suggestionEnabled = true;
		}
		// 加载词典
		else if (taskType == 32769) {
			// With the dictionary ready, the init view is shown and the key from the intent is
			// looked up. An empty key leads to history.
			Logger.info(TAG, "sdk查词结果页初始化结束");
			showSdkInitView();			
			// 初始化完成后查询当前词条
			searchWord(currentSearchKey);

		}
		// 检查会话状态
		else if (taskType == 34) {
			// A successful session check repeats the last lookup.
			dismissLoadingDialog();
			if (DataBusiness.SUCCESS_CODE.equals(responseData.message)) {
				ToastHelper.getInstance().showToastById(this, R.string.check_session_success, 1000);
				searchWord(currentSearchKey);
			}
			// 失败
			else {
				ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
			}
		}
		// 获取产品信息
		else if (taskType == 36) {
			// A successful product info reply opens the purchase page with request code 5.
			if (responseData.success) {
				Intent intent = new Intent();
				intent.setClass(WordDetailActivity.this, ProductTradeActivity.class);
				startActivityForResult(intent, 5);
			} else {
				ToastHelper.getInstance().showToastById(this, R.string.home_loading_word_fail, 1000);
			}
		}
	}

	/**
	 * 处理查词错误
	 */
	@Override
	public void onFailure(int taskType) {
		// Failures release the task slot the same way as successes. A failed dictionary init still
		// proceeds to the first lookup.
		dismissLoadingDialog();
		currentTask = null;
		
		// 查词
		if (taskType == 25) {
			Logger.debug(TAG, "OnHttpError 查词结果返回");
			// Same routing as a failed reply: the phrase block or a toast.
			if (phraseLoading) {
				endPhraseTask(3);
			}
			else {
				ToastHelper.getInstance().showToastById(this, R.string.home_loading_word_fail, 1000);
			}
			suggestionEnabled = true;
		}
		// 加载词典
		else if (taskType == 32769) {
			showSdkInitView();
			Logger.info(TAG, "sdk查词结果页初始化结束");
			// 初始化完成后查询当前词条
			searchWord(currentSearchKey);
		}
		// 检查会话状态
		else if (taskType == 34) {
			dismissLoadingDialog();
			ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
		} else if (taskType == 36) {
			ToastHelper.getInstance().showToastById(this, R.string.home_loading_word_fail, 1000);
		}
	}

	@Override
	public void onClick(View view) {
		// Handles taps from the title bar, search bar, history delete controls, download notice,
		// deadline page and both footers.
		switch (view.getId()) {
		// 清空历史
		case R.id.deleteAllBtn:
			// The box is cleared even when the reset fails, which still shows history through the
			// TextWatcher.
			if (MemoDao.resetHistoryStatus()) {
				historyAdapter.setItems(null);
				showHistory();
			}
			searchEdit.setText("");
			break;
		// 删除单个历史
		case R.id.deleteSingleIV:
			// The tag carries the uwid of the history row to mark as done. A null reloaded list
			// clears the box instead.
			String uwid = (String) view.getTag();
			if (MemoDao.markHistoryDone(uwid)) {
				List<DictionaryItem> list = MemoDao.getHistoryWordsWithMemo();
				if (list != null) {
					historyAdapter.setItems(list);
					showHistory();
				} else {
					searchEdit.setText("");
				}
			}
			break;
		// 离线包
		case R.id.homeDownLoadNoticeColseBtn:
			// ":0" records a dismissal for today. updateDownloadNotice shows it again only on a
			// later day.
			String date = TimeUtils.formatCurrentTime("yyyyMMdd");
			SettingsStore.getInstance().setDownloadNotice(date + ":0");
			downloadNoticeView.setVisibility(View.GONE);
			break;
		case R.id.homeDownLoadNoticeTV:
			// ":1" records that the download page was opened, and updateDownloadNotice then keeps
			// the notice hidden.
			SettingsStore.getInstance().setDownloadNotice(TimeUtils.formatCurrentTime("yyyyMMdd") + ":1");
			downloadNoticeView.setVisibility(View.GONE);
			startActivity(new Intent(this, NewOffLineDownActivity.class));
			break;
		// 左侧按钮 -返回
		case R.id.homeLeftBtn:
		case R.id.left_btn:
			finish();
			break;
		case R.id.homeRightBtn:
			searchWord(searchEdit.getText().toString());
			break;
		case R.id.homeVoiceBtn:
			// The same button clears a non-empty query, or starts voice input when the box is
			// empty.
			if (searchEdit.getText().length() == 0) {
				startVoiceSearch();
			} else {
				searchEdit.setText("");
			}
			break;
		case R.id.login_now:
			openTrade();

			break;
		case R.id.nextKeyTV:
			// Tags are set by showWordDetail. An empty tag means there is no neighbour, so nothing
			// is searched.
			String nextKey = (String) nextKeyView.getTag();
			if (!StringTool.isEmptyString(nextKey)) {
				searchWord(nextKey);
			}

			break;
		case R.id.prevKeyTV:
			String prevKey = (String) prevKeyView.getTag();
			if (!StringTool.isEmptyString(prevKey)) {
				searchWord(prevKey);
			}
			break;
		case R.id.trade_now:
			// Users with an account go to purchase. Otherwise a stored buyer name leads to login
			// with a bind-phone hint, and with no buyer name the purchase page opens.
			if (hasUser) {
				Intent intent = new Intent();
				intent.setClass(WordDetailActivity.this, ProductTradeActivity.class);
				startActivityForResult(intent, 5);
			} else {

				String buyUserName = SettingsStore.getInstance().getBuyUserName();
				if (!StringTool.isEmptyString(buyUserName)) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("tipBindPhone", true);
					startActivityForResult(intent, 27);
				} else {
					Intent intent = new Intent();
					intent.setClass(WordDetailActivity.this, ProductTradeActivity.class);
					startActivityForResult(intent, 5);
				}
			}
			break;
		case R.id.vocabularyLeftBtn:
			showPrevWord();

			break;
		case R.id.vocabularyRightBtn:
			showNextWord();

			break;
		default:
			break;
		}
	}

	/**
	 * 启动语音
	 */
	private void startVoiceSearch() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.home_start_voice));
			// Results come back through request code 0 to handleVoiceResult.
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			try {
				// With no speech recognizer installed, a yes/no dialog appears. "Yes" opens a
				// download page for a voice search app in a viewer.
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(getString(R.string.tip));
				alertDialog.setMessage(getString(R.string.home_voice_msg));
				alertDialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("https://voice.example/phone/files/Voice_Search.apk");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
				alertDialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * 登录
	 */
	public void openLogin() {

		// 跳转登录页面
		Intent intent = new Intent(this, LoginActivity.class);
		// The bind-phone hint and source code 2 go to the login screen, and its result comes back
		// as request 27.
		intent.putExtra("tipBindPhone", true);
		intent.putExtra("loginRequestFrom", 2);
		startActivityForResult(intent, 27);
	}

	/**
	 * 购买
	 */
	public void openTrade() {
		// A stored buyer name leads straight to purchase (request 5). Without one the user is sent
		// to log in first (request 27).
		String buyUserName = SettingsStore.getInstance().getBuyUserName();
		if (!StringTool.isEmptyString(buyUserName)) {
			Intent intent = new Intent();
			intent.setClass(WordDetailActivity.this, ProductTradeActivity.class);
			startActivityForResult(intent, 5);
		} else {

			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("tipBindPhone", true);
			startActivityForResult(intent, 27);
		}

	}

}
