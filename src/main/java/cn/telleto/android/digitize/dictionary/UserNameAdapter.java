/*
 * Shows the stored accounts as list rows with a name and a delete button, highlighting the current
 * account. setUsers replaces both the list and the current user name and refreshes the view. Each
 * row shows the bound phone when present, else the user name, and every delete button reports to
 * the one listener passed in.
 */
package cn.telleto.android.digitize.dictionary;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.StringTool;
import app.account.AccountInfo;

import java.util.List;

public class UserNameAdapter extends BaseAdapter {
	
	private Context context;
	private View.OnClickListener listener;
	private List<AccountInfo> users;
	private String currentUser;

	public UserNameAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
		
		this.users = null;
	}
	
	public void setUsers(List<AccountInfo> users,String currentUser){
		this.currentUser = currentUser;
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (users != null)?users.size():0;
	}

	@Override
	public Object getItem(int position) {
		if(users != null && position < users.size()){
			return users.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class UserNameViewHolder {
        public TextView nameView;
        public ImageView deleteButton;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(users != null && users.size()>position){
			View view = null;
			UserNameViewHolder holder = null;
			
			AccountInfo user = users.get(position);
			String userName;
			
			// This display name is also what is compared with currentUser for highlighting.
			if(!StringTool.isEmptyString(user.bindPhone)){
				userName = user.bindPhone;
			}else{
				userName = user.userName;
			}
			
			if(convertView == null){
				holder = new UserNameViewHolder();
				view = View.inflate(context, R.layout.usernameitem, null);
				holder.nameView = (TextView) view.findViewById(R.id.user_name);
				holder.deleteButton = (ImageView) view.findViewById(R.id.del_btn);
				
				// The background is set in both branches because a recycled row may still carry
				// the highlight of another account.
				if(!StringTool.isEmptyString(currentUser) && currentUser.equals(userName)){
					view.setBackgroundColor(Color.parseColor("#eeeeee"));
				}else{
					view.setBackgroundColor(Color.parseColor("#ffffff"));
				}
		        view.setTag(holder);
		        convertView = view;
		    }else{
				if(!StringTool.isEmptyString(currentUser) && currentUser.equals(userName)){
					convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
				}else{
					convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				}
		        holder = (UserNameViewHolder) convertView.getTag();
			}
			
			// Bought accounts get a suffix; names over 17 chars are cut first, so a 20-char name
			// shows its first 17 chars, then ..., then the suffix.
			if(user.isBuy == 1){
				if(userName.length() > 17){
					userName = userName.substring(0, 17)+"..."+context.getString(R.string.user_buy);
				}else{
					userName = userName+context.getString(R.string.user_buy);
				}
			}
	        holder.nameView.setText(userName);
	        
	        // The listener reads this tag to learn which row and account to delete: the position
	        // as text, then the uid.
	        holder.deleteButton.setTag(new String[]{position+"",user.uid});
	        holder.deleteButton.setOnClickListener(listener);
		    
	        return convertView;
		}		
		
		// Positions past the end return the recycled view unchanged.
		return convertView;
	}

}
