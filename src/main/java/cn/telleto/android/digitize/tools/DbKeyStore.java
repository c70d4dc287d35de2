/*
 * Keeps four device-related strings (board, brand, CPU ABI and Android id) in the
 * "DATA_BASE_PERSISTENCE" SharedPreferences file, with an in-memory copy for reads. The lazily
 * created singleton loads all four once in its constructor, so the application instance must exist
 * before the first getInstance call. Getters return the cached values, which are null when nothing
 * was stored. Each setter updates the cache and writes to the file at once.
 */
package cn.telleto.android.digitize.tools;

import android.content.SharedPreferences;

import cn.telleto.android.digitize.app.DigitizeApplication;

public class DbKeyStore {
    private static DbKeyStore instance = null;
    private SharedPreferences prefs;
    private String buildBoard = null;
    private String buildBrand = null;
    private String cpuAbi = null;
    private String androidId = null;

    private DbKeyStore() {
        this.prefs = DigitizeApplication.getInstance().getSharedPreferences("DATA_BASE_PERSISTENCE", 0);
        this.buildBoard = this.prefs.getString("build_board", null);
        this.buildBrand = this.prefs.getString("build_brand", null);
        this.cpuAbi = this.prefs.getString("cpu_abi", null);
        this.androidId = this.prefs.getString("android_id", null);
    }

    public static DbKeyStore getInstance() {
        if(instance == null) {
            instance = new DbKeyStore();
        }

        return instance;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getBuildBoard() {
        return this.buildBoard;
    }

    public String getBuildBrand() {
        return this.buildBrand;
    }

    public String getCpuAbi() {
        return this.cpuAbi;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("android_id", this.androidId);
        // commit() writes synchronously on the calling thread, so the value is on disk when the
        // setter returns.
        editor.commit();
    }

    public void setBuildBoard(String buildBoard) {
        this.buildBoard = buildBoard;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("build_board", this.buildBoard);
        editor.commit();
    }

    public void setBuildBrand(String buildBrand) {
        this.buildBrand = buildBrand;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("build_brand", this.buildBrand);
        editor.commit();
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("cpu_abi", this.cpuAbi);
        editor.commit();
    }
}
