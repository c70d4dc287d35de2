/*
 * A plain record of one file's path, name, status, size, timestamp and sort order. Status, size
 * and sort order start at -1 and the timestamp at 0 until they are set. Path, status and size have
 * setters but no getters here.
 */
package cn.telleto.android.digitize.memo;

public class FileRecord 
{
	private int        status = -1 ;
	private String     filePath = null ;
	private String     fileName = null ;
	private int  	   size = -1 ;
	private long       timestamp = 0 ;
	private int        sortOrder = -1 ;
	
	public int getSortOrder() {
		return sortOrder;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public String getFileName() {
		return fileName;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
