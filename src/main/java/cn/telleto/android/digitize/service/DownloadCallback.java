package cn.telleto.android.digitize.service;

/**
 * 下载回调
 */
public interface DownloadCallback {

    /**
     * DictService's implementation deletes its APK file and stops the service.
     */
    public void cleanup();
}
