/*
 * Feeds a list of MemoCategory rows to an Android list view, marking the row whose parent id
 * equals the default category id held in SettingsStore and, when enabled, showing a label on rows
 * that already contain a given word. setCategories moves the matching category to index 0, or
 * resets the stored default to the first item when none matches, then loads the membership map
 * from MemoDao and refreshes the list. getView reads the stored default on every bind, so a change
 * in SettingsStore shows on the next refresh. setUwid and setAuth must be called before
 * setCategories for the membership map to load.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dao.MemoDao;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.HashMap;
import java.util.List;

//manage the category
public class CategoryAdapter2 extends BaseAdapter {

	private Context context = null;
	private List<MemoCategory> categories = null;
	private boolean showExist ;
	/**
	 * Keyed by category parent id; a non-null value means that category already holds the word. It
	 * stays null until loaded and keeps an earlier load when a later one is skipped.
	 */
	private HashMap<Integer, String> existMap = null;
	private String auth = null;
	private String uwid = null;
	
	public CategoryAdapter2(Context context){
		this.context = context;
		this.categories = null;
		this.uwid = null;
		this.showExist = false;		
	}
	
	/*** return the default category, or the first one if it is not in the list */
	public MemoCategory getSelectedCategory(){
		// Matching uses getParentId, the same key setCategories and getView use, so after
		// setCategories the match sits at index 0 unless the default id changed since.
		if(categories!= null && categories.size()>0){
			int dCategoryId = SettingsStore.getInstance().getDefaultCategoryId();
			for(int i=0;i<categories.size();i++){
				MemoCategory wordCategory = categories.get(i);
				if(dCategoryId == wordCategory.getParentId()){
					return wordCategory;
				}
			}
			//have not find category,just get first data
			return categories.get(0);
		}
		return null;
	}
	
	public void setCategories(List<MemoCategory> newCategories){
		//alter the order of the  categories after get data,always display the select category at first position
		if(newCategories!= null && newCategories.size()>0){
			int dCategoryId = SettingsStore.getInstance().getDefaultCategoryId();
			boolean fixed = false;
			// Stops at the first match; any later category with the same parent id keeps its
			// place.
			for(int i=0;i<newCategories.size();i++){
				MemoCategory wordCategory = newCategories.get(i);
				if(dCategoryId == wordCategory.getParentId()){
					//move out from the location
					newCategories.remove(i);
					//put in to the first position
					newCategories.add(0, wordCategory);
					fixed = true;
					break;
				}
			}
			//revert the default category id while can not find anyone  
			if(!fixed){
				// With no match the stored default becomes the first item's parent id, so the
				// check mark in getView lands on row 0.
				SettingsStore.getInstance().setDefaultCategoryId(newCategories.get(0).getParentId());
			}
			//load existing categories
			if(!StringTool.isEmptyString(this.uwid) && ! StringTool.isEmptyString(this.auth)){
				// Loaded only when both uwid and auth are non-empty; otherwise the previous map is
				// kept.
				this.existMap = MemoDao.getCategoriesContainingWord(uwid, auth);
			}
		}
		
		// The caller's list is kept by reference and was reordered in place above; a null or empty
		// list is stored as is and getCount then returns 0.
		this.categories = newCategories;
		this.notifyDataSetChanged();
	}
	

	public void setShowExist(boolean show){
		this.showExist = show;
	}
	
	public void setAuth(String auth){
		this.auth = auth;
	}
	
	public void setUwid(String uwid){
		this.uwid = uwid;
	}
	
	@Override
	public int getCount() {
		if(this.categories != null){
			return this.categories.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(this.categories != null && position < this.categories.size()){
			return this.categories.get(position);
		}
		// Out-of-range positions or no data give a placeholder Object rather than null, so callers
		// casting to MemoCategory must check the type.
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(this.categories == null || position >= this.categories.size()){
			return convertView;
		}
        MemoCategory category = this.categories.get(position);

        CategoryViewHolder holder = null;
        // Views are looked up once per inflate and cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = View.inflate(this.context, R.layout.recaterglory_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.existText = (TextView) convertView.findViewById(R.id.existTV);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.select);
            convertView.setTag(holder);
        }else{
            holder = (CategoryViewHolder)convertView.getTag();
        }

        int dCategoryId = SettingsStore.getInstance().getDefaultCategoryId();
        if(dCategoryId == category.getParentId()){
            holder.selectImage.setBackgroundResource(R.drawable.list_choose_p);
        }else{
            holder.selectImage.setBackgroundResource(R.drawable.list_choose_n);
        }
        holder.nameText.setText(category.getName());
        // Reset on every bind because a recycled row may still show the label from another
        // category.
        holder.existText.setVisibility(View.GONE);
        //show already exist category style
        if(this.showExist){
        	if(this.existMap == null){
        		// Without a loaded map the row keeps the label hidden.
        		return convertView;
        	}
	        String existWordKey = this.existMap.get(category.getParentId());
	        if(existWordKey != null){
	        	holder.existText.setVisibility(View.VISIBLE);
	        }
        }
		return convertView;
	}
	
	public class CategoryViewHolder {
        public TextView nameText;
        public ImageView selectImage;
        public TextView existText;
    }

}
