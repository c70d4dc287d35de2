/*
 * Shows the words of one memo category in a list and lets the user sort them, search them by
 * prefix, change each word's familiarity level and mark a row to resume from. onCreate looks up
 * the category from the intent extras and loads or builds a SyncState. That state holds the chosen
 * sort key and direction and the marked row. reloadWords then fetches words on a worker thread, or
 * takes a given list, and posts them to the handler, which applies the mark, fills the adapter and
 * updates the sort menu through updateSortViews. Clicks from the bar, the sort popup, the
 * familiarity panel and the list rows all go through onClick. Starting a search snapshots the
 * current list into allWords so that cancelling can restore it without another query.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dao.MemoDao;
import app.wordbook.list.KeyComparator;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.CategoryImageView;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.memo.MemoWordAdapter;
import cn.telleto.android.digitize.memo.SyncState;
import cn.telleto.android.digitize.tools.DensityUtils;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.view.LoadingDialog;
import cn.telleto.android.digitize.view.MyImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks for its own bar, the popup's sort entries and the familiarity panel. It also
 * handles row ids such as familiarIV and wordSoundIV, which initViews does not wire; the activity
 * is passed to the MemoWordAdapter constructor for both arguments.
 */
public class MemoWordActivity extends BaseActivity implements View.OnClickListener {
	private Button leftBtn;
	private TextView titleView;
	private Button rightBtn;
	
	private View contentView;
	private View filterView;
	private Button expandBtn;
	private Button showPhraseBtn; 
	private ImageButton searchBtn;
	private View searchView;
	private ImageView searchCancelBtn;
	private EditText searchText;
	private ImageView cancelBtn;
	private ListView wordListView;
	private MemoWordAdapter wordAdapter;
	
	private PopupWindow filterPopup;
	/**
	 * Overlay holding the five familiarity buttons and the mark button. showFamiliarPanel places
	 * it over the touched row and resetFamiliarPanel hides it.
	 */
	private View familiarBtnView = null;
	private ImageView markBtn = null;
	private ImageView familiarBtn01 = null;
	private ImageView familiarBtn02 = null;
	private ImageView familiarBtn03 = null;
	private ImageView familiarBtn04 = null;
	private ImageView familiarBtn05 = null;
	private View sortByRandomView;
	private View sortByFamiliarStobView;
	private View sortByFamiliarBtosView;
	private View sortByLetterAtozView;
	private View sortByLetterZtoaView;
	private View sortByDateYtojView;
	private View sortByDateJtoyView;
	
	/**
	 * Row view the panel was last opened over, null until then. resetFamiliarPanel restores its
	 * hidden views, and updateFamiliarLevel writes the new icon into its view holder.
	 */
	private View currentItemView = null;
	/**
	 * Adapter position of the current row, also set by plain item clicks. It is used as the word
	 * index in updateFamiliarLevel and as the row saved by markCurrentPosition.
	 */
	private int currentPosition = 0;
	private LoadingDialog loadingDialog9;
	
	/**
	 * True from the moment search starts until it is cancelled; passed on to openWordDetail.
	 */
	private boolean searching = false;
	/**
	 * Adapter items captured when search starts. filterWords sorts a copy of it, and cancelling
	 * search reloads from it.
	 */
	private List<MemoWord> allWords;
	
	/**
	 * Per-category list state, as the code uses it: pendingCount picks the sort key (1 date, 2
	 * letter, 3 familiarity, 4 random), autoSync picks the direction, version holds the marked row
	 * (-1 for none), and failedCount/forceSync record the key and direction that were in force
	 * when the mark was saved.
	 */
	private SyncState memoSession = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.memo_word);
		initViews();
		// The views are not laid out yet, so getWidth returns 0 and the 266 dp fallback applies;
		// updateSortViews calls this again after words load.
		adjustButtonMargins();
		
		Intent intent = getIntent();
		String categoryId = intent.getStringExtra("extra_cate_id");
		String uid = intent.getStringExtra("extra_uid");
		// If no category matches, memoSession stays null and the list stays empty.
		MemoCategory mc = MemoDao.getCategoryByAuthAndId(uid, categoryId);
		if(mc != null) {
			titleView.setText(mc.getName());
			// Loads a saved state for this category. When there is none, the default uses sort key
			// 1 with autoSync true (the same pair the sortByDate_JTOY entry sets) and version -1
			// for no mark.
			this.memoSession = MemoDao.getCategoryFilter(1, mc.getSyncTime(), mc.getParentId());
			if(this.memoSession == null) {
				this.memoSession = new SyncState();
				this.memoSession.setToken(mc.getSyncTime()); //UID
				this.memoSession.setPendingCount(1);
				this.memoSession.setAutoSync(true);
				this.memoSession.setVersion(-1);
				this.memoSession.setMaxRetry(1);
			}
			// These are set even on a loaded state, because reloadWords passes userName, token and
			// syncCount to MemoDao.getWordsForSync.
			this.memoSession.setSyncCount(mc.getParentId());
			this.memoSession.setSyncTag(mc.getName()); //MemoWord列表的名称
			this.memoSession.setUserName(mc.getColorHex());
			// Passing null makes reloadWords query MemoDao rather than reuse a list.
			this.reloadWords(null);
			// The category's count is cleared both in memory and through MemoDao, keyed by its
			// sort order.
			if(mc.getCount() > 0) {
				mc.setCount(0);
				MemoDao.updateCategoryAddCount(mc.getSortOrder(), 0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DigitizeApplication app = DigitizeApplication.getInstance();
		int tabIndex = app.getTabIndex();
		// A row index left in DigitizeApplication becomes the new mark if it is within the list
		// and differs from the current one. It is consumed by resetting it to -1. Example: index 7
		// with 20 items and version 3 sets version 7, marks row 7 and scrolls there. This mark is
		// kept only in memory and is not passed to saveCategoryFilter.
		if(tabIndex >= 0 && tabIndex != this.memoSession.getVersion() && tabIndex < this.wordAdapter.getCount()) {
			this.memoSession.setVersion(tabIndex);
			app.setTabIndex(-1);
			wordAdapter.setExpandedPosition(tabIndex, false);
			wordAdapter.setMarkedPosition(tabIndex, true);
			this.wordListView.setSelection(tabIndex);
		}else if(app.isBootCompleted()) {
			app.setBootCompleted(false);
			this.reloadWords(null);
		}
		this.dismissFilterPopup();
		this.resetFamiliarPanel();
		refreshUserState();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The whole current list is handed to the application so the detail screen can move
		// through it. The row is found two parents above the icon, which ties this code to the row
		// layout's nesting.
		case R.id.lookWordDetailIV:
            List<MemoWord> words = wordAdapter.getItems();
            if(words != null && words.size() > 0) {
                DigitizeApplication.getInstance().setMemoList(words);
                View itemView = (View)v.getParent().getParent();
                int position = this.wordListView.getPositionForView(itemView);
                openWordDetail(position, this.titleView.getText().toString(), this.searching, this.memoSession);
            }
			break;
		case R.id.wordSoundIV:
			// The row's sound icon is a MyImageView carrying the url, local path and title passed
			// to loadNamedImage.
			MyImageView myImageView = (MyImageView)v;
			loadNamedImage(myImageView.getUrl(), myImageView.getLocalPath(), myImageView.getTitle());
			break;
		case R.id.familiarIV:
			this.dismissFilterPopup();
			this.showFamiliarPanel(v);
			break;
		case R.id.familiarBtn01:
			this.updateFamiliarLevel(1);
			break;
		case R.id.familiarBtn02:
			this.updateFamiliarLevel(2);
			break;
		case R.id.familiarBtn03:
			this.updateFamiliarLevel(3);
			break;
		case R.id.familiarBtn04:
			this.updateFamiliarLevel(4);
			break;
		case R.id.familiarBtn05:
			this.updateFamiliarLevel(5);
			break;
		case R.id.markBtn:
			this.markCurrentPosition();
			break;
		case R.id.memoExpandBtn:
			this.toggleFilterPopup();
			this.resetFamiliarPanel();
			break;
		// Flips whether extra definitions are shown; the label names what the next tap will do.
		// initViews starts with them shown and the label set to hidePhrase.
		case R.id.memoShowPhraseBtn:
			boolean showMoreDefine = wordAdapter.isShowMoreDefine();
			if(showMoreDefine) {
				showPhraseBtn.setText(R.string.showPhrase);
			}else {
				showPhraseBtn.setText(R.string.hidePhrase);
			}
			wordAdapter.setShowMoreDefine(!showMoreDefine, true);
			this.resetFamiliarPanel();
			this.dismissFilterPopup();
			break;
		// allWords must be captured before filterWords("") empties the adapter, or the list would
		// be lost. Setting empty text first only hides the clear icon through the watcher and does
		// not filter.
		case R.id.memoSearchBtn:
			this.filterView.setVisibility(View.GONE);
			this.searchView.setVisibility(View.VISIBLE);
			this.searchText.setText("");
			this.rightBtn.setVisibility(View.INVISIBLE);
			this.resetFamiliarPanel();
			this.dismissFilterPopup();
			this.allWords = this.wordAdapter.getItems();
			this.filterWords("");
			break;
		// Leaving search restores the snapshot. If it is null or empty, reloadWords queries
		// MemoDao instead.
		case R.id.memoSearchCancelBtn:
			this.filterView.setVisibility(View.VISIBLE);
			this.searchView.setVisibility(View.GONE);
			this.rightBtn.setVisibility(View.VISIBLE);
			this.resetFamiliarPanel();
			this.searching = false;
			this.wordAdapter.setEditMode(false);
			this.reloadWords(this.allWords);
			break;
		// Clearing the field only hides the clear icon through the watcher; the last filtered
		// results stay on screen.
		case R.id.cancleBtn:
			this.searchText.setText("");
			break;
		case R.id.left_btn:
			this.finish();
			break;
		// The edit screen opens only when the list has words. The whole SyncState goes in "CF" and
		// its token in "UID".
		case R.id.right_btn:
			List<MemoWord> mList = this.wordAdapter.getItems();
			if(mList != null && mList.size() > 0 && this.memoSession != null) {
				Intent intent = new Intent(this, EditWordActivity.class);
				intent.putExtra("CF", this.memoSession);
				intent.putExtra("UID", this.memoSession.getToken());
				startActivity(intent);
			}
			break;
		// Each sort entry sets the key in pendingCount and the direction in autoSync, then reloads
		// from MemoDao. The handler keeps the mark only if this pair matches the one saved with
		// it.
		case R.id.sortByDate_JTOY:
			this.memoSession.setPendingCount(1);
			this.memoSession.setAutoSync(true);
			this.reloadWords(null);
			break;
		case R.id.sortByDate_YTOJ:
			this.memoSession.setPendingCount(1);
			this.memoSession.setAutoSync(false);
			this.reloadWords(null);
			break;
		case R.id.sortByFamiliar_BTOS:
			this.memoSession.setPendingCount(3);
			this.memoSession.setAutoSync(true);
			this.reloadWords(null);
			break;
		case R.id.sortByFamiliar_STOB:
			this.memoSession.setPendingCount(3);
			this.memoSession.setAutoSync(false);
			this.reloadWords(null);
			break;
		case R.id.sortByLetter_ZTOA:
			this.memoSession.setPendingCount(2);
			this.memoSession.setAutoSync(true);
			this.reloadWords(null);
			break;
		case R.id.sortByLetter_ATOZ:
			this.memoSession.setPendingCount(2);
			this.memoSession.setAutoSync(false);
			this.reloadWords(null);
			break;
		case R.id.sortByRandom:
			// Random changes only the key and leaves autoSync as it was.
			this.memoSession.setPendingCount(4);
			this.reloadWords(null);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only an OK result for request code 27 is handled. If the returned intent has bindPhone
		// set, that same intent, extras included, is retargeted to AccountManagerActivity.
		if(resultCode == RESULT_OK && requestCode == 27) {
			refreshUserState();
			if(intent != null && intent.getBooleanExtra("bindPhone", false)) {
				intent.setClass(this, AccountManagerActivity.class);
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void initViews() {
		leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.centerTitle);
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setText(R.string.memo_edit);
		rightBtn.setVisibility(View.VISIBLE);
		this.contentView = findViewById(R.id.wordContentView);
		
		this.filterView = findViewById(R.id.memoFilterView);
		this.expandBtn = (Button) findViewById(R.id.memoExpandBtn);
		this.expandBtn.setOnClickListener(this);
		this.showPhraseBtn = (Button) findViewById(R.id.memoShowPhraseBtn);
		this.showPhraseBtn.setOnClickListener(this);
		this.searchBtn = (ImageButton) findViewById(R.id.memoSearchBtn);
		this.searchBtn.setOnClickListener(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View popView = (View) inflater.inflate(R.layout.memo_filter_view, null);
		// The popup is 106 dp wide and wraps its height. Its sort entries live in popView, so they
		// are looked up there and not in the activity layout.
		this.filterPopup = new PopupWindow(popView, DensityUtils.dipToPx(this, 106), LayoutParams.WRAP_CONTENT);
		this.sortByDateJtoyView = popView.findViewById(R.id.sortByDate_JTOY);
		this.sortByDateJtoyView.setOnClickListener(this);
		this.sortByDateYtojView = popView.findViewById(R.id.sortByDate_YTOJ);
		this.sortByDateYtojView.setOnClickListener(this);
		this.sortByLetterAtozView = popView.findViewById(R.id.sortByLetter_ATOZ);
		this.sortByLetterAtozView.setOnClickListener(this);
		this.sortByLetterZtoaView = popView.findViewById(R.id.sortByLetter_ZTOA);
		this.sortByLetterZtoaView.setOnClickListener(this);
		this.sortByFamiliarStobView = popView.findViewById(R.id.sortByFamiliar_STOB);
		this.sortByFamiliarStobView.setOnClickListener(this);
		this.sortByFamiliarBtosView = popView.findViewById(R.id.sortByFamiliar_BTOS);
		this.sortByFamiliarBtosView.setOnClickListener(this);
		this.sortByRandomView = popView.findViewById(R.id.sortByRandom);
		this.sortByRandomView.setOnClickListener(this);
		
		this.searchView = findViewById(R.id.memoSearchView);
		this.searchCancelBtn = (ImageView) findViewById(R.id.memoSearchCancelBtn);
		this.searchCancelBtn.setOnClickListener(this);
		this.searchText = (EditText) findViewById(R.id.searchText);
		// Every non-empty change re-filters the list; empty text only hides the clear icon.
		this.searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() > 0) {
					cancelBtn.setVisibility(View.VISIBLE);
					filterWords(s.toString());
				}else {
					cancelBtn.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		this.cancelBtn = (ImageView) findViewById(R.id.cancleBtn);
		this.cancelBtn.setOnClickListener(this);
		
		this.wordListView = (ListView) findViewById(R.id.wordListView);
		// Group header rows ignore taps. Tapping the expanded row collapses it (-1) and tapping
		// any other row expands that row instead.
		this.wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MemoWord word = (MemoWord)wordAdapter.getItem(position);
				if(!word.isGroupHeader()) {
					currentPosition = position;
					if (position == wordAdapter.getExpandedPosition()) {						
						wordAdapter.setExpandedPosition(-1, true);						
					} else {
						wordAdapter.setExpandedPosition(position, true);		
					}
				}
			}
			
		});
		this.wordAdapter = new MemoWordAdapter(this, this);
		this.wordListView.setAdapter(this.wordAdapter);
		// Any scroll callback closes the sort popup.
		this.wordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				dismissFilterPopup();
			}
		});
		
		this.familiarBtnView = findViewById(R.id.familiarBtnView);
		// While the panel is visible, a touch down that reaches the panel itself closes it and
		// consumes the event.
		this.familiarBtnView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN && familiarBtnView.getVisibility() == View.VISIBLE) {
					resetFamiliarPanel();
					return true;
				}
				return false;
			}
		});
		
		this.markBtn =  (ImageView) findViewById(R.id.markBtn);
		this.markBtn.setOnClickListener(this);
		this.familiarBtn01 = (ImageView) findViewById(R.id.familiarBtn01);
		this.familiarBtn01.setOnClickListener(this);
		this.familiarBtn02 = (ImageView) findViewById(R.id.familiarBtn02);
		this.familiarBtn02.setOnClickListener(this);
		this.familiarBtn03 = (ImageView) findViewById(R.id.familiarBtn03);
		this.familiarBtn03.setOnClickListener(this);
		this.familiarBtn04 = (ImageView) findViewById(R.id.familiarBtn04);
		this.familiarBtn04.setOnClickListener(this);
		this.familiarBtn05 = (ImageView) findViewById(R.id.familiarBtn05);
		this.familiarBtn05.setOnClickListener(this);
		
		// Starting state: extra definitions shown, phonetics hidden, filter bar visible, not
		// searching, and an empty list until the handler delivers words.
		this.wordAdapter.setShowMoreDefine(true, false);
		this.wordAdapter.setShowPhonetic(false, false);
		this.showPhraseBtn.setText(R.string.hidePhrase);
		filterView.setVisibility(View.VISIBLE);
		this.searchView.setVisibility(View.GONE);
		this.rightBtn.setVisibility(View.VISIBLE);
		this.dismissFilterPopup();
		this.resetFamiliarPanel();
		this.searching = false;
		this.wordAdapter.setEditMode(false);
		this.wordAdapter.setItems(null);
	}
	
	/**
	 * An empty prefix puts the screen into search mode with an empty list, which is how a search
	 * begins.
	 */
	private void filterWords(String prefix) {
		if(StringTool.isEmptyString(prefix)) {
			this.searching = true;
			this.wordAdapter.setEditMode(true);
			this.wordAdapter.setItems(null);
			return;
		}
		// Otherwise the lowercased prefix is matched against a sorted copy of allWords, so
		// allWords keeps its order for restoring. If allWords is null, results stay null and the
		// adapter is left unchanged.
		prefix = prefix.toLowerCase();
		List<MemoWord> results = null;
		if(this.allWords != null) {
			List<MemoWord> words = new ArrayList<MemoWord>();
			words.addAll(this.allWords);
			Collections.sort(words, new KeyComparator(false));
			results = MemoListHelper.filterByPrefix(words, prefix);
		}
		
		if(results != null) {
			this.searching = true;
			this.wordAdapter.setEditMode(true);
			this.wordAdapter.setItems(results);
			wordListView.setSelection(0);
		}
	}
	
	/**
	 * Toggles the mark on the current row depending on whether its markIV is showing.
	 */
	private void markCurrentPosition() {
		int version = this.memoSession.getVersion();
		int position = -1;
		if(this.currentItemView.findViewById(R.id.markIV).getVisibility() != View.VISIBLE) {
			position = this.currentPosition;
			this.memoSession.setVersion(position);
			// On a successful save, the current key and direction are copied into
			// failedCount/forceSync so the handler can tell later whether the sort still matches.
			// Example: marking row 5 under key 2 with autoSync false gives version 5, failedCount
			// 2 and forceSync false. A failed save restores the previous version.
			if(MemoDao.saveCategoryFilter(this.memoSession)) {
				this.memoSession.setFailedCount(this.memoSession.getPendingCount());
				this.memoSession.setForceSync(this.memoSession.isAutoSync());
				this.wordAdapter.setMarkedPosition(position, true);
			}else {
				this.memoSession.setVersion(version);
			}
		}else {
			// Unmarking deletes the saved state and sets version to -1. failedCount becomes -1,
			// which cannot equal any sort key from 1 to 4.
			if(MemoDao.deleteCategoryFilter(this.memoSession)) {
				this.memoSession.setVersion(position);
				this.memoSession.setFailedCount(-1);
				this.memoSession.setForceSync(false);
				this.wordAdapter.setMarkedPosition(position, true);
			}
		}
		this.resetFamiliarPanel();
	}
	
	/**
	 * Acts only after the panel has been opened, and only when the level actually changes. The
	 * panel closes before the save.
	 */
	private void updateFamiliarLevel(int level) {
		if(this.currentItemView != null) {
			MemoWord word = (MemoWord)this.wordAdapter.getItem(this.currentPosition);
			if(level != word.getFamiliarity()) {
				this.resetFamiliarPanel();
				// On success, the model and the row's view holder are updated directly, with no
				// list reload. The color index set here is what showFamiliarPanel reads next time
				// to hide the button for the current level.
				if(MemoDao.saveFamiliarLevel(word.getPhrase(), word.getKey(), level)) {
					ToastHelper.getInstance().showToastById(this, R.string.memo_modify_familiar_success, 1000);
					word.setFamiliarity(level);
					MemoWordAdapter.MemoWordViewHolder holder = (MemoWordAdapter.MemoWordViewHolder) this.currentItemView.getTag();
					switch(level) {
					case 1:
						holder.familiarImage.setImageResource(R.drawable.familiar01_right);
						holder.familiarImage.setColorIndex(level);
						break;
					case 2:
						holder.familiarImage.setImageResource(R.drawable.familiar02_right);
						holder.familiarImage.setColorIndex(level);
						break;
					case 3:
						holder.familiarImage.setImageResource(R.drawable.familiar03_right);
						holder.familiarImage.setColorIndex(level);
						break;
					case 4:
						holder.familiarImage.setImageResource(R.drawable.familiar04_right);
						holder.familiarImage.setColorIndex(level);
						break;
					case 5:
						holder.familiarImage.setImageResource(R.drawable.familiar05_right);
						holder.familiarImage.setColorIndex(level);
						break;
					}
				}else {
					ToastHelper.getInstance().showToastById(this, R.string.memo_modify_familiar_fail, 1000);
				}
			}
		}
	}
	
	/**
	 * A null or empty list shows the loading dialog and queries MemoDao on a new thread. A given
	 * list is posted directly, so the adapter update happens in the handler in both cases.
	 */
	private void reloadWords(List<MemoWord> words) {
		this.dismissFilterPopup();
		if(words == null || words.size() == 0) {			
			this.showLoadingDialog(R.string.sortTip);
			new Thread() {
				public void run() {
					List<MemoWord> words = MemoDao.getWordsForSync(memoSession.getUserName(), memoSession.getToken(), memoSession.getSyncCount(), memoSession.getPendingCount(), memoSession.isAutoSync(), true);
					Message message = new Message();
					message.what = 1;
					message.obj = words;
					handler.sendMessage(message);
				}
			}.start();
		}else {
			Message message = new Message();
			message.what = 1;
			message.obj = words;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity; worker results
	 * reach the adapter through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what ==1 ) {
				dismissLoadingDialog4();
				@SuppressWarnings("unchecked")
				List<MemoWord> words = (List<MemoWord>)msg.obj;
				// A null or empty result closes the activity.
				if (words != null && words.size() > 0) {
					int markedPosition = -1;
					//记忆模式改变，重置记忆起始位置
					if(memoSession.getFailedCount() == memoSession.getPendingCount() && memoSession.isForceSync() == memoSession.isAutoSync()) {
						// Example: version 12 with 10 words clears the mark and deletes the saved
						// state. If the key or direction differ, the mark is only hidden: version
						// and the saved state remain, so switching back shows it again.
						if(memoSession.getVersion() < words.size()) {
							markedPosition = memoSession.getVersion();
						}else {
							memoSession.setVersion(-1);
							MemoDao.deleteCategoryFilter(memoSession);
						}
					}
					
					//如果按日期顺序回想，隐藏录入日期
					if(memoSession.getPendingCount() == 1) {
						wordAdapter.setHideAddTime(true);
					}else {
						wordAdapter.setHideAddTime(false);
					}
					// The mark is applied, any expanded row is collapsed, and the new items are
					// set before scrolling.
					wordAdapter.setMarkedPosition(markedPosition, false);
					wordAdapter.setExpandedPosition(-1, false);
					wordAdapter.setItems(words);
					updateSortViews(markedPosition);
				}else {
					finish();
				}
			}
		}
	};
	
	/**
	 * Splits the spare screen width into four equal gaps: one left of each button and one right of
	 * the last. Example: a 1080 px screen with 800 px of buttons gives (1080-800)/4 = 70 px. The
	 * casts need the buttons to sit in a LinearLayout.
	 */
	private void adjustButtonMargins() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int screenWidth = metrics.widthPixels;
		
		int buttonWidth = expandBtn.getWidth() 
				+ showPhraseBtn.getWidth() 
				+ searchBtn.getWidth();
		
		if(buttonWidth == 0) {
			buttonWidth = DensityUtils.dipToPx(this, 266);
		}
		
		int btnMargin = (screenWidth - buttonWidth) / 4;
		
		android.widget.LinearLayout.LayoutParams lp0 = (android.widget.LinearLayout.LayoutParams) expandBtn.getLayoutParams();
		lp0.setMargins(btnMargin, 0, 0, 0);
		expandBtn.setLayoutParams(lp0);
		
		android.widget.LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) showPhraseBtn.getLayoutParams();
		lp1.setMargins(btnMargin, 0, 0, 0);
		showPhraseBtn.setLayoutParams(lp1);
		
		android.widget.LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) searchBtn.getLayoutParams();
		lp2.setMargins(btnMargin, 0, btnMargin, 0);
		searchBtn.setLayoutParams(lp2);
	}
	
	/**
	 * v is the row's familiarity icon, and the row is found two parents above it. The sound and
	 * key views under the panel are hidden until resetFamiliarPanel.
	 */
	private void showFamiliarPanel(View v) {
		this.currentItemView = (View)v.getParent().getParent();
		
		if(this.currentItemView != null) {
			//设置首词播放组件不可画
			this.currentItemView.findViewById(R.id.wordSoundIV).setVisibility(View.INVISIBLE);
			this.currentItemView.findViewById(R.id.memoKeyLayout).setVisibility(View.INVISIBLE);
			
			this.currentPosition = this.wordListView.getPositionForView(this.currentItemView);
			View wordBasicView = this.currentItemView.findViewById(R.id.wordBasicView);
			View btns = this.familiarBtnView.findViewById(R.id.familiarBtnsLayout);
			int basicHeight = wordBasicView.getHeight();
			int btnsHeight = btns.getHeight();
			// Centers the buttons on the row's basic part. Example: row top 300, basic height 120
			// and button height 80 give a top padding of 300 + 20 = 320.
			int paddingTop = (basicHeight - btnsHeight) / 2;
			this.familiarBtnView.setPadding(0, this.currentItemView.getTop() + paddingTop, 0, 0);
			
			//根据当前熟悉度显示按钮
			int familiarity = ((CategoryImageView)v).getColorIndex();
			// Hides the button for the current level so only changes are offered. An index outside
			// 1 to 5 leaves the previous visibilities as they were.
			switch (familiarity) {
			case 1:
				this.familiarBtn01.setVisibility(View.GONE);
				this.familiarBtn02.setVisibility(View.VISIBLE);
				this.familiarBtn03.setVisibility(View.VISIBLE);
				this.familiarBtn04.setVisibility(View.VISIBLE);
				this.familiarBtn05.setVisibility(View.VISIBLE);
				break;
			case 2:
				this.familiarBtn01.setVisibility(View.VISIBLE);
				this.familiarBtn02.setVisibility(View.GONE);
				this.familiarBtn03.setVisibility(View.VISIBLE);
				this.familiarBtn04.setVisibility(View.VISIBLE);
				this.familiarBtn05.setVisibility(View.VISIBLE);
				break;
			case 3:
				this.familiarBtn01.setVisibility(View.VISIBLE);
				this.familiarBtn02.setVisibility(View.VISIBLE);
				this.familiarBtn03.setVisibility(View.GONE);
				this.familiarBtn04.setVisibility(View.VISIBLE);
				this.familiarBtn05.setVisibility(View.VISIBLE);
				break;
			case 4:
				this.familiarBtn01.setVisibility(View.VISIBLE);
				this.familiarBtn02.setVisibility(View.VISIBLE);
				this.familiarBtn03.setVisibility(View.VISIBLE);
				this.familiarBtn04.setVisibility(View.GONE);
				this.familiarBtn05.setVisibility(View.VISIBLE);
				break;
			case 5:
				this.familiarBtn01.setVisibility(View.VISIBLE);
				this.familiarBtn02.setVisibility(View.VISIBLE);
				this.familiarBtn03.setVisibility(View.VISIBLE);
				this.familiarBtn04.setVisibility(View.VISIBLE);
				this.familiarBtn05.setVisibility(View.GONE);
				break;
			}
			// Marking is not offered under random order, key 4.
			if(this.memoSession.getPendingCount() == 4) {
				this.markBtn.setVisibility(View.GONE);
			}else {
				this.markBtn.setVisibility(View.VISIBLE);
			}
			
			// The animation is attached only for this visibility change, then cleared.
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.exchange_push_in);
			this.familiarBtnView.setAnimation(animation);
			this.familiarBtnView.setVisibility(View.VISIBLE);
			this.familiarBtnView.setAnimation(null);
		}
	}
	
	/**
	 * A hidden panel is left alone, so this can be called repeatedly, as many paths do. The last
	 * row's views are restored whenever one is recorded.
	 */
	private void resetFamiliarPanel() {
		if(this.familiarBtnView.getVisibility() == View.VISIBLE) {
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.exchange_push_out);
			this.familiarBtnView.setAnimation(animation);
			this.familiarBtnView.setVisibility(View.INVISIBLE);
		}
		if(this.currentItemView != null) {
			this.currentItemView.findViewById(R.id.wordSoundIV).setVisibility(View.VISIBLE);
			this.currentItemView.findViewById(R.id.memoKeyLayout).setVisibility(View.VISIBLE);
		}
	}
	
	private void toggleFilterPopup() {
		if(this.filterPopup != null) {
			if(this.filterPopup.isShowing()) {
				this.filterPopup.dismiss();
			}else {	
				// Opens the popup below expandBtn.
				this.filterPopup.showAsDropDown(this.expandBtn);
			}
		}
	}
	
	private void dismissFilterPopup() {
		if(this.filterPopup != null && this.filterPopup.isShowing()) {
			this.filterPopup.dismiss();
		}
	}
	
	/**
	 * A negative mark scrolls to the top. Margins are recomputed now that the buttons may have
	 * been measured.
	 */
	private void updateSortViews(int markedPosition) {
		this.resetFamiliarPanel();
		if(markedPosition < 0) {
			markedPosition = 0;
		}
		this.wordListView.setSelection(markedPosition);
		this.adjustButtonMargins();
        if(this.memoSession != null) {
            // The label shows the current mode, and the date or familiarity entry for that exact
            // mode is hidden. The letter and random entries are never changed here.
            if (this.memoSession.getPendingCount() == 1 && this.memoSession.isAutoSync()) {
                this.expandBtn.setText(R.string.sortByDate1);
                this.sortByDateJtoyView.setVisibility(View.GONE);
                this.sortByDateYtojView.setVisibility(View.VISIBLE);
                this.sortByFamiliarStobView.setVisibility(View.VISIBLE);
                this.sortByFamiliarBtosView.setVisibility(View.VISIBLE);
            } else if (this.memoSession.getPendingCount() == 1 && !this.memoSession.isAutoSync()) {
                this.expandBtn.setText(R.string.sortByDate2);
                this.sortByDateJtoyView.setVisibility(View.VISIBLE);
                this.sortByDateYtojView.setVisibility(View.GONE);
                this.sortByFamiliarStobView.setVisibility(View.VISIBLE);
                this.sortByFamiliarBtosView.setVisibility(View.VISIBLE);
            } else if (this.memoSession.getPendingCount() == 2 && this.memoSession.isAutoSync()) {
                this.expandBtn.setText(R.string.sortByLetter2);
                this.sortByDateJtoyView.setVisibility(View.VISIBLE);
                this.sortByDateYtojView.setVisibility(View.VISIBLE);
                this.sortByFamiliarStobView.setVisibility(View.VISIBLE);
                this.sortByFamiliarBtosView.setVisibility(View.VISIBLE);
            } else if (this.memoSession.getPendingCount() == 2 && !this.memoSession.isAutoSync()) {
                this.expandBtn.setText(R.string.sortByLetter1);
                this.sortByDateJtoyView.setVisibility(View.VISIBLE);
                this.sortByDateYtojView.setVisibility(View.VISIBLE);
                this.sortByFamiliarStobView.setVisibility(View.VISIBLE);
                this.sortByFamiliarBtosView.setVisibility(View.VISIBLE);
            } else if (this.memoSession.getPendingCount() == 3 && this.memoSession.isAutoSync()) {
                this.expandBtn.setText(R.string.sortByFamiliar2);
                this.sortByDateJtoyView.setVisibility(View.VISIBLE);
                this.sortByDateYtojView.setVisibility(View.VISIBLE);
                this.sortByFamiliarStobView.setVisibility(View.VISIBLE);
                this.sortByFamiliarBtosView.setVisibility(View.GONE);
            } else if (this.memoSession.getPendingCount() == 3 && !this.memoSession.isAutoSync()) {
                this.expandBtn.setText(R.string.sortByFamiliar1);
                this.sortByDateJtoyView.setVisibility(View.VISIBLE);
                this.sortByDateYtojView.setVisibility(View.VISIBLE);
                this.sortByFamiliarStobView.setVisibility(View.GONE);
                this.sortByFamiliarBtosView.setVisibility(View.VISIBLE);
            } else if (this.memoSession.getPendingCount() == 4) {
                this.expandBtn.setText(R.string.sortByRandom);
                this.sortByDateJtoyView.setVisibility(View.VISIBLE);
                this.sortByDateYtojView.setVisibility(View.VISIBLE);
                this.sortByFamiliarStobView.setVisibility(View.VISIBLE);
                this.sortByFamiliarBtosView.setVisibility(View.VISIBLE);
            }
        }
	}
	
	/**
	 * An existing dialog is reused with the text it was created with.
	 */
	private void showLoadingDialog(int quoteId) {
		if(this.loadingDialog9 == null) {
			this.loadingDialog9 = new LoadingDialog(this, R.style.MyDialog, this.getString(quoteId));
		}
		this.loadingDialog9.showSafely();
	}
	
	/**
	 * The dialog is dropped after dismissal, so the next showLoadingDialog builds a new one.
	 */
	private void dismissLoadingDialog4() {
		if(this.loadingDialog9 != null && this.loadingDialog9.isShowing()) {
			this.loadingDialog9.dismissSafely();
			this.loadingDialog9 = null;
		}
	}
}
