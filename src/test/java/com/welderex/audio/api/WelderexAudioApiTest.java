package com.welderex.audio.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.welderex.audio.listener.OnVoiceRecognizerListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Speech recognition with the Huawei speech service on the device reports to the caller's listener. */
@RunWith(RobolectricTestRunner.class)
public class WelderexAudioApiTest {

    @Test
    public void aRecognitionOnTheHuaweiEngineReachesTheCallersOnError() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo huawei = new PackageInfo();
        huawei.packageName = "com.huawei.hiai";
        huawei.versionCode = 801000301;
        // Puts the Huawei service package on Robolectric's package manager, which is the device
        // state this test is about.
        shadowOf(app.getPackageManager()).installPackage(huawei);
        List<Integer> errors = new ArrayList<>();

        WelderexAudioApi.initSpeechRecognizer(app, "appid", "zh_cn");
        WelderexAudioApi.startSpeechRecognizerListening(new OnVoiceRecognizerListener() {
            public void onResult(String result, double confidence) { }
            public void onBeginOfSpeech() { }
            public void onEndOfSpeech() { }
            public void onError(int errorCode) { errors.add(errorCode); }
            public void onPartialResults(String result, double confidence) { }
            public void onPartialBlockResults(String result, double confidence) { }
            public void onVolumeChanged(float volume) { }
        });
        // Runs the work posted to the main looper, so listener callbacks arrive before release and
        // before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        WelderexAudioApi.releaseSpeechRecognizer();

        // onError must reach the caller's listener exactly once.
        assertEquals(1, errors.size());
    }
}
