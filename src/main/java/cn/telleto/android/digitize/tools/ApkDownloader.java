package cn.telleto.android.digitize.tools;

import com.welderex.network.api.WelderexNetworkApi;

import cn.telleto.android.digitize.service.DownloadCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Downloads one file on the calling thread while another thread polls getProgress.
 */
public class ApkDownloader {
    /**
     * volatile, so the thread polling getProgress sees every update.
     */
    private volatile int progress = 0;
    private volatile boolean cancelled = false;

    /**
     * Saves url as dir + fileName. On failure or cancel the callback's cleanup is called; on
     * success the progress ends at 100.
     */
    public void download(DownloadCallback callback, String url, String dir, String fileName) {
        String result = WelderexNetworkApi.Companion.requestNetFile(url, dir + fileName, new Function2<Long, Long, Unit>() {
            @Override
            public Unit invoke(Long done, Long total) {
                // Throwing ends the transfer; the network layer then reports no file.
                if (cancelled) {
                    throw new IllegalStateException("download cancelled");
                }
                // Computed in long so done * 100 cannot overflow. 5,000,000 of 20,000,000 gives
                // 25. A total of 0 throws and ends the transfer, as a cancel does.
                progress = (int) (done * 100L / total);
                return Unit.INSTANCE;
            }
        });
        // A cancel that arrives after the transfer finished still counts, and the file is cleaned
        // up.
        if (result == null || cancelled) {
            callback.cleanup();
        } else {
            // Only here does progress reach 100; the callback's own values can stop just below it.
            progress = 100;
        }
    }

    /**
     * 0 to 100.
     */
    public int getProgress() {
        return progress;
    }

    public void cancel() {
        // Takes effect at the next progress callback, not immediately.
        cancelled = true;
    }
}
