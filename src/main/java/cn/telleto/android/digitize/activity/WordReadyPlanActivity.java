/*
 * Shows the words of a recitation plan as a list, with a remembered/not-remembered filter popup, a
 * sort popup and a search bar. onCreate builds every view and then creates the FamiliarWordList.
 * Each onResume reloads that list for userId and calls refreshEmptyState, which shows either the
 * empty view or showReadyPlans; showReadyPlans refreshes both popup labels, picks the filter bar
 * or the search bar, and hands the data to the adapter. One ClickHandler serves every clickable
 * view and dispatches on view id. Popup items carry their FamiliarFilter or SortOrder as a view
 * tag, which is read back on click and also used to hide the current choice.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dao.MemoDao;
import app.wordbook.list.FamiliarFilter;
import app.wordbook.list.FamiliarWordList;
import app.wordbook.list.SortOrder;
import app.wordlist.ui.ReadyPlanAdapter;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.DensityUtils;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.MyImageView;

import java.util.Timer;
import java.util.TimerTask;

//背诵计划界面
public class WordReadyPlanActivity extends BaseActivity {

	private TextView titleView = null;
	private Button leftButton = null;
	private Button rightButton = null;

	/**
	 * noPlanView is shown when the list total is zero, and readyPlanView otherwise; newPlanView
	 * replaces the list inside readyPlanView in one case of the NO filter.
	 */
	private View noPlanView = null;
	private View newPlanView = null;
	private TextView newPlanText = null;
	private View readyPlanView = null;

	/**
	 * Popup for the familiarity filter; its three item layouts are tagged ALL, YES and NO in
	 * initRememberFilterPopup.
	 */
	private View rememberFilterButton = null;
	private TextView rememberFilterText = null;
	private PopupWindow memberFilterPopup = null;
	private View memberFilterView = null;
	private View selectAllLayout = null;
	private View selectYesLayout = null;
	private View selectNoLayout = null;
	private TextView selectAllText = null;
	private TextView selectYesText = null;
	private TextView selectNoText = null;

	private View filterView = null;

	private View filterButton = null;
	private TextView filterText = null;
	private View searchButton = null;

	/**
	 * Popup holding six sort items, each tagged with its SortOrder in initFilterViews.
	 */
	private PopupWindow sortPopup = null;
	private View sortView = null;
	private View sortByKeyView = null;
	private View sortByKeyDescView = null;
	private View sortByLevelView = null;
	private View sortByLevelDescView = null;
	private View sortByFamiliarView = null;
	private View sortByFamiliarDescView = null;

	private View searchLayout = null;
	private EditText searchText = null;
	private View cancelSearchButton = null;
	private View deleteSearchButton = null;

	private ListView planListView = null;
	private ReadyPlanAdapter planAdapter = null;

	/**
	 * A single listener instance; it must exist before initViews runs, because every init method
	 * registers it.
	 */
	private ClickHandler clickHandler = null;

	/**
	 * Created in onCreate after the views, and filled by loadQuery in every onResume.
	 */
	private FamiliarWordList planData = null;

	private void initSearchViews() {
		searchLayout = findViewById(R.id.plan_search_layout);
		searchText = (EditText) findViewById(R.id.search_text);

		cancelSearchButton = findViewById(R.id.cancel_search_btn);
		deleteSearchButton = findViewById(R.id.delete_search_btn);

		cancelSearchButton.setOnClickListener(clickHandler);
		deleteSearchButton.setOnClickListener(clickHandler);

		searchText.addTextChangedListener(new SearchTextWatcher());

		// Starts hidden; later, showSearch, hideSearch and showReadyPlans switch it against
		// filterView according to planData.isFiltering().
		searchLayout.setVisibility(View.GONE);
	}

	private void initFilterViews() {
		searchButton = findViewById(R.id.plan_search_btn);
		filterView = findViewById(R.id.plan_filter_view);

		filterButton = findViewById(R.id.plan_filter_btn);
		filterText = (TextView) findViewById(R.id.plan_filter_text);

		// Inflated with no parent; the popup is 120 dp wide (converted to pixels for this screen),
		// and its height wraps the content.
		sortView = this.getLayoutInflater().inflate(
				R.layout.word_plan_filter_view, null);
		sortPopup = new PopupWindow(sortView, DensityUtils.dipToPx(this, 120),
				LayoutParams.WRAP_CONTENT);
		sortByKeyView = sortView.findViewById(R.id.sort_by_key);
		sortByKeyDescView = sortView.findViewById(R.id.sort_by_key_desc);
		sortByLevelView = sortView.findViewById(R.id.sort_by_level);
		sortByLevelDescView = sortView.findViewById(R.id.sort_by_level_desc);
		sortByFamiliarView = sortView.findViewById(R.id.sort_by_familiar);
		sortByFamiliarDescView = sortView
				.findViewById(R.id.sort_by_familiar_desc);

		// The tags let ClickHandler read the chosen order straight from the clicked view, and let
		// updateSortFilter locate the selected item with findViewWithTag.
		sortByKeyView.setTag(SortOrder.SORT_BY_KEY);
		sortByKeyDescView.setTag(SortOrder.SORT_BY_KEY_DESC);
		sortByLevelView.setTag(SortOrder.SORT_BY_LEVEL);
		sortByLevelDescView.setTag(SortOrder.SORT_BY_LEVEL_DESC);
		sortByFamiliarView.setTag(SortOrder.SORT_BY_FAMILIAR);
		sortByFamiliarDescView.setTag(SortOrder.SORT_BY_FAMILIAR_DESC);

		filterButton.setOnClickListener(clickHandler);
		searchButton.setOnClickListener(clickHandler);

		sortByKeyView.setOnClickListener(clickHandler);
		sortByKeyDescView.setOnClickListener(clickHandler);
		sortByLevelView.setOnClickListener(clickHandler);
		sortByLevelDescView.setOnClickListener(clickHandler);
		sortByFamiliarView.setOnClickListener(clickHandler);
		sortByFamiliarDescView.setOnClickListener(clickHandler);
	}

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.centerTitle);
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);

		titleView.setText(R.string.word_plan_title);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.word_plan_create);

		leftButton.setOnClickListener(clickHandler);
		rightButton.setOnClickListener(clickHandler);
	}

	private void initViews() {
		// clickHandler is already set by onCreate, which each init method below needs when it
		// registers listeners.
		findViewById(R.id.word_ready_plan_layout).setBackgroundColor(
				getResources().getColor(R.color.default_background));
		initTitleBar();
		initRememberFilterPopup();
		initFilterViews();
		initSearchViews();
		initList();
		initEmptyViews();
		initNewPlanView();
	}

	/**
	 * Shows the popup below the anchor view when hidden and dismisses it when showing; a null
	 * popup is ignored.
	 */
	private void togglePopup(PopupWindow popup, View view) {
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			} else {
				popup.showAsDropDown(view);
			}
		}
	}

	/**
	 * Asks for the soft keyboard 500 ms later on a Timer thread, after showSearch has focused the
	 * field and made the search bar visible.
	 */
	private void showKeyboardDelayed() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) (searchText
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				inputManager.showSoftInput(searchText, 0);
			}
		}, 500);
	}

	private void showSearch() {
		// The filtering flag is set first, so a later showReadyPlans keeps the search bar instead
		// of the filter bar.
		planData.setFiltering(true);
		searchText.setSelection(0);
		searchText.setFocusable(true);
		searchText.setFocusableInTouchMode(true);
		searchText.requestFocus();
		showKeyboardDelayed();
		searchLayout.setVisibility(View.VISIBLE);
		filterView.setVisibility(View.GONE);
	}

	/**
	 * Used only when the list is not empty: it refreshes both popup labels, chooses which bar to
	 * show, and passes the current data to the adapter.
	 */
	private void showReadyPlans() {
		noPlanView.setVisibility(View.GONE);
		readyPlanView.setVisibility(View.VISIBLE);

		updateRememberFilter();
		updateSortFilter();

		if (planData.isFiltering()) {
			filterView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
		} else {
			filterView.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
		}

		planAdapter.setReadyPlan(planData);
	}

	private void updateRememberFilter() {

		// The list is reset to visible on every call, so only the NO case below can swap it for
		// the new-plan view.
		newPlanView.setVisibility(View.GONE);
		planListView.setVisibility(View.VISIBLE);
		int filterTextId = 0;

		// 1.更新过滤标题文本
		FamiliarFilter filter = planData.getFilter();
		switch (filter) {
		case ALL:
			filterTextId = R.string.rememver_all_text;
			break;
		case YES:
			filterTextId = R.string.rememver_yes_text;
			break;
		case NO:
			filterTextId = R.string.rememver_no_text;

			// 如果记住的单词都已学习完了，就显示新建初学计划。
			if (planData != null && planData.getFamiliarCount() != 0
					&& planData.getUnfamiliarCount() == 0) {
				newPlanView.setVisibility(View.VISIBLE);
				planListView.setVisibility(View.GONE);
			}

			break;
		}

		// The label is set only when the filter matched one of the three cases, and it is
		// formatted with the count for the current filter.
		if (filterTextId != 0) {
			String filterTextStr = String.format(getString(filterTextId),
					planData.getCurrentCount());
			rememberFilterText.setText(filterTextStr);
		}

		// 2.更新记住不记住，标题的所有、记住、不记住
		String all = String.format(getString(R.string.rememver_all_text),
				planData.countFor(FamiliarFilter.ALL));
		selectAllText.setText(all);

		String yes = String.format(getString(R.string.rememver_yes_text),
				planData.countFor(FamiliarFilter.YES));
		selectYesText.setText(yes);

		String no = String.format(getString(R.string.rememver_no_text),
				planData.countFor(FamiliarFilter.NO));
		selectNoText.setText(no);

		// 3.显示所有的具体列表项
		selectAllLayout.setVisibility(View.VISIBLE);
		selectNoLayout.setVisibility(View.VISIBLE);
		selectYesLayout.setVisibility(View.VISIBLE);

		// 4.隐藏当前选中的列表项
		memberFilterView.findViewWithTag(planData.getFilter()).setVisibility(
				View.GONE);
	}

	private void updateSortFilter() {
		int filterTextId = 0;
		SortOrder order = planData.getSortOrder();

		switch (order) {
		case SORT_BY_KEY:
			filterTextId = R.string.plan_filter_key;
			break;
		case SORT_BY_KEY_DESC:
			filterTextId = R.string.plan_filter_key_desc;
			break;
		case SORT_BY_LEVEL:
			filterTextId = R.string.plan_filter_level;
			break;
		case SORT_BY_LEVEL_DESC:
			filterTextId = R.string.plan_filter_level_desc;
			break;
		case SORT_BY_FAMILIAR:
			filterTextId = R.string.plan_filter_familiar;
			break;
		case SORT_BY_FAMILIAR_DESC:
			filterTextId = R.string.plan_filter_familiar_desc;
			break;
		}

		if (filterTextId != 0) {
			filterText.setText(filterTextId);
		}

		// Only the two familiarity orders are ever offered; the key and level items are always
		// hidden here.
		sortByFamiliarView.setVisibility(View.VISIBLE);
		sortByFamiliarDescView.setVisibility(View.VISIBLE);
		sortByKeyView.setVisibility(View.GONE);
		sortByKeyDescView.setVisibility(View.GONE);
		sortByLevelView.setVisibility(View.GONE);
		sortByLevelDescView.setVisibility(View.GONE);

		// Then the current order's own item is hidden: for SORT_BY_FAMILIAR only the descending
		// item remains, while for SORT_BY_KEY this hits an already hidden view and both
		// familiarity items stay.
		sortView.findViewWithTag(planData.getSortOrder()).setVisibility(
				View.GONE);
	}

	/**
	 * A total of zero shows the empty view; any other total goes through showReadyPlans.
	 */
	private void refreshEmptyState() {
		if (planData != null && planData.getTotal() == 0) {
			noPlanView.setVisibility(View.VISIBLE);
			readyPlanView.setVisibility(View.GONE);
		} else {
			if (planData.getTotal() != 0) {
				showReadyPlans();
			} else {
				noPlanView.setVisibility(View.VISIBLE);
				readyPlanView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Releases the list in both cases before starting WordPlanActivity; when isBackup is true,
	 * resetHistory is called first. The list is reloaded by loadQuery on the next onResume.
	 */
	private void openWordPlan(boolean isBackup) {

		if (planData != null) {
			if (isBackup) {
				planData.resetHistory();
			}
			planData.release();
		}

		Intent planIntent = new Intent();
		planIntent.setClass(WordReadyPlanActivity.this, WordPlanActivity.class);
		startActivity(planIntent);
	}

	/**
	 * Closes whichever popups are open; it runs on every click, touch-down, scroll-state change
	 * and on destroy.
	 */
	private void dismissPopups() {
		if (sortPopup != null && sortPopup.isShowing()) {
			sortPopup.dismiss();
		}

		if (memberFilterPopup != null && memberFilterPopup.isShowing()) {
			memberFilterPopup.dismiss();
		}
	}

	private void hideSearch() {
		// The flag is cleared before the text, so the filter that SearchTextWatcher reapplies for
		// the emptied text runs with filtering off.
		planData.setFiltering(false);
		searchText.setText(null);

		searchLayout.setVisibility(View.GONE);
		filterView.setVisibility(View.VISIBLE);
	}

	/**
	 * Every handled click first closes the popups, then acts on the id of the clicked view.
	 */
	class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismissPopups();
			int id = v.getId();
			switch (id) {
			// The underlined link inside newPlanView.
			case R.id.new_plan_text:
				showCreatePlanDialog();
				break;
			case R.id.right_btn:
				openWordPlan(false);
				break;
			case R.id.left_btn:
				finish();
				break;
			case R.id.plan_remember_filter_btn:
				togglePopup(memberFilterPopup, rememberFilterButton);
				break;

			// The tag was set in initRememberFilterPopup; refreshEmptyState then redraws the
			// labels and the list under the new filter.
			case R.id.select_all_layout:
			case R.id.select_memeber_yes_layout:
			case R.id.select_memeber_no_layout:
				// 记住与不记住过滤改变
				FamiliarFilter filter = (FamiliarFilter) v.getTag();
				planData.setFilter(filter);
				refreshEmptyState();
				break;
			// Comes from adapter rows, which received this handler through the ReadyPlanAdapter
			// constructor; the view supplies its own name for loadImageInto.
			case R.id.sound_image:
				MyImageView imageView = (MyImageView) v;
				loadImageInto(imageView.getName(), imageView);
				break;

			case R.id.plan_filter_btn:
				togglePopup(sortPopup, filterButton);
				break;

			case R.id.plan_search_btn:
				showSearch();
				break;
			case R.id.cancel_search_btn:
				hideSearch();
				break;
			case R.id.delete_search_btn:
				// Clearing the text also runs SearchTextWatcher, which re-filters with empty text.
				searchText.setText("");
				deleteSearchButton.setVisibility(View.GONE);
				break;
			// The order comes from the tag set in initFilterViews, and the list is redrawn through
			// refreshEmptyState.
			case R.id.sort_by_key:
			case R.id.sort_by_key_desc:
			case R.id.sort_by_level:
			case R.id.sort_by_level_desc:
			case R.id.sort_by_familiar:
			case R.id.sort_by_familiar_desc:
				// 排序方式改变
				SortOrder sort = (SortOrder) v.getTag();
				planData.setSortOrder(sort);
				refreshEmptyState();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * onTextChanged re-filters the list on every edit and refreshes the adapter; afterTextChanged
	 * keeps the cursor at the end and shows the delete button only for non-empty text.
	 */
	class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Emptiness is judged by StringTool.isEmptyString, not by length alone.
			if (!StringTool.isEmptyString(s.toString())) {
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

			if (planData != null) {
				planData.applyFilter(s.toString());
				planAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Any touch-down anywhere closes open popups, and the event is still dispatched normally
	 * afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dismissPopups();
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The list object is created here, but its data is loaded only in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_ready_plan);
		clickHandler = new ClickHandler();
		initViews();

		planData = new FamiliarWordList();
	}

	@Override
	protected void onDestroy() {
		Logger.debug("TAG", "onDestroy");
		// The list is released and the popups closed before the activity itself is torn down.
		if (planData != null) {
			planData.release();
		}
		dismissPopups();
		super.onDestroy();
	}

	/**
	 * Back first cancels a pending image request, and after that leaves search mode; only when
	 * neither applies does default handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (imageLoader.isRequesting()) {
				imageLoader.reset();
				return true;
			}
			if (planData != null && planData.isFiltering()) {
				hideSearch();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * All three content views are hidden, so on return refreshEmptyState decides afresh which one
	 * to show.
	 */
	@Override
	protected void onPause() {
		newPlanView.setVisibility(View.GONE);
		noPlanView.setVisibility(View.GONE);
		readyPlanView.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The plan categories for this user are ensured before the query loads, and the views are
		// then rebuilt from the fresh data.
		MemoDao.ensurePlanCategories(userId);
		planData.loadQuery(userId);
		refreshEmptyState();
	}

	/**
	 * The adapter gets the application context and the shared click handler for its rows; any
	 * scroll-state change closes the popups.
	 */
	private void initList() {

		planListView = (ListView) findViewById(R.id.word_ready_plan_list);
		planAdapter = new ReadyPlanAdapter(getApplicationContext(), clickHandler);
		planListView.setAdapter(planAdapter);

		planListView.setOnScrollListener(new AbsListView.OnScrollListener() {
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

	private void initNewPlanView() {
		newPlanView = findViewById(R.id.new_plan_view);
		newPlanText = (TextView) findViewById(R.id.new_plan_text);
		newPlanText.setOnClickListener(clickHandler);

		// some text color is different
		StringBuilder sb = new StringBuilder();
		sb.append("<font color='#999999'>").append(
				getString(R.string.no_word_plan5));
		sb.append("</font>");
		sb.append("<font color='#60b1f0'><u>").append(
				getString(R.string.no_word_plan6));
		sb.append("</u></font>");

		newPlanText.setText(Html.fromHtml(sb.toString()));
	}

	private void initEmptyViews() {
		readyPlanView = findViewById(R.id.word_ready_plan_view);
		noPlanView = findViewById(R.id.no_word_ready_plan_view);
	}

	private void initRememberFilterPopup() {
		rememberFilterButton = findViewById(R.id.plan_remember_filter_btn);
		rememberFilterText = (TextView) findViewById(R.id.plan_remember_filter_text);

		// Inflated with no parent; the popup is 100 dp wide and its height wraps the content.
		memberFilterView = this.getLayoutInflater().inflate(
				R.layout.word_plan_memeber_filter_view, null);
		memberFilterPopup = new PopupWindow(memberFilterView,
				DensityUtils.dipToPx(this, 100), LayoutParams.WRAP_CONTENT);
		selectAllLayout = memberFilterView.findViewById(R.id.select_all_layout);
		selectYesLayout = memberFilterView
				.findViewById(R.id.select_memeber_yes_layout);
		selectNoLayout = memberFilterView
				.findViewById(R.id.select_memeber_no_layout);
		selectAllText = (TextView) memberFilterView
				.findViewById(R.id.select_all_text);
		selectYesText = (TextView) memberFilterView
				.findViewById(R.id.select_memeber_yes_text);
		selectNoText = (TextView) memberFilterView
				.findViewById(R.id.select_memeber_no_text);

		// These tags serve both ClickHandler, which reads the chosen filter, and
		// updateRememberFilter, which hides the current item.
		selectAllLayout.setTag(FamiliarFilter.ALL);
		selectYesLayout.setTag(FamiliarFilter.YES);
		selectNoLayout.setTag(FamiliarFilter.NO);

		rememberFilterButton.setOnClickListener(clickHandler);
		selectAllLayout.setOnClickListener(clickHandler);
		selectYesLayout.setOnClickListener(clickHandler);
		selectNoLayout.setOnClickListener(clickHandler);

	}

	/**
	 * hasDue 与 isReady 都成立时弹出是否重新开始的确认对话框，否则直接打开背诵计划界面。
	 */
	public void showCreatePlanDialog() {
		// Without both hasDue and isReady the plan opens straight away, with no history reset.
		if (!planData.hasDue() || !planData.isReady()) {
			openWordPlan(false);
			return;
		}
		// Yes opens the plan with isBackup true, so history is reset; No opens it keeping history.
		// Both buttons also dismiss the dialog.
		final Dialog dlg = new Dialog(this, R.style.MyDialog);
		View dlgView = View.inflate(this, R.layout.dialog_text, null);
		TextView tip = (TextView) dlgView.findViewById(R.id.dialog_content_text);
		tip.setText(R.string.word_plan_create_new_tip);
		
		Button sureBtn = (Button) dlgView.findViewById(R.id.sureBtn);
		sureBtn.setText(R.string.yes);
		// 重新开始，旧计划作废
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openWordPlan(true);
				dlg.dismiss();
			}
		});
		
		Button cancelBtn = (Button) dlgView.findViewById(R.id.cancelBtn);
		cancelBtn.setText(R.string.no);
		// 继续上次的计划
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWordPlan(false);
				dlg.dismiss();
			}
		});

		// The content view is set only after show, on the dialog instance built with the MyDialog
		// style.
		dlg.show();
		dlg.setContentView(dlgView);
	}

}
