/*
 * Edits the words of one folder: the words can be deleted or moved to another category. The folder
 * arrives as the SyncState extra "CF". onCreate loads the move-target categories once and drops
 * the folder's own category from them, then loadWords fills the list. Checkbox clicks from the
 * adapter build selectedWords, keyed by list position, and updateButtons enables delete and move
 * from that map and the category list. Each dialog passes the selection to MemoDao, and on success
 * clears the selection, reloads and sets dirty, which onPause hands to the application.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dao.MemoDao;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.CategoryAdapter2;
import cn.telleto.android.digitize.memo.EditWordAdapter;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.memo.SyncState;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑生词本分类内单词的Activity
 *
 */
public class EditWordActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private Button leftButton;
	private ListView wordListView;
	/**
	 * The delete and move controls are ImageViews; their enabled state is shown by swapping the
	 * background drawable in updateButtons.
	 */
	private ImageView deleteButton;
	private ImageView recateButton;

	private EditWordAdapter wordAdapter;

	/**
	 * Maps a list position to its word. It is null until the first checkbox click and reset to
	 * null after each successful delete or move.
	 */
	private HashMap<Integer,MemoWord> selectedWords=null;
	/**
	 * When null, loadWords gives the adapter a null list and showMoveDialog returns without
	 * opening a dialog.
	 */
	private SyncState folder=null;
	/**
	 * Loaded only once, in onCreate, and not refreshed after a move.
	 */
	List<MemoCategory> categories=null;
	/**
	 * Set to true after a successful delete or move, and never reset within this activity.
	 */
	private boolean dirty=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_word_layout);

		titleView= (TextView) findViewById(R.id.centerTitle);

		leftButton=(Button) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);
		deleteButton=(ImageView)findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
		recateButton=(ImageView)findViewById(R.id.btn_recaterlory);
		recateButton.setOnClickListener(this);
		wordListView=(ListView) findViewById(R.id.wordEditListView);

		wordAdapter=new EditWordAdapter(this, this);
		wordListView.setAdapter(wordAdapter);

		// Read before the categories are filtered, because the filter compares against this
		// folder.
		folder=(SyncState) getIntent().getSerializableExtra("CF");
		String uid=getIntent().getStringExtra("UID");

		if(uid!=null&&uid.length()>0){
			categories=MemoDao.getCategories(uid, false,false);
		}else{
			categories=MemoDao.getAllCategories();
		}

		if(categories!=null&&categories.size()>0){
			if(folder!=null){
				// Removes the first category whose getParentId equals folder.getSyncCount(), so it
				// cannot be offered as a move target. For example, if getSyncCount() is 5 and the
				// entry at index 2 has parentId 5, that entry is removed and the loop stops; only
				// one match is ever removed.
				int pos=folder.getSyncCount();
				for(int i=0;i<categories.size();i++){
					MemoCategory categoryTemp=categories.get(i);
					if(pos==categoryTemp.getParentId()){
						categories.remove(i);
						break;
					}
				}
			}
		}


		loadWords();
	}

	/**
	 * 弹出删除单词对话框
	 */
	private void showDeleteWordDialog(){
		final Dialog dialog =new Dialog(this,R.style.MyDialog);

		View view2=View.inflate(this, R.layout.dialog_text, null);
		TextView titleTextView=(TextView) view2.findViewById(R.id.dialog_content_text);
		titleTextView.setText(R.string.word_delete_confirmation);

		Button sureBtn=(Button)view2.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Collects the selected words; the list is created only when a non-null entry
				// exists.
				Object keyArr[]=selectedWords.keySet().toArray();
				List<MemoWord> words=null;

				for(Object k: keyArr){
					MemoWord word=selectedWords.get(k);
					if(word!=null){
						if(words==null){
							words=new ArrayList<MemoWord>();
						}
						words.add(word);
					}

				}

				// The delete is scoped by the folder's getUserName value.
				boolean success=MemoDao.deleteWordsFromTable(words, folder.getUserName());

				if(success){
					ToastHelper.getInstance().showToastById(EditWordActivity.this, R.string.memo_delword_success, 1000);
					selectedWords=null;
					loadWords();
					dirty=true;
				}else{
					ToastHelper.getInstance().showToastById(EditWordActivity.this, R.string.memo_delword_fail, 1000);
				}

			}
		});

		Button cancelBtn=(Button)view2.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(view2);
	}

	/**
	 * 选择分类
	 */
	private void showMoveDialog(){

		if(categories==null||categories.size()<0||folder==null){
			return;
		}

		final Dialog dialog =new Dialog(this,R.style.MyDialog);

		View dialogView=View.inflate(this, R.layout.dialog_list, null);
		TextView titleTextView=(TextView)dialogView.findViewById(R.id.dialog_title_text);
		titleTextView.setText(getString(R.string.move_word));

		ListView listView=(ListView)dialogView.findViewById(R.id.dialog_list);
		final CategoryAdapter2 adapter=new CategoryAdapter2(this);
		listView.setAdapter(adapter);
		adapter.setCategories(categories);

		// Tapping a row stores that category's parentId as the default category in SettingsStore,
		// then redraws the list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				MemoCategory syncState=(MemoCategory) adapter.getItem(pos);
				SettingsStore.getInstance().setDefaultCategoryId(syncState.getParentId());
				adapter.notifyDataSetChanged();
			}
		});

		Button sureBtn=(Button)dialogView.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Object keyArr[]=selectedWords.keySet().toArray();
				List<MemoWord> words=null;

				for(Object k: keyArr){
					MemoWord word=selectedWords.get(k);
					if(word!=null){
						if(words==null){
							words=new ArrayList<MemoWord>();
						}
						words.add(word);
					}

				}

				// The target comes from the adapter's own selection, and saveReviewedWords
				// receives the words, the source folder and that target.
				MemoCategory category=adapter.getSelectedCategory();
				boolean success=MemoDao.saveReviewedWords(words,folder, category);

				if(success){
					ToastHelper.getInstance().showToastById(EditWordActivity.this, R.string.move_word_success, 1000);
					selectedWords=null;
					loadWords();
					dirty=true;
				}else{
					ToastHelper.getInstance().showToastById(EditWordActivity.this, R.string.move_word_fail, 1000);
				}
			}
		});

		Button cancelBtn=(Button)dialogView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(dialogView);
	}

	/**
	 * Reloads the folder's words and then refreshes the buttons. With no folder, the title is left
	 * unchanged and the list is emptied with null.
	 */
	private void loadWords(){

		List<MemoWord> syncState=null;
		if(this.folder!=null){
			titleView.setText(folder.getSyncTag());

			// All six query arguments come from the folder passed in by the intent.
			syncState=MemoDao.getWordsForSync(folder.getUserName(),
					folder.getToken(),folder.getSyncCount(),folder.getPendingCount(),folder.isAutoSync(),false);
		}

		wordAdapter.setItems(syncState);

		updateButtons();
	}

	/**
	 * Delete needs only a non-empty selection. Move also needs at least one category left after
	 * onCreate removed the folder's own.
	 */
	public void updateButtons(){
		if(selectedWords!=null&&selectedWords.size()>0){

			if(categories!=null&&categories.size()>0){
				recateButton.setClickable(true);
				recateButton.setBackgroundResource(R.drawable.image_recate_p);
			}else{
				recateButton.setClickable(false);
				recateButton.setBackgroundResource(R.drawable.image_recate_n);
			}

			deleteButton.setClickable(true);
			deleteButton.setBackgroundResource(R.drawable.image_delcate_p);

		}else{
			deleteButton.setClickable(false);
			deleteButton.setBackgroundResource(R.drawable.image_delcate_n);

			recateButton.setClickable(false);
			recateButton.setBackgroundResource(R.drawable.image_recate_n);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.wordDelte:
			CheckBox checkBox=(CheckBox)v;
			// The checkbox tag is the row position, used as both the adapter index and the map
			// key.
			int pos=(Integer) checkBox.getTag();
			MemoWord word=(MemoWord) wordAdapter.getItem(pos);
			// Flips the word's selected flag, then adds or removes its map entry to match.
			word.setSelected(!word.getSelected());

			if(selectedWords==null){
				selectedWords=new HashMap<Integer, MemoWord>();
			}
			if(word.getSelected()){
				selectedWords.put(pos, word);
			}else{
				selectedWords.remove(pos);
			}

			updateButtons();
			break;
		case R.id.btn_delete:
			showDeleteWordDialog();
			break;
		case R.id.btn_recaterlory:
			showMoveDialog();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Runs on every pause and also writes false when nothing changed.
		DigitizeApplication.getInstance().setBootCompleted(dirty);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
