/*
 * Static helpers for the word-library app: removing old dictionary files after an upgrade from an
 * older version, normalising tags and sound keys, and building the pronunciation-training list
 * from two string-array resources paired by index.
 */
package cn.telleto.android.digitize.tools;

import android.content.Context;
import android.content.res.Resources;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.view.PronTrainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字化词库工具类
 */
public class DigitizeTool {
	private static final String TAG = DigitizeTool.class.getSimpleName();

	public static void deleteInvalidFile() {
		Logger.debug(TAG, "deleteInvalidFile");
		int curVersion = AppInfo.getVersionCode();
		int oldVersion = SettingsStore.getInstance().getVersionCode();
		// Runs only when the stored version code differs from the running one, so a stored 102
		// with a current 105 deletes both files, while a stored 103 deletes nothing.
		if (curVersion != oldVersion) {
			// 从版本号小于103的版本升级时删除旧的词库文件
			if (oldVersion < 103) {
				String digitizeFile = FileStorage.getCikuDir()
						+ "hdlg_ryfylm.train.dgz";
				String dictFile = FileStorage.getCikuDir()
						+ "hdlg_ryfylm.train";
				if (FileStorage.fileExists(digitizeFile)) {
					FileStorage.deletePath(digitizeFile);
				}
				if (FileStorage.fileExists(dictFile)) {
					FileStorage.deletePath(dictFile);
				}
			}
		}
	}

	/**
	 * Any tag that StringTool reports as empty comes back as the empty string.
	 */
	public static String handlerTag(String tag) {
		return StringTool.isEmptyString(tag) ? "" : tag;
	}

	public static String getSuggDefineHtml(String word, String content) {
		return content;
	}

	public static List<PronTrainItem> listPronTrainItem(Context context) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(R.array.pron_train_type_array);
		String[] names = res.getStringArray(R.array.pron_train_name_array);
		// The two arrays are paired by index, so a length mismatch returns null rather than a
		// partial list, and callers must allow for null.
		if (types.length != names.length) {
			return null;
		}
		List<PronTrainItem> result = new ArrayList<PronTrainItem>();
		for (int i = 0; i < types.length; i++) {
			PronTrainItem entry = new PronTrainItem();
			entry.setWord(types[i]);
			entry.setPronunciation(names[i]);
			result.add(entry);
		}
		return result;
	}

	/**
	 * Example: "a(1)" becomes "a1"; a key that StringTool reports as empty is returned as given.
	 */
	public static String getSoundKey(String key) {
		return !StringTool.isEmptyString(key) ? key.replace("(", "").replace(
				")", "") : key;
	}

}
