package cn.telleto.android.digitize.dictionary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import java.util.List;

/**
 * Search history rows: word, pronunciation, explanation and a delete mark whose tag is the
 * word's uwid, handled by the listener given.
 */
public class HistoryAdapter extends BaseAdapter {

	private Context context;
	private View.OnClickListener listener;
	private List<DictionaryItem> items = null;

	public HistoryAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * null clears the list.
	 */
	public void setItems(List<DictionaryItem> items) {
		// The list is kept, not copied; later changes to it show after the next
		// notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
	}

	public List<DictionaryItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when rows are removed or moved.
		return position;
	}

	class HistoryViewHolder {
		TextView keyText;
		TextView pronText;
		TextView explainText;
		ImageView deleteButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_history, null);
			holder = new HistoryViewHolder();
			holder.keyText = (TextView) convertView.findViewById(R.id.historyKeyTV);
			holder.pronText = (TextView) convertView.findViewById(R.id.historyPronTV);
			holder.explainText = (TextView) convertView.findViewById(R.id.historyExplainTV);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.deleteSingleIV);
			// The listener is attached once per inflated row. Recycled rows keep it and only the
			// tag changes, so the listener must read the uwid from the clicked view's tag.
			holder.deleteButton.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}
		// Needs no null check: getView is only called for positions below getCount, which is 0
		// while items is null.
		DictionaryItem item = items.get(position);
		holder.keyText.setText(item.getKey());
		holder.pronText.setText(item.getPronunciation());
		holder.explainText.setText(item.getExplanation());
		holder.deleteButton.setTag(item.getUwid());
		return convertView;
	}
}
