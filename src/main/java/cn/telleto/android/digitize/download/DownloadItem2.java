package cn.telleto.android.digitize.download;

/**
 * The fields are public and mutable. Ordering is defined by DownloadItemComparator.
 */
public class DownloadItem2 {
    public int priority;
    public String code;
    public String title;
}
