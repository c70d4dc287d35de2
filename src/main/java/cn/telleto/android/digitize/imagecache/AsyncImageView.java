/*
 * Extends ImageView with a url plus width, height, decode mode and folder settings that a
 * background loader reads, and with a callback that shows the loaded bitmap. showBitmap accepts a
 * result only while its url still equals the view's current url, then posts the display work to
 * the UI thread through the activity field.
 */
package cn.telleto.android.digitize.imagecache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.StringTool;

public class AsyncImageView extends ImageView {
	/**
	 * Required for display: while it is null, showBitmap returns without showing anything.
	 */
	public Activity activity = null;

	/**
	 * url and cache key
	 */
	public String url = null;
	
	/**
	 * async load width
	 */
	public int width = 0;
	
	/**
	 * async load height
	 */
	public int height = 0;
	
	/**
	 * resize pic mode: 0 scale, 1 decode size
	 */
	public int decodeMode = 1;
	
	/**
	 * key keep extension flag
	 */
	public boolean keepExtension = false;
	
	/**
	 * if bitmap should be drawn as background
	 */
	public boolean asBackground = false;
	
	/**
	 * folder type: 1: word picture folder, otherwise picture folder
	 */
	public int folderType = 0;

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context) {
		super(context);
	}

	public void showBitmap(String strUrl, final Bitmap bitmap) {
		if( StringTool.isEmptyString(strUrl) ) {
			return;
		}
		if( bitmap == null ) {
			return;
		}
		
		// Drops a late result: if the view was given another url after the load was queued, the
		// old bitmap is not shown.
		if( !strUrl.equals(this.url) ) {
			return;
		}
		
		if( this.activity != null ) {
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					// Background mode clears the foreground image so only the drawable shows; the
					// other branch sets the image and resets the background to a fixed resource.
					if( AsyncImageView.this.asBackground ) {
						AsyncImageView.this.setImageBitmap(null);
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						AsyncImageView.this.setBackgroundDrawable(bd);
					}
					else {
						AsyncImageView.this.setImageBitmap(bitmap);
						AsyncImageView.this.setBackgroundResource(R.drawable.bottomtab_default);
					}
	            }
			});
		}
	}
}
