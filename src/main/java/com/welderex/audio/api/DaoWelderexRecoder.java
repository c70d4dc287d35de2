/*
 * Declares a recorder contract: record to a path, check state, stop, release.
 */
package com.welderex.audio.api;

public interface DaoWelderexRecoder {

    void startRecording(String path);

    boolean ismIsRecording();

    void stopRecording();

    void releaseRecording();
}
