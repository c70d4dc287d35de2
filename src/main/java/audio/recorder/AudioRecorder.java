/*
 * Records microphone audio to a temporary raw PCM file and converts it to MP3 when recording
 * stops. startRecording derives the raw path from the target path, starts the AudioRecord and
 * launches a writer thread that copies samples to disk while the recording flag stays true.
 * stopRecording clears the flag, stops the recorder and waits for the writer to finish. It then
 * encodes the raw file into the MP3 path and deletes the raw file. The recorder and the encoder
 * are created once in the constructor and freed by releaseRecording.
 */
package audio.recorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.welderex.audio.api.DaoWelderexRecoder;
import com.welderex.log.api.WelderexLogApi;
import com.welderex.voice.tools.LameTool;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音器
 */
public class AudioRecorder implements DaoWelderexRecoder {

    private static final String TAG = "a";

    private short[] buffer; //录音的buffer
    private String mp3Path = null;  //mp3录音路径
    private String rawPath = null;  //pcm录音路径
    /**
     * Volatile because the caller's thread clears it while the writer thread polls it in its loop.
     */
    private volatile boolean recording = false;  //录音状态

    private Thread writerThread = null;  //PCM写入线程

    private AudioRecord audioRecord = null;    //pcm录音器

    public AudioRecorder() {
        initRecorder();  //初始化录音相关
    }

    private boolean deleteRecursive(String path) {
        // A null or empty path counts as success; a path that is neither a file nor a directory,
        // such as one that does not exist, returns false.
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        File target = new File(path);
        if (target.isFile()) {
            return target.delete();
        } else if (target.isDirectory()) {
            // For a directory only its direct entries are deleted and the directory itself
            // remains; failed deletions are ignored and true is still returned.
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            String[] tmpList = target.list();
            if (tmpList != null) {
                for (String f : tmpList) {
                    File files = new File(path + f);
                    if (files.exists()) {
                        files.delete();
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void initRecorder() {
        //PCM buffer大小（16000Hz，单声道，16位PCM）
        int bufferSize = AudioRecord.getMinBufferSize(16000, 16, 2) * 1;
        buffer = new short[bufferSize];   //pcm原始音频流
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, 16, 2, bufferSize);

        // The encoder is set up once per recorder and used by every later stopRecording until
        // releaseRecording destroys it.
        LameTool.initMp3Encoder(1, 16000, 128, 1, 2);
    }

    /**
     * 在后台线程中将录到的PCM原始数据写入文件，直到录音停止
     */
    private void writePcmToFile(final File file) {
        writerThread = new Thread(new Runnable() {

            @Override
            public void run() {

                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    while (recording) {
                        // read blocks until samples arrive and returns a negative error code on
                        // failure; the for loop then writes nothing and the while loop tries
                        // again.
                        int readSize = audioRecord.read(buffer, 0, buffer.length);
                        for (int i = 0; i < readSize; i++) {
                            // writeShort stores each sample big-endian, two bytes per sample.
                            output.writeShort(buffer[i]);
                        }
                    }
                } catch (IOException e) {
                    WelderexLogApi.exception(TAG, e);
                } finally {
                    if (output != null) {
                        try {
                            output.flush();
                        } catch (IOException e) {
                            WelderexLogApi.exception(TAG, e);
                        } finally {
                            try {
                                output.close();
                            } catch (IOException e) {
                                WelderexLogApi.exception(TAG, e);
                            }
                        }
                    }
                }
            }
        });
        writerThread.start();
    }

    //检测是否处于录音状态
    @Override
    public boolean ismIsRecording() {
        return recording;
    }

    //释放所有资源
    @Override
    public void releaseRecording() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.release();
            LameTool.destroyMp3Encoder();  //释放mp3编码器
        }
    }

    //开始录音
    @Override
    public void startRecording(String targetFilePath) {
        mp3Path = targetFilePath;
        // Every ".mp3" in the path is replaced, so /rec/a.mp3 becomes /rec/a.raw beside the
        // target.
        rawPath = targetFilePath.replace(".mp3", ".raw");
        recording = true;
        audioRecord.startRecording();
        writePcmToFile(new File(rawPath));
    }

    //停止录音
    @Override
    public void stopRecording() {
        // Returns early when startRecording was never called, because both paths are still null.
        if (TextUtils.isEmpty(rawPath) || TextUtils.isEmpty(mp3Path)) {
            return;
        }
        recording = false;
        audioRecord.stop();

        // Encoding starts only after the writer thread has flushed and closed the raw file.
        if (writerThread != null) {
            try {
                writerThread.join();
            } catch (InterruptedException e) {
                // After an interrupt the flag is restored and encoding goes ahead without waiting
                // further.
                Thread.currentThread().interrupt();
            }
        }
        int result = LameTool.encodeMp3File(rawPath, mp3Path);  //将录音转成mp3文件
        deleteRecursive(rawPath);

        // Only a zero result is logged; any other result goes unreported, and the raw file is
        // deleted either way.
        if (result == 0) {
            WelderexLogApi.error(TAG, "录音结果成功");
        }
    }
}
