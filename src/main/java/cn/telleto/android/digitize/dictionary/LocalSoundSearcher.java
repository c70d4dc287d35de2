/*
 * Keeps at most one loaded pronunciation library per type code (z, u, b, j) in static fields and
 * turns a word into an audio file on disk. fetchSound asks loadLibrary for the type; if it is not
 * loaded yet, loadLibrary starts a background thread that opens a file through loadLibraryFile and
 * stores the result with setLibrary, then returns false, so that call gets no sound. The loading
 * flags stop a second thread for a type while one runs; releaseAll closes every library and clears
 * the flags.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.io.File;
import java.io.IOException;

public class LocalSoundSearcher {
	
	private static LocalSoundSearcher instance = new LocalSoundSearcher();
	private static LocalSoundParser chineseLib;
	private static boolean chineseLoading; //中文发音库
	private static LocalSoundParser americanLib;
	private static boolean americanLoading; //美语发音库
	private static LocalSoundParser britishLib;
	private static boolean britishLoading; //英语发音库
	private static LocalSoundParser otherLib;
	private static boolean otherLoading; //其他发音库
	
	private LocalSoundSearcher(){}
	public static LocalSoundSearcher getInstance(){
		return instance;
	}
	
	public void releaseAll() {
		if(chineseLib != null) {
			chineseLib.close();
			chineseLib = null;
		}
		if(americanLib != null) {
			americanLib.close();
			americanLib = null;
		}
		if(britishLib != null) {
			britishLib.close();
			britishLib = null;
		}
		if(otherLib != null) {
			otherLib.close();
			otherLib = null;
		}
		americanLoading = false;
		britishLoading = false;
		chineseLoading = false;
		otherLoading = false;
	}
	
	/**
	 * Returns true only when the library for the type is already loaded; otherwise it starts
	 * loading, unless loading is already in progress, and returns false.
	 */
	public boolean loadLibrary(final String type) {
		if("z".equals(type)) {
			if (chineseLib != null) {
				Logger.debug("LocalSoundSearch", "中文发音库已加载");
				return true;
			} else if (chineseLoading) {
				Logger.debug("LocalSoundSearch", "中文发音库正在加载");
				return false;
			}			
		} else if("u".equals(type)) {
			if (americanLib != null) {
				Logger.debug("LocalSoundSearch", "美式发音库已加载");
				return true;
			} else if (americanLoading) {
				Logger.debug("LocalSoundSearch", "美式语言发音库正在加载");
				return false;
			}
		} else if("b".equals(type)) {
			if (britishLib != null) {
				Logger.debug("LocalSoundSearch", "英式发音库已加载");
				return true;
			} else if (britishLoading) {
				Logger.debug("LocalSoundSearch", "英式发音库正在加载");
				return false;
			}
		} else if("j".equals(type)) {
			if (otherLib != null) {
				Logger.debug("LocalSoundSearch", "其它语言发音库已加载");
				return true;
			} else if (otherLoading) {
				Logger.debug("LocalSoundSearch", "其它语言发音库正在加载");
				return false;
			}
		}
		
		String mainName = null;
		String allFileName = null;
		if("z".equals(type)) {
			chineseLoading = true;
			mainName = "hdlg_ryfylm" + "-z_aud";
			allFileName = "hdlg_ryfylm" + "-z_all_aud";
		} else if("u".equals(type)) {
			americanLoading = true;
			mainName = "hdlg_ryfylm" + "-u_aud";
			allFileName = "hdlg_ryfylm" + "-u_all_aud";
		} else if("b".equals(type)) {
			britishLoading = true;
			mainName = "hdlg_ryfylm" + "-b_aud";
			allFileName = "hdlg_ryfylm" + "-b_all_aud";
		} else if("j".equals(type)) {
			otherLoading = true;
			mainName = "hdlg_ryfylm" + "-j_aud";
			allFileName = "hdlg_ryfylm" + "-j_all_aud";
		}
		final String allFilePath = FileStorage.getTypedPath(allFileName + ".audio", 8);
		final String mainPath = FileStorage.getTypedPath(mainName + ".audio", 8);
		// A file is only tried when the setting stored under its name is non-empty.
		final boolean isAllDone = StringTool.isEmptyString(SettingsStore.getInstance().getString2(allFileName, "")) ? false : true;
		final boolean isMainDone = StringTool.isEmptyString(SettingsStore.getInstance().getString2(mainName, "")) ? false : true;
		
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				LocalSoundParser ls = null;
				// With no path for the full file only the main file is tried; otherwise the full
				// file is preferred, and the main file is the fallback when the full file is not
				// marked done or fails to open.
				if(StringTool.isEmptyString(allFilePath)) {
					if(!StringTool.isEmptyString(mainPath)&&isMainDone) {
						ls = loadLibraryFile(mainPath);
					}
				} else {
					if(isAllDone) {
						ls = loadLibraryFile(allFilePath);
						if(ls != null) {
							Logger.debug("LocalSoundSearch", "完整其它语言发音库加载成功");
						} else {
							Logger.debug("LocalSoundSearch", "完整其它语言发音库加载失败");
							if(!StringTool.isEmptyString(mainPath)&&isMainDone) {
								ls = loadLibraryFile(mainPath);
							}
						}
					} else if (!StringTool.isEmptyString(mainPath)&&isMainDone) {
						ls = loadLibraryFile(mainPath);
					}
				}
				// This is called even with null, which clears the loading flag so a later call can
				// retry.
				setLibrary(ls, type);
			}
			
		};
		thread.start();
		
		return false;
	}
	
	/**
	 * Returns null for an empty path, a missing file, a file that fails the header check, or any
	 * exception from opening.
	 */
	public LocalSoundParser loadLibraryFile(String filePath) {
		if(StringTool.isEmptyString(filePath)) {
			return null;
		}
		LocalSoundParser rparser = null;
		try {
			LocalSoundParser parser = new LocalSoundParser();
			if(parser.open(filePath))  {
				rparser = parser;
			}
		} catch(Exception e) {
			Logger.error("LocalSoundSearch", e);
		}
		return rparser;
	}
	
	public String fetchSound(final String word, final String type) {
		if(StringTool.isEmptyString(word)) {
			return null;
		}
		
		String soundname = null;
		
		String soundDir = String.valueOf(FileStorage.getSoundDir());
		String path = soundDir + word;
		// Rejects words that resolve outside the sound directory, for example a word such as ../x.
		if(!isInsideDir(soundDir, path)) {
			return null;
		}
		byte[] data = null;
		if(loadLibrary(type)) {
			if("z".equals(type)) {//中文发音
				data = chineseLib.findAudio(word);
			} else if("u".equals(type)) { //美式发音
				data = americanLib.findAudio(word);
			} else if("b".equals(type)) { //英式发音
				data = britishLib.findAudio(word);
			} else if("j".equals(type)) { //其它语言发音
				data = otherLib.findAudio(word);
			}
		}
		// soundname stays null when the library is not loaded yet or has no entry for the word;
		// otherwise it is whatever writeFile returns.
		if(data!= null) {
			soundname = FileStorage.writeFile(path, data);
		}
		return soundname;
	}
	
	public static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Canonical paths resolve .. and links; adding the separator keeps a sibling such as
			// /a/sounds2 from matching /a/sounds. An IO error counts as outside.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			Logger.error("LocalSoundSearch", e);
			return false;
		}
	}
	
	/**
	 * Unknown type codes change nothing.
	 */
	public void setLibrary(LocalSoundParser ls, String type) {
		if("z".equals(type)) { //中文发音
			chineseLoading = false;
			chineseLib = ls;
		} else if("u".equals(type)) { //美式发音
			americanLoading = false;
			americanLib = ls;
		} else if("b".equals(type)) { //英式发音
			britishLoading = false;
			britishLib = ls;
		} else if("j".equals(type)) { //其它语言发音
			otherLoading = false;
			otherLib = ls;
		}
	}
}
