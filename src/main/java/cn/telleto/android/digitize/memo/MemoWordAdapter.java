/*
 * Binds MemoWord items to rows of the main memo list, where each row is either a group header or a
 * word row with sound button, marker, phonetic, add date, familiarity icon and an expandable
 * definition panel. Display state lives in adapter fields: markedPosition and expandedPosition
 * each pick at most one row, while showPhonetic, showMoreDefine, hideAddTime and editMode switch
 * parts on or off for every row. One shared click listener is attached to the sound, familiarity
 * and detail views, which carry their row's data through their own setters or tags. Setters with a
 * notify flag can refresh the list at once; setHideAddTime and setEditMode never do, so a later
 * refresh is needed.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.MyImageView;

import java.util.List;

public class MemoWordAdapter extends BaseAdapter {

	private Context context = null;
	private List<MemoWord> items = null;
	private View.OnClickListener clickListener = null;
	/**
	 * -1 matches no row, since positions start at 0; the same holds for expandedPosition.
	 */
	private int markedPosition = -1;
	private int expandedPosition = -1;
	private boolean hideAddTime;
	private boolean showPhonetic;
	private boolean showMoreDefine;
	private boolean editMode;

	public MemoWordAdapter(Context context, View.OnClickListener listener) {		
		this.context = context;
		this.items = null;
		this.clickListener = listener;
		this.hideAddTime = false;
		this.showMoreDefine = false;
		this.showPhonetic = false;
		this.editMode = false;
	}
	
	/**
	 * Returns the adapter's own list, so changes to it show after the next refresh.
	 */
	public List<MemoWord> getItems(){
		return this.items;
	}

	public int getExpandedPosition(){
		return this.expandedPosition;
	}
	
	public boolean isShowMoreDefine(){
		return this.showMoreDefine;
	}
	
	public void setHideAddTime(boolean hide){
		this.hideAddTime = hide;
	}
	
	/*** set marked item and notify if necessity */
	public void setMarkedPosition(int mark, boolean notify){
		// Passing false lets a caller change several settings and refresh once.
		this.markedPosition = mark; 
		if(notify){
			this.notifyDataSetChanged();
		}
	}
	
	public void setItems(List<MemoWord> items){
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	/*** set expand item and notify if necessity */
	public void setExpandedPosition(int expPos, boolean notify){
		this.expandedPosition = expPos;
		if(notify){
			this.notifyDataSetChanged();
		}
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
		if(this.items != null && this.items.size() > 0){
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
        final MemoWordViewHolder viewholder;// one item view

        // A recycled view whose id is not R.id.wordItem is re-inflated instead of being cast to
        // this holder.
        if (convertView == null || convertView.getId() != R.id.wordItem) {
        	// new view 
            convertView = View.inflate(this.context, R.layout.worditem, null);
            viewholder = new MemoWordViewHolder();
            viewholder.memoGroupView = convertView.findViewById(R.id.memoGroupView);
            viewholder.groupContentText = (TextView) convertView.findViewById(R.id.groupContentTV);
            viewholder.wordBasicView = convertView.findViewById(R.id.wordBasicView);
            viewholder.markImage = (ImageView) convertView.findViewById(R.id.markIV);
            viewholder.soundImage = (MyImageView) convertView.findViewById(R.id.wordSoundIV);
            viewholder.familiarImage = (CategoryImageView) convertView.findViewById(R.id.familiarIV);
            viewholder.keyText = (BaseTextView) convertView.findViewById(R.id.memoKeyView);
            viewholder.pronText = (TextView) convertView.findViewById(R.id.memoPronView);
            viewholder.addTimeText = (TextView) convertView.findViewById(R.id.memoAddtimeView);
            viewholder.defineText = (BaseTextView) convertView.findViewById(R.id.wordDefineTV);
            viewholder.defineView = convertView.findViewById(R.id.wordDefineView);
            viewholder.moreDefineText = (BaseTextView) convertView.findViewById(R.id.wordMoreDefineTV);
            viewholder.detailImage = (ImageView) convertView.findViewById(R.id.lookWordDetailIV);
            convertView.setTag(viewholder);
        }else{
        	viewholder = (MemoWordViewHolder)convertView.getTag();
        }
 
        /******group header */
        if(word.isGroupHeader()){
        	// Header rows show only the group text and return early; the word parts are hidden,
        	// not reset, and the word branch below hides the header part again on reuse.
        	viewholder.groupContentText.setText(word.getGroupContent());
        	viewholder.memoGroupView.setVisibility(View.VISIBLE);
        	viewholder.wordBasicView.setVisibility(View.GONE);
        	viewholder.defineView.setVisibility(View.GONE);
        	return convertView;
        }
        
        
        /********word row*******/
        //play sound
        if(word.getSoundUrl()!= null && word.getSoundUrl().trim().length()>0){
	        // The parsed primary code becomes the local path, the definition the url and the
	        // sample the title; the shared listener reaches them through the view.
	        viewholder.soundImage.setLocalPath(word.getSoundUrl());
	        viewholder.soundImage.setUrl(word.getDefinition());
	        viewholder.soundImage.setTitle(word.getSoundSample());
	        viewholder.soundImage.setAlpha(200);
	        viewholder.soundImage.setOnClickListener(this.clickListener);
        }else{
        	// Faded, with the listener removed so a recycled row no longer reacts to taps.
        	viewholder.soundImage.setAlpha(30);
        	viewholder.soundImage.setOnClickListener(null);
        }

        
        //show key with different style
        viewholder.keyText.setSpecialCode(StringTool.isSpecialCode(word.getKey()));
        // Styling follows the key, but the text is the parsed definition rendered from HTML.
        viewholder.keyText.setText(Html.fromHtml(DigitizeTool.handlerTag(word.getDefinition())));
      //evoke marked flag
        if(markedPosition == position && (!editMode)){
        	// The marker shows only on markedPosition and never in edit mode.
        	viewholder.markImage.setVisibility(View.VISIBLE);
        }else{
        	viewholder.markImage.setVisibility(View.GONE);
        }
        //show phonetic or hide it
        if(word.getPhonetic()!= null && word.getPhonetic().trim().length()>0){
        	// Shown only when the phonetic is non-blank and showPhonetic is on; a phonetic of x
        	// gives the key's language label followed by [x], in the symbol typeface.
        	if(this.showPhonetic){
	            viewholder.pronText.setTypeface(DigitizeApplication.getInstance().getSymbolTypeface());
	            viewholder.pronText.setText(StringTool.getLanguageByCode(word.getKey())+"[" + word.getPhonetic() + "]");
	            viewholder.pronText.setVisibility(View.VISIBLE);
        	}else{
        		viewholder.pronText.setVisibility(View.GONE);
        	}
        }else{
        	// Cleared so a recycled row does not keep another word's phonetic.
        	viewholder.pronText.setText("");
        	viewholder.pronText.setVisibility(View.GONE);
        }
        //show add time or not hide it
        if(!this.hideAddTime){
        	// addTime is in seconds; the 1000L factor turns it into milliseconds before formatting
        	// as yyyy-MM-dd.
        	viewholder.addTimeText.setText(TimeUtils.formatTime(word.getAddTime() * 1000L, "yyyy-MM-dd"));
        	viewholder.addTimeText.setVisibility(View.VISIBLE);
        }else{
        	viewholder.addTimeText.setText("");
        	viewholder.addTimeText.setVisibility(View.GONE);
        }
        //show familiar and add click event
        if(!this.editMode){
        	// Outside edit mode the icon gets the listener, the row position and the familiarity,
        	// and levels 1 to 5 each pick their own drawable.
        	viewholder.familiarImage.setOnClickListener(clickListener);
        	viewholder.familiarImage.setDrawType(position);
        	viewholder.familiarImage.setColorIndex(word.getFamiliarity());
        	switch(word.getFamiliarity()){
	            case 1:viewholder.familiarImage.setImageResource(R.drawable.familiar01_right); break;
	            case 2:viewholder.familiarImage.setImageResource(R.drawable.familiar02_right); break;
	            case 3:viewholder.familiarImage.setImageResource(R.drawable.familiar03_right); break;
	            case 4:viewholder.familiarImage.setImageResource(R.drawable.familiar04_right); break;
	            case 5:viewholder.familiarImage.setImageResource(R.drawable.familiar05_right); break;
	       }
        	viewholder.familiarImage.setVisibility(View.VISIBLE);
        }else{
        	viewholder.familiarImage.setVisibility(View.GONE);
        }
        //show more defines
        if(word.getMoreDefine() != null && word.getMoreDefine().trim().length() > 0){
        	// defineText follows showMoreDefine, while moreDefineText is filled whenever there is
        	// text; both use the inverse of the key's special-code flag.
        	if(this.showMoreDefine){
        		//set text 
        		viewholder.defineText.setSpecialCode(!StringTool.isSpecialCode(word.getKey()));
                viewholder.defineText.setText(Html.fromHtml(DigitizeTool.handlerTag(word.getMoreDefine())));
                viewholder.defineText.setVisibility(View.VISIBLE);
        	}else{
        		viewholder.defineText.setVisibility(View.GONE);
        	}
        	viewholder.moreDefineText.setSpecialCode(!StringTool.isSpecialCode(word.getKey()));
            viewholder.moreDefineText.setText(Html.fromHtml(DigitizeTool.handlerTag(word.getMoreDefine())));
        }else{
        	// With no extra text the inner text is cleared and defineText hidden, so a recycled
        	// row shows nothing stale.
        	viewholder.moreDefineText.setText("");
        	viewholder.defineText.setVisibility(View.GONE);
        }
        //show detail 
        viewholder.detailImage.setOnClickListener(clickListener);
        // The key in the tag tells the shared listener which word's detail to open.
        viewholder.detailImage.setTag(word.getKey());
        
        if(this.expandedPosition == position){
        	// Only the row at expandedPosition shows its definition panel.
        	viewholder.defineView.setVisibility(View.VISIBLE);
        }else{
        	viewholder.defineView.setVisibility(View.GONE);
        }
        
        // Needed because this view may have been a group header before recycling.
        viewholder.memoGroupView.setVisibility(View.GONE);
        viewholder.wordBasicView.setVisibility(View.VISIBLE);
       
		return convertView;
	}
	
	public class MemoWordViewHolder {
		public View memoGroupView ;
        public TextView groupContentText ;
        
        public View wordBasicView ;
        public ImageView markImage ;
        public MyImageView soundImage ;
        public CategoryImageView familiarImage ;
        public BaseTextView keyText ;
        public TextView pronText ;
        public TextView addTimeText ;
        public BaseTextView defineText;
        public View defineView ;
        public BaseTextView moreDefineText;
        
        public ImageView detailImage;
    }

	public void setEditMode(boolean editMode) {
		// Takes effect only on the next refresh; no notify happens here.
		this.editMode = editMode;
	}

	public void setShowMoreDefine(boolean showMoreDefine, boolean notify) {
		this.showMoreDefine = showMoreDefine;
		if(notify){
			this.notifyDataSetChanged();
		}
	}

	public void setShowPhonetic(boolean showPhonetic, boolean notify) {
		this.showPhonetic = showPhonetic;
		if(notify){
			this.notifyDataSetChanged();
		}
	}

}
