/*
 * Mutable record for one file download, keyed by package, version and file id. It also carries the
 * download URL, save path, extension, MD5, the list of slice ids, a retry counter and an int
 * state.
 */
package cn.telleto.android.digitize.download;

import java.util.ArrayList;

public class DownloadInfo {

	public String packageName;
	public String version;
	public String fileId;
	public String fileName;
	public String durl;

	public String savePath;
	public String extension;
	public String md5;
	/**
	 * Slice ids are kept as strings; the list has no default and stays null until assigned.
	 */
	public	ArrayList<String> sliceIds;
	public	int retryCount;
	public int state;

	public String getDurl() {
		return durl;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setDurl(String durl) {
		this.durl = durl;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setState(int state){
		this.state = state;
	}

	public void setExtension(String extension){
		this.extension = extension;
	}
	public void setVersion(String version){
		this.version = version;
	}



	/**
	 * flag starts as the string "0" rather than null, unlike the other fields.
	 */
	public String flag="0";
}
