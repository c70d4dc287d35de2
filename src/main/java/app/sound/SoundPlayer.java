/*
 * Plays a pronunciation sound for a dictionary word, a given key, code and seed, or an mp3 URL. It
 * looks for a local file first and downloads one otherwise. loadWord or setSoundSource resets the
 * player and fills encodeKey, soundSeed and soundId. playByKey or playInto then checks those
 * fields and the daily quota, and playLocalOrFetch either plays a file or starts one HttpTask with
 * id 1. The task result returns through onSuccess2 or onFailure; the AudioPlayer callbacks drive
 * the loading dialog, the view animation, the ProgressListener and the requesting flag.
 */
package app.sound;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.LocalSoundSearcher;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.ContentInfo;
import cn.telleto.android.digitize.tools.AppModeUtils;
import cn.telleto.android.digitize.tools.AudioPlayer;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

import java.io.File;

public class SoundPlayer implements AudioPlayer.PlaybackListener, HttpTaskListener {

    private static final String TAG = "a";

    private Context context = null;

    /**
     * When true, playLocalOrFetch also searches the offline package through LocalSoundSearcher.
     * The value is also passed to the daily quota check.
     */
    private boolean useCache = false;

    /**
     * Set together with soundSeed and soundId by setSoundSource or applyMemo, and cleared by
     * reset. playByKey and playInto refuse to play unless encodeKey and soundId are both
     * non-empty.
     */
    private String encodeKey = null;

    /**
     * Also serves as the local file name: sounds are looked up by it and downloaded to the sound
     * directory plus this id.
     */
    private String soundId = null;

    private String soundSeed = null;

    /**
     * Set only by playUrl; when non-empty it is sent to the ProgressListener as a tag, in addition
     * to encodeKey.
     */
    private String soundUrl = null;

    /**
     * The running frame animation taken from imageView's background; it is non-null only between
     * startAnimation and stopAnimation.
     */
    private AnimationDrawable animation = null;

    /**
     * Target view for the animation; when null, playback runs with no visual, as in playByKey.
     */
    private ImageView imageView = null;

    /**
     * The one pending download. A new fetch or reset cancels it first, and both result callbacks
     * set it back to null.
     */
    private HttpTask task = null;

    private LoadingDialog loadingDialog = null;

    /**
     * True from the start of a fetch or playback until completion, error, a task result or reset.
     */
    private boolean requesting = false;

    /**
     * Gates most toasts and also the loading dialog: when false, showLoading and dismissLoading
     * return at once. The no-network toast and playUrl's format toast ignore it.
     */
    private boolean showToast = true;

    /**
     * Told when the daily quota check refuses a play; may be null.
     */
    private PlayCallback callback = null;

    private ProgressListener progressListener = null;

    public SoundPlayer(Context context) {
        this.context = context;
        showToast = true;
    }

    /**
     * The local flag chooses what to tear down. When true it is the loading dialog, plus a failure
     * toast; when false it is the animation. In both cases the file at path is deleted and
     * requesting is cleared.
     */
    @Override
    public void onError2(String path, boolean local) {
        if (local) {
            dismissLoading();
            if (showToast) {
                ToastHelper.getInstance().showToastById(context, R.string.sound_fail, 1000);
            }
        } else {
            stopAnimation();
        }

        FileStorage.deletePath(path);
        setRequesting(false);
    }

    /**
     * Marks the player busy and shows the indicator matching the local flag: the dialog when true,
     * the animation when false. onCompletion2 and onError2 undo the same one.
     */
    @Override
    public void onPrepared2(String path, boolean local) {
        setRequesting(true);
        if (local) {
            showLoading(R.string.sound_requesting);
        } else {
            startAnimation();
        }
    }

    @Override
    public void onCompletion2(String path, boolean local) {
        if (local) {
            dismissLoading();
        } else {
            stopAnimation();
            // Only the false-flag branch records a daily query, and only when useCache is false,
            // so the value passed here is always false.
            if (!useCache) {
                AppModeUtils.recordDailyQuery(useCache, soundId);
            }
        }
        setRequesting(false);
    }

    @Override
    public void onSuccess2(int taskId, ResponseData data) {
        // Handles only task id 1, the id every fetch here uses; args[0] is the download path given
        // when the task was created.
        if (taskId == 1) {
            dismissLoading();
            String path = String.valueOf(data.args[0]);
            Logger.debug(TAG, "请求网络声音成功，soundPath = " + path);
            // Plays only when the reply message equals DataBusiness.SUCCESS_CODE and the file
            // exists; otherwise data.data is shown as the toast text.
            if (DataBusiness.SUCCESS_CODE.equals(data.message) && FileStorage.fileExists(path)) {
                AudioPlayer.play(path, this);
            } else {
                if (showToast) {
                    ToastHelper.getInstance().showToast(context, String.valueOf(data.data), 1000);
                }
            }
        }
        setRequesting(false);
        task = null;
    }

    @Override
    public void onFailure(int taskId) {
        // Dismisses the dialog for any task id, but toasts only for id 1.
        dismissLoading();
        if (taskId == 1) {
            Logger.debug(TAG, "请求网络声音失败");
            if (showToast) {
                ToastHelper.getInstance().showToastById(context, R.string.sound_requesting_fail, 1000);
            }
        }
        setRequesting(false);
        task = null;
    }

    /**
     * 播放内存中的encoderKey对应的声音
     */
    public void playByKey() {
        // Clearing imageView first means this play shows no animation, even if an earlier playInto
        // set one.
        imageView = null;
        if (StringTool.isEmptyString(encodeKey) || StringTool.isEmptyString(soundId)) {
            Logger.debug(TAG, "mEncodeKey = " + encodeKey);
            Logger.debug(TAG, "mSoundId = " + soundId);
            if (showToast) {
                ToastHelper.getInstance().showToastById(context, R.string.sound_requesting_fail, 1000);
            }
            return;
        }

        // Over quota, nothing plays and only the callback hears of it; no toast is shown.
        if (AppModeUtils.isWithinDailyQuota(useCache, soundId)) {
            playLocalOrFetch();
        } else {
            if (callback != null) {
                callback.onSoundUnavailable();
            }
        }
    }

    public void playInto(ImageView imageView) {
        if (StringTool.isEmptyString(encodeKey) || StringTool.isEmptyString(soundId)) {
            Logger.debug(TAG, "mEncodeKey = " + encodeKey);
            Logger.debug(TAG, "mSoundId = " + soundId);
            if (showToast) {
                ToastHelper.getInstance().showToastById(context, R.string.sound_requesting_fail, 1000);
            }
            this.imageView = null;
            return;
        }

        // Both branches store the argument as given, so a null view behaves like playByKey.
        if (imageView != null) {
            this.imageView = imageView;
        } else {
            this.imageView = null;
        }

        if (AppModeUtils.isWithinDailyQuota(useCache, soundId)) {
            playLocalOrFetch();
        } else {
            if (callback != null) {
                callback.onSoundUnavailable();
            }
        }
    }

    public boolean isRequesting() {
        return requesting;
    }

    public boolean isUsingCache() {
        return useCache;
    }

    /**
     * 加载字典词条的声音信息
     */
    public SoundPlayer loadWord(String word) {
        // If findWord returns null, the player is left reset with no source, and a later play only
        // toasts a failure.
        return applyDictWord(DictionaryManager.getInstance().findWord(word));
    }

    /**
     * 加载给定的声音信息
     */
    public SoundPlayer setSoundSource(String key, String primaryCode, String seed) {
        reset();
        // reset runs first, so a missing key, code or seed leaves all three fields null rather
        // than a mix of old and new values.
        if (!StringTool.isEmptyString(key) && !StringTool.isEmptyString(seed) && !StringTool.isEmptyString(primaryCode)) {
            encodeKey = DigitizeTool.getSoundKey(key);
            soundSeed = seed;
            try {
                // If buildSoundId throws, soundId stays null while encodeKey is set, and later
                // plays stop at the empty-field check.
                soundId = StringTool.buildSoundId(primaryCode, encodeKey, seed);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        return this;
    }

    /**
     * 重置播放器
     */
    public void reset() {
        encodeKey = null;
        soundId = null;
        soundSeed = null;
        if (task != null) {
            task.cancelTask();
            task = null;
        }
        // stopAnimation runs while imageView is still attached, so the view gets its idle voice3
        // background before the reference is dropped below.
        stopAnimation();
        dismissLoading();
        AudioPlayer.release();
        imageView = null;
        setRequesting(false);
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /**
     * 设置是否使用缓存
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * 设置播放回调
     */
    public void setCallback(PlayCallback callback) {
        this.callback = callback;
    }

    /**
     * 是否显示声音加载信息
     */
    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * 设置播放状态监听器
     */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void playUrl(String url) {
        if (StringTool.isEmptyString(url))
            return;
        // Only URLs ending in mp3 pass; any other is rejected with a toast, even when showToast is
        // false.
        if (!url.endsWith("mp3")) {
            Logger.info(TAG, "发音地址 url = " + url);
            ToastHelper.getInstance().showToastById(context, R.string.sound_requesting_fail1, 1000);
            return;
        }

        soundUrl = url;

        // The id is the file name between the last separator and the last dot, or the end when
        // no dot follows the separator. For example,
        // ".../x/abc.mp3" gives "abc".
        int idStart = url.lastIndexOf(File.separator) + 1;
        int idEnd = url.lastIndexOf(".");
        soundId = url.substring(idStart, idEnd < idStart ? url.length() : idEnd);
        Logger.debug(TAG, "mSoundId = " + soundId);

        // Unlike playLocalOrFetch, this path has no quota check and no offline-package search; an
        // empty path means a download.
        String path = FileStorage.getTypedPath(soundId, 1);

        // The AudioPlayer is released before either branch starts something new.
        AudioPlayer.release();

        if (!StringTool.isEmptyString(path)) {
            Logger.debug(TAG, "本地存在声音文件，开始播放");

            AudioPlayer.play(path, this);
        } else {
            Logger.debug(TAG, "请求网络声音");
            // 先本地检查再请求网络

            fetchSound(FileStorage.getSoundDir() + soundId, url);
        }
    }

    /**
     * Notifies the listener once per non-empty tag, so with both encodeKey and soundUrl set it
     * reports two stops. It then restores the idle voice3 background if a view is attached.
     */
    private void stopAnimation() {
        if (progressListener != null) {
            if (!StringTool.isEmptyString(encodeKey)) {
                progressListener.onSoundStopped(encodeKey);
            }

            if (!StringTool.isEmptyString(soundUrl)) {
                progressListener.onSoundStopped(soundUrl);
            }
        }

        if (animation != null) {
            animation.stop();
            animation = null;
        }

        if (imageView == null)
            return;

        imageView.setBackgroundResource(R.drawable.voice3);
    }

    private void dismissLoading() {
        if (!showToast) {
            return;
        }

        // Clears loadingDialog only when it was showing; a created but hidden dialog is kept for
        // reuse by showLoading.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
    }

    private SoundPlayer applyDictWord(WordDetail word) {
        // Resets here and again in applyMemo; a null word leaves the player reset with no source.
        reset();

        if (word != null) {
            applyMemo(word.getMemo());
        }

        return this;
    }

    /**
     * Fills the same three fields as setSoundSource, taken from a ContentInfo: code gives the key,
     * primary name gives the seed, and primary code plus key plus seed give the id. Unlike
     * setSoundSource, it checks no field for empty.
     */
    private SoundPlayer applyMemo(ContentInfo mi) {
        reset();

        if (mi != null) {
            encodeKey = DigitizeTool.getSoundKey(mi.getCode());
            soundSeed = mi.getPrimaryName();
            try {
                soundId = StringTool.buildSoundId(mi.getPrimaryCode(), encodeKey, soundSeed);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        return this;
    }

    private void playLocalOrFetch() {
        // 查找本地文件
        String path = FileStorage.getTypedPath(soundId, 1);
        // The offline package is searched only when caching is on and no downloaded file exists.
        if (useCache && StringTool.isEmptyString(path)) {
            path = LocalSoundSearcher.getInstance().fetchSound(soundId, soundSeed);
            Logger.debug(TAG, "从离线词库包中获得语音文件路径=" + path);
        }

        AudioPlayer.release();

        if (!StringTool.isEmptyString(path)) {
            Logger.debug(TAG, "本地存在声音文件，开始播放");

            AudioPlayer.play(path, this);
        } else {
            Logger.debug(TAG, "请求网络声音");
            // 先本地检查再请求网络
            fetchEncodedSound(FileStorage.getSoundDir() + soundId, encodeKey, soundId);
        }
    }

    private void fetchSound(String path, String url) {
        // With no network only a toast is shown; requesting is not set and no task starts.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showToastById(context, R.string.no_network, 1000);
        } else {
            if (task != null) {
                task.cancelTask();
                task = null;
            }
            showLoading(R.string.sound_requesting);
            setRequesting(true);
            // The target path travels in the task args so that onSuccess2 can find and play the
            // downloaded file.
            task = new HttpTask(1, new Object[]{path}, this);
            task.execute(url);
        }
    }

    /**
     * Works like fetchSound, except that URLFactory builds the URL from the key and the sound id.
     */
    private void fetchEncodedSound(String path, String key, String soundId) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showToastById(context, R.string.no_network, 1000);
        } else {
            if (task != null) {
                task.cancelTask();
                task = null;
            }
            showLoading(R.string.sound_requesting);
            setRequesting(true);
            task = new HttpTask(1, new Object[]{path}, this);
            task.execute(URLFactory.getAudioUrl(key, soundId));
        }
    }

    private void showLoading(int resId) {
        // Closes any showing dialog first. The message is fixed when the dialog is created, so a
        // reused dialog keeps its first text.
        dismissLoading();

        if (!showToast) {
            return;
        }

        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(context, R.style.MyDialog, context.getString(resId));

        loadingDialog.showSafely();
    }

    private void startAnimation() {
        if (progressListener != null) {
            if (!StringTool.isEmptyString(encodeKey)) {
                progressListener.onSoundStarted(encodeKey);
            }

            if (!StringTool.isEmptyString(soundUrl)) {
                progressListener.onSoundStarted(soundUrl);
            }
        }

        if (imageView == null)
            return;

        imageView.setBackgroundResource(R.drawable.pronouce_animation);
        // The pronouce_animation background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animation = (AnimationDrawable) imageView.getBackground();
        if (animation != null) animation.start();

    }

    /**
     * Called instead of playing when the daily quota check fails.
     */
    public interface PlayCallback {
        void onSoundUnavailable();
    }

    /**
     * 播放开始、停止时的回调
     */
    public interface ProgressListener {
        /**
         * 开始播放时会调用此方法
         */
        void onSoundStarted(String tag);

        /**
         * 停止播放时会调用此方法
         */
        void onSoundStopped(String tag);
    }
}
