/*
 * Holds one entry's label, icon url and thumb url. ContentInfo reads only the first entry and
 * accepts it only when hasMedia is true.
 */
package cn.telleto.android.digitize.memo;

import cn.telleto.android.digitize.tools.StringTool;

public class ItemDetail 
{
	private String                    label = null ;
	private String                    iconUrl = null ;
	private String                    thumbUrl = null ;
	
	public String getLabel() {
		return label;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * check if has icon or thumb
	 */
	public boolean hasMedia()
	{
		// True when at least one of the two urls is non-empty; a label alone does not count.
		if ( !StringTool.isEmptyString(this.iconUrl) || !StringTool.isEmptyString(this.thumbUrl) )
		{
			return true ;
		}
		return false ;
	}
	

}
