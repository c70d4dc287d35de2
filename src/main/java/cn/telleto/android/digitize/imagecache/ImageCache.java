package cn.telleto.android.digitize.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.util.LruCache;

import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.StringTool;

import com.welderex.network.api.WelderexNetworkApi;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image cache
 */
public class ImageCache {
	/**
	 * String literals are interned, so these locks are shared by every user of the same literal
	 * text.
	 */
	private static String memoryCacheLock = "memory_cache_lock";
	private static String keySetLock = "key_set_lock";
	private static ImageCache instance = null;
	private static LruCache<String, Bitmap> memoryCache = null;
	private static HashSet<String> loadingKeys = null;
	private static ExecutorService executor = null;

	/**
	 *  singleton
	 */
	private ImageCache() {
	}

	private void putMemory(String url, Bitmap bitmap) {
		if (StringTool.isEmptyString(url) || bitmap == null ) {
			return;
		}
		synchronized (memoryCacheLock) {
			memoryCache.put(url, bitmap);
		}
	}

	/**
	 * Example: a 1000x800 image for 200x200 gives ratios 4 and 5, so the sample size is 4. A zero
	 * request means full size.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		if (reqWidth == 0 || reqHeight == 0) {
			return sampleSize;
		}
		
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return sampleSize;
	}
	
	/**
	 * shutdown executor
	 */
	public static void shutdownExecutor() {
		if( executor != null ) {
			executor.shutdown();
			executor = null;
		}
	}

	/**
	 * decode bitmap, maybe scaled
	 * @param mode, decode mode: 0 scale, 1 sample size
	 * @param filePath, input file
	 * @param width, max width
	 * @param height, max height
	 * @return scaled or raw bitmap
	 */
	private Bitmap decodeBitmap(int mode, String filePath, int width, int height) {
		if( StringTool.isEmptyString(filePath) )
			return null;
		
		// Any mode other than 0 or 1 yields null, so the view shows nothing.
		if( mode == 0 ) {
			return decodeScaled(filePath, width, height);
		}
		else if( mode == 1 ) {
			return decodeSampled(filePath, width, height);
		}
		return null;
	}

	/**
	 * decode bitmap by sample size
	 * @param filePath, input file
	 * @param width, max width
	 * @param height, max height
	 * @return scaled or raw bitmap
	 */
	private Bitmap decodeSampled(String filePath, int width, int height) {
		
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		// With no target size the file is decoded at full resolution.
		if( width > 0 && height > 0 ) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
	
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, width, height);
	
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
		}
		else {
			options.inSampleSize = 1;
		}
		
		// Decode the bitmap with inSampleSize set, if raw size not set, decode full disk data
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * decode bitmap by scale
	 * @param filePath, input file
	 * @param width, max width
	 * @param height, max height
	 * @return scaled or raw bitmap
	 */
	private Bitmap decodeScaled(String filePath, int width, int height) {
		
		// Decode failures, including OutOfMemoryError, end in null instead of a crash.
		try {
			// get raw size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(filePath, options);
			
			// get raw height and width of image
			final int outHeight = options.outHeight;
			final int outWidth = options.outWidth;
	
			// Decode the bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			
			// if raw size smaller than the scaled size, or raw size equal to scaled size, use the raw bitmap
			if( (outHeight < height && outWidth < width) || (outHeight == height && outWidth == width) ) {
				return bitmap;
			}

			// bitmap scaling parameter
			float scaleWidth = ((float) width) / outWidth;
			float scaleHeight = ((float) height) / outHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			
			// create new bitmap
			Bitmap mine = Bitmap.createBitmap(bitmap, 0, 0, outWidth, outHeight, matrix, false);
			
			// recycle raw bitmap to release memory
			bitmap.recycle();
			
			return mine;
		}
		catch( Exception ignored ) {
		}
		catch( Error ignored ) {
		}
		
		return null;
	}

	/**
	 * Reads the values the task captured, so it decodes for the url that was queued even when the
	 * view has been given another one since.
	 */
	private Bitmap loadFromDisk(LoadTask task) {
		String keyFile = buildCacheKey(task.url, task.keepExtension);
		String diskFile = getCacheDir(task.view) + keyFile;
		if( FileStorage.fileExists(diskFile) ) {
			return decodeBitmap(task.decodeMode, diskFile, task.width, task.height);
		}
		return null;
	}

	private Bitmap getFromMemory(String url) {
		synchronized (memoryCacheLock) {
			return memoryCache.get(url);
		}
	}
	
	/**
	 * get cache file name
	 * @param url
	 * @param keepExt
	 * @return lower case file name, with the url's extension if keepExt is set
	 */
	private String buildCacheKey(String url, boolean keepExt) {
		if( StringTool.isEmptyString(url) ) {
			return null;
		}
		
		String keyFile = StringTool.md5String(url);
		if( keepExt ) {
			int index = url.lastIndexOf(".");
			// index > 0 skips a leading dot only; a dot in the host is also taken as an extension.
			if( index > 0 ) {
				keyFile += url.substring(index).toLowerCase();
			}
		}
		return keyFile.toLowerCase();
	}
	
	private String getCacheDir(AsyncImageView iv) {
		String rootDir = FileStorage.getPictureDir();
		if( iv.folderType == 1 ) {
			String wordDir = FileStorage.getOrCreateResourceDir("word_picture");
			rootDir = wordDir + File.separator;
		}
		return rootDir;
	}
	
	/**
	 * get the singleton instance
	 */
	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		if (memoryCache == null) {

			// Get memory class of this device, exceeding this amount will throw an OutOfMemory exception
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// One eighth of the heap limit, in bytes, to match sizeOf.
			int totalMemoryCacheSize = maxMemory / 8;

			memoryCache = new LruCache<String, Bitmap>(totalMemoryCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in bytes rather than number of items.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
		
		if( loadingKeys == null ) {
			loadingKeys = new HashSet<String>();
		}
		
		if( executor == null ) {
			executor = Executors.newFixedThreadPool(3);
		}
		
		return instance;
	}

	/**
	 * search bitmap by url: memory cache-> disk cache -> net async loading
	 */
	public Bitmap getBitmap(AsyncImageView iv) {
		if( iv == null ) {
			return null;
		}
		
		if( StringTool.isEmptyString(iv.url) ) {
			return null;
		}
		
		Bitmap bitmap = getFromMemory(iv.url);
		if (bitmap == null ) {
			executor.submit(new LoadTask(iv));
		}
		return bitmap;
	}

	/**
	 * async thread loading data and call back
	 */
	private class LoadTask implements Runnable {
		private String url;
		private int width;
		private int height;
		private int decodeMode;
		private boolean keepExtension;
		private AsyncImageView view;

		public LoadTask(AsyncImageView view) {
			this.view = view;
			this.url = view.url;
			this.width = view.width;
			this.height = view.height;
			this.decodeMode = view.decodeMode;
			this.keepExtension = view.keepExtension;
		}
		
		@Override
		public void run() {

			// lock url, prevent same url fetch
			synchronized( keySetLock ) {
				if( loadingKeys.contains(this.url) ) {
					return;
				}
				loadingKeys.add(this.url);
			}
			
			try {
				// load data from disk
				Bitmap bitmap = loadFromDisk(this);
				if (bitmap == null) {
					
					// if disk data not exist, download url data to disk and load
					String keyFile = buildCacheKey(this.url, this.keepExtension);
					String diskFile = getCacheDir(this.view) + keyFile;
					String valueFile = WelderexNetworkApi.Companion.requestNetFile(this.url, diskFile);
					if( !StringTool.isEmptyString(valueFile) ) {
						bitmap = decodeBitmap(this.decodeMode, valueFile, this.width, this.height);
					}
				}
				
				// if data loaded successful, put it to memory, and then call the home view to show bitmap
				if (bitmap != null) {
					putMemory(this.url, bitmap);
					
					// callback async view to show bitmap
					this.view.showBitmap(this.url, bitmap);
				}
			}
			finally {
				// unlock url, loading finish
				synchronized( keySetLock ) {
					loadingKeys.remove(this.url);
				}
			}
		}
	}
}
