/*
 * Describes one stored download by index, timestamp, size and path. These start as -1, 0, -1 and
 * null, so a new record counts as invalid until it is filled in.
 */
package app.account;

import cn.telleto.android.digitize.tools.StringTool;

public class DownloadRecord {
    private int index = -1;

    private long timestamp = 0l;

    private int size = -1;

    private String path = null;

    /***************************************************
     * General                                          *
     **************************************************/

    /**
     * 判断下载记录的有效性
     */
    public boolean isValid() {
        // Needs a positive timestamp, a positive size and a non-empty path, and index plays no
        // part. So a record with size 0, or one with timestamp 0, fails.
        return timestamp > 0l && size > 0 && !StringTool.isEmptyString(path);
    }

    /***************************************************
     * Getter                                          *
     **************************************************/

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSize() {
        return size;
    }

    /***************************************************
     * Setter                                          *
     **************************************************/

    public void setPath(String path) {
        this.path = path;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
