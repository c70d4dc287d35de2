/*
 * Lays out the app's private files directory as a set of named subfolders (sound, offline sound,
 * picture, download, xml, tessdata, ciku, database, log, resource, json) and offers file
 * operations on them. The subfolder paths are all built on getBasePath by string concatenation.
 * Most getters create nothing, so createDirs should run before they are relied on; getDatabasePath
 * and getOrCreateResourceDir make their own folder. getTypedPath resolves a numeric type to a
 * folder and returns a path only if the file exists, and the download helpers build on it. Errors
 * are logged and turned into null, false or empty results rather than thrown.
 */
package cn.telleto.android.digitize.tools;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.download.DownloadInfo;
import cn.telleto.android.digitize.download.DownloadItem;

import app.dao.MemoDao;

import com.welderex.log.api.WelderexLogApi;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStorage {

	private static final String tag = "FileManagerTool";
	
	/**
	 * 描述：获取当前app文件根目录
	 */
	public static String getRootDir(){
		// Returns the same value as getBasePath: it ends with a separator when non-empty, but it
		// can be null.
		return getBasePath();
	}
	
	/**
	 * 描述：获取当前app基础目录路径
	 */
	public static String getBasePath() {
		String path = null;
		try {	
			
			// The early returns give null when the application, its files dir or that dir's path
			// is missing. An exception instead leaves path null, which becomes "" below.
			Application app = DigitizeApplication.getInstance();
			if(app == null){
				return null;
			}
			
			File file = app.getFilesDir();
			if(file == null){
				return null;
			}
			
			path = file.getAbsolutePath();
			if(StringTool.isEmptyString(path)){
				return null;
			}
			
			if(!StringTool.isEmptyString(path)){
				// The trailing separator lets callers append subfolder names such as "sound/"
				// directly.
				if(!path.endsWith(File.separator)){
					path += File.separator;
				}
			}
			
		} catch (Exception e){
			Logger.error(tag, e);
		}
		
		if(path == null){
			path = "";
		}
		
		return path;
	}

	/**
	 * 获取数据库地址
	 */
	public static String getDatabasePath(String name) {
		// Creates the database folder if it is absent, deleting first any plain file with that
		// name so mkdir can succeed.
		String path = getRootDir() + "database/";
		
		if(!StringTool.isEmptyString(path)){
			File file = new File(path);
			if(file.isFile()){
				file.delete();
				file.mkdir();
			} else if (!file.isDirectory()){
				file.mkdir();
			}
			
			path = path + name;
		}
		
		return path;
	}

	
	/**
	 * 描述：获取当前app的lib目录路径
	 */
	public static String getLibDir(){
		String path = "";
		try {
			String basePath = getBasePath();
			// Strips two path levels. "/a/b/files/" loses its trailing slash to become
			// "/a/b/files", is then cut after the previous slash to "/a/b/", and gives
			// "/a/b/lib/". If either slash is missing or at index 0, the result stays "".
			int pos = basePath.lastIndexOf("/");
			if(pos > 0){
				basePath = basePath.substring(0, pos);
				pos = basePath.lastIndexOf("/");
				if(pos > 0){
					basePath = basePath.substring(0, pos + 1);
					path = basePath + "lib/";
				}
			}
			
		} catch (Exception e){
			Logger.error(tag, e);
		}
		
		return path;
	}

	/**
	 * 描述：创建基础目录与子目录
	 */
	public static boolean createDirs(){
		// The result reports only whether the root exists as a directory; failures creating the
		// subfolders do not affect it.
		boolean exists = false;
		
		try {
			String path = getRootDir();
			
			if ( path != null) {
				File file = new File(path);
				// A plain file with the root's name is removed so the directory can be made in its
				// place.
				if (file.isFile())
				{
					file.delete();
					exists = file.mkdir();
				}
				else if ( !file.isDirectory() )
					exists = file.mkdir();
				else
					exists = true;
				
				// Subfolders are attempted only when the root is available. Each one is created
				// one level deep if it is absent, and the set matches the folders getTypedPath can
				// resolve.
				if (exists)
				{
					file = new File(path + "sound/");
					if (!file.exists())
						file.mkdir();
					
					file = new File(path + "offlinesound/");
					if (!file.exists())
						file.mkdir();

					file = new File(path + "picture/");
					if (!file.exists())
						file.mkdir();
					
					file = new File(path + "download/");
					if (!file.exists())
						file.mkdir();
					
					file = new File(path + "xml/");
					if (!file.exists())
						file.mkdir();
					
					file = new File(path + "tessdata/");
					if (!file.exists()){
						file.mkdir();
					}
					
					file = new File(path + "ciku/");
					if (!file.exists()){
						file.mkdir();
					}
					
					file = new File(path + "database/");
					if (!file.exists()){
						file.mkdir();
					}
					
					file = new File(path + "log/");
					if (!file.exists()){
						file.mkdir();
					}
					
					//存放资源文件
					file = new File(path + "resource/");
					if (!file.exists()){
						file.mkdir();
					}

					//存放json数据
					file = new File(path + "json/");
					if (!file.exists()){
						file.mkdir();
					}
				}
			}
			
		} catch (Exception e){
			Logger.error(tag, e);
		}
		return exists;
	}	
	

	/**
	 * 复制内置（assets）文件到指定目录
	 */
	public static boolean copyAsset(String assetPath, String file, String savePath){
		boolean success = false;
		InputStream is = null;
		OutputStream os = null;
		
		try {
			Context context = DigitizeApplication.getInstance();
			AssetManager am = context.getApplicationContext().getAssets();
			// With an asset folder, its listing is searched and the stream is opened only on an
			// exact name match. With a null folder, the name is opened from the asset root.
			if(assetPath != null){
				boolean bFound = false;
				String[] fileNames = am.list(assetPath);
				if(!StringTool.isArrayEmpty(fileNames)){
					for(String fileName : fileNames){
						if(fileName.equals(file))
						{
							bFound = true;
							break;
						}
					}
				}
				
				if(bFound){
					is = am.open(assetPath + "/" + file);
				}
			} else {
				is = am.open(file);
			}
			
			// When no match is found, is stays null, so the method returns false without creating
			// the target file.
			if(is == null)
				return false;
			
			// savePath is joined to the name with no separator added, so it must end with one.
			// FileOutputStream truncates any existing file.
			File newFile = new File(savePath + file);
			if (!newFile.exists())
				newFile.createNewFile();
			os = new FileOutputStream(newFile);

			// 写入文件
			int readLen = 0;
			byte[] buf = new byte[1024];
			// Copies 1024 bytes at a time until read returns 0 or -1.
			while ((readLen = is.read(buf)) > 0) {
				os.write(buf, 0, readLen);
			}
			os.flush();
			
			success = true;
			
		} catch (Exception e){
			Logger.error(tag, e);
			success = false;
		} finally{
			try{
				// A failure while closing is only logged and does not change the result.
				if(is != null){
					is.close();
				}
				
				if(os != null){
					os.close();
				}
				
			} catch (Exception ee){
				Logger.error(tag, ee);
			}
		}
		
		return success;
	}	
	
	/**
	 * 删除指定的文件，或目录下的文件
	 * @param path 文件夹或文件路径
	 */
	public static boolean deletePath(String path){
		boolean exists = false;
		
		if(!StringTool.isEmptyString(path)){
			File file = new File(path);
			// A plain file returns the delete result. A directory has each direct entry deleted
			// and returns true even if some deletes fail. A path that is neither, such as one that
			// does not exist, returns false, and a null or empty path returns true.
			if(file.isFile()){
				exists = file.delete();
			} else if(file.isDirectory()){
				//判断路径结尾是否加上"/"
				if(!path.endsWith(File.separator)){
					path += File.separator;
				}
				
				// Only direct entries are removed. File.delete fails on non-empty subdirectories,
				// so those and their contents remain.
				String[] files = file.list();
				if(!StringTool.isArrayEmpty(files)){
					for(String temp : files){
						file = new File(path + temp);	
						if(file.exists()){
							file.delete();
						}
					}
				}
				
				exists = true;
				
			} else {
				return false;
			}
		} else {
			exists = true;
		}
		
		return exists;
	}
	
	/**
	 * 描述：获取存储空间的可用字节数
	 */
	public static long getFreeSpace(){
		return getAvailableBytes();
	}
	
	public static long getAvailableBytes()
	{
		// Callers get Integer.MAX_VALUE when the StatFs query throws.
		long freeSpace = Integer.MAX_VALUE;
		try {
			//data目录所在分区
			File dataRootPath = Environment.getDataDirectory();
			StatFs stateFs = new StatFs(dataRootPath.getPath());
			long blocks;
			// API 18 and above use the long getters, while older releases only have the int
			// versions. Because blocks is long, the product is computed in long either way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				blocks = stateFs.getBlockSizeLong();
				freeSpace = blocks * stateFs.getAvailableBlocksLong();
			} else{
				blocks = stateFs.getBlockSize();
				freeSpace = blocks * stateFs.getAvailableBlocks();
			}
		} catch (Exception e) {
			WelderexLogApi.exception(tag, e);
		}
		
		return freeSpace;
	}
	
	////////////////////////////////////
	////////////子目录路径//////////////
	////////////////////////////////////
	
	/**
	 * 描述：获取云词典数据文件存储目录路径
	 */
	public static String getCikuDir(){
		return getRootDir() + "ciku/";
	}
	
	/**
	 * 描述：获取散装资源文件存储目录路径
	 */
	public static String getResourceDir(){
		return getRootDir() + "resource/";
	}

	/**
	 * 描述：创建或者获取指定散装资源文件目录路径
	 */
	public static String getOrCreateResourceDir(String fileName)
	{
		// Creates only one level, so the resource folder must already exist, for example from
		// createDirs. The returned path has no trailing separator.
		String path = getResourceDir() + fileName;
		File file = new File(path);
		if(!file.exists()){		
			file.mkdir();
		}
		
		return path;
	}
	
	/**
	 * 描述：获取json数据文件存储目录路径
	 */
	public static String getJsonDir(){
		return getRootDir() + "json/";
	}	
	
	/**
	 * 描述：获取下载文件存储目录路径
	 */
	public static String getDownloadDir(){
		return getRootDir() + "download/";
	}	
	
	/**
	 * 描述：获取配置文件目录路径
	 */
	public static String getXmlDir(){
		return getRootDir() + "xml/";
	}
	
	/**
	 * 描述：获取声音文件存储目录路径
	 */
	public static String getSoundDir(){
		return getRootDir() + "sound/";
	}
	
	/**
	 * 描述：获取离线声音文件存储目录路径
	 */
	public static String getOfflineSoundDir(){
		return getRootDir() + "offlinesound/";
	}

	/**
	 * 描述：获取图片文件存储目录路径
	 */
	public static String getPictureDir(){
		return getRootDir() + "picture/";
	}
	
	/**
	 * 描述：获取tessdata文件目录路径
	 */
	public static String getTessdataDir(){
		return getRootDir() + "tessdata/";
	}	

	
	
	/**
	 * 删除目录下的文件（不含子目录）
	 */
	public static void clearFilesIn(String dirPath){
		File file = new File(dirPath);
		if(file.exists()){
			File[] files = file.listFiles();
			// Deletes only regular files; subdirectories and their contents stay in place.
			for(File f : files){
				if(f.isFile()){
					f.delete();
				}
			}
		}
	}
	

	/**
	 * 描述：获取指定类型文件的完整路径，文件不存在时返回null
	 */
	public static String getTypedPath(String filePath, int fileType) {
		String path = getBasePath();
		// Types 1 to 11 select a subfolder, and any other value leaves the bare base path. For
		// example, type 8 with "abc.audio" checks base + "offlinesound/abc.audio".
		switch (fileType)
		{
			case 1:
				path += "sound/";
				break;
			case 2:
				path += "picture/";
				break;
			case 3:
				path += "ciku/";
				break;
			case 4:
				path += "download/";
				break;
			case 5:
				path += "xml/";
				break;
			case 6:
				path += "tessdata/";
				break;
			case 7:
				path += "database/";
				break;		
			case 8:
				path += "offlinesound/";
				break;
			case 9:
				path += "log/";
				break;
			case 10:
				path += "resource/"; //散装资源文件
				break;
			case 11:
				path += "json/";
				break;				
		}		
		return fileExists(path + filePath) ? (path + filePath) : null;
	}	
	
	
	/**
	 * 获取文件路径
	 * @param fileType 扩展名
	 * @param fileName 文件名
	 */
	public static String resolveFilePath(String fileType, String fileName)
	{
		String strFilePath = null;
		// ".audio" files are looked up in the offline sound folder (type 8) and everything else in
		// the download folder (type 4). When nothing exists, "x.x" is returned instead of null.
		if (fileType.equals(".audio"))
			strFilePath = getTypedPath(fileName + fileType, 8);
		else
			strFilePath = getTypedPath(fileName + fileType, 4);
		return strFilePath != null ? strFilePath : "x.x";
	}
	
	/**
	 * 获取已下载文件路径
	 * @param downloadInfo 下载信息
	 * @param hasTemp 是否为临时文件
	 */
	public static String getDownloadedFilePath(DownloadInfo downloadInfo, boolean hasTemp)
	{
		String filePath = null;
		// fileName is compared as the extension, and the ".audio" branch uses the offline sound
		// folder. hasTemp appends ".temp", matching the names getTempFilePath produces.
		if (downloadInfo.fileName.equals(".audio")){
			if (hasTemp){
				filePath = getTypedPath(downloadInfo.packageName + downloadInfo.fileName + ".temp", 8);
			}
			else{
				filePath = getTypedPath(downloadInfo.packageName + downloadInfo.fileName, 8);
			}
		}
		else{
			if (hasTemp){
				filePath = getTypedPath(downloadInfo.packageName + downloadInfo.fileName + ".temp", 4);
			}
			else{
				filePath = getTypedPath(downloadInfo.packageName + downloadInfo.fileName, 4);
			}
		}
		return filePath != null ? filePath : "x.x";
	}
	
	
	/**
	 * 获取下载临时文件路径
	 * @param item 下载项
	 */
	public static String getTempFilePath(DownloadItem item)
	{
		String tempFilePath = null;
		// Unlike getDownloadedFilePath, this builds the path without checking that the file
		// exists.
		if (item.extension.equals(".audio")){
			tempFilePath = getOfflineSoundDir() + item.packageName + item.extension + ".temp";
		}
		else{
			tempFilePath = getDownloadDir() + item.packageName + item.extension + ".temp";
		}
		return tempFilePath;
	}
	


	/**
	 * 描述：检查文件是否存在
	 * 
	 * @param filePath
	 *            文件路径
	 * @return true - 存在; false - 不存在
	 */
	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * 读文件
	 * @param filePath 文件路径
	 * @return 文件内容，失败返回null
	 */
	public static String readFile(String filePath){
		BufferedInputStream is = null;
		String content = null;
		
		try{
			File file = new File(filePath);
			if(!file.exists()){
				return content;
			}
		
			// The buffer is sized from file.length and decoded with the platform default charset.
			// A missing file or any failure returns null.
			byte[] buffer = new byte[(int)file.length()];
			is = new BufferedInputStream(new FileInputStream(file));
			
			is.read(buffer);
			content = new String(buffer);
			
		} catch (Exception e){
			Logger.error(tag, e);
		} finally {
			try{
				if(is != null){
					is.close();
				}
			} catch (IOException ee){
				Logger.error(tag, ee);
			}
		}
		
		return content;
	}
	
	/**
	 * 写文件
	 * @param filePath 文件路径
	 * @param buffer 写入数据
	 * @return 成功返回文件路径，失败返回null
	 */
	public static String writeFile(String filePath, byte[] buffer){
		if(StringTool.isEmptyString(filePath)){
			return null;
		}
		
		// Null or empty data returns null without touching any existing file.
		if(buffer == null || buffer.length == 0){
			return null;
		}
		
		FileOutputStream os = null;
		try {
			File file = new File(filePath);
			// An existing file is deleted and recreated before writing. On failure the method
			// returns null instead of the path.
			if(file.exists())
				file.delete();

			file.createNewFile();
			os = new FileOutputStream(file);

			os.write(buffer);
			os.flush();
			
		} catch (Exception e) {
			Logger.error(tag, e);
			filePath = null;
			
		} finally {
			try {
				if(os != null){
					os.close();
				}
			} catch (IOException e) {
				Logger.error(tag, e);
			}
		}
		
		return filePath;
	}	

	
	public static boolean writeText(String filePath, String text)
	{
		boolean result = false;
		BufferedWriter writer = null;
		
		try
		{	
			// Empty text returns false and leaves any existing file unchanged. Otherwise the old
			// file is deleted and FileWriter writes the text in the default charset.
			if(StringTool.isEmptyString(text)){
				return result;
			}
			
			File file = new File(filePath);
			if(file.exists())
				file.delete();			

			FileWriter fWriter = new FileWriter(filePath);
			writer = new BufferedWriter(fWriter);			
			writer.write(text);
			
			result = true;
		}
		catch (Exception e)
		{
			Logger.error(tag, e);	
			result= false;			
		}
		finally
		{
			try
			{
				if (writer != null)
					writer.close();	
			}
			catch (IOException e) { Logger.error(tag, e); }
		}
		return result;
	}		
	
	/**
	 * 检查指定组的so库是否存在于lib目录，返回如"A1B0C1"的状态串
	 * @param nAppStatus 1 - sqlcipher相关库; 2 - jpeg/lept/tess库; 3 - dcalc库
	 */
	public static String getLibraryStatus(int nAppStatus){
		String filePath = null;
		String libDir = getLibDir();
		// When the lib path cannot be derived, a fixed message string is returned instead of a
		// status code.
		if(StringTool.isEmptyString(libDir)){
			return "无法获取软件安装目录";
		}
		
		StringBuffer buffer = new StringBuffer();

		// Each library adds its letter followed by 1 if present or 0 if not, so group 1 with only
		// the first file present gives "A1B0C0". An unknown group returns "".
		switch (nAppStatus) {
		case 1:
			filePath = libDir + "libdatabase_sqlcipher.so";
			buffer.append("A");
			if (fileExists(filePath)) {
				buffer.append("1");
			} else {
				buffer.append("0");
			}

			filePath = libDir + "libsqlcipher_android.so";
			buffer.append("B");
			if (fileExists(filePath)) {
				buffer.append("1");
			} else {
				buffer.append("0");
			}

			filePath = libDir + "libstlport_shared.so";
			buffer.append("C");
			if (fileExists(filePath)) {
				buffer.append("1");
			} else {
				buffer.append("0");
			}

			break;
		case 2:
			filePath = libDir + "libjpeg.so";
			buffer.append("D");
			if (fileExists(filePath)) {
				buffer.append("1");
			} else {
				buffer.append("0");
			}

			filePath = libDir + "liblept.so";
			buffer.append("E");
			if (fileExists(filePath)) {
				buffer.append("1");
			} else {
				buffer.append("0");
			}

			filePath = libDir + "libtess.so";
			buffer.append("F");
			if (fileExists(filePath)) {
				buffer.append("1");
			} else {
				buffer.append("0");
			}
			break;
		case 3:
			filePath = libDir + "libdcalc.so";
			buffer.append("G");
			if (fileExists(filePath)) {
				buffer.append("1");
			} else {
				buffer.append("0");
			}

			break;
		}

		return buffer.toString();
	}	
	
	
	/**
	 * 删除图片文件
	 */
	public static void clearPictureFiles()
	{
		clearFilesIn(getPictureDir());
	}
	
	/**
	 * 删除声音
	 */
	public static void clearSoundDirectory()
	{
		clearFilesIn(getSoundDir());
	}
	

	/**
	 * 清除缓存
	 */
	public static void clearOcrCache()
	{
		// Delegates to MemoDao; no file is touched here.
		MemoDao.resetHistoryStatus();
	}
	
	/**
	 * 清除所有
	 */
	public static void clearAllCaches(){
		// Clears the files directly in the picture and sound folders, then calls clearOcrCache.
		FileStorage.clearPictureFiles();
		FileStorage.clearSoundDirectory();
		clearOcrCache();
	}	
	
	
}
