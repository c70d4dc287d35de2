/*
 * Writes leveled log messages as encrypted lines into files under the app's "logs" directory, and
 * periodically hands their decrypted text to a listener for upload. Each public level method
 * checks its enable flag, may echo to logcat, then calls the synchronized writeLog. writeLog
 * appends to the open file until its counter reaches 200 or a caller forces a new file, then
 * closes the writer and opens a file named by the adjusted current time, starting with an
 * encrypted header. init must run first to set logDir; until then writes are dropped and only
 * noted in the internal buffer. uploadLog reads up to 30 digit-named files other than the one
 * being written, puts the client id into the header placeholders and passes the text and file
 * paths to the listener.
 */
package app.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.util.LogUtil;

import com.welderex.log.listener.onWelderexLogListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileLogger {
    /**
     * Null until init; writeLog and uploadLog return early while it is null.
     */
    private File logDir;
    private String clientId;
    /**
     * Name of the file the open writer appends to; uploadLog skips it, and it is reset to null
     * whenever the writer is closed.
     */
    private String currentFileName;
    private onWelderexLogListener listener;
    private Timer uploadTimer;
    /**
     * Milliseconds added to System.currentTimeMillis by currentTime; set by init.
     */
    private long timeOffset;
    /**
     * Entries appended to the current file after its first body line; reset to 0 on each new file.
     */
    private int lineCount = 0;
    private FileWriter writer;
    /**
     * Adjusted time of the last hand-off to the listener; the timer task skips its run within
     * 180000 ms of it.
     */
    private long lastUploadTime = 0;
    /**
     * Adjusted time of the previous write; formatLine encodes the gap from it into each entry.
     */
    private long lastWriteTime = 0;
    /**
     * Created lazily and dropped after each flush of more than 50 internal messages.
     */
    private StringBuilder buffer;
    private int bufferedLines = 0;
    private boolean consoleEnabled = false;

    private boolean infoEnabled = true;
    private boolean verboseEnabled = true;
    private boolean noticeEnabled = true;
    private boolean errorEnabled = true;
    private boolean fatalEnabled = true;
    private boolean debugEnabled = true;
    private boolean warnEnabled = true;

    private static final String TAG = "a";

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile FileLogger instance;
    private FileLogger() {
    }
    public static FileLogger getInstance() {
        if(instance == null) {
            synchronized (FileLogger.class) {
                if(instance == null) {
                    instance = new FileLogger();
                }
            }
        }
        return instance;
    }

    /**
     * First line of every file; uploadLog replaces the "#####" placeholder with clientId.
     */
    private String buildHeader(long time) {
        return "Mcid:#####" + "\t" + "tsb:" + LogUtil.encodeLong(time);
    }

    // time offset fix

    private long currentTime(){
        return System.currentTimeMillis()+timeOffset;
    }

    // buffers internal diagnostics and writes them as one error entry after every 50 messages
    private void recordInternal(String msgStr){
        // Each message goes to logcat at once; after the 51st call bufferedLines is 51 > 50 and
        // the batch is written as one error entry.
        logInfo(TAG, msgStr);
        if(buffer == null){
            buffer = new StringBuilder();
        }
        buffer.append(msgStr).append("\t");
        bufferedLines ++;
        if(bufferedLines > 50){
            String lines = buffer.toString();
            // State is cleared before error runs, because error calls writeLog, which may call
            // recordInternal again; the batch is not appended twice.
            bufferedLines = 0;
            buffer = null;
            error("loglog [" + lines + "]");
        }
    }

    private String formatLine(String type, String info, long time){
        if(!TextUtils.isEmpty(info)){
            // Tabs become four spaces before newlines become tabs, so every entry stays on one
            // line and a tab inside it marks a former line break.
            info = info.replaceAll("\\t", "    ").replaceAll("\\n", "\t");
            // The prefix is the type letter plus the encoded gap since the last write, or 0 before
            // any write; a gap of 1500 ms gives two encoded digits, because 1500 = 23 * 64 + 28.
            return (type + LogUtil.encodeLong(lastWriteTime!=0?(time-lastWriteTime):0) + "\t" + info).trim();
        }

        // Null or empty info is returned unchanged.
        return info;
    }

    // record some log.
    private synchronized void writeLog(String type, String info, boolean mustNewLog){

        if(TextUtils.isEmpty(info)) return;
        if(logDir==null){
            recordInternal("writeLog failed: logFileDir=null!");
            return;
        }

        try {
            logDebug(TAG, "writeLog logLines: " + lineCount);

            // continueLog line and force flush
            if(writer != null && lineCount < 200 && !mustNewLog){

                String logData = LogUtil.encrypt(formatLine(type, info, currentTime()));
                // encrypt gives "" for empty input and null on failure; both are rejected here.
                if(TextUtils.isEmpty(logData)){
                    recordInternal("writeLog logData=null!");
                    return;
                }

                if(writer!=null) {
                    writer.write(logData + "\n");
                    writer.flush();
                }
                lastWriteTime = currentTime();
                lineCount++;
                return;

            }

            // close prev if exist
            try {
                if (writer != null) {
                    writer.flush();
                }
            } catch (Exception e) {
                recordInternal("writeLog flush and close fileWriter catch Exception");
                logError(TAG, Log.getStackTraceString(e));
            }finally {
                // The finally block closes the writer even if flush failed; an exception from
                // close is caught by the outer catch.
                if(writer!=null){
                    writer.close();
                    writer = null;
                }
                currentFileName = null;
            }


            // open new log
            File file = new File(logDir, String.valueOf(currentTime()));
            logError(TAG, "logFile: "+file.getPath());

            // create file
            if(!file.exists()) {
                boolean result = file.createNewFile();
                // The writer stays null, so the next call tries again to open a file.
                if(!result) {
                    recordInternal("writeLog createNewFile result=false!");
                    return;
                }
            }

            // check permissions
            if(!file.canWrite()) {
                recordInternal("writeLog newFile canWrite=false");
                return;
            }

            currentFileName = file.getName();
            // Append mode, so a name that already exists keeps its old content.
            writer = new FileWriter(file, true);
            String header = LogUtil.encrypt(buildHeader(currentTime()));
            writer.write(header + "\n");
            writer.flush();
            lastWriteTime = currentTime();
            // The first body line is not counted, so a file holds the header plus up to 201
            // entries.
            lineCount = 0;

            // write body
            String logData = LogUtil.encrypt(formatLine(type, info, currentTime()));
            if (TextUtils.isEmpty(logData)) {
                recordInternal("writeLog logData=null!");
                // The file stays open with only its header.
                return;
            }
            writer.write(logData + "\n");
            writer.flush();
            lastWriteTime = currentTime();

        } catch (Exception e) {
            logError(TAG, Log.getStackTraceString(e));
        }
    }


    /**
     * init, enable logging
     * @param context used to locate the "logs" directory in the app's files dir
     * @param consoleEnabled : if true, the message will be output to android.util.Log according to log level
     * @param clientId replaces the "#####" placeholder in uploaded logs
     * @param timeOffset added to the system time for log timestamps
     * @param enableSchedule if true, the periodic upload task is started
     */
    public void init(Context context, boolean consoleEnabled, String clientId,
                     boolean infoEnabled, boolean verboseEnabled, boolean noticeEnabled,
                     boolean errorEnabled, boolean fatalEnabled, boolean debugEnabled,
                     boolean warnEnabled, long timeOffset, boolean enableSchedule, onWelderexLogListener listener) {

        this.consoleEnabled = consoleEnabled;

        if(!TextUtils.isEmpty(clientId)) this.clientId = clientId;

        this.infoEnabled = infoEnabled;
        this.verboseEnabled = verboseEnabled;
        this.noticeEnabled = noticeEnabled;
        this.errorEnabled = errorEnabled;
        this.fatalEnabled = fatalEnabled;
        this.debugEnabled = debugEnabled;
        this.warnEnabled = warnEnabled;

        // All log files live in the "logs" folder inside the app's files dir.
        logDir = new File(context.getFilesDir(), "logs");

        if(!logDir.exists()) {
            boolean result = logDir.mkdirs();
            recordInternal("init log files mkdirs result=" + result);
        }else{
            recordInternal("init log files dir exists");
        }

        this.timeOffset = timeOffset;
        this.listener = listener;
        // The timer starts only after listener and timeOffset are set, so its first run sees them.
        if(enableSchedule) startUploadTask();
    }

    public void setClientId(String clientId){
        if(!TextUtils.isEmpty(clientId)) this.clientId = clientId;
    }

    /**
     * start the upload log task
     */
    public void startUploadTask(){
        // Only one timer is created; later calls just write the start note.
        if(uploadTimer==null){
            uploadTimer = new Timer();

            TimerTask uploadLogTask = new TimerTask() {
                @Override
                public void run() {
                    // upload when internal than 3 mins
                    if(currentTime()-lastUploadTime>180000){ uploadLog(); }
                }
            };

            // 3 second later, do each 3 mins
            uploadTimer.schedule(uploadLogTask, 3000, 180000);
        }

        writeLog("i", "start uploadLog task()", false);
    }

    /**
     * stop upload log task
     */
    public void stopUploadTask(){
        if(uploadTimer!=null){
            uploadTimer.cancel();
            uploadTimer.purge();
            uploadTimer = null;
        }

        // Forcing a new file closes the current one, so the next upload can read it.
        writeLog("i", "stop uploadLog task()", true);
    }

    /**
     * write a debug log, skipped when debug logging is disabled
     * @param info, message
     */
    public void debug(String info) {

        if(!debugEnabled) return;
        writeLog("d", info, false);
    }

    public void logDebug(String tag, String msg){
        if(consoleEnabled) {
            if(TextUtils.isEmpty(msg)) return;

            // The loop runs length/1024 + 1 times; 2500 chars are logged as chunks 0-1024,
            // 1024-2048 and 2048-2500.
            for(int i=0;i<=msg.length()/1024;i++){
                android.util.Log.d(tag, msg.substring(i*1024, (i+1)*1024>msg.length()?msg.length():(i+1)*1024));
            }
        }
    }

    /**
     * write an error log, skipped when error logging is disabled
     * @param info, message
     */
    public void error(String info) {
        if(!errorEnabled) return;
        logInfo(TAG, info);
        writeLog("e", info, false);
    }

    public void logError(String tag, String msg){
        if(consoleEnabled) {

            if(TextUtils.isEmpty(msg)) return;

            for(int i=0;i<=msg.length()/1024;i++){
                android.util.Log.e(tag, msg.substring(i*1024, (i+1)*1024>msg.length()?msg.length():(i+1)*1024));
            }
        }
    }

    /**
     * write an exception log as an error log, stack trace cut to 512 chars
     * @param tag, as the tag param in android.util.Log.println
     * @param e, the exception
     */
    public void  logException(String tag, Throwable e) {
        // A null throwable is ignored.
        if(e == null) return;

        if(consoleEnabled) {
            android.util.Log.e(tag, tag, e);
        }

        // Logcat gets the full trace, but the file gets only its first 512 chars, via error, so
        // errorEnabled also gates it.
        String info = android.util.Log.getStackTraceString(e);
        if(info.length()>512) info = info.substring(0, 512);
        error(info);
    }

    /**
     * write a fatal log into a new log file, skipped when fatal logging is disabled
     * @param info, message
     */
    public void fatal(String info) {
        if(!fatalEnabled) return;
        // Forces a new file, so the fatal entry begins a fresh file; nothing is echoed to logcat.
        writeLog("f", info, true);
    }

    /**
     * write a info log, skipped when info logging is disabled
     * @param info, message
     */
    public void info(String info) {
        if(!infoEnabled) return;
        logInfo(TAG, info);
        writeLog("i", info, false);
    }

    public void logInfo(String tag, String msg){
        if(consoleEnabled) {
            if(TextUtils.isEmpty(msg)) return;

            for(int i=0;i<=msg.length()/1024;i++){
                android.util.Log.i(tag, msg.substring(i*1024, (i+1)*1024>msg.length()?msg.length():(i+1)*1024));
            }
        }
    }

    /**
     * write a notice log, skipped when notice logging is disabled
     * @param info, message
     */
    public void notice(String info) {
        if(!noticeEnabled) return;
        logInfo(TAG, info);
        writeLog("n", info, false);
    }

    /**
     * write a verbose log, skipped when verbose logging is disabled
     * @param info, message
     */
    public void verbose(String info) {
        if(!verboseEnabled) return;
        logInfo(TAG, info);
        // Verbose entries carry the type letter "u".
        writeLog("u", info, false);
    }

    /**
     * write a warn log, skipped when warn logging is disabled
     * @param info, message
     */
    public void warn(String info){
        if(!warnEnabled) return;
        logInfo(TAG, info);
        writeLog("w", info, false);
    }

    //         upload log
    public void uploadLog() {

        try{

            // clientId, logDir and the folder itself are all needed; each missing one is recorded
            // and the upload stops.
            if(TextUtils.isEmpty(clientId)) {
                recordInternal("uploadLog failed clientId=null!");
                return;
            }
            if(logDir==null) {
                recordInternal("uploadLog failed logFileDir=null!");
                return;
            }

            if(!logDir.exists()){
                recordInternal("uploadLog failed logDir not exists!");
                return;
            }

            String logPath = logDir.getAbsolutePath();
            String info = "uploadLog() time="+currentTime()+" acmeLogPath="+logPath+" thread="+Thread.currentThread();

            recordInternal(info);
            // Rotating here closes the file with earlier entries; the new file holding this note
            // becomes currentFileName and is skipped below.
            writeLog("n", info, true);

            // File.listFiles gives no order, so which files fill the 30-file cap depends on the
            // platform.
            File[] files = logDir.listFiles();
            if(files==null || files.length<=0){
                recordInternal("uploadLog failed no log files!");
                return;
            }

            List<String> listArray = new ArrayList<>();
            StringBuilder logBuilder = new StringBuilder();

            int fileCount = 0;
            for (File file : files) {
                String fileName = file.getName();
                if(fileName.equals(currentFileName) || TextUtils.isEmpty(fileName)) continue;

                // Files with non-digit names were not made by writeLog and are deleted rather than
                // read.
                if (!TextUtils.isDigitsOnly(fileName)) {
                    recordInternal("delete abnormal log fileName="+fileName);
                    LogUtil.deleteFile(file.getAbsolutePath());
                    continue;
                }

                // Files past the cap of 30 stay on disk and are not listed.
                if(fileCount<30) {
                    fileCount++;
                }else{
                    continue;
                }

                // The path is added before reading, so a file that fails to read still reaches the
                // listener's list.
                listArray.add(file.getAbsolutePath());
                try{
                    FileReader fr = new FileReader(file.getAbsolutePath());
                    BufferedReader reader = new BufferedReader(fr);

                    String str;
                    while ((str = reader.readLine()) != null){
                        if(!TextUtils.isEmpty(str)){
                            logBuilder.append(LogUtil.decrypt(str)).append("\n");
                        }
                    }

                    reader.close();
                    fr.close();
                }catch (Exception e){
                    logException(TAG, e);
                }
            }

            if(logBuilder.length()<=0) {
                recordInternal("uploadLog failed logData is null!");
                return;
            }

            if(listener!=null){
                recordInternal("准备日志上传，上传日志文件数: "+listArray.size());
                String all = logBuilder.toString();
                // Each file header carries one "#####", and every one of them is replaced with
                // clientId.
                Pattern p = Pattern.compile("#####");
                Matcher m = p.matcher(all);
                all = m.replaceAll(clientId);
                // Set only when a listener exists, before the call; uploadLog itself deletes none
                // of the files it read.
                lastUploadTime = currentTime();
                listener.uploadLogData(all, listArray);
            }else{
                recordInternal("uploadLog failed listener is null!");
            }

        }catch (Exception e){
            logException(TAG, e);
        }
    }
}
