package cn.telleto.android.digitize.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.account.DownloadRecord;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback conversation. A record's path is the message text and its size the sender: 1 is the
 * user, shown on the right; anything else is the service, shown on the left.
 */
public class MsgListAdapter extends BaseAdapter {

	private Context context;
	private List<DownloadRecord> items = new ArrayList<DownloadRecord>();

	public MsgListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * null or an empty list clears the conversation.
	 */
	public void setItems(List<DownloadRecord> records) {
		items.clear();
		if (records != null) {
			items.addAll(records);
		}
		notifyDataSetChanged();
	}

	public void addItems(List<DownloadRecord> records) {
		if (records != null) {
			items.addAll(records);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class MsgViewHolder {
		TextView leftText;
		TextView rightText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_user_msg, null);
			holder = new MsgViewHolder();
			holder.leftText = (TextView) convertView.findViewById(R.id.msgLeftTV);
			holder.rightText = (TextView) convertView.findViewById(R.id.msgRightTV);
			convertView.setTag(holder);
		} else {
			holder = (MsgViewHolder) convertView.getTag();
		}
		DownloadRecord record = items.get(position);
		boolean mine = record.getSize() == 1;
		TextView shown = mine ? holder.rightText : holder.leftText;
		TextView hidden = mine ? holder.leftText : holder.rightText;
		shown.setText(record.getPath());
		shown.setVisibility(View.VISIBLE);
		hidden.setVisibility(View.GONE);
		return convertView;
	}
}
