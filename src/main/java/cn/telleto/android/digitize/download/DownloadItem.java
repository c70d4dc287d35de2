/*
 * Mutable record for one slice of a downloaded file. It holds file and slice identity, the URL,
 * lengths and positions, checksums and the finished marker, and exposes everything except fileId
 * as public fields.
 */
package cn.telleto.android.digitize.download;

public class DownloadItem {
	/**
	 * fileId is private with no accessor here, so it can only be read through toString.
	 */
	private String fileId;
	public long fileLength;
	public String packageName;
	public String dsdUrl;
	public String version;
	public String durl;
	public String extension;
	public int sliceLength;
	public int serverPpos;
	public String fileName;
	public int filePos;
	public int completeSize;
	public String crc;
	public String md5;
	public String packId;
	public int sliceId;
	/**
	 * hasParam defaults to true, while finished starts at 0.
	 */
	public boolean hasParam = true;

	public int finished = 0;

	public String fileMd5;
	public String localPath;

	/**
	 * The labels use their own snake-case names, such as package_ for packageName and is_finished
	 * for finished. Log searches must use these labels. localPath is not printed.
	 */
	@Override
	public String toString(){
		return  "DownloadItem [fileId=" + fileId + ", fileLength="
				+ fileLength + ", package_=" + packageName + ", version="
				+ version + ", durl=" + durl + ", extension=" + extension
				+ ", slice_length=" + sliceLength + ", server_ppos="
				+ serverPpos + ", file_name=" + fileName + ", file_pos="
				+ filePos + ", compelete_size=" + completeSize + ", crc="
				+ crc + ", md5=" + md5 + ", pack_id=" + packId + ", slice_id="
				+ sliceId + ", isHasParm=" + hasParam + ", is_finished="
				+ finished + ", filemd5=" + fileMd5 + ", dsdUrl=" + dsdUrl
				+ "]";
	}

}
