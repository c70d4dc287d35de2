/*
 * Binds MemoWord items to rows of an edit list, each showing a checkbox, the word's rendered
 * definition text and its review date. The caller's click listener is attached to every checkbox
 * and can find the row from the Integer position stored in the checkbox tag. The checkbox is reset
 * from MemoWord.getSelected on each bind, so a toggle lasts only if the listener updates the word
 * and the list is refreshed.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.view.BaseTextView;

import java.util.List;

public class EditWordAdapter extends BaseAdapter {
	
	private Context context = null;
	private List<MemoWord> items = null;
	private View.OnClickListener clickListener = null;

	public EditWordAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.clickListener = listener;
		this.items = null;
	}

	public void setItems(List<MemoWord> items){
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(this.items != null){
			return this.items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(this.items != null && position < this.items.size()){
			return this.items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(this.items == null || position >= this.items.size()){
			return convertView;
		}
		
		MemoWord word = this.items.get(position);// one item data
        final EditWordViewHolder viewholder;// one item view

        // A recycled view whose id is not R.id.wordEditItem is not reused, so a view from another
        // layout is never cast to this holder.
        if (convertView == null || convertView.getId() != R.id.wordEditItem) {
            convertView = View.inflate(this.context, R.layout.edit_worditem, null);
            viewholder = new EditWordViewHolder();
            viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.wordDelte);
            viewholder.keyText = (BaseTextView) convertView.findViewById(R.id.memoKeyView);
            viewholder.pronText  = (TextView) convertView.findViewById(R.id.memoPronView);
            viewholder.addTimeText  = (TextView) convertView.findViewById(R.id.memoAddtimeView);
            convertView.setTag(viewholder);
        }else{
        	viewholder = (EditWordViewHolder)convertView.getTag();
        }
       
        // Set on every bind, since a recycled row would otherwise show the previous word's state.
        viewholder.checkBox.setChecked(word.getSelected());
        // Stored as an Integer; it has to be refreshed each bind because recycling moves the box
        // to other positions.
        viewholder.checkBox.setTag(position); //set the position in list item to view target
		viewholder.checkBox.setOnClickListener(this.clickListener);
        //show key with different style
        viewholder.keyText.setSpecialCode(StringTool.isSpecialCode(word.getKey()));
        
        // The style flag comes from the key, but the text shown is the parsed entry's code, turned
        // into HTML by DigitizeTool.handlerTag and rendered by Html.fromHtml. The next line
        // multiplies reviewTime by 1000, treating it as seconds, and formats it as yyyy-MM-dd.
        viewholder.keyText.setText(Html.fromHtml(DigitizeTool.handlerTag(word.getDefinition())));
        //show last review time
        viewholder.addTimeText.setText(TimeUtils.formatTime(word.getReviewTime() * 1000L, "yyyy-MM-dd"));
       
		return convertView;
	}
	
	/**
	 * Caches the row's child views; created once per inflate and stored in the row's tag.
	 */
	public class EditWordViewHolder {
        public CheckBox checkBox;
        public BaseTextView keyText ;
        public TextView pronText ;
        public TextView addTimeText ;
    }

}
