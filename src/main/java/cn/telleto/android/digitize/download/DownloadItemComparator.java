/*
 * Comparator used to sort DownloadItem2 objects by their priority field.
 */
package cn.telleto.android.digitize.download;

import java.util.Comparator;

// Orders download items by ascending priority.
class DownloadItemComparator implements Comparator<DownloadItem2> {

    @Override
    public int compare(DownloadItem2 lhs, DownloadItem2 rhs) {

        if (lhs.priority > rhs.priority) {
            return 1;
        } else if (lhs.priority < rhs.priority) {
            return -1;
        } else {
            return 0;
        }
    }

}
