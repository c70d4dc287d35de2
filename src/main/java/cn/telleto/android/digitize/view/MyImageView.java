/*
 * Extends ImageView with plain per-image values that callers store on the view and read back:
 * position, remote url, local path, title, name and count. None of these values affect how the
 * image is drawn.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	/**
	 * Every field starts at the Java default, null or 0, until its setter runs, and each getter
	 * returns the stored value unchanged.
	 */
	private int      position;
	private String             url;
	private String             localPath;
	private String 		   title;
	private String           name;
	private int               count;
	public String                 getUrl(){
		return url;
	}
	public String getTitle(){
		return title;
	}
	public int getCount(){
		return count;
	}
	public String getLocalPath(){
		return localPath;
	}
	public int getPosition(){
		return position;
	}
	
	public String getName(){
		return name;
	}
	public void setUrl(String u){
		url=u;
	}
	public void setTitle(String str){
		title=str;
	}
	public void setCount(int c){
		count=c;
	}
	public void setLocalPath(String str){
		localPath=str;
	}
	public void setPosition(int pos){
		position=pos;
	}
	public void setName(String str){
		name=str;
	}
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context) {
		super(context);
	}

}
