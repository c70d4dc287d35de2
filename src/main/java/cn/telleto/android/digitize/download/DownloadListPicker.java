/*
 * Chooses which download mirrors to use, returning up to DownloadManager.threadCount entries from
 * the sorted list and repeating entries when there are too few.
 */
package cn.telleto.android.digitize.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadListPicker {

    public static List<DownloadItem2> pickItems(List<DownloadItem2> downloadItems) {

        Collections.sort(downloadItems, new DownloadItemComparator());
        List<DownloadItem2> items = new ArrayList<DownloadItem2>();
        int count = DownloadManager.threadCount;
        int itemsSize = downloadItems.size();

        // This also mutates the caller's list by appending repeats. With threadCount 5, two items
        // become a,b,a,b and all four are returned; four items become a,b,c,d,a,b,c and the first
        // five are returned.
        if (itemsSize <= count) {
            int size = downloadItems.size();
            if (downloadItems.size() * 2 <= count) {
                for (int i = 0; i < size; i++) {
                    downloadItems.add(downloadItems.get(i));
                }

            } else if (downloadItems.size() * 2 > count) {
                int tmp = downloadItems.size() * 2 - count;
                for (int i = 0; i < tmp; i++) {
                    downloadItems.add(downloadItems.get(i));
                }
            }
        }
        count = downloadItems.size() > count ? count : downloadItems.size();
        for (int i = 0; i < count; i++) {
            items.add(downloadItems.get(i));
        }

        return items;
    }
}
