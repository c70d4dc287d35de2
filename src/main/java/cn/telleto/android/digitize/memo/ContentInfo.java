/*
 * Holds a content record with a title, key, code and location plus a list of ItemDetail entries.
 * isComplete requires only the title, key and code to be non-empty. The primary getters look at
 * the first entry alone and return null when the list is empty or that entry has neither an icon
 * url nor a thumb url.
 */
package cn.telleto.android.digitize.memo;

import cn.telleto.android.digitize.tools.StringTool;

import java.util.List;

public class ContentInfo 
{
	private String              title = null ;
	private String              key = null ;
	private String              code = null ;
	private String              location = null ;
	private List<ItemDetail>    entries = null ;
	
	public boolean isComplete()
	{
		if ( StringTool.isEmptyString(title) || StringTool.isEmptyString(key) 
				|| StringTool.isEmptyString(code) )
		{
			return false ;
		}
		return true ;
	}
	
	public String getLocation() {
		return location;
	}

	public String getKey() {
		return key;
	}

	public String getPrimaryName()
	{
		ItemDetail primary = this.findPrimaryEntry() ;
		if ( primary != null )
		{
			return primary.getLabel() ;
		}
		
		return null ;
	}
	
	public List<ItemDetail> getEntries() {
		return entries;
	}
	
	/**
	 * Yields the primary entry's thumb url, and null under the same conditions as getPrimaryName.
	 */
	public String getPrimaryCode()
	{
		ItemDetail primary = this.findPrimaryEntry() ;
		if ( primary != null )
		{
			return primary.getThumbUrl() ;
		}
		
		return null ;
	}
	
	/**
	 * Yields the primary entry's icon url, and null under the same conditions.
	 */
	public String getPrimaryDetail()
	{
		ItemDetail primary = this.findPrimaryEntry() ;
		if ( primary != null )
		{
			return primary.getIconUrl() ;
		}
		
		return null ;
	}

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setEntries(List<ItemDetail> entries) {
		this.entries = entries;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Example: for entries [A with no urls, B with an icon] the result is null, because entries
	 * after the first are never examined.
	 */
	private ItemDetail findPrimaryEntry()
	{
		ItemDetail primary = null ;
		if ( !StringTool.isListEmpty(entries) )
		{
			primary = this.entries.get(0) ;
		}
		
		if ( primary != null )
		{
			if ( !primary.hasMedia() )
			{
				primary = null ;
			}
		}
		
		return primary ;
	}
	
	
}
