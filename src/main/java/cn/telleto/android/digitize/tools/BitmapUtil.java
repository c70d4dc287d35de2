/*
 * Converts between Android bitmaps and their encoded forms: PNG bytes and files, decoded files and
 * resources, size probes, and scaled copies. Every method is static and independent, and none
 * keeps state between calls.
 */
package cn.telleto.android.digitize.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图像编解码操作
 */
public class BitmapUtil {
	
	public static byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The quality argument of 100 has no effect on lossless PNG. The whole encoded image is
		// buffered in memory before the byte array is returned.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100 , baos);
		return baos.toByteArray();
	}
	
	/**
	 * 解码图像文件
	 * @param path  图像文件完整路径名
	 */
	public static Bitmap decodeFile(String path){
		Bitmap bm = null;
		// A path that StringTool reports as empty returns null without touching the file system.
		if (StringTool.isEmptyString(path)) {
			return bm;
		}
			
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// The first pass with inJustDecodeBounds only fills the options' size fields. The second
		// call on the same options, with the flag cleared, decodes the pixels. Nothing between the
		// two passes reads the bounds, so the second decode uses the options exactly as set here.
		options.inJustDecodeBounds=true;
		options.inSampleSize = -1;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(path, options);
		
		return bm;
	}
	
	/**
	 * 获取图像的宽高信息
	 */
	public static Pair<Integer, Integer> getImageSize(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The pair carries whatever values BitmapFactory left in outWidth and outHeight after this
		// decode.
		BitmapFactory.decodeFile(path, options);
		return new Pair<Integer, Integer>(options.outWidth, options.outHeight);
	}
	
	/**
	 * 构建满屏铺满的Drawable
	 * @param context   Context
	 * @param resId     Bitmap Resource Id
	 */
	public static BitmapDrawable loadRepeatingDrawable(Context context,
			int resId) {
		Bitmap image = BitmapFactory.decodeResource(context.getResources(),
				resId);
		BitmapDrawable drawable = new BitmapDrawable(image);
		// Repeating in both directions makes the bitmap tile across the drawable's bounds instead
		// of stretching to fill them.
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		return drawable;
	}
	
	public static boolean saveAsPng(Bitmap bmp, String file){
		// A recycled bitmap can no longer be compressed, so it is rejected up front, the same as
		// null.
		if (bmp == null || bmp.isRecycled())
			return false;
		
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
		} catch (IOException e) {
			Logger.error("BitMapUtil", e);
			return false;
		}
		// True is returned only if compression succeeded and the stream then closed without an
		// IOException.
		if(bmp.compress(Bitmap.CompressFormat.PNG, 100, fout)){
			try {
				fout.close();
				return true;
			} catch (IOException e) {
				Logger.error("BitMapUtil", e);
			}
		}
		return false;
	}
	
	public static Bitmap scaleBitmap(Bitmap sourceBmp, float ratio){
		int w = sourceBmp.getWidth();
		int h = sourceBmp.getHeight();
		Matrix m = new Matrix();
		// The same factor on both axes keeps the aspect ratio. For example, a 200x100 source with
		// ratio 0.5 gives a 100x50 bitmap, and the true filter flag smooths the resampling.
		m.postScale(ratio, ratio);
		return Bitmap.createBitmap(sourceBmp, 0, 0, w, h, m, true);
	}
}
