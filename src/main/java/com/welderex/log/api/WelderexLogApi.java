/*
 * Static facade that forwards every logging, upload and encryption call to the FileLogger
 * singleton or to LogUtil, and keeps no state of its own. init configures the logger: the file
 * path, the enabled levels, the size limit, encryption and the listener that receives uploaded log
 * data. setCid and the upload task methods then act on that same singleton.
 */
package com.welderex.log.api;

import android.content.Context;

import com.welderex.log.listener.onWelderexLogListener;

import app.log.FileLogger;
import app.util.LogUtil;

public class WelderexLogApi {
    private static final String TAG = WelderexLogApi.class.getSimpleName();

    /**
     * Each isEnabled flag is passed through unchanged, and maxLogFileSize and isEncryptionLogFile
     * go to FileLogger without any check here.
     */
    public static void init(Context context,boolean isReleaseVersion,String logFileSavePath,boolean isEnabledEcho,boolean isEnabledInfo,boolean isEnabledNotice,boolean isEnabledWarn,boolean isEnabledError,boolean isEnabledFatal,boolean isEnabledLog2Con,long maxLogFileSize,boolean isEncryptionLogFile,onWelderexLogListener listener){
        FileLogger.getInstance().init(context,isReleaseVersion,logFileSavePath,isEnabledEcho,isEnabledInfo,isEnabledNotice,isEnabledWarn,isEnabledError,isEnabledFatal,isEnabledLog2Con,maxLogFileSize,isEncryptionLogFile,listener);
    }

    public static void setCid(String cid){
        FileLogger.getInstance().setClientId(cid);
    }

    public static void startLogUploadTask(){
        FileLogger.getInstance().startUploadTask();
    }

    public static void uploadLog(){
        FileLogger.getInstance().uploadLog();
    }

    public static void stopLogUploadTask(){
        FileLogger.getInstance().stopUploadTask();
    }

    /**
     * The one-letter methods log an untagged message, and each maps to the FileLogger level with
     * the same initial, except uLog, which writes at verbose level.
     */
    public static void dLog(String message){
        FileLogger.getInstance().debug(message);
    }
    public static void iLog(String message){
        FileLogger.getInstance().info(message);
    }
    public static void nLog(String message){
        FileLogger.getInstance().notice(message);
    }
    public static void wLog(String message){
        FileLogger.getInstance().warn(message);
    }
    public static void eLog(String message){
        FileLogger.getInstance().error(message);
    }
    public static void fLog(String message){
        FileLogger.getInstance().fatal(message);
    }
    public static void uLog(String message){
        FileLogger.getInstance().verbose(message);
    }

    /**
     * The tagged variants call the separate logDebug, logInfo and logError methods, not the
     * untagged ones above.
     */
    public static void debug(String tag,String message){
        FileLogger.getInstance().logDebug(tag,message);
    }
    public static void info(String tag,String message){
        FileLogger.getInstance().logInfo(tag,message);
    }
    public static void error(String tag,String message){
        FileLogger.getInstance().logError(tag,message);
    }

    public static void exception(String tag,Throwable message){
        FileLogger.getInstance().logException(tag,message);
    }

    /**
     * Both methods delegate to LogUtil's AES routines with the caller's key.
     */
    public static String encrypt(String content,String encryptKey){
        return LogUtil.aesEncrypt(content,encryptKey);
    }

    public static String decrypt(String content,String encryptKey){
        return LogUtil.aesDecrypt(content,encryptKey);
    }
}
