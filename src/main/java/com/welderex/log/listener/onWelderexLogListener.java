/*
 * Receives log data for upload, both as one string and as a list.
 */
package com.welderex.log.listener;

import java.util.List;

public interface onWelderexLogListener {
    void uploadLogData(String logData,List<String> logDataList);
}
