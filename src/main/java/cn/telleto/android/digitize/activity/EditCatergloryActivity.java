/*
 * Lists the user's memo categories so they can be deleted in bulk or renamed one at a time. The
 * adapter gets this activity as its click listener, so the top-bar buttons and each row's checkbox
 * and rename button all arrive at onClick. Checked rows are kept in selectedCategories, keyed by
 * list position, and updateDeleteButton enables the delete button only while that map holds
 * entries. A confirmed delete hands the selected categories to MemoDao.deleteCategories and
 * reloads the list through loadCategories. A rename is checked, written through
 * MemoDao.renameCategory and then applied to the visible row and its cached object, without a
 * reload.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.dao.MemoDao;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.CategoryEditAdapter;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑生词本分类的Activity
 *
 */
public class EditCatergloryActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private Button leftButton;
	private ListView listView;
	private Button deleteButton;

	private CategoryEditAdapter categoryAdapter;
	/**
	 * Maps a row's list position to its category. It stays null until the first checkbox click and
	 * is reset to null after a successful delete, because the reload rebuilds the rows and the old
	 * positions no longer apply.
	 */
	private HashMap<Integer,MemoCategory> selectedCategories=null;
	/**
	 * Replaced in onCreate by the "UID" extra. loadCategories shows every category when
	 * StringTool.isEmptyString(uid) holds, and only this account's categories otherwise.
	 */
	private String uid="";
	private String username="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_caterglory_layout);


		titleView= (TextView) findViewById(R.id.centerTitle);

		leftButton=(Button) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);
		deleteButton=(Button)findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
		// Delete starts disabled; loadCategories ends by calling updateDeleteButton, which sets
		// the real state once the list is loaded.
		deleteButton.setClickable(false);
		listView=(ListView) findViewById(R.id.categoryEditListView);

		// Passing this as the listener routes row clicks (categoryDelte, renameCategroy) into this
		// activity's onClick.
		categoryAdapter=new CategoryEditAdapter(this, this);
		listView.setAdapter(categoryAdapter);

		Intent intent=getIntent();
		uid=intent.getStringExtra("UID");
		username=intent.getStringExtra("USERNAME");

		// The UID must be read before this call, since loadCategories chooses its query by uid.
		loadCategories();
	}

	/**
	 * 弹出删除分类对话框
	 */
	private void showDeleteConfirmDialog(){
		final Dialog dialog =new Dialog(this,R.style.MyDialog);

		View view2=View.inflate(this, R.layout.dialog_text, null);
		TextView titleTextView=(TextView) view2.findViewById(R.id.dialog_content_text);
		titleTextView.setText(R.string.confirm_delete_category);

		Button sureBtn=(Button)view2.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Copies the selected values into a list that is created only when the first
				// non-null entry is found.
				Object keyArr[]=selectedCategories.keySet().toArray();
				List<MemoCategory> categories=null;

				for(Object k: keyArr){
					MemoCategory word=selectedCategories.get(k);
					if(word!=null){
						if(categories==null){
							categories=new ArrayList<MemoCategory>();
						}
						categories.add(word);
					}

				}

				boolean success=MemoDao.deleteCategories(categories);
				
				if(success){
					ToastHelper.getInstance().showToastById(EditCatergloryActivity.this, R.string.category_delete_success, 1000);
					// The selection is cleared before the reload, so the map cannot point at
					// positions of the rebuilt list.
					selectedCategories=null;
					loadCategories();
				}else{
					ToastHelper.getInstance().showToastById(EditCatergloryActivity.this, R.string.category_delete_fail, 1000);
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
	 * 弹出重命名分类对话框
	 * @param pos 项列表位置
	 * @param holder 该项列表条目的holder。
	 */
	private void showRenameDialog(int pos,final CategoryEditAdapter.EditViewHolder holder){
		// The category is looked up by list position; with no category or no holder, no dialog is
		// opened.
		final MemoCategory category=(MemoCategory) categoryAdapter.getItem(pos);
		if(category==null||holder==null){
			return;
		}
		final Dialog dialog=new Dialog(this,R.style.MyDialog);

		final View dialogView=View.inflate(this, R.layout.dialog_edittext, null);

		final EditText editText=(EditText) dialogView.findViewById(R.id.dialog_content_edittext);

		TextView titleTextView=(TextView) dialogView.findViewById(R.id.dialog_title_text);
		titleTextView.setText(R.string.memo_category_rename_tip);

		// Together with the next two lines, this prefills the current name, selects it all on
		// focus and puts the cursor at its end.
		editText.setSelectAllOnFocus(true);
		editText.setText(category.getName());
		editText.setSelection(category.getName().length());

		Button sureBtn=(Button)dialogView.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String cateName=editText.getText().toString();
				cateName=StringTool.trimSpaces(cateName);
				if(cateName==null||cateName.length()==0){
					ToastHelper.getInstance().showToastById(EditCatergloryActivity.this, R.string.category_add_cateName_isNull, 1000);
				}
				else if(cateName.getBytes().length>24){ //判断分类名称长度
					ToastHelper.getInstance().showToastById(EditCatergloryActivity.this, R.string.category_add_cateName_maxLength, 1000);
				}else if(cateName.equals(category.getName())){
					ToastHelper.getInstance().showToastById(EditCatergloryActivity.this, R.string.category_cateName_same, 1000);
				}else{
					// Uniqueness is checked among the live categories of the same account.
					boolean exists=MemoDao.existsCategoryName(category.getSyncTime(), cateName);

					if(exists){ //分类名称是否已经存在
						ToastHelper.getInstance().showToastById(EditCatergloryActivity.this, R.string.category_exists, 1000);
					}else{

						boolean success=false;
						category.getPosition();

						// A category of account "0" (nobody logged in) stays stat 1, any other
						// becomes 2. The same value is stored back through setPosition on success.
						int pos=1;
						if("0".equals(category.getSyncTime())){
							pos=1;
						}else{
							pos=2;
						}

						// The row is identified by getSortOrder. The same stat value is later
						// stored on the object so the cache matches the database.
						success=MemoDao.renameCategory(category.getSortOrder(), pos,cateName);
					
				
						if(success){
							ToastHelper.getInstance().showToastById(EditCatergloryActivity.this, R.string.category_rename_success, 1000);
							// Updates the visible row through its holder and the adapter's cached
							// object instead of reloading, so any checkbox selections stay in
							// place.
							holder.nameView.setText(cateName);

							category.setName(cateName);
							category.setUpdateTime(StringTool.getCurrentTime());
							category.setPosition(pos);

						}else{
							ToastHelper.getInstance().showToastById(EditCatergloryActivity.this, R.string.category_rename_fail, 1000);
						}
					}

					// Reached only after the existence check. On the empty, too-long and unchanged
					// paths the dialog stays open so the name can be corrected.
					dialog.dismiss();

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
	 * 根据当前选中分类的个数，更新删除按钮的状态
	 */
	private void updateDeleteButton(){
		// A null map and an empty map both count as no selection.
		if(selectedCategories!=null&&selectedCategories.size()>0){
			deleteButton.setClickable(true);
			deleteButton.setBackgroundResource(R.drawable.image_delcate_p);
		}else{
			deleteButton.setClickable(false);
			deleteButton.setBackgroundResource(R.drawable.image_delcate_n);
		}
	}

	/**
	 * Rebuilds the list from the database. Called at start-up and after each successful delete,
	 * and it also resets the title and the delete-button state.
	 */
	private void loadCategories(){
		titleView.setText(R.string.memo);

		List<MemoCategory> categories=null;
		if(!StringTool.isEmptyString(uid)){
			categories	= MemoDao.getCategories(uid, false, false);
		}else{
			categories=MemoDao.getAllCategories();
		}
		categoryAdapter.setCategories(categories);

		updateDeleteButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.categoryDelte:
			CheckBox checkBox=(CheckBox)v;
			// The checkbox tag holds the row position, which is used as both the adapter index and
			// the map key.
			int pos=(Integer) checkBox.getTag();
			MemoCategory category=(MemoCategory) categoryAdapter.getItem(pos);
			// Flips the model's checked flag first, then mirrors the new state into the map,
			// adding or removing the entry for this position.
			category.setChecked(!category.getChecked());

			if(selectedCategories==null){
				selectedCategories=new HashMap<Integer, MemoCategory>();
			}
			if(category.getChecked()){
				selectedCategories.put(pos, category);
			}else{
				selectedCategories.remove(pos);
			}

			updateDeleteButton();
			break;
		case R.id.renameCategroy:
			Button button=(Button)v;
			int position=(Integer) button.getTag();
			// The row's holder is taken from the tag of the button's parent view, so the rename
			// dialog can update that row directly.
			View parent=(View) button.getParent();
			CategoryEditAdapter.EditViewHolder editViewHolder
			=(CategoryEditAdapter.EditViewHolder) parent.getTag();
			showRenameDialog(position, editViewHolder);
			break;
		case R.id.btn_delete:
			showDeleteConfirmDialog();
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

		// Back finishes the activity at once, with no dialog check.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
