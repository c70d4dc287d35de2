package cn.telleto.android.digitize.download;

/**
 * One download mirror of a pack (a server_info row): base url, pack id and use count. The
 * fields are public and mutable. Ordering is defined by DownloadItemComparator.
 */
public class DownloadItem2 {
    public int priority;
    public String code;
    public String title;
    public String url;
    public String packId;
    public int inUse;
}
