/*
 * Wraps two speech recognizers and one iFlytek pronunciation evaluator behind a single shared
 * instance, forwarding engine callbacks to the app's listener interfaces. initSpeechRecognizer2
 * picks the HiAI ASR engine for zh_cn when a new enough HiAI package is installed and otherwise
 * sets up an iFlytek SpeechRecognizer; start, stop and release then act on whichever engine field
 * is non-null. Recognition events flow through asrListener or iflytekListener into
 * recognizerListener, with iFlytek text accumulated in resultBuffer. Evaluation needs
 * initVoiceEvaluating first, which stores the language and textType read by the start methods;
 * results and errors come back through EvaluationCallback to evaluationListener, and some errors
 * restart evaluation with a retry text. All state lives in fields of the one shared instance, so
 * each start call replaces the listener used by earlier sessions.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.welderex.audio.api.DaoWelderexAudioPlayer;
import com.welderex.audio.api.DaoWelderexRecoder;
import com.welderex.audio.listener.OnWelderexAudioPlayListener;
import com.welderex.audio.listener.OnVoiceEvaluationListener;
import com.welderex.audio.listener.OnVoiceRecognizerListener;
import com.welderex.log.api.WelderexLogApi;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import app.voice.sdk.evaluation.model.EvaluationResult;
import app.voice.sdk.evaluation.parser.ResultParser;
import audio.player.AudioPlayer;
import audio.recorder.AudioRecorder;

/**
 * 语音识别（华为 / 讯飞）与讯飞语音评测接入引擎
 */
public class VoiceEngine {
    private final static String TAG = "a";
    /**
     * Set by initVoiceEvaluating and read by the start methods; textType is set only for the three
     * known task types and otherwise keeps its previous value, null at first.
     */
    private String language;
    private String textType;
    /**
     * Created eagerly; getInstance always returns this object, so every caller shares the engines,
     * buffer and listeners below.
     */
    private static VoiceEngine instance = new VoiceEngine();

    /**
     * After initSpeechRecognizer2 at most one of speechRecognizer and asrRecognizer is set; both
     * null means no recognizer is usable and start calls do nothing.
     */
    private SpeechRecognizer speechRecognizer;
    private SpeechEvaluator evaluator;

    /**
     * Replaced on each start call; both recognizers' callbacks read this field when they fire, so
     * events go to whichever listener was set last.
     */
    private OnVoiceRecognizerListener recognizerListener;
    private OnVoiceEvaluationListener evaluationListener;

    /**
     * Accumulates iFlytek result fragments for one utterance; cleared in onBeginOfSpeech when a
     * listener is set, and created lazily in appendResult.
     */
    private StringBuilder resultBuffer;
    private AsrRecognizer asrRecognizer;

    public static VoiceEngine getInstance() {
        return instance;
    }

    /**
     * Adapts HiAI ASR callbacks to OnVoiceRecognizerListener; only speech begin and end, volume,
     * string results and errors are forwarded, the other callbacks do nothing.
     */
    private AsrListener asrListener = new AsrListener() {
        @Override
        public void onInit(int i, Intent intent) {
        }

        @Override
        public void onBeginningOfSpeech() {
            if (recognizerListener != null) {
                recognizerListener.onBeginOfSpeech();
            }
        }

        @Override
        public void onRmsChanged(float v) {
            if (recognizerListener != null) {
                recognizerListener.onVolumeChanged(v);
            }
        }

        @Override
        public void onResults(String[] strings, float[] floats) {
            if (recognizerListener != null && strings != null) {
                // Candidates are joined with no separator, e.g. {"hello", " world"} becomes "hello
                // world"; the float scores are dropped and 0 is passed instead.
                recognizerListener.onResult(TextUtils.join("", strings), 0d);
            }
        }

        @Override
        public void onResults(Intent intent) {
        }

        @Override
        public void onPartialResults(Intent intent) {
        }

        @Override
        public void onEndOfSpeech() {
            if (recognizerListener != null) {
                recognizerListener.onEndOfSpeech();
            }
        }

        @Override
        public void onTimeUp(CharSequence charSequence) {
        }

        @Override
        public void onTimeUp(int i, float v) {
        }

        @Override
        public void onError(int i, CharSequence charSequence) {
            if (recognizerListener != null) {
                // Passes the engine's int code through unchanged; the message text is discarded.
                recognizerListener.onError(i);
            }
        }

        @Override
        public void onEvent(int i, Bundle bundle) {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int onWorkStart() {
            return 0;
        }

        @Override
        public int onWorkStop() {
            return 0;
        }
    };

    //region dao utils

    public DaoWelderexRecoder createRecorder() {
        // Each call returns a new object; the engine keeps no reference to recorders or players it
        // creates.
        return new AudioRecorder();
    }

    public DaoWelderexAudioPlayer createAudioPlayer(OnWelderexAudioPlayListener listener) {
        return new AudioPlayer(listener);
    }

    /**
     * Returns the iFlytek recognizer, which is null whenever HiAI was chosen, init returned early,
     * or the recognizer was released.
     */
    public SpeechRecognizer getSpeechRecognizer() {
        if (this.speechRecognizer != null) {
            return this.speechRecognizer;
        }
        return null;
    }
    //endregion

    //region recognizer

    /**
     * 初始化语音识别：中文且华为语音服务版本足够时使用华为识别，否则使用讯飞识别
     */
    public void initSpeechRecognizer2(Context context, String appid, String language) {
        WelderexLogApi.error(TAG, "initSpeechRecognizer() " + "language: " + language);
        // Engines still held here are not destroyed; the two fields are simply cleared next, so
        // releaseSpeechRecognizer2 is the call that frees them.
        if (this.asrRecognizer != null || this.speechRecognizer != null) {
            WelderexLogApi.error(TAG, "[Warning SpeechRecognizer Engine Not Release Before Init!!!]");
        }
        this.asrRecognizer = null;
        this.speechRecognizer = null;

        // An empty or null language leaves both engines null, so later start calls do nothing.
        if (TextUtils.isEmpty(language)) {
            WelderexLogApi.error(TAG, "[Warning SpeechRecognizer Engine Language Can't Be Null!!!]");
            return;
        }

        //创建华为对象
        if (language.equalsIgnoreCase("zh_cn")) {
            // HiAI is tried only for zh_cn, compared ignoring case, and only above the fixed
            // versionCode; getPackageInfo throws when the package is absent, and the catch then
            // falls through to iFlytek.
            try {
                String huaweiPackage = "com.huawei.hiai";
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(huaweiPackage, 0);
                if (packageInfo != null && packageInfo.versionCode > 801000300) {
                    String asrService = "com.huawei.hiai.asr.service.IAsrService";
                    //先停止已经存在的asr Service服务，然后再初始化
                    Intent recoginizerIntent = new Intent(asrService);
                    recoginizerIntent.setPackage(huaweiPackage);
                    context.stopService(recoginizerIntent);
                    this.asrRecognizer = AsrRecognizer.createAsrRecognizer(context);
                    Intent params = new Intent();
                    params.putExtra("audio_src_type", 1);
                    // HiAI results reach the app only through asrListener; returning right after
                    // skips the iFlytek setup, so speechRecognizer stays null.
                    this.asrRecognizer.init(params, this.asrListener);
                    return;
                }
            } catch (Exception ex) {
                this.asrRecognizer = null;
                WelderexLogApi.exception(TAG, ex);
            }
        }

        // Reached for other languages, an older or missing HiAI package, or any exception in the
        // HiAI setup.
        this.asrRecognizer = null;
        String iflyParams = "appid=" + appid;
        // The appid is registered with the iFlytek SDK before any recognizer is created.
        SpeechUtility.createUtility(context, iflyParams);

        Setting.setShowLog(false);
        // The InitListener only logs its init code; a null return is the failure checked below.
        this.speechRecognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int i) {
                WelderexLogApi.nLog(String.format("[讯飞语音识别][通用日志]%s", "onInit() called with: params = [" + i + "]"));
            }
        });

        if (this.speechRecognizer == null) {
            WelderexLogApi.error(TAG, "[Error initSpeechRecognizer Engine faided!!!]");
            return;
        }

        // Parameters apply in call order, so for a repeated key the later value stays set; accent
        // ends up null after the earlier mandarin.
        this.speechRecognizer.setParameter("subject", null);
        this.speechRecognizer.setParameter("engine_type", "cloud");
        this.speechRecognizer.setParameter("text_encoding", "utf-8");
        this.speechRecognizer.setParameter("language", language);
        this.speechRecognizer.setParameter("accent", "mandarin");

        this.speechRecognizer.setParameter("domain", "iat");
        this.speechRecognizer.setParameter("accent", null);
        // These are the same 5000, 2000 and 20000 values that startSpeechRecognizerListening2
        // passes to HiAI as millisecond extras, so both engines share similar silence and length
        // limits.
        this.speechRecognizer.setParameter("vad_bos", "5000");
        this.speechRecognizer.setParameter("vad_eos", "2000");
        this.speechRecognizer.setParameter("speech_timeout", "20000");
        this.speechRecognizer.setParameter("timeout", "5000");
        // With result_type plain, appendResult concatenates the fragment strings directly without
        // parsing them.
        this.speechRecognizer.setParameter("result_level", "complete");
        this.speechRecognizer.setParameter("volume", "99");
        this.speechRecognizer.setParameter("result_type", "plain");
        this.speechRecognizer.setParameter("asr_ptt", "1");//设置标点符号
    }

    /**
     * Changes the language in place only on an iFlytek recognizer; with HiAI or no engine it
     * releases and reruns init so the engine is chosen again, e.g. switching from zh_cn to en_us
     * on a HiAI device moves to iFlytek.
     */
    public void setSpeechRecognizerLanguage2(Context context, String appid, String language) {
        WelderexLogApi.error(TAG, "setSpeechRecognizerLanguage()" + "language: " + language);
        if (TextUtils.isEmpty(language)) {
            WelderexLogApi.error(TAG, "[Warning SpeechRecognizer Engine Language Can't Be Null!!!]");
            return;
        }

        if (speechRecognizer != null) {
            this.speechRecognizer.setParameter("language", language);
            return;
        }

        releaseSpeechRecognizer2();
        initSpeechRecognizer2(context, appid, language);
    }

    public void startSpeechRecognizerListening2(OnVoiceRecognizerListener listener) {
        WelderexLogApi.error(TAG, "startSpeechRecognizerListening()");
        // The listener is stored before starting so early callbacks find it; with no engine
        // initialised it is stored but nothing starts.
        this.recognizerListener = listener;

        // The Huawei engine takes priority. Its results go to asrListener, which forwards them to
        // recognizerListener.
        if (this.asrRecognizer != null) {
            Intent params = new Intent();
            params.putExtra("vad_front_wait_ms", 5000);
            params.putExtra("vad_end_wait_ms", 2000);
            params.putExtra("timeout_threshold_ms", 20000);
            this.asrRecognizer.startListening(params);
            WelderexLogApi.nLog(String.format("[%s][%s]", "华为语音识别", "接口调用"));
        } else if (this.speechRecognizer != null) {
            // iflytekListener buffers fragments into resultBuffer and reports through
            // recognizerListener.
            this.speechRecognizer.startListening(iflytekListener);
            WelderexLogApi.nLog(String.format("[%s][%s]", "讯飞语音识别", "接口调用"));
        }
    }

    public void stopSpeechRecognizerListening2() {
        WelderexLogApi.error(TAG, "stopSpeechRecognizerListening()");
        // HiAI stopListening is called whenever the engine exists, while iFlytek is stopped only
        // if isListening is true.
        if (this.asrRecognizer != null) {
            this.asrRecognizer.stopListening();
        }

        if (this.speechRecognizer != null && this.speechRecognizer.isListening()) {
            this.speechRecognizer.stopListening();
        }
    }

    public void releaseSpeechRecognizer2() {
        WelderexLogApi.error(TAG, "releaseSpeechRecognizer()");
        // Exceptions are logged, not thrown; if HiAI destroy throws, the iFlytek block is not
        // reached in this call and both fields stay set.
        try {
            if (this.asrRecognizer != null) {
                this.asrRecognizer.destroy();
                this.asrRecognizer = null;
            }
            if (this.speechRecognizer != null) {
                // A session still listening is cancelled before destroy; afterwards the field is
                // cleared so start and stop calls skip iFlytek.
                if (this.speechRecognizer.isListening()) {
                    this.speechRecognizer.cancel();
                }
                this.speechRecognizer.destroy();
                this.speechRecognizer = null;
            }
        } catch (Exception ex) {
            WelderexLogApi.exception(TAG, ex);
        }
    }

    /**
     * Adapts iFlytek recognizer callbacks; text results go through appendResult rather than
     * straight to recognizerListener.
     */
    private RecognizerListener iflytekListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            if (recognizerListener == null) {
                return;
            } else if (i > 0) {
                recognizerListener.onVolumeChanged((i / 10f));
            }
        }

        @Override
        public void onBeginOfSpeech() {
            if (recognizerListener != null) {
                recognizerListener.onBeginOfSpeech();
                // The buffer is reset only when a listener is set, so each reported utterance
                // starts empty; without a listener earlier text stays in it.
                if (resultBuffer == null) {
                    resultBuffer = new StringBuilder();
                } else {
                    resultBuffer.delete(0, resultBuffer.length());
                }
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (recognizerListener != null) {
                recognizerListener.onEndOfSpeech();
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each fragment and its isLast flag go to appendResult, which builds the running text.
            String resultString = results.getResultString();
            appendResult(resultString, isLast);
        }

        @Override
        public void onError(SpeechError error) {
            // Logs the description and forwards only the numeric error code.
            WelderexLogApi.nLog(String.format("[讯飞语音识别][通用日志]%s", "onError() called with: error = [" + error.getErrorDescription() + "]"));
            if (recognizerListener != null) {
                recognizerListener.onError(error.getErrorCode());
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle params) {
            // Events are only logged and never reach recognizerListener; key and content pairs are
            // concatenated with no separator between them.
            if (params != null) {
                StringBuilder builder = new StringBuilder();
                for (String key : params.keySet()) {
                    builder.append("key=").append(key).append(", content=").append(params.get(key));
                }
                WelderexLogApi.nLog(String.format("[讯飞语音识别][通用日志]%s", "onEvent() called with: eventType = [" + eventType + "],params = [" + builder + "]"));
            }
        }
    };

    private void appendResult(String partResult, boolean isLast) {
        WelderexLogApi.info(TAG, "iflytek result = [" + partResult + "], isLast = " + isLast);
        if (resultBuffer == null) {
            resultBuffer = new StringBuilder();
        }

        // Empty or null fragments are not appended but are still reported as a block below.
        if (!TextUtils.isEmpty(partResult)) {
            resultBuffer.append(partResult);
        }

        // Example: fragment "Hello" with isLast false gives block "Hello" and partial "Hello";
        // then " world." with isLast true gives block " world." and final onResult("Hello
        // world."). Text is appended even with no listener.
        if (recognizerListener == null) {
            return;
        }

        //通知单个识别结果
        recognizerListener.onPartialBlockResults(partResult, 0d);

        //通知是否末尾
        if (!isLast) {
            recognizerListener.onPartialResults(resultBuffer.toString(), 0d);
        } else {
            recognizerListener.onResult(resultBuffer.toString(), 0d);
        }
    }
    //endregion

    //region evaluator

    public void initVoiceEvaluating(String appid, String language, String taskType
            , Context context, String soundPath) {
        // The start methods compare this value against en_us and zh_cn to reshape the evaluation
        // text.
        this.language = language;

        // Only the three listed task types set textType; any other value leaves it unchanged,
        // which skips the en_us word layout in startVoiceEvaluating2.
        switch (taskType) {
            case "read_syllable":
            case "read_word":
                textType = "word";
                break;
            case "read_sentence":
                textType = "content";
                break;
        }

        String params = "appid=" + appid;
        SpeechUtility.createUtility(context, params);

        // No InitListener is given, so init status is not observed; a null return leaves evaluator
        // null and the start methods then do nothing.
        this.evaluator = SpeechEvaluator.createEvaluator(context, null);
        if (this.evaluator == null) {
            WelderexLogApi.error(TAG, "[Error initVoiceEvaluating Engine faided!!!]");
            return;
        }

        this.evaluator.setParameter("language", language);
        this.evaluator.setParameter("category", taskType);
        this.evaluator.setParameter("text_encoding", "utf-8");
        this.evaluator.setParameter("vad_bos", "5000");        //静默时间
        this.evaluator.setParameter("vad_eos", "3000");        //后端静默时间
        this.evaluator.setParameter("speech_timeout", "30000");             //录音最大时长
        this.evaluator.setParameter("timeout", "10000");
        this.evaluator.setParameter("result_level", "complete");
        this.evaluator.setParameter("volume", "99");
        this.evaluator.setParameter("voice_name", "henry");  //设置发音人

        // 设置音频保存格式
        this.evaluator.setParameter("audio_format", "wav");
        //设置音频保存路径
        this.evaluator.setParameter("ise_audio_path", soundPath);
    }

    /**
     * Updates only language and category on an existing evaluator; the stored language and
     * textType fields keep their values from initVoiceEvaluating, so the start methods still
     * branch on those.
     */
    public void setVoiceEvaluatingLanguage2(String taskType, String language) {
        WelderexLogApi.error(TAG, "setVoiceEvaluatingLanguage()" + "language: " + language + " category: " + taskType);
        if (TextUtils.isEmpty(language)) {
            WelderexLogApi.error(TAG, "[Warning SpeechEvaluator Engine Language Can't Be Null!!!]");
            return;
        }

        if (this.evaluator != null) {
            this.evaluator.setParameter("language", language);
            this.evaluator.setParameter("category", taskType);
        }
    }

    public void startVoiceEvaluating2(Context context, String text, String soundPath, OnVoiceEvaluationListener listener) {
        WelderexLogApi.error(TAG, "startVoiceEvaluating()");

        evaluationListener = listener;

        if (evaluationListener != null && this.evaluator != null) {
            // A released or cancelled evaluator is skipped by the check above.
            this.evaluator.stopEvaluating();

            // Runs only when a listener is given; a null listener leaves the evaluator untouched.
            // language and textType come from initVoiceEvaluating; before init the evaluator is
            // null, so nothing runs. An unmatched taskType leaves textType null and skips this.
            // Example: "apple pear" becomes "[word]\napple\npear".
            if (language.equals("en_us") && "word".equals(textType)) {
                //英文单词评测：内容为 [word] 后跟以换行分隔的单词
                final String[] words = text.split(" ");
                StringBuilder builder = new StringBuilder();
                builder.append("[").append(textType).append("]");
                for (String word : words) {
                    builder.append("\n");
                    builder.append(word);
                }
                text = builder.toString();
            }

            if (this.evaluator != null) {
                this.evaluator.setParameter("ise_audio_path", soundPath);
                // This callback has no retry text, so errors in the retry group report an error
                // string instead of restarting.
                this.evaluator.startEvaluating(text, null, new EvaluationCallback(context));
            }
        }
    }

    /**
     * Unlike startVoiceEvaluating2 this starts even with a null listener, and passes retryText so
     * EvaluationCallback can restart evaluation on certain errors.
     */
    public void startVoiceEvaluatingWithCustomizer(Context context, String text, String customizer_zh
            , String retryText, String soundPath, OnVoiceEvaluationListener listener) {
        WelderexLogApi.error(TAG, "startVoiceEvaluating()");
        evaluationListener = listener;

        if (evaluator != null) {
            this.evaluator.stopEvaluating();

            // 中文评测时把 customizer 语法附加到评测文本中
            if (language.equals("zh_cn") && !TextUtils.isEmpty(customizer_zh)) {
                // Example: text "ni hao" with customizer "a_b" becomes "<customizer:
                // interphonic>\nni hao\nab"; other languages or an empty customizer leave text
                // unchanged.
                String prefix = "<customizer: interphonic>";
                String suffix = customizer_zh.replaceAll("_", "");
                text = prefix + "\n" + text + "\n" + suffix;
            }

            if (this.evaluator != null) {
                this.evaluator.setParameter("ise_audio_path", soundPath);
                this.evaluator.startEvaluating(text, null, new EvaluationCallback(context, retryText));
            }
        }
    }

    /**
     * Starts with text unchanged and no retry text, so an error here is reported rather than
     * retried again; EvaluationCallback calls it with the audio path read back from the evaluator.
     */
    public void startVoiceEvaluatingForSingleChinese2(Context context, String text
            , String soundPath, OnVoiceEvaluationListener listener) {
        WelderexLogApi.error(TAG, "startVoiceEvaluatingForSingleChinese()");
        evaluationListener = listener;

        if (evaluator != null) {
            // Stopping first ends any session still running on the shared evaluator before the new
            // start.
            evaluator.stopEvaluating();

            if (evaluator != null) {
                evaluator.setParameter("ise_audio_path", soundPath);
                evaluator.startEvaluating(text, null, new EvaluationCallback(context));
            }
        }
    }

    public void stopVoiceEvaluating() {
        // Also called from EvaluationCallback.onEndOfSpeech; it does nothing when not evaluating
        // or after release.
        if (evaluator != null && evaluator.isEvaluating()) {
            this.evaluator.stopEvaluating();
        }
    }

    /**
     * After this the start methods do nothing until initVoiceEvaluating runs again.
     */
    public void releaseEvaluator() {
        if (this.evaluator != null) {
            this.evaluator.cancel();
            this.evaluator.destroy();
            this.evaluator = null;
        }
    }

    /**
     * Stops and cancels, then clears the field without destroy, so later calls find no evaluator
     * until init.
     */
    public void cancelEvaluating() {
        if (this.evaluator != null) {
            this.evaluator.stopEvaluating();
            this.evaluator.cancel();
            this.evaluator = null;
        }
    }

    /**
     * One instance per start call; it reads evaluationListener from the engine when each callback
     * fires, so a later start also redirects this session's callbacks. context resolves string
     * resources and retryText is optional.
     */
    private class EvaluationCallback implements com.iflytek.cloud.EvaluatorListener {
        private Context context;
        private String retryText;

        EvaluationCallback(Context context) {
            this.context = context;
        }

        EvaluationCallback(Context context, String rtext) {
            this.context = context;
            this.retryText = rtext;
        }

        @Override
        public void onEndOfSpeech() {
            // With a listener set, the evaluator is stopped at end of speech and OnRecordEnd
            // fires; without one nothing happens.
            if (evaluationListener != null) {
                stopVoiceEvaluating();
                evaluationListener.OnRecordEnd();
            }
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            WelderexLogApi.error(TAG, "onResult() isLast: " + isLast);
            // Intermediate results are ignored and only the last one is parsed; an empty last
            // result produces no callback at all.
            if (evaluationListener != null && isLast) {
                String resultString = evaluatorResult.getResultString();
                if (!TextUtils.isEmpty(resultString)) {
                    //解析评测结果
                    ResultParser parse = new ResultParser();
                    EvaluationResult raw = parse.parseResult(resultString);

                    if (raw != null) {
                        WelderexLogApi.error(TAG, "评测结束: " + "解析结果： " + raw.toString());
                        // The total score is multiplied by 100, divided by 5 and truncated, e.g. a
                        // totalScore of 3 gives 60; an unparsable result reports 0.
                        int resultScore = (int) (raw.totalScore * 100 / 5);
                        evaluationListener.OnResult(resultScore);
                    } else {
                        evaluationListener.OnResult(0);
                    }
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            if (evaluationListener != null) {
                final int errorCode = error.getErrorCode();
                // Error codes are grouped onto fixed string resources; any code not listed falls
                // to the final branch.
                if (errorCode == 20006) {
                    evaluationListener.OnError(context.getString(R.string.hyper_log_iflytel_error_slient));
                } else if (errorCode == 20001) {
                    evaluationListener.OnError(context.getString(R.string.hyper_log_iflytel_error_timeout));
                } else if (errorCode == 10702
                        || errorCode == 11404
                        || errorCode == 10700) {
                    // 有重试文本时改用单字评测重试
                    if (!TextUtils.isEmpty(retryText) && evaluator != null) {
                        // Only these three codes can retry, and only in a session started with
                        // retryText; the retry reuses the current audio path and listener and
                        // carries no retry text, so it cannot repeat itself.
                        startVoiceEvaluatingForSingleChinese2(context, retryText, evaluator.getParameter("ise_audio_path"), evaluationListener);
                    } else {
                        evaluationListener.OnError(context.getString(R.string.hyper_log_iflytel_error_unknow));
                    }
                } else if (errorCode == 11401
                        || errorCode == 10118) {
                    evaluationListener.OnError(context.getString(R.string.hyper_log_iflytel_error_long));
                } else {
                    evaluationListener.OnError(context.getString(R.string.hyper_log_iflytel_error_unknow));
                }
            }
        }

        @Override
        public void onBeginOfSpeech() {
            if (evaluationListener != null) {
                evaluationListener.OnRecordStart();
            }
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            if (evaluationListener != null) {
                // Forwards the raw volume int, unlike the recognizer path, which divides by ten.
                evaluationListener.OnVoiceChange(i);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
        }
    }
    //endregion

}
