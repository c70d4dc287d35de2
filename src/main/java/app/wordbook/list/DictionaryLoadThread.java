/*
 * Loads the shared dictionary on a background thread and reports progress to a LoadListener. run()
 * posts a start message and calls DictionaryManager.load() only when the dictionary or index is
 * not ready. It then posts a success or failure message, and the nested handler turns these codes
 * into listener callbacks on the thread that constructed this object. onPrepared is the exception:
 * it is called directly on the loading thread just before the success message is posted.
 */
package app.wordbook.list;

import android.os.Handler;
import android.os.Message;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.tools.Logger;

public class DictionaryLoadThread extends Thread {
    /**
     * Built during construction, so the no-argument Handler binds to the constructing thread's
     * Looper, and that thread receives the start, success and failure callbacks.
     */
    private LoadHandler handler = new LoadHandler();

    private boolean isLoaded() {
        return DictionaryManager.getInstance().isDictionaryReady(true) && DictionaryManager.getInstance().isIndexReady(false);
    }

    public void setListener(LoadListener listener) {
        handler.setListener(listener);
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(0);
        // Readiness is checked again after load(), so a load that leaves either part not ready
        // ends in onLoadFailure.
        if (!isLoaded()) {
            DictionaryManager.getInstance().load();
            Logger.debug("CdbLoadThread", "词库未加载，正在加载中");
            if (isLoaded()) {
                Logger.debug("CdbLoadThread", "词库加载成功");
                // Called on this worker thread without a null check, so a listener must be set
                // before start().
                handler.getListener().onPrepared();
                handler.sendEmptyMessage(1);
            } else {
                Logger.debug("CdbLoadThread", "词库加载失败");
                handler.sendEmptyMessage(2);
            }
        } else {
            Logger.debug("CdbLoadThread", "词库加载成功");
            handler.getListener().onPrepared();
            handler.sendEmptyMessage(1);
        }
        super.run();
    }

    private class LoadHandler extends Handler {
        private LoadListener listener;

        public LoadListener getListener() {
            return listener;
        }

        public void setListener(LoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while no listener is set are dropped.
            if (listener != null) {
                // 0: loading started, 1: loaded, 2: loading failed
                switch (msg.what) {
                    case 0:
                        listener.onLoadStart();
                        break;
                    case 1:
                        listener.onLoadSuccess();
                        break;
                    case 2:
                        listener.onLoadFailure();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    public static interface LoadListener {
        public void onLoadStart();

        public void onLoadSuccess();

        public void onLoadFailure();

        public void onPrepared();
    }
}
