/*
 * Static facade that forwards every call unchanged to the object returned by
 * VoiceEngine.getInstance(). It covers recording, playback, speech recognition and voice
 * evaluation, and keeps no state of its own. Most calls go to engine methods whose names end in 2.
 */
package com.welderex.audio.api;

import android.content.Context;

import com.welderex.audio.listener.OnWelderexAudioPlayListener;
import com.welderex.audio.listener.OnVoiceEvaluationListener;
import com.welderex.audio.listener.OnVoiceRecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

import app.voice.VoiceEngine;

public class WelderexAudioApi {

    // 录音
    public static DaoWelderexRecoder creatMp3Recoder() {
        return VoiceEngine.getInstance().createRecorder();
    }

    // 播放
    public static DaoWelderexAudioPlayer createAudioPlayer(OnWelderexAudioPlayListener l) {
        return VoiceEngine.getInstance().createAudioPlayer(l);
    }

    // 语音识别
    public static void initSpeechRecognizer(Context context, String language, String area) {
        VoiceEngine.getInstance().initSpeechRecognizer2(context, language, area);
    }

    /**
     * Takes the same arguments as initSpeechRecognizer but forwards them to the engine's language
     * setter.
     */
    public static void setSpeechRecognizerLanguage(Context context, String language, String area) {
        VoiceEngine.getInstance().setSpeechRecognizerLanguage2(context, language, area);
    }

    /**
     * Returns the SpeechRecognizer held by the engine, so callers can use it directly without
     * going through this facade.
     */
    public static SpeechRecognizer getSpeechRecognizer() {
        return VoiceEngine.getInstance().getSpeechRecognizer();
    }

    public static void startSpeechRecognizerListening(OnVoiceRecognizerListener l) {
        VoiceEngine.getInstance().startSpeechRecognizerListening2(l);
    }

    public static void stopSpeechRecognizerListening() {
        VoiceEngine.getInstance().stopSpeechRecognizerListening2();
    }

    public static void releaseSpeechRecognizer() {
        VoiceEngine.getInstance().releaseSpeechRecognizer2();
    }


    // 语音评测
    public static void initVoiceEvaluating(String language, String area, String category, Context context, String theme) {
        VoiceEngine.getInstance().initVoiceEvaluating(language, area, category, context, theme);
    }

    /**
     * Unlike initVoiceEvaluating, this takes no Context, category or theme.
     */
    public static void setVoiceEvaluatingLanguage(String language, String area) {
        VoiceEngine.getInstance().setVoiceEvaluatingLanguage2(language, area);
    }

    public static void startVoiceEvaluating(Context context, String text, String textSpellJson, OnVoiceEvaluationListener l) {
        VoiceEngine.getInstance().startVoiceEvaluating2(context, text, textSpellJson, l);
    }

    public static void startVoiceEvaluatingForSingleChinese(Context context, String text, String textSpellJson, OnVoiceEvaluationListener l) {
        VoiceEngine.getInstance().startVoiceEvaluatingForSingleChinese2(context, text, textSpellJson, l);
    }

    /**
     * The parameter count tells this overload apart from the one above. It goes to
     * startVoiceEvaluatingWithCustomizer with theme, base URL and version, not to
     * startVoiceEvaluatingForSingleChinese2.
     */
    public static void startVoiceEvaluatingForSingleChinese(Context context, String theme, String text, String baseUrl, String version, OnVoiceEvaluationListener l) {
        VoiceEngine.getInstance().startVoiceEvaluatingWithCustomizer(context, theme, text, baseUrl, version, l);
    }

    public static void stopVoiceEvaluating() {
        VoiceEngine.getInstance().stopVoiceEvaluating();
    }

    /**
     * Reset maps to the engine's cancelEvaluating.
     */
    public static void resetVoiceEvaluating() {
        VoiceEngine.getInstance().cancelEvaluating();
    }

    public static void releaseVoiceEvaluating() {
        VoiceEngine.getInstance().releaseEvaluator();
    }

}
