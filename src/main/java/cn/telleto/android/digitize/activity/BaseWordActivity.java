/*
 * Adds a dictionary word to one of the user's word categories through dialogs, and can also mark
 * it in the user's plan. addWordToMemo looks the text up with DictionaryManager and loads the
 * categories for the inherited userId. With no categories it opens showCreateWordDialog, which
 * inserts a new category and then adds the word to it. Otherwise a list dialog shows the
 * categories under a header that reports and toggles plan membership, and its confirm button
 * passes the adapter's selected category to addWordToCategory before marking the plan. Both paths
 * end in addWordToCategory, which refuses duplicates and updates the caller's MyImageView icon on
 * success.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dao.MemoDao;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.CategoryAdapter2;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.view.MyImageView;

import java.util.List;

/**
 * 把生词加入分类及我的计划的公用基类
 */
public abstract class BaseWordActivity extends BaseActivity {
	
	/**
	 * Asks for a new category name, creates the category and adds word to it; scbIv is passed
	 * through to addWordToCategory, so the icon changes only after the word is stored.
	 */
	private void showCreateWordDialog(final WordDetail word, final MyImageView scbIv) {
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_edittext, null);
		final EditText input = (EditText)view.findViewById(R.id.dialog_content_edittext);
		final TextView tvTitle =(TextView)view.findViewById(R.id.dialog_title_text);
		input.setSelectAllOnFocus(true);
		input.setHint(R.string.create_word);
		tvTitle.setText(R.string.memo_category_add);
		Button left=(Button)view.findViewById(R.id.sureBtn);
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog stays open on every rejected name (empty, too long, already present)
				// so the user can edit it; only an insert attempt, whether it succeeds or not,
				// dismisses it.
				String defaultCate = input.getText().toString();
				defaultCate=StringTool.trimSpaces(defaultCate);
				// A name made only of spaces is cleared from the box before the toast.
				if (defaultCate==null || defaultCate.trim().length() == 0) {	
					input.setText("");
					ToastHelper.getInstance().showToastById(getApplicationContext(),R.string.category_add_cateName_isNull, 1000);	
				}else if (defaultCate.getBytes().length>24) {
					// The limit counts bytes in the platform default charset (UTF-8 on Android),
					// not characters: eight three-byte CJK characters make 24 bytes and pass, a
					// ninth makes 27 and is refused, while 24 ASCII letters pass.
					ToastHelper.getInstance().showToastById(getApplicationContext(),R.string.category_add_cateName_maxLength, 1000);
					return;
				}else {
					// Without a signed-in user, the name check and the new category both use uid
					// "0".
					String uid = (user==null?"0":user.uid);
					boolean flag = MemoDao.existsCategoryName(uid, defaultCate);
					if (flag) {
						ToastHelper.getInstance().showToastById(getApplicationContext(),R.string.category_exists, 1000);
					}else {
						// The settings counter supplies the new category's parent id and is
						// lowered by one only after a successful insert: a counter of 5 gives this
						// category 5 and leaves 4 for the next one, while a failed insert leaves 5
						// to be used again.
						int defaultCateNameNumber = (SettingsStore.getInstance().getDefaultIdForCreate());
						MemoCategory category = new MemoCategory();
						category.setParentId(defaultCateNameNumber);
						category.setName(defaultCate);
						// The uid is stored in the sync-time field; addWordToCategory later copies
						// it into each added word's phrase.
						category.setSyncTime(uid);
						category.setDescription("0");
						category.setUpdateTime(StringTool.getCurrentTime());
						category.setMemoCount(0);
						category.setCount(0);
						category.setPosition(1);
						// The colour value is "scb" plus the current milliseconds, so it varies
						// with creation time; addWordToCategory passes it to MemoDao as the table
						// that holds this category's words.
						category.setColorHex("scb"+System.currentTimeMillis());
						if (MemoDao.insertCategory(category)) {
							SettingsStore.getInstance().setDefaultIdForCreate(defaultCateNameNumber-1);
							ToastHelper.getInstance().showToastById(getApplicationContext(),R.string.category_add_success, 1000);
												
							// The parent id, uid and colour value set above on this object are
							// what addWordToCategory reads to file the word.
							addWordToCategory(category, word, scbIv);
						}else {
							ToastHelper.getInstance().showToastById(getApplicationContext(),R.string.category_add_fail, 1000);
						}
						dialog.dismiss();			
					}
				}				
			}
		});
		
		Button right=(Button)view.findViewById(R.id.cancelBtn);		
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
	/**
	 * A null category (nothing selected in the list), a null word, or a word whose dictionary id
	 * is already in the category's table each end with a toast and no change. On success the
	 * word's memo item is reset as a fresh entry and the icon is swapped.
	 */
	private void addWordToCategory(MemoCategory category, WordDetail word,MyImageView scbIv){
		if (category==null || word==null) {
			ToastHelper.getInstance().showToastById(this,R.string.memo_addword_fail, 1000);
			return;
		}
		boolean exists2 = MemoDao.isWordInTable(category.getColorHex(), word.getDictionaryId());
		if (exists2) {
			ToastHelper.getInstance().showToastById(this,R.string.memo_addword_repeat, 1000);
			return;
		}
		// When the word has no memo item, nothing is stored and no toast is shown.
		MemoWord memoData = word.getMemoItem();
		if (memoData!=null) {
			// Review and add times share one timestamp; the status takes the category's parent id
			// and the phrase takes its stored uid.
			memoData.setFamiliarity(1);
			memoData.setReviewTime(StringTool.getCurrentTime());
			memoData.setAddTime(memoData.getReviewTime());
			memoData.setWordId(1);
			memoData.setPhrase(category.getSyncTime());
			memoData.setStatus(category.getParentId());
			if (MemoDao.addWordToTable(memoData,category.getColorHex())) {
				ToastHelper.getInstance().showToastById(this,R.string.memo_addword_success, 1000);
				// Only icon counts 4 and 5 select an "added" image; any other count leaves the
				// icon as it was.
				if (scbIv!=null) {
					int count = scbIv.getCount();
					if(count == 4)
					{
						scbIv.setImageResource(R.drawable.image_addscb_added);
					}
					else if(count == 5)
					{
						scbIv.setImageResource(R.drawable.image_phrase_addscb_added);
					}
						
				}
				
			}else {
				ToastHelper.getInstance().showToastById(this,R.string.memo_addword_fail, 1000);
			}
		}
	}
	/**
	 * Marks wordKey in the plan's table for the current userId; the only caller reaches it when
	 * the word was not already in the plan.
	 */
	private void markWordInPlan(MemoCategory plan, String wordKey) {
		MemoDao.markWordInTable(wordKey, plan.getColorHex(), userId);	
	}
	/**
	 * Stores the opposite of type as the selected state: false selects the image, true clears it.
	 */
	private void setSelectedState(ImageView planIs, boolean type) {
		planIs.setSelected(!type);
	}
	/**
	 * With exists true the image is always selected. Otherwise each call flips the current
	 * selection, so the first call on a freshly inflated header (not selected) selects it and each
	 * later header click toggles it.
	 */
	private void updatePlanState(ImageView planIs,TextView tvState,boolean exists){
		if (exists) {
			setSelectedState(planIs, false);
			tvState.setText(R.string.word_is_in_plan);
		}else {
			boolean selectedSt = planIs.isSelected();
			setSelectedState(planIs, selectedSt);
			tvState.setText(R.string.word_not_in_plan);
		}
	}
	@Override
	public void refreshUserState() {
		super.refreshUserState();
	}
	/**
	 * <pre>
	 * 添加生词到默认分类中(我的计划除外，如果用户没有分类，则提示输入分类名)
	 * </pre>
	 * @param text 要添加的生词
	 * @param scbImageView 查词后收藏图标控件
	 */
	public void addWordToMemo(String text,MyImageView scbImageView){
		// isLookup is true when text is empty, and that aborts with a failure toast.
		boolean isLookup = StringTool.isEmptyString(text);
		if (isLookup) {
			ToastHelper.getInstance().showToastById(this,R.string.memo_addword_fail, 1000);
			return;
		}
		DictionaryManager mgr =  DictionaryManager.getInstance();
		final WordDetail word = mgr.findWord(text);
		
		// A word the dictionary cannot find aborts before any dialog opens.
		if (word==null){
			ToastHelper.getInstance().showToastById(this,R.string.memo_addword_fail, 1000);
			return;
		}
		 //获取分类
		List<MemoCategory> categoryList = null;
		// Any userId other than "0", including null, loads its list through getCategories; "0"
		// uses getAllCategories instead.
		if (!"0".equals(userId)) {
			categoryList = MemoDao.getCategories(userId, false, false);
		}else {
			userId = "0";
			categoryList = MemoDao.getAllCategories();
		}
		
		// With no category to choose from, the user is asked to create one, and the word goes
		// straight into it.
		if (categoryList==null || categoryList.size()==0) {
			showCreateWordDialog(word, scbImageView);
			
			return ;
		}
		
		final Dialog dialog = new Dialog(this,R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_list, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.dialog_title_text);
		tvTitle.setText(getString(R.string.memo_addword));
		
		// Plan membership is read once here; exists stays fixed for the life of the dialog, so
		// header clicks and the confirm button all use this value.
		final MemoCategory plan = MemoListHelper.getOrCreatePlan(userId);
		final boolean exists = MemoDao.isWordInTable(plan.getColorHex(), word.getDictionaryId());
		View planStateView = View.inflate(this, R.layout.dialog_list_headview, null);
		final ImageView planIs = (ImageView)planStateView.findViewById(R.id.is_in_word_plan);
		final TextView tvState = (TextView)planStateView.findViewById(R.id.word_status_text);
		updatePlanState(planIs, tvState, exists);
		planStateView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updatePlanState(planIs, tvState, exists);
			}
		});
		
		ListView listView = (ListView) view.findViewById(R.id.dialog_list);
		final CategoryAdapter2 adapter = new CategoryAdapter2(this);
		
		listView.addHeaderView(planStateView);
		listView.setAdapter(adapter);
		adapter.setShowExist(true);
		// The word's uwid and the reader's auth mark the books that already hold the word.
		adapter.setUwid(word.getDictionaryId());
		adapter.setAuth(userId);
		adapter.setCategories(categoryList);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the plan header added above, so category rows start at 1 and the
				// adapter index is position minus one. The chosen category's parent id becomes the
				// stored default, and the rows are redrawn.
				MemoCategory category = (MemoCategory)adapter.getItem(position-1);
				SettingsStore.getInstance().setDefaultCategoryId(category.getParentId());
				adapter.notifyDataSetChanged();
			}
		});
		
		Button left=(Button)view.findViewById(R.id.sureBtn);
		left.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// The dialog closes before the add; a confirm with no selected category gets the
				// failure toast from addWordToCategory.
				dialog.dismiss();
				MemoCategory category = adapter.getSelectedCategory();
				addWordToCategory(category, word,scbImageView);
				//加入我的计划
				if (!exists) {
					// Reached only when the word was not already in the plan; it is marked if the
					// header image is still selected, even when the category add above failed or
					// found a duplicate.
					boolean isSelected = planIs.isSelected();
					if (isSelected) {
						markWordInPlan(plan,word.getDictionaryId());
					}
				} 
				
			}
		});
		
		Button right=(Button)view.findViewById(R.id.cancelBtn);		
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
