/*
 * A mutable model for one memo category, read by both category adapters. The name and memo count
 * fill each row, count drives the new-item badge, checked holds the delete tick, and syncTime is
 * read on the list's tail row.
 */
package cn.telleto.android.digitize.memo;

public class MemoCategory 
{
	private int 	    sortOrder = 0 ;
	/**
	 * Starts at -1, while the sort order, both counts and the position start at 0.
	 */
	private int         parentId = -1 ;
	private String	    name = null ;
	private String	    description = null ;
	private int  	    memoCount = 0 ;
	/**
	 * CategoryAdapter shows the badge only for a value above zero.
	 */
	private int         count = 0 ;
	private int         position = 0 ;
	private String      colorHex = null ;
	private Boolean     checked = false ;
    /**
     * Null until set. CategoryAdapter copies it from the first category into the tail placeholder,
     * and the tail row handles the value "0" separately.
     */
    private String      syncTime;
    private long        updateTime ;
	
	public int getCount() {
		return count;
	}
	
	public int getParentId() {
		return parentId;
	}

	public Boolean getChecked() {
		return checked;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public int getPosition() {
		return position;
	}

	public String getName() {
		return name;
	}

	public String getColorHex() {
		return colorHex;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getDescription() {
		return description;
	}

	public int getMemoCount() {
		return memoCount;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}

	public void setUpdateTime( long updateTime ) {
		this.updateTime = updateTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	public void setMemoCount(int memoCount) {
		this.memoCount = memoCount;
	}

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime( String syncTime ) {
        this.syncTime = syncTime;
    }
}
