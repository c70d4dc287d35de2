/*
 * Stores local audio paths by sound name in a separate private preferences file,
 * "hdlg_ryfylm_sound", through a lazily created shared object. putSound writes and getSound reads
 * single entries directly from the file. removeExpired prunes entries whose value is not stamped
 * with today's date.
 */
package cn.telleto.android.digitize.tools;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.util.Set;

public class SoundPreferences {
    private static SoundPreferences instance;
    private static SharedPreferences prefs = null;

    /**
     * Needs DigitizeApplication.getInstance() to be non-null at the first getInstance call.
     */
    private SoundPreferences() {
        // 私有的构造函数
        prefs = DigitizeApplication.getInstance().getSharedPreferences(
                "hdlg_ryfylm_sound", Context.MODE_PRIVATE);
    }

    public static SoundPreferences getInstance() {
        if (instance == null)
            instance = new SoundPreferences();
        return instance;
    }

    /**
     * 清除掉不含当天日期的音频本地地址
     */
    public void removeExpired() {
        try {
            Set<String> set = prefs.getAll().keySet();
            if (!set.isEmpty()) {
                String today = TimeUtils.formatCurrentTime("yyyyMMdd");
                SharedPreferences.Editor editor = prefs.edit();
                for (String s : set) {
                    String d = prefs.getString(s, null);
                    // Keeps values that StringTool.isEmptyString reports empty and values
                    // containing today's yyyyMMdd stamp. An exception anywhere, such as getString
                    // hitting a non-string value, skips the commit, so nothing is removed.
                    if (!StringTool.isEmptyString(d) && !d.contains(today)) {
                        editor.remove(s);
                    }
                }
                editor.commit();
            }
        } catch (Exception e) {
            Logger.error("SoundPreference", e);
        }
    }

    /**
     * @return 本地音频地址
     */
    public String getSound(String name) {
        return prefs.getString(name, null);
    }

    /**
     * 存储音频本地地址
     */
    public void putSound(String name, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.commit();
    }

}
