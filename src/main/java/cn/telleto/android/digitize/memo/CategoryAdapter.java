/*
 * Adapts a list of memo categories for a list view. Each row shows a name, a memo count and a
 * new-item badge, and the final row also shows an add button and a sync tip. setCategories appends
 * a placeholder category so that the final row exists, copying the first entry's sync time into
 * it. getView treats the last position as that tail row and reuses inflated rows through a holder
 * kept in the view tag.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import app.dao.MemoDao;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private List<MemoCategory> categories = null;
	/**
	 * Attached only to the add button of the last row.
	 */
	private android.view.View.OnClickListener clickListener = null; 

	public CategoryAdapter( Context context, View.OnClickListener listener ) {
		this.context = context;
		this.clickListener = listener;
		this.categories = null;
	}

	/**
	 * Caches the child views of one inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	class CategoryViewHolder {
		public CategoryImageView leftImage;
		public TextView rightText;
		public TextView nameView;
		public TextView numView;
		public View firstView;
		public View lastView;
		public Button  addButton;
		public TextView tip1;
		public TextView tip2;
		public TextView tip3;
	}
	
	public List<MemoCategory> getCategories() {
		return categories;
	}
	
	public void setCategories( List<MemoCategory> categories ) {
		// Appends to the caller's own list, so the list handed in grows by one, and passing the
		// same list again adds another placeholder. A null or empty list gets no placeholder, so
		// no tail row is drawn.
		if( categories != null && categories.size() > 0 ) {
			
			// copy sync_time
			MemoCategory dummy = new MemoCategory();
			dummy.setSyncTime(categories.get(0).getSyncTime());
			
			// add dummy, used by tail view
			categories.add(dummy);
		}
		
		this.categories = categories ;
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		if ( this.categories != null ) {
			return this.categories.size();
		}
		return 0;
	}

	public Object getItem( int position ) {
		if ( this.categories != null && position < this.categories.size() ) {
			return this.categories.get(position);
		}
		return null;
	}

	public long getItemId( int position ) {
		return position ;
	}

	public View getView( final int position, View convertView, ViewGroup parent ) {
		if ( this.categories != null && position < this.categories.size()) {
			CategoryViewHolder holder = null;
			final MemoCategory category = this.categories.get(position);

			// A recycled view is reused only when its id marks it as a category row; any other
			// view is replaced by a fresh inflate.
			if ( convertView != null && convertView.getId() == R.id.categoryItem ) {
				holder = (CategoryViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(this.context, R.layout.categoryitem, null);
				holder = new CategoryViewHolder();
				holder.firstView = convertView.findViewById(R.id.categoryItemFirstView);
				holder.leftImage = (CategoryImageView) convertView.findViewById(R.id.categoryItemLeftIV);
				holder.rightText = (TextView) convertView.findViewById(R.id.categoryItemRightTV);
				holder.nameView = (TextView) convertView.findViewById(R.id.categoryNameTV);
				holder.numView = (TextView) convertView.findViewById(R.id.categoryNumTV);
				holder.lastView = convertView.findViewById(R.id.categoryItemLastView);
				holder.addButton = (Button) convertView.findViewById(R.id.addScbBtn02);
				holder.tip1 = (TextView) convertView.findViewById(R.id.categoryItemTip1);
				holder.tip2 = (TextView) convertView.findViewById(R.id.categoryItemTip2);
				holder.tip3 = (TextView) convertView.findViewById(R.id.categoryItemTip3);
				convertView.setTag(holder);
			} 
			
			// show new count
			if ( category.getCount() > 0 ) {
				holder.rightText.setText( "" + category.getCount());
				holder.rightText.setVisibility(View.VISIBLE);
			} else {
				holder.rightText.setVisibility(View.GONE);
			}

			// show name
			holder.nameView.setText( category.getName() );
			
			// show count
			holder.numView.setText( this.context.getString(R.string.word_num_before) + category.getMemoCount() ); 
			
			// last row, show add button
			if( position == this.categories.size() - 1 ) {
				holder.addButton.setOnClickListener(clickListener);
				
				// A sync time of "0" shows only the second tip. Any other value shows the third
				// tip, and also the first tip when the formatted time is non-empty.
				if( "0".equals(category.getSyncTime()) ) {
					holder.tip1.setVisibility(View.GONE);
					holder.tip2.setVisibility(View.VISIBLE);
					holder.tip3.setVisibility(View.GONE);
				}
				else {
					String syncTime = MemoDao.getSyncTime(category.getSyncTime());
					if( syncTime != null && syncTime.length() > 0 ) {
						holder.tip1.setText(this.context.getString(R.string.synctime) + syncTime);
						holder.tip1.setVisibility(View.VISIBLE);
					}
					else {
						holder.tip1.setVisibility(View.GONE);
					}
					
					holder.tip2.setVisibility(View.GONE);
					holder.tip3.setVisibility(View.VISIBLE);
				}
				
				holder.lastView.setVisibility(View.VISIBLE);
				holder.firstView.setVisibility(View.GONE);
			} else {
				holder.firstView.setVisibility(View.VISIBLE);
				holder.lastView.setVisibility(View.GONE);
			}
		}
		// For an out-of-range position the passed convertView is returned unchanged, and it may be
		// null.
		return convertView;
	}
}
