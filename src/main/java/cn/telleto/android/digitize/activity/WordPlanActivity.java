/*
 * Shows a word plan screen where the user adds words from a chosen source into a saved plan or, in
 * reversed mode, views and clears the saved words. Each button, popup row and list icon reports to
 * one ClickHandler, which changes the shared MemoListModel and then calls refreshViews to bring
 * tabs, popups, bottom bar, empty state and adapter back in line with the model. Typing in the
 * search box reaches the model's filter through SearchWatcher. Bulk add and delete run on a
 * WorkerThread, which posts loading and refresh messages to ResultHandler on the main thread and
 * locks the activity so onDestroy cannot release the model mid-change. onCreate builds views
 * before the model exists, and onResume loads the query and does the first refresh.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.wordbook.list.ListSource;
import app.wordbook.list.MemoListModel;
import app.wordbook.list.SortOrder;
import app.wordlist.ui.WordPlanAdapter;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.DensityUtils;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;

import java.util.Timer;
import java.util.TimerTask;

public class WordPlanActivity extends BaseWordActivity {

	/**
	 * Option rows inside the source popup, each tagged with its ListSource so a click can read the
	 * chosen source straight from the tag.
	 */
	private View sourceHistoryView, sourceScbView, sourceEcView, sourceCeView;

	/**
	 * leftButton closes the screen; the two selected buttons are the tabs that flip the model
	 * between normal and reversed mode.
	 */
	private Button leftButton = null, leftSelectedButton = null, rightSelectedButton = null;
	/**
	 * middleRightText shows the model's active word count and is made invisible when that count is
	 * zero.
	 */
	private TextView middleLeftText = null, middleRightText = null;
	/**
	 * Bar holding the source, sort and search buttons; refreshViews swaps it with searchLayout
	 * while the model is filtering.
	 */
	private View filterView = null;
	private View sourceFilterButton = null; // 词源类型切换
	private TextView sourceFilterText = null; // 词源类型文字

	private View filterButton = null;
	private TextView filterText = null;
	private View searchButton = null; // 搜索
	// 排序筛选浮层
	private PopupWindow filterPopup = null, sourcePopup = null;
	/**
	 * Inflated popup contents; findViewWithTag on these finds the row for the current source or
	 * sort order.
	 */
	private View sourceFilterContent = null;
	private View filterContent = null, sortByKey = null,
			sortByKeyDesc = null, sortByLevel = null, sortByLevelDesc = null,
			sortByFamiliar = null, sortByFamiliarDesc = null;
	// 搜索
	private View searchLayout = null;
	private EditText searchText = null;
	private View cancelSearchButton = null;
	private View deleteSearchButton = null; // 删除被搜索字符串

	/**
	 * The bottom bar shows addWordLayout in normal mode and deleteWordLayout in reversed mode.
	 */
	private View planBottomLayout = null;
	private View addWordLayout = null, addAllWord = null, addNextSomeWord = null;
	private View deleteWordLayout = null, deleteWordsButton = null;

	/**
	 * Shown in place of the list only when the model has no visible words and no search is
	 * running.
	 */
	private View emptyView = null;
	private TextView emptyTextView01 = null, emptyTextView02 = null;
	private ListView wordPlanList = null;
	private WordPlanAdapter wordPlanAdapter = null;

	/**
	 * One listener serves every button, popup row and adapter row, so it must exist before
	 * initViews hands it out.
	 */
	private ClickHandler clickHandler = null;
	/**
	 * Holds source, sort order, filter, mode and saved words; onDestroy sets it to null under the
	 * activity lock, so handler and worker code checks for null.
	 */
	private MemoListModel listModel = null;

	/**
	 * Created in onCreate on the main thread, so its messages are handled on the UI thread even
	 * when a WorkerThread sends them.
	 */
	private ResultHandler messageHandler = null;

	private void closePlan() {
		finish();
	}

	/**
	 * Called before every click, on any scroll state change and on each touch-down, so no popup
	 * stays open over a changed screen.
	 */
	private void dismissPopups() {
		if (filterPopup != null && filterPopup.isShowing()) {
			filterPopup.dismiss();
		}
		if (sourcePopup != null && sourcePopup.isShowing()) {
			sourcePopup.dismiss();
		}
	}

	/**
	 * Filtering is turned off before the refresh so the filter bar comes back; setText(null) also
	 * fires SearchWatcher, which applies an empty filter.
	 */
	private void clearSearch() {
		listModel.setFiltering(false);
		searchText.setText(null);
		refreshViews();
	}
	
	private void initBottomViews() {
		planBottomLayout = (View) findViewById(R.id.plan_bottom_layout);
		addWordLayout = (View) findViewById(R.id.add_word_layout);
		addAllWord = (View) findViewById(R.id.add_all_word);
		addNextSomeWord = (View) findViewById(R.id.add_next_some_word);
		deleteWordLayout = (View) findViewById(R.id.delete_word_layout);
		deleteWordsButton = (View) findViewById(R.id.delete_words_btn);
		
		addAllWord.setOnClickListener(clickHandler);
		addNextSomeWord.setOnClickListener(clickHandler);
		deleteWordsButton.setOnClickListener(clickHandler);
	}

	private void initListView() {
		emptyView = (View) findViewById(R.id.empty_view);
		emptyTextView01 = (TextView) findViewById(R.id.empty_text_view_01);
		emptyTextView02 = (TextView) findViewById(R.id.empty_text_view_02);
				
		wordPlanList = (ListView) findViewById(R.id.word_plan_list);
		// The adapter gets clickHandler so the plan icon in each row (img_is_plan) reaches the
		// same switch, carrying its row position as the tag.
		wordPlanAdapter = new WordPlanAdapter(getApplicationContext(), clickHandler);
		wordPlanList.setAdapter(wordPlanAdapter);
		wordPlanList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				dismissPopups();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initSearchViews() {
		searchLayout = (View) findViewById(R.id.plan_search_layout);
		searchText = (EditText) findViewById(R.id.search_text);
		cancelSearchButton = (View) findViewById(R.id.cancel_search_btn);
		deleteSearchButton = (View) findViewById(R.id.delete_search_btn);
		
		cancelSearchButton.setOnClickListener(clickHandler);
		deleteSearchButton.setOnClickListener(clickHandler);
		searchText.addTextChangedListener(new SearchWatcher());
		// Hidden until refreshViews finds the model in filtering mode.
		searchLayout.setVisibility(View.GONE);
	}

	private void initFilterViews() {
		filterView = (View) findViewById(R.id.plan_filter_view);
		// Stays invisible until the first refreshViews, run from onResume, makes it visible.
		filterView.setVisibility(View.INVISIBLE);
		filterButton = (View) findViewById(R.id.plan_filter_btn);
		filterText = (TextView) findViewById(R.id.plan_filter_text);
		searchButton = (View) findViewById(R.id.plan_search_btn);

		filterContent = (View) getLayoutInflater().inflate(R.layout.word_plan_filter_view, null);
		// Width is 120 dp converted to pixels for this screen's density; height wraps the option
		// rows.
		filterPopup = new PopupWindow(filterContent, DensityUtils.dipToPx(this, 120.0F), LinearLayout.LayoutParams.WRAP_CONTENT);

		sortByKey = (View) filterContent.findViewById(R.id.sort_by_key);
		sortByKeyDesc = (View) filterContent.findViewById(R.id.sort_by_key_desc);
		sortByLevel = (View) filterContent.findViewById(R.id.sort_by_level);
		sortByLevelDesc = (View) filterContent.findViewById(R.id.sort_by_level_desc);
		sortByFamiliar = (View) filterContent.findViewById(R.id.sort_by_familiar);
		sortByFamiliarDesc = (View) filterContent.findViewById(R.id.sort_by_familiar_desc);

		// These tags let the click handler cast v.getTag() to a SortOrder and let updateSortText
		// find the current row with findViewWithTag.
		sortByKey.setTag(SortOrder.SORT_BY_KEY);
		sortByKeyDesc.setTag(SortOrder.SORT_BY_KEY_DESC);
		sortByLevel.setTag(SortOrder.SORT_BY_LEVEL);
		sortByLevelDesc.setTag(SortOrder.SORT_BY_LEVEL_DESC);
		sortByFamiliar.setTag(SortOrder.SORT_BY_FAMILIAR);
		sortByFamiliarDesc.setTag(SortOrder.SORT_BY_FAMILIAR_DESC);

		filterButton.setOnClickListener(clickHandler);
		searchButton.setOnClickListener(clickHandler);
		sortByKey.setOnClickListener(clickHandler);
		sortByKeyDesc.setOnClickListener(clickHandler);
		sortByLevel.setOnClickListener(clickHandler);
		sortByLevelDesc.setOnClickListener(clickHandler);
		sortByFamiliar.setOnClickListener(clickHandler);
		sortByFamiliarDesc.setOnClickListener(clickHandler);
	}

	private void initSourceFilterViews() {
		sourceFilterButton = (View) findViewById(R.id.plan_source_filter_btn);
		sourceFilterText = (TextView) findViewById(R.id.plan_source_filter_text);

		sourceFilterContent = (View) getLayoutInflater().inflate(R.layout.word_plan_source_filter_view, null);
		sourcePopup = new PopupWindow(sourceFilterContent, DensityUtils.dipToPx(this, 100.0F), LinearLayout.LayoutParams.WRAP_CONTENT);

		sourceHistoryView = (View) sourceFilterContent.findViewById(R.id.source_type_history);
		sourceScbView = (View) sourceFilterContent.findViewById(R.id.source_type_scb);
		sourceEcView = (View) sourceFilterContent.findViewById(R.id.source_type_ec);
		sourceCeView = (View) sourceFilterContent.findViewById(R.id.source_type_ce);
		
		sourceFilterButton.setOnClickListener(clickHandler);
		sourceHistoryView.setTag(ListSource.HISTORY);
		sourceScbView.setTag(ListSource.SCB);
		sourceEcView.setTag(ListSource.SC_EC);
		sourceCeView.setTag(ListSource.SC_CE);
		sourceHistoryView.setOnClickListener(clickHandler);
		sourceScbView.setOnClickListener(clickHandler);
		sourceEcView.setOnClickListener(clickHandler);
		sourceCeView.setOnClickListener(clickHandler);
	}

	private void initTabButtons() {
		leftButton = (Button) findViewById(R.id.left_btn);
		leftSelectedButton = (Button) findViewById(R.id.left_selected);
		middleLeftText = (TextView) findViewById(R.id.middle_left_text);
		rightSelectedButton = (Button) findViewById(R.id.right_selected);
		middleRightText = (TextView) findViewById(R.id.middle_tight_text);
		
		leftButton.setVisibility(View.VISIBLE);
		leftSelectedButton.setVisibility(View.VISIBLE);
		middleLeftText.setVisibility(View.GONE);
		rightSelectedButton.setVisibility(View.VISIBLE);
		// The count text starts invisible; updateModeButtons shows it once the model has active
		// words.
		middleRightText.setVisibility(View.INVISIBLE);
		
		leftSelectedButton.setText(R.string.plan_mode_left);
		rightSelectedButton.setText(R.string.plan_mode_rigt);
		
		leftButton.setOnClickListener(clickHandler);
		leftSelectedButton.setOnClickListener(clickHandler);
		rightSelectedButton.setOnClickListener(clickHandler);
	}

	/**
	 * None of these init steps reads listModel, which is why onCreate can create the model after
	 * initViews.
	 */
	private void initViews() {
		findViewById(R.id.word_plan_layout).setBackgroundColor(getResources().getColor(R.color.default_background));
		initTabButtons();
		initSourceFilterViews();
		initFilterViews();
		initSearchViews();
		initBottomViews();
		initListView();
	}

	/**
	 * Shows the popup under its anchor when hidden and dismisses it when showing; a null popup is
	 * ignored.
	 */
	private void togglePopup(PopupWindow popup, View anchor) {
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			} else {
				popup.showAsDropDown(anchor);
			}
		}
	}

	/**
	 * The TimerTask runs once, 500 ms after scheduling, on the Timer's own background thread
	 * rather than the UI thread.
	 */
	private void showKeyboardLater() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) searchText.getContext()
						.getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchText, 0);
			}
		}, 500);
	}

	/**
	 * Filtering is set first so the refreshViews at the end swaps in the search bar; focus is
	 * requested before the delayed keyboard request.
	 */
	private void startSearch() {
		listModel.setFiltering(true);
		searchText.setSelection(0);
		searchText.setFocusable(true);
		searchText.setFocusableInTouchMode(true);
		searchText.requestFocus();
		showKeyboardLater();
		refreshViews();
	}

	/**
	 * Repeats the bar choice that updateModeButtons already made; the add-next label gets the
	 * number 30 filled into the add_next_some_word format string.
	 */
	private void updateAddButtons() {
		if (listModel.isReversed()) {
			deleteWordLayout.setVisibility(View.VISIBLE);
			addWordLayout.setVisibility(View.GONE);
		} else {
			deleteWordLayout.setVisibility(View.GONE);
			addWordLayout.setVisibility(View.VISIBLE);
			TextView nextSomeWord = (TextView) addNextSomeWord.findViewById(R.id.add_next_some_word_text);
			String text = String.format(getString(R.string.add_next_some_word), Integer.valueOf(30));
			nextSomeWord.setText(text);
		}
	}

	/**
	 * Each call first shows the list and hides the empty view, so an old empty state never
	 * survives a refresh.
	 */
	private void updateEmptyState() {
		wordPlanList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		// A search with no hits skips this block and leaves an empty list, not the empty view.
		if (listModel.getVisibleCount() == 0 && !listModel.isFiltering()) {
			if (listModel.isReversed()) {
				wordPlanList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyTextView01.setText(R.string.word_plan_empty_unselected);
				emptyTextView02.setText(R.string.word_plan_empty_unselected_tip);
			} else {
				wordPlanList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (listModel.getListSource() == ListSource.HISTORY) {
					emptyTextView01.setText(R.string.word_plan_empty_history);
					emptyTextView02.setText(R.string.word_plan_empty_other_source);
				} else if (listModel.getListSource() == ListSource.SCB) {
					emptyTextView01.setText(R.string.word_plan_empty_scb);
					emptyTextView02.setText(R.string.word_plan_empty_other_source);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Maps the sort order to its label; for an order not listed sortTextId stays 0 and the old
	 * label is kept.
	 */
	private void updateSortText() {
		int sortTextId = 0;
		switch (listModel.getSortOrder()) {
		case SORT_BY_KEY: {
			sortTextId = R.string.plan_filter_key;
			break;
		}
		case SORT_BY_KEY_DESC: {
			sortTextId = R.string.plan_filter_key_desc;
			break;
		}
		case SORT_BY_FAMILIAR: {
			sortTextId = R.string.plan_filter_familiar;
			break;
		}
		case SORT_BY_FAMILIAR_DESC: {
			sortTextId = R.string.plan_filter_familiar_desc;
			break;
		}
		case SORT_BY_LEVEL: {
			sortTextId = R.string.plan_filter_level;
			break;
		}
		case SORT_BY_LEVEL_DESC: {
			sortTextId = R.string.plan_filter_level_desc;
			break;
		}
		}
		if (sortTextId != 0) {
			filterText.setText(sortTextId);
		}
		// Only the two familiar rows are offered; the row for the current order is then hidden, so
		// with SORT_BY_FAMILIAR only SORT_BY_FAMILIAR_DESC stays visible.
		sortByFamiliar.setVisibility(View.VISIBLE);
		sortByFamiliarDesc.setVisibility(View.VISIBLE);
		sortByKey.setVisibility(View.GONE);
		sortByKeyDesc.setVisibility(View.GONE);
		sortByLevel.setVisibility(View.GONE);
		sortByLevelDesc.setVisibility(View.GONE);
		View selectView = filterContent.findViewWithTag(listModel.getSortOrder());
		selectView.setVisibility(View.GONE);
	}

	/**
	 * Reversed mode selects the right tab, shows the delete bar and hides the source button;
	 * normal mode does the opposite and relabels the add-next row.
	 */
	private void updateModeButtons() {
		if (listModel.isReversed()) {
			rightSelectedButton.setSelected(true);
			leftSelectedButton.setSelected(false);
			deleteWordLayout.setVisibility(View.VISIBLE);
			addWordLayout.setVisibility(View.GONE);
			sourceFilterButton.setVisibility(View.GONE);
		} else {
			rightSelectedButton.setSelected(false);
			leftSelectedButton.setSelected(true);
			deleteWordLayout.setVisibility(View.GONE);
			addWordLayout.setVisibility(View.VISIBLE);
			TextView nextSomeWord = (TextView) addNextSomeWord.findViewById(R.id.add_next_some_word_text);
			String text = String.format(getString(R.string.add_next_some_word), Integer.valueOf(30));
			nextSomeWord.setText(text);
			sourceFilterButton.setVisibility(View.VISIBLE);
		}
		if (listModel.countActive() == 0) {
			middleRightText.setVisibility(View.INVISIBLE);
		} else {
			middleRightText.setVisibility(View.VISIBLE);
			middleRightText.setText(String.valueOf(listModel.countActive()));
		}
	}

	/**
	 * HISTORY and SCB make add-all clickable with white text and the unselect image; SC_EC and
	 * SC_CE make it unclickable with font_909293 text and the selected image.
	 */
	private void updateSourceText() {
		int sourceTextId = 0;
		int bgColor = R.drawable.plan_add_all_unselect;
		int textColor = R.color.font_909293;
		switch (listModel.getListSource()) {
		case HISTORY: {
			sourceTextId = R.string.source_type_history;
			textColor = R.color.base_white;
			addAllWord.setClickable(true);
			break;
		}
		case SCB: {
			sourceTextId = R.string.source_type_scb;
			textColor = R.color.base_white;
			addAllWord.setClickable(true);
			break;
		}
		case SC_EC: {
			sourceTextId = R.string.source_type_ec;
			addAllWord.setClickable(false);
			bgColor = R.drawable.plan_add_all_selected;
			break;
		}
		case SC_CE: {
			sourceTextId = R.string.source_type_ce;
			addAllWord.setClickable(false);
			bgColor = R.drawable.plan_add_all_selected;
			break;
		}
		default: {
			textColor = R.color.base_white;
			bgColor = R.drawable.plan_add_all_selected;
			addAllWord.setClickable(true);
			break;
		}
		}
		ImageView img = (ImageView) addAllWord.findViewById(R.id.add_all_word_img);
		img.setImageResource(bgColor);
		TextView text = (TextView) addAllWord.findViewById(R.id.add_all_word_text);
		text.setTextColor(getResources().getColor(textColor));
		if (sourceTextId != 0) {
			sourceFilterText.setText(sourceTextId);
		}
		// Only the history and SCB rows are offered in the popup, and the row for the current
		// source is hidden, so with HISTORY only the SCB row shows.
		sourceHistoryView.setVisibility(View.VISIBLE);
		sourceScbView.setVisibility(View.VISIBLE);
		sourceEcView.setVisibility(View.GONE);
		sourceCeView.setVisibility(View.GONE);

		View selectView = sourceFilterContent.findViewWithTag(listModel.getListSource());
		selectView.setVisibility(View.GONE);
	}
	
	/**
	 * Runs after each model change on the UI thread; the last step hands the model to the adapter
	 * so the list redraws with the same state the bars now show.
	 */
	private void refreshViews() {
		updateModeButtons();
		updateSourceText();
		updateSortText();
		updateAddButtons();
		updateEmptyState();
		if (listModel.isFiltering()) {
			filterView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
		} else {
			filterView.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
		}
		wordPlanAdapter.setPlan(listModel);
	};

	/**
	 * Feeds every text change into the model's filter and keeps the cursor and delete button in
	 * step with the text.
	 */
	class SearchWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (!StringTool.isEmptyString(str)) {
				// Non-empty text puts the cursor at the end and shows the delete button; empty
				// text resets the cursor and hides it.
				searchText.setSelection(s.length());
				deleteSearchButton.setVisibility(View.VISIBLE);
			} else {
				searchText.setSelection(0);
				deleteSearchButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Text events can arrive while listModel is null, before onCreate has created it or
			// after onDestroy, so filtering is skipped then.
			if (listModel != null) {
				listModel.applyFilter(s.toString());
				wordPlanAdapter.notifyDataSetChanged();
			}
		}
	}

	class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Popups close before any action, so choosing an option row also closes the popup it
			// sits in.
			dismissPopups();
			switch (v.getId()) {
			// 返回
			case R.id.left_btn: {
				closePlan();
				break;
			}
			// 选择模式
			case R.id.left_selected: {
				// Each tab flips the model's reversed flag and re-syncs the whole screen.
				listModel.toggleReverse();
				refreshViews();
				break;
			}
			case R.id.right_selected: {
				listModel.toggleReverse();
				refreshViews();
				break;
			}
			// 词源类型
			case R.id.plan_source_filter_btn: {
				togglePopup(sourcePopup, sourceFilterButton);
				break;
			}
			case R.id.source_type_history:
			case R.id.source_type_scb:
			case R.id.source_type_ec:
			case R.id.source_type_ce: {
				// The tag set in initSourceFilterViews carries the ListSource, so all four rows
				// share one branch.
				ListSource listSource = (ListSource) v.getTag();
				listModel.setListSource(listSource);
				refreshViews();
				break;
			}
			// 筛选
			case R.id.plan_filter_btn: {
				togglePopup(filterPopup, filterButton);
				break;
			}
			case R.id.sort_by_key:
			case R.id.sort_by_key_desc:
			case R.id.sort_by_level:
			case R.id.sort_by_level_desc:
			case R.id.sort_by_familiar:
			case R.id.sort_by_familiar_desc: {
				SortOrder sortOrder = (SortOrder) v.getTag();
				listModel.setSortOrder(sortOrder);
				refreshViews();
				break;
			}
			// 搜索
			case R.id.plan_search_btn: {
				startSearch();
				break;
			}
			case R.id.cancel_search_btn: {
				clearSearch();
				break;
			}
			case R.id.delete_search_btn: {
				// Clearing the text fires SearchWatcher, which applies an empty filter; unlike
				// cancel, the screen stays in search mode.
				searchText.setText("");
				deleteSearchButton.setVisibility(View.GONE);
				break;
			}
			// 单词
			case R.id.img_is_plan: {
				// The tag is cast to Integer, so each plan icon must carry its row position as its
				// tag.
				int position = (Integer) v.getTag();
				// A saved word is removed; otherwise the word at that position is added if one
				// exists, and the saved set is reloaded before the screen refreshes.
				if (listModel.isSavedAt(position)) {
					listModel.removeAt(position);
				} else {
					MemoWord word = listModel.getWordAt(position);
					if (word != null) {
						listModel.addWord(word);
					}
				}
				listModel.reloadSaved();
				refreshViews();
				break;
			}
			// 添加
			case R.id.add_all_word: {
				// Modes map to work in WorkerThread: 1 adds every visible word, 0 adds the next
				// page, 2 clears the saved words.
				new WorkerThread(1).start();
				break;
			}
			case R.id.add_next_some_word: {
				new WorkerThread(0).start();
				break;
			}
			case R.id.delete_words_btn: {
				new WorkerThread(2).start();
				break;
			}
			default:
				break;
			}
		}
	}

	// 在后台线程中增删计划单词
	class WorkerThread extends Thread {
		/**
		 * Picks the work done in run: 0 for addPage, 1 for addVisibleToSaved, 2 for resetSaved.
		 */
		private int mode = 0;

		public WorkerThread(int mode) {
			this.mode = mode;
		}

		@Override
		public void run() {
			// Each mode posts the loading message before taking the lock, then does the model
			// work, then schedules a refresh 50 ms later that closes the loading dialog.
			Message message = new Message();
			message.what = ResultHandler.MESSAGE_SHOW_LOADING;
			switch (mode) {
			case 0: {
				message.arg1 = R.string.is_adding_in_plan;
				messageHandler.sendMessage(message);
				// Holding the activity keeps onDestroy from releasing the model while it is changed.
				synchronized (WordPlanActivity.this) {
					if (listModel != null) {
						listModel.addPage();
					}
				}
				messageHandler.sendEmptyMessageDelayed(ResultHandler.MESSAGE_REFRESH_LISTS, 50);
				break;
			}
			case 1: {
				message.arg1 = R.string.is_adding_in_plan;
				messageHandler.sendMessage(message);
				synchronized (WordPlanActivity.this) {
					if (listModel != null) {
						listModel.addVisibleToSaved();
					}
				}
				messageHandler.sendEmptyMessageDelayed(ResultHandler.MESSAGE_REFRESH_LISTS, 50);
				break;
			}
			case 2: {
				message.arg1 = R.string.is_deleting_in_plan;
				messageHandler.sendMessage(message);
				synchronized (WordPlanActivity.this) {
					if (listModel != null) {
						// The saved words are reset and then reloaded so the model's saved view
						// matches the cleared state.
						listModel.resetSaved();
						listModel.reloadSaved();
					}
				}
				messageHandler.sendEmptyMessageDelayed(ResultHandler.MESSAGE_REFRESH_LISTS, 50);
				break;
			}
			}
			super.run();
		}
	}

	// 处理异步返回数据
	class ResultHandler extends Handler {
		/**
		 * What-codes sent to this handler; arg1 of a loading message carries the string resource
		 * shown in the dialog.
		 */
		static final int MESSAGE_SHOW_LOADING = 3;
		static final int MESSAGE_REFRESH_LISTS = 4;
		static final int MESSAGE_SAVE_SUCCESS = 5;
		static final int MESSAGE_SAVE_FAILED = 6;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示loading
			case MESSAGE_SHOW_LOADING: {
				showLoading(msg.arg1);
				break;
			}
			// Only the mode buttons and adapter are refreshed, not the full refreshViews; the null
			// check covers a refresh a worker sent after onDestroy cleared its pending messages.
			case MESSAGE_REFRESH_LISTS: {
				dismissLoadingDialog();
				if (listModel != null) {
					updateModeButtons();
					wordPlanAdapter.setPlan(listModel);
				}
				break;
			}
			case MESSAGE_SAVE_FAILED: {
				dismissLoadingDialog();
				ToastHelper.getInstance().showToastById(getApplicationContext(),
						R.string.word_plan_save_fail, 1000);
				break;
			}
			// After a success toast the screen closes.
			case MESSAGE_SAVE_SUCCESS: {
				dismissLoadingDialog();
				ToastHelper
						.getInstance()
						.showToastById(getApplicationContext(),
								R.string.word_plan_save_success,
								1000);
				finish();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Compares with KeyEvent.ACTION_DOWN, which has the same value 0 as
		// MotionEvent.ACTION_DOWN, so popups close on every new touch before the view handles it.
		if (ev.getAction() == KeyEvent.ACTION_DOWN) {
			dismissPopups();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// On an OK result for request code 27 the loading dialog shows and the model is
			// released, while listModel itself stays non-null.
			if (requestCode == 27) {
				if (listModel != null) {
					showLoading(R.string.wait);
					listModel.release();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_plan);
		// Both handlers exist before initViews, which attaches clickHandler to views; the model is
		// created last.
		clickHandler = new ClickHandler();
		messageHandler = new ResultHandler();
		initViews();
		listModel = new MemoListModel();
	};
	
	@Override
	protected void onDestroy() {
		dismissPopups();
		if (listModel != null) {
			// Pending refresh and loading messages are dropped first, then the lock waits for any
			// running worker before the model is released and cleared.
			messageHandler.removeMessages(ResultHandler.MESSAGE_REFRESH_LISTS);
			messageHandler.removeMessages(ResultHandler.MESSAGE_SHOW_LOADING);
			// Waits for a running add or delete worker, which holds the activity while it works.
			synchronized (this) {
				listModel.release();
				listModel = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// While a search is active, Back leaves search and consumes the key instead of closing
			// the screen.
			if (listModel != null && listModel.isFiltering()) {
				clearSearch();
				return true;
			}
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the query for the inherited userId before refreshViews, so the first refresh and
		// each return to the screen show fresh data.
		listModel.loadQuery(userId);
		refreshViews();
	}

}
