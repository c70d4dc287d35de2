/*
 * Reads live camera preview frames, picks out the English word near the middle of the frame with
 * Tesseract OCR, and shows its dictionary entry and up to two similar words as rotated text
 * images. startCamera checks or copies the OCR data file, then posts message 1 to the handler,
 * which starts autofocus or sets readyToCapture directly. The next preview frame that arrives
 * while readyToCapture is set and locked is clear launches an OcrTask. The task crops, rotates and
 * greys the frame, runs OCR, filters the text and renders result bitmaps, and showOcrResult
 * displays them only if its start time is still ocrStartTime. The lock button freezes the shown
 * result by stopping new captures.
 */
package cn.telleto.android.digitize.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.Suggestion;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.InputValidator;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import app.dao.MemoDao;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives surface lifecycle events, which open, start and release the camera, and click
 * events for every button and result panel.
 */
public class CameraOCRActivity extends BaseWordActivity implements SurfaceHolder.Callback,
		OnClickListener {

	//系统控件
	private SurfaceView surfaceView = null;
	/**
	 * Holder whose callbacks drive the camera: surfaceCreated opens it, surfaceChanged starts the
	 * preview, surfaceDestroyed releases it.
	 */
	private SurfaceHolder surfaceHolder = null;
	private Camera camera = null;
	/**
	 * Latest OCR task; a new frame cancels the previous one before replacing it.
	 */
	private OcrTask ocrTask = null;
	
	//界面控件
	private ImageView ocrKeyView, ocrDefineView, addButton, soundButton;
	private ImageView firstSuggKeyView, firstSuggDefView, secondSuggKeyView, secondSuggDefView;
	private View firstSuggView, secondSuggView;
	private ImageView lockButton, backButton, msgTipView;
	private View selectView, cameraLeftView, cameraDefineView, ocrContentView;

	//当前模式变量
	private WordDetail wordEntry = null;
	private String wordKey = null;
	private Suggestion firstEntry = null;
	private Suggestion secondEntry = null;
	private String firstSuggWord = null, secondSuggWord = null;
	/**
	 * Token for the newest task: showOcrResult drops any result whose start time differs, so an
	 * older task finishing late cannot overwrite a newer result.
	 */
	private long ocrStartTime;
	/**
	 * readyToCapture lets exactly one preview frame start OCR: onPreviewFrame clears it, and focus
	 * success, the no-autofocus path, a shown result or unlocking sets it again.
	 */
	private boolean hasAutoFocus = false, readyToCapture = false;
	private boolean locked = false; //控制是否继续识别
	private boolean previewSizeMatched = false; //摄像预览区域与拍摄图片尺寸是否一致
	private final WordPicker wordPicker = new WordPicker(); //取词界面

	/**
	 * The word-picking panel: onCreate switches it off, and back closes it while it shows.
	 * Nothing on this screen opens it.
	 */
	private static class WordPicker {
		private boolean enabled = true;
		private boolean showing = false;

		void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		boolean isShowing() {
			return enabled && showing;
		}

		void close() {
			showing = false;
		}
	}
	
	/**
	 * 视频帧数据接收接口
	 */
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		// 接收视频帧数据
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Preview frames arrive continuously; all but the first frame after readyToCapture is
			// set are dropped here.
			if(!readyToCapture || locked) return; //若无法识别或者要求停止，则返回
			readyToCapture = false;
			if(ocrTask != null) {
				ocrTask.cancel(true); //不考虑之前的ORC结果
				ocrTask = null;
			}
			// Stores the new token before execution so results from any cancelled task fail the
			// check in showOcrResult.
			ocrStartTime = System.currentTimeMillis();
			ocrTask = new OcrTask(ocrStartTime); //启动单词识别任务
			ocrTask.execute(data); //执行识别异步任务
		}
	};

	/**
	 * 自动对焦接口
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		// A successful focus allows the next frame to be captured; a failed focus retries at once
		// unless the view is locked or the camera has been released.
		public void onAutoFocus(boolean success, Camera camera) {
			readyToCapture = success;
			try {
				readyToCapture = success;
				if (!success && !locked && CameraOCRActivity.this.camera != null) { //对焦失败则自动对焦
					CameraOCRActivity.this.camera.autoFocus(autoFocusCallback);
				}
			} catch(Exception e){ //防止异常终止
				e.printStackTrace();
			}
		}
	};

	/**
	 * Message 1 begins a capture cycle and message 2 hides the message tip; exceptions, such as a
	 * null camera, are swallowed so a late message cannot crash the screen.
	 */
	private Handler handler = new Handler(){  
		@Override  
		public void handleMessage(Message msg) {  
			try {				
				switch(msg.what) {
				case 1: //开始自动对焦
					// Devices without autofocus skip focusing and capture the next frame straight
					// away.
					if(hasAutoFocus) {
						camera.autoFocus(autoFocusCallback);
					} else {
						readyToCapture = true;
					}
					break;
				case 2: //去掉系统提示
					hideMsgTip();
					break;
				}
			}catch(Exception e) {
			}
		}  
	};  
		
	/**
	 * 按需要更新按钮状态
	 */
	private void updateButtonStates() {
    	// Sound needs a non-empty memo group, while adding only needs an entry; the dictionary id
    	// is kept in the tag so onClick can read it back.
    	if(wordEntry == null || StringTool.isEmptyString(wordEntry.getMemoGroup())) {
    		soundButton.setAlpha(30);
    		soundButton.setClickable(false);
    		soundButton.setTag("");
    	} else{
    		soundButton.setAlpha(200);
    		soundButton.setClickable(true);
    		soundButton.setTag(wordEntry.getDictionaryId());
    	}
		if(wordEntry != null) {
    		addButton.setAlpha(200);
    		addButton.setClickable(true);
    		addButton.setTag(wordEntry.getDictionaryId());
        } else {
        	addButton.setAlpha(30);
    		addButton.setClickable(false);	
    		addButton.setTag("");
        }
		// Locking is only offered once a word has been recognised.
		if(wordKey != null && wordKey.length() > 0) {
			lockButton.setAlpha(200);
			lockButton.setClickable(true);
        } else {
        	lockButton.setAlpha(30);
			lockButton.setClickable(false);	
        }			
	}
	
	/**
	 * 隐藏显示提示信息
	 */
	private void hideMsgTip() {
		msgTipView.setVisibility(View.GONE);
	}
	
	/**
	 * 启动摄像预览
	 */
	private void startCamera() {
		// Runs from surfaceChanged, so it can run more than once; camera is null when
		// surfaceCreated failed to open it.
		try {
	        if(camera == null) {
		    	showMsgTip(getString(R.string.no_camera), true); //显示系统提示
	        	return;
	        }
			hasAutoFocus = this.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_AUTOFOCUS);
			Camera.Parameters parameters = camera.getParameters();
			// The preview is set to the surface's exact size only when the camera lists that size;
			// otherwise the default preview size stays and cropPreviewArea scales its coordinates.
			previewSizeMatched = this.supportsPreviewSize(parameters, surfaceView.getWidth(),
					surfaceView.getHeight());
			if(previewSizeMatched) { //摄像预览区域与拍摄图片尺寸一致
				parameters.setPreviewSize(surfaceView.getWidth(), surfaceView.getHeight());
				camera.setParameters(parameters);
			}
			camera.startPreview();
			// A file present here is compared against a fixed MD5 string, and a mismatch deletes
			// it so it is copied again below.
			String tessdata = FileStorage.getTypedPath("eng.traineddata", 6);
			if(tessdata!=null) { //已存在ORC引擎库文件，按需要检查MD5值是否一致
				String fileMd5 = StringTool.fileMd5(tessdata);
				if(!"243BE049439C2BBC1BCC6BB978035C32".equals(fileMd5)) { //md5值不一致则删除
					FileStorage.deletePath(tessdata);
					tessdata = null;
				} 
			}
			if(tessdata==null) { //不存在tessdata文件则从assets中复制到引擎文件夹下
				// Copying runs off the UI thread; once it ends the handler gets message 1 to start
				// focusing, or message 2, which hides the tip, if the copy failed.
				new Thread() {
					public void run() {
						int msgShow = 1;
						if(!FileStorage.copyAsset("ocr", "eng.traineddata",
								FileStorage.getTessdataDir())) {
							msgShow = 2;
						}
						// Read into a local because onDestroy sets the field to null; after that
						// nothing is posted.
						Handler h = handler;
						if(h != null) {
							h.sendEmptyMessage(msgShow);
						}
					}
				}.start();
			}else{
				// When the data file is already present, the first focus starts after 1.5 seconds.
				handler.sendEmptyMessageDelayed(1, 1500);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化界面控件
	 */
	private void findViews() {
		/* 拍照的Surface设置 */
		surfaceView = (SurfaceView) findViewById(R.id.mySurfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraLeftView = findViewById(R.id.cameraLeftView);
		selectView = findViewById(R.id.selectView);
		cameraDefineView = findViewById(R.id.cameraDefineView);
		ocrKeyView = (ImageView)findViewById(R.id.ocrKeyIV);
		ocrDefineView = (ImageView)findViewById(R.id.ocrDefineIV);
		ocrDefineView.setOnClickListener(this);
		addButton = (ImageView)findViewById(R.id.addBtn);
		addButton.setOnClickListener(this);
		lockButton = (ImageView)findViewById(R.id.lockBtn);
		lockButton.setOnClickListener(this);
		soundButton = (ImageView)findViewById(R.id.soundBtn);
		soundButton.setOnClickListener(this);
		backButton = (ImageView)findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		msgTipView = (ImageView) findViewById(R.id.msgTipIV);
		//聚焦内容显示区域
		ocrContentView = findViewById(R.id.ocrContentView);
		ocrContentView.setOnClickListener(this);
		//第一相似词显示区域
		firstSuggView = findViewById(R.id.firstSuggView);
		firstSuggKeyView = (ImageView)findViewById(R.id.firstSuggKeyIV);
		firstSuggDefView = (ImageView)findViewById(R.id.firstSuggDefIV);
		//第二相似词显示区域
		secondSuggView = findViewById(R.id.secondSuggView);
		secondSuggKeyView = (ImageView)findViewById(R.id.secondSuggKeyIV);
		secondSuggDefView = (ImageView)findViewById(R.id.secondSuggDefIV);
		//默认都不可见
		firstSuggView.setVisibility(View.GONE);
		secondSuggView.setVisibility(View.GONE);
		firstSuggView.setOnClickListener(this);
		secondSuggView.setOnClickListener(this);
	}
	
	/**
	 * 图片旋转
	 * @param bitmap 原图
	 * @return 至角度的图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degress) throws Exception {
		Matrix matrix = new Matrix();
		matrix.reset();
		// Matrix.postRotate takes degrees, positive being clockwise on screen; filtering is on to
		// smooth the rotated pixels.
		matrix.postRotate(degress);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * 显示操作提示信息
	 */
	private void showCameraTip() {
		try {
			TextView textView = new TextView(this);
			textView.setTextColor(Color.WHITE);
			textView.setLineSpacing(5, 1);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			TextPaint paint = textView.getPaint();
			textView.setText(Html.fromHtml(wrapText(
					getString(R.string.camera_use_tip), paint))); //设置提示信息
			// Like every text image on this screen, the tip is rotated by -90 degrees before
			// display.
			Bitmap bitmap = rotateBitmap(viewToBitmap(textView), -90);
			//显示提示信息图片
			ocrDefineView.setImageBitmap(bitmap);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * 显示系统提示信息
	 * @param msg 提示信息
	 * @param autoClose 是否自动消失
	 */
	private void showMsgTip(String msg, boolean autoClose) {
		try {
			TextView tipView = new TextView(this);
			tipView.setTextColor(Color.WHITE);
			tipView.setText(msg);
			tipView.setDrawingCacheEnabled(true);
			// UNSPECIFIED specs let the view take its natural text size, so the drawing cache
			// matches the text exactly.
			tipView.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			tipView.layout(0, 0, tipView.getMeasuredWidth(),
					tipView.getMeasuredHeight());
			tipView.buildDrawingCache();
			Bitmap bitmap = rotateBitmap(tipView.getDrawingCache(), -90);
			//设置提示信息
			msgTipView.setImageBitmap(bitmap);
			msgTipView.setVisibility(View.VISIBLE);
			if(autoClose) {
				// With autoClose, message 2 hides the tip after three seconds unless onPause
				// removes it first.
				handler.sendEmptyMessageDelayed(2, 3000);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mapping all colors to grey.
	 * @param bitmap 原始图片
	 * @return 灰度图片
	 */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		int height = bitmap.getHeight();
		Bitmap bitmapGrayscale = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmapGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each colour to its luminance; the result is a new ARGB_8888 bitmap and
		// the input is not recycled here.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bitmap, 0, 0, paint);
		return bitmapGrayscale;
	}
	
	/**
	 * 自动换行处理，若字符串长度大于原始指定长度，则添加<br>，每次只截取一段自动换行
	 * @param text 原始字符串
	 */
	public String wrapText(String text, TextPaint paint) {
		try {
			Rect bounds = new Rect();
			// Text is measured in the paint of the view that will show it, against
			// cameraDefineView's height, which is the text's length once the image is rotated by
			// -90 degrees.
			paint.getTextBounds(text, 0, text.length(), bounds);
			int maxLength = cameraDefineView.getHeight(); //解释显示区的最大长度
			if (bounds.width() <= maxLength)  // if bounds length fits in my
												// textview-return now
				return text;
			// Per-character widths are summed until they pass four fifths of the limit; for a
			// limit of 500 and 20-pixel characters, the 21st character brings the sum to 420, over
			// 400, so the first 20 characters are followed by a break.
			int finalLength = 0;
			int index = 0;
			String head = text;
			for (index = 0; index < text.length(); index++) {
				paint.getTextBounds(text, index, index + 1, bounds);
				finalLength+=bounds.width();
				if (finalLength > 4*maxLength/5){// 超过显示区长度的4/5则在此换行
					head = text.substring(0, index)+"<br>";
					break;
				}
			}
			// The remainder is wrapped recursively and appended; recursion ends once a remainder
			// fits, and if no character passes the threshold index equals the length and the
			// remainder is empty.
			String rest = text.substring(index);
			text = head;
			text = text + wrapText(rest, paint);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * 只取中间部分的识别文本
	 * @param text 原始字符串
	 * @return 处理后的字符串
	 */
	public String filterOcrText(String text) throws Exception {
		Logger.debug("CameraOCRActivity", "OCR TEXT:"+text);	
		// Empty or blank OCR output gives an empty word, which buildResultBitmaps turns into a
		// null result and a new focus attempt.
		if(text == null || text.trim().length()==0) return "";
		//基本单词文本的宽度
		Paint paint = new Paint();
		Rect bounds = new Rect();
		// Width of the whole text in a default Paint; half of it marks the horizontal middle of
		// the recognised line.
		paint.getTextBounds(text, 0, text.length(), bounds);
		int wordWidth = bounds.width();

		// Splits the text into alternating runs of characters that InputValidator.isEnglish
		// accepts and rejects; a one-character text never enters the loop, so the list stays empty
		// and the result is "".
		List<String> list = new ArrayList<String>();
		String s = text.substring(0, 1);
		boolean b = InputValidator.isEnglish(s);
		for (int i = 1; i < text.length(); i++) {
			String s1 = text.substring(i, i + 1);
			if (b == InputValidator.isEnglish(s1)) {
				s = s + s1;
			} else {
				list.add(s);
				b = !b;
				s = s1;
			}
			if (i == text.length() - 1) {
				list.add(s);
			}
		}
		// Picks the run in which the summed run widths first reach half the full width; for run
		// widths 30, 10 and 40 with a full width of 80, the sums are 30, then 40, which reaches
		// 40, so the second run is chosen.
		int times = 0;
		String words = "";
		for (int i = 0; i < list.size(); i++) {
			String part = list.get(i);
			paint.getTextBounds(part, 0, part.length(), bounds);
			times += bounds.width();
			if (times >= wordWidth / 2) {
				words = part;
				break;
			}
		}	
		// A chosen run that is not English text yields no word.
		if (words.length() > 0 && !InputValidator.isEnglish(words.substring(0, 1))) { //过滤掉非英文字符
			words = ""; 
		}
		return words;
	}
		
	/**
	 * 将摄像头对焦区域的图像转化成灰度图，并以旋转90度
	 * @param bitmap 原始图片
	 * @param previewSize 预览尺寸
	 * @return 对应处理后图片
	 */
	public Bitmap cropPreviewArea(Bitmap bitmap, Camera.Size previewSize) throws Exception {
		// The crop spans half of selectView's height, centred on it; for a height of 200 at top
		// 100, cropHeight is 50 and cropTop is 150, so rows 150 to 249 are taken, inset 7 pixels
		// from each side.
		int cropHeight = selectView.getHeight() / 4;
		int cropWidth = selectView.getWidth() - 14;
		// selectView's left is relative to cameraLeftView, so both offsets are added to get frame
		// coordinates.
		int cropLeft = cameraLeftView.getLeft() + selectView.getLeft() + 7;
		int cropTop = selectView.getTop()+selectView.getHeight()/2-cropHeight;
    	// View coordinates are scaled into preview pixels when the sizes differ; for a
    	// 640-pixel-wide preview on an 800-pixel-wide surface, hRatio is 0.8 and a left of 100
    	// becomes 80.
    	if(!previewSizeMatched) {
    		double hRatio = (double)previewSize.width/(double)surfaceView.getWidth();
    		double vRatio = (double)previewSize.height/(double)surfaceView.getHeight();
    		
    		cropTop = (int)((double)cropTop*vRatio);
    		cropHeight = (int)((double)cropHeight*vRatio);
    		cropLeft = (int)((double)cropLeft*hRatio);
    		cropWidth = (int)((double)cropWidth*hRatio);
    	}
    	//截取中间的对焦图片
    	int[] pixels = new int[cropWidth * cropHeight*2];  
    	// Reads cropHeight*2 rows because cropTop sits cropHeight above the centre; the source
    	// frame is recycled straight after, so it must not be used again.
    	bitmap.getPixels(pixels, 0, cropWidth, cropLeft, cropTop, cropWidth, cropHeight*2);
    	bitmap.recycle();
    	//对图像进行灰度化处理
    	bitmap = Bitmap.createBitmap(pixels, 0, cropWidth, cropWidth, cropHeight*2, Bitmap.Config.ARGB_8888);
		// Rotated by 90 degrees, the opposite of the -90 used for displayed text, then greyed for
		// OCR.
		bitmap = rotateBitmap(bitmap, 90);
		bitmap = toGrayscale(bitmap); 
		return bitmap;
	}
	
	/**
	 * 设置OCR结果显示界面
	 * @param bitmaps 显示界面图片
	 * @param startTime OCR识别起始时间
	 */
	public void showOcrResult(Bitmap[] bitmaps, long startTime) {
		try {
			// Results from superseded tasks, or any arriving while the view is locked, are
			// dropped.
			if(startTime!=ocrStartTime || locked) return;
			
			if(bitmaps!=null) {
		    	//新的搜索词显示到界面上
				firstSuggWord = null;
				secondSuggWord = null;
				if(firstEntry!=null)
					firstSuggWord = firstEntry.getWord();
				if(secondEntry!=null)
					secondSuggWord = secondEntry.getWord();
		    	// Suggestion words are copied to fields before the button states are refreshed,
		    	// because onClick reads firstSuggWord and secondSuggWord and clears them after one
		    	// use.
		    	updateButtonStates();
				ocrKeyView.setImageBitmap(bitmaps[0]);
			    ocrKeyView.setVisibility(View.VISIBLE);
			    ocrDefineView.setImageBitmap(bitmaps[1]);
			    ocrDefineView.setTag(wordKey);	    
			    if(bitmaps[1]!=null)
			    	cameraDefineView.setVisibility(View.VISIBLE);
			    else
			    	cameraDefineView.setVisibility(View.GONE);
			    //设置推荐词
			    firstSuggKeyView.setImageBitmap(bitmaps[2]);
			    firstSuggDefView.setImageBitmap(bitmaps[3]);	
			    if(firstSuggWord!=null)
			    	firstSuggView.setVisibility(View.VISIBLE);
			    else
			    	firstSuggView.setVisibility(View.GONE);
			    secondSuggKeyView.setImageBitmap(bitmaps[4]);
			    secondSuggDefView.setImageBitmap(bitmaps[5]);
			    if(secondSuggWord!=null)
			    	secondSuggView.setVisibility(View.VISIBLE);
			    else
			    	secondSuggView.setVisibility(View.GONE);
	
				// Showing a result directly allows the next frame to be captured, with no new
				// focus step.
				readyToCapture = true;
		    }else{
		    	// A null result, from no word or a failed task, starts another focus cycle after
		    	// 1.5 seconds.
		    	if(camera!=null) {
			    	handler.sendEmptyMessageDelayed(1, 1500);
		    	}
		    }
		}catch(Exception e) {
		}
	}
	
	/**
	 * API 8以下版本，以NV21格式数据生成位图
	 * @param data 原始数据
	 * @param width 宽度
	 * @param height 高度
	 * @return 生成的位图
	 */
	public Bitmap nv21ToBitmap(byte[] data, int width, int height) throws Exception {
        // Converts NV21 (a full-size Y plane followed by one interleaved chroma row per two image
        // rows) into ARGB pixels using fixed-point BT.601 style coefficients.
        int f[] = new int[width*height];  
        int ver=0, p1=0, p2=0, p3=0, y1=0, u1=0, v1=0, r1=0, g1=0, b1=0;  
        float yf=0;
        for (int ys=0;ys<height;ys++){  
            for (int xs=0;xs<width;xs++){  
                ver=ys>>1;  
                p1=ys*width+xs;  
                // Every 2x2 block of pixels shares one chroma pair; for width 4, height 2 and the
                // pixel at xs 3, ys 1, p1 is 7, p2 is 8 + 0 + 2 = 10 and p3 is 11.
                p2= width*height+ver*width+(xs&0xfffffffe);  
                p3= p2+1;  
                y1=data[p1]&0xff;  
                u1=data[p2]&0xff;  
                v1=data[p3]&0xff;  
  
                // Luma below 16 is raised to 16 so yf is never negative.
                if(y1<16){ y1=16;  
                }  
                yf= (y1-16)*1.164F;
                r1= Math.round(1.596F*(v1-128)+yf);  
                g1= Math.round(yf-(v1-128)*0.813F-0.391F*(u1-128));  
                b1= Math.round(yf+(u1-128)*2.018F);  
                // Channels are clamped into the 0 to 255 range before being packed into one int.
                if(r1<0){r1=0;} else if(r1>255){ r1=255;}  
                if(g1<0){g1=0; } else if(g1>255){ g1=255;}  
                if(b1<0){b1=0;} else if(b1>255){ b1=255;}  
                f[p1] = 0xff000000 + (b1<<16) + (g1<<8) + r1;  
            }  
        }  
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(f, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * 生成OCR识别结果对应显示界面
	 * @param key 识别结果
	 * @return 对应显示界面图片
	 */
	public Bitmap[] buildResultBitmaps(String key) throws Exception {
		Logger.debug("CameraOCRActivity", "OCR KEY:"+key);
		Bitmap[] bitmaps = null;

		Bitmap keyBitmap = null, defineBitmap = null;
		// Suggestions are reset on every call, but wordKey and wordEntry change only when a word
		// was found, so an empty result leaves the previous word in place.
		firstEntry = null;
		secondEntry = null;
		// Runs on the OcrTask worker thread and writes fields that showOcrResult then reads on the
		// UI thread.
		if(key!=null && key.length()>0) {
			wordKey = key;
	    	TextView keyView = new TextView(this);
	    	keyView.setTextColor(Color.WHITE);
	    	keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);			
	    	keyView.setText(key);
	    	keyBitmap = rotateBitmap(viewToBitmap(keyView), -90);
	    	//取出翻译解释并转化为图片
	    	wordEntry = DictionaryManager.getInstance().findWord(key);
	    	TextView defView = new TextView(this);
	    	defView.setTextColor(Color.WHITE);
	    	defView.setLineSpacing(5, 1);
	    	defView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			StringBuffer html = new StringBuffer();
	    	if(wordEntry != null) {
		    	html.append(wrapText(wordEntry.getMemoText(), defView.getPaint()));
				// The "look detail" link is appended only when the memo text is non-empty.
				if(html.length()>0) {
					html.append("<br><br><u>"+getString(R.string.look_detail)+">></u>");
				}
	    	} else {
	    		html.append(getString(R.string.home_no_word));
	    	}	    	
	    	defView.setText(Html.fromHtml(html.toString()));
			defineBitmap = rotateBitmap(viewToBitmap(defView), -90);
	
			// When the top suggestion equals the key ignoring case it is skipped; for key "Apple"
			// and suggestions apple, apply, ample, the first is apply and the second is ample.
			List<Suggestion> list = DictionaryManager.getInstance().getSuggestions(key);
			if(!StringTool.isListEmpty(list)) { 			
				boolean startFromFirst = list.get(0).getWord().toLowerCase().equals(key.toLowerCase());
				int index = startFromFirst ? 1 : 0;
				if(list.size() > index) firstEntry = list.get(index++);
				if(list.size() > index) {
					secondEntry = list.get(index);
				}
			}
		}
		Bitmap firstKeyBitmap = null, firstDefineBitmap = null;
		if(firstEntry != null) {
			TextView keyView = new TextView(this);
			keyView.setTextColor(Color.WHITE);
			keyView.setLineSpacing(5, 1);
			keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			TextPaint paint = keyView.getPaint();	
			keyView.setText(Html.fromHtml(new StringBuffer()
					.append(wrapText(firstEntry.getWord(), paint)).toString()));	
			firstKeyBitmap = rotateBitmap(viewToBitmap(keyView), -90);
	
			TextView defView = new TextView(this);
			defView.setTextColor(Color.WHITE);
			defView.setLineSpacing(5, 1);
			defView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			paint = defView.getPaint();
			defView.setText(Html.fromHtml(new StringBuffer()
					.append(wrapText(firstEntry.getDefinition(), paint)).toString()));
			firstDefineBitmap = rotateBitmap(viewToBitmap(defView), -90);
		}
		Bitmap secondKeyBitmap = null, secondDefineBitmap = null;
		if(secondEntry != null) {
			TextView keyView = new TextView(this);
			keyView.setTextColor(Color.WHITE);
			keyView.setLineSpacing(5, 1);
			keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			TextPaint paint = keyView.getPaint();	
			keyView.setText(Html.fromHtml(new StringBuffer()
					.append(wrapText(secondEntry.getWord(), paint)).toString()));	
			secondKeyBitmap = rotateBitmap(viewToBitmap(keyView), -90);
			
			TextView defView = new TextView(this);
			defView.setTextColor(Color.WHITE);
			defView.setLineSpacing(5, 1);
			defView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			paint = defView.getPaint();
			defView.setText(Html.fromHtml(new StringBuffer()
					.append(wrapText(secondEntry.getDefinition(), paint)).toString()));
			secondDefineBitmap = rotateBitmap(viewToBitmap(defView), -90);
		}
		
		// Layout of the returned array: 0 and 1 key and definition, 2 and 3 the first suggestion,
		// 4 and 5 the second; it is null when no key was recognised, and suggestion slots are null
		// when missing.
		if(keyBitmap != null) {
			bitmaps = new Bitmap[6];
			bitmaps[0] = keyBitmap;
			bitmaps[1] = defineBitmap;	
			bitmaps[2] = firstKeyBitmap;
			bitmaps[3] = firstDefineBitmap;	
			bitmaps[4] = secondKeyBitmap;
			bitmaps[5] = secondDefineBitmap;	
		}
		return bitmaps;	
	}
	
	public boolean supportsPreviewSize(Camera.Parameters parameters,
			int width, int height) {
		// Only exact width and height matches count; an aspect-compatible size is not accepted.
		List<Camera.Size> list = parameters.getSupportedPreviewSizes();
		for (Camera.Size str : list) {
			if (str.width == width && str.height == height) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 成将View转化为图片
	 * @param theView 要转化的View
	 */
	public Bitmap viewToBitmap(View theView) throws Exception {
		// The returned bitmap is the view's own drawing cache; each caller passes it to
		// rotateBitmap, which draws it into a new rotated bitmap.
		theView.setDrawingCacheEnabled(true);
		theView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		theView.layout(0, 0, theView.getMeasuredWidth(),
				theView.getMeasuredHeight());
		theView.buildDrawingCache();
		return theView.getDrawingCache();
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
			//添加单词到词库
			case R.id.addBtn:
				// The tag holds the dictionary id set by updateButtonStates, or "" when the button
				// is disabled.
				String id = String.valueOf(v.getTag());
				if(!StringTool.isEmptyString(id)) {
					addWordToMemo(id);
				}
				break;
			
			//播放单词发音
			case R.id.soundBtn:
				id = String.valueOf(v.getTag());
				if(!StringTool.isEmptyString(id)) {
					// The sound button's id is passed to loadImage, which BaseWordActivity
					// provides.
					loadImage(id);
				}
				break;
				
			//锁定或解锁OCR显示内容
			case R.id.ocrContentView:
			case R.id.lockBtn:
				// Locking stops new captures and keeps the shown result; unlocking sets
				// readyToCapture, so the next frame is captured without refocusing.
				if(locked) { //锁定状态
					lockButton.setImageResource(R.drawable.camera_unlock);
					readyToCapture = true;
				}else{
					lockButton.setImageResource(R.drawable.camera_lock);
					readyToCapture = false;
				}
				locked = !locked;
				break;
				
			//OCR第一个相似词
			case R.id.firstSuggView:
				if(!StringTool.isEmptyString(firstSuggWord)) {
					openSearch(firstSuggWord, false);	
					// Cleared after opening, so a second tap does nothing until a new result
					// arrives.
					firstSuggWord = null;
				}
				break;
				
			//OCR第二个相似
			case R.id.secondSuggView:
				if(!StringTool.isEmptyString(secondSuggWord)) {
					openSearch(secondSuggWord, false);	
					secondSuggWord = null;
				}
				break;
				
			//打开OCR识别单词的详细界面
			case R.id.ocrDefineIV:
				// The tag is the recognised key set in showOcrResult; the detail screen opens only
				// if the dictionary has that word.
				String word = String.valueOf(ocrDefineView.getTag());
				Logger.debug("CameraOCRActivity", "word = "+word);
				Logger.debug("CameraOCRActivity", "!StringTool.isEmptyString(word) ="+(!StringTool.isEmptyString(word)));
				boolean filter = DictionaryManager.getInstance().findWord(word) != null ? true : false;
				if(!StringTool.isEmptyString(word) && filter) {
					openSearch(word, false);
				}
				break;	
				
			case R.id.backBtn:
				finish();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// requestWindowFeature must be called before setContentView, which comes below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.camera_ocr);
		DigitizeApplication.getInstance().clearDictionaries();
		findViews(); //初始化界面控件
		wordPicker.setEnabled(false); //无需显示取词
	}

	@Override
	protected void onDestroy() {
		// Setting this to null stops the copy thread from posting after the activity is gone;
		// methods that call handler without a check assume it is still set.
		handler = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes, in this order, a visible tip, then an open word picker, and otherwise
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (msgTipView.getVisibility() == View.VISIBLE) { //系统提示，按Back则消失
				hideMsgTip();
			}else if(wordPicker.isShowing()) {
				wordPicker.close(); //打开取词，按Back则关闭取词界面
			}else{
				finish(); //其他，按Back退出OCR界面
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Pending focus and tip-hiding messages are removed so they cannot run while the activity
		// is paused.
		handler.removeMessages(1);
		handler.removeMessages(2);
		super.onPause();
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		refreshUserState();
		// The lock and the last result are cleared; capture restarts only once a focus message or
		// a lock toggle sets readyToCapture.
		locked = false;
		readyToCapture = false;
		wordEntry = null;
		wordKey = null;
        ocrKeyView.setVisibility(View.GONE);
        lockButton.setImageResource(R.drawable.camera_unlock);
    	updateButtonStates();
    	firstSuggView.setVisibility(View.GONE);
    	secondSuggView.setVisibility(View.GONE);
	}

	/**
	 * SurfaceHolder发生变化触发
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Every surface change runs startCamera again, which applies the preview size and restarts
		// the OCR data check.
		startCamera();
	}

	/**
	 * SurfaceView第一次创建触发
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		showCameraTip();
		try {
			// Camera.open returns null when there is no back camera; the next call then throws,
			// and the handler below leaves camera null so startCamera shows the no-camera tip.
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			camera.setPreviewCallback(previewCallback);	
		} catch (Exception e) {	
			if(camera!=null) { //出现异常，则释放摄像头
				camera.release();
				camera = null;
			}
			e.printStackTrace();
		}
	}

	/**
	 * SurfaceView被销毁触发（从Activity中退出或隐藏）
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(camera!=null) {
			// The preview callback is cleared before the camera is released so no frame reaches
			// onPreviewFrame afterwards.
			camera.setPreviewCallback(null);	
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * 添词到词库
	 * @param wordId 词典ID
	 */
	public void addWordToMemo(String wordId) {		
		// Each failure path shows a tip instead of throwing; the id comes from the add button's
		// tag.
		if(StringTool.isEmptyString(wordId)) {
			showMsgTip(getString(R.string.memo_addword_fail), true);
			return;
		}
		WordDetail entry = DictionaryManager.getInstance().getWordDetailByUwid(wordId);
		if(entry==null)  {
			showMsgTip(getString(R.string.memo_addword_fail), true);
			return;
		}
		// With a non-empty userId only that user's categories are used; otherwise all categories
		// are searched.
		List<MemoCategory> categories = null;
		if(!StringTool.isEmptyString(userId)) {
			categories = MemoDao.getCategories(userId, false, false);
		}else{
			categories = MemoDao.getAllCategories();
		}
		if(categories==null || categories.size()==0) {
			showMsgTip(getString(R.string.no_category_tip02), true);
		}else{
			// The word always goes into the first category returned, and is refused if that
			// category's table already holds its dictionary id.
			MemoCategory category = categories.get(0);
			if(MemoDao.isWordInTable(category.getColorHex(), entry.getDictionaryId())) {
				showMsgTip(getString(R.string.memo_addword_repeat), true);				
	    	} else {
	    		// The new memo word starts at familiarity 1, with equal review and add times and
	    		// fields copied from the category and entry as shown.
	    		MemoWord memoWord = entry.getMemoItem();			
	    		memoWord.setFamiliarity(1);
				memoWord.setReviewTime(StringTool.getCurrentTime());
				memoWord.setAddTime(memoWord.getReviewTime());
				memoWord.setWordId(1);
				memoWord.setType(entry.getScore());
				memoWord.setPhrase(category.getSyncTime());
				memoWord.setStatus(category.getParentId());
	    		if(MemoDao.addWordToTable(memoWord, category.getColorHex())) {
	    			showMsgTip(getString(R.string.memo_addword_success), true);
	    		} else {
	    			showMsgTip(getString(R.string.memo_addword_fail), true);
	    		}
	    	}
		}
	}	

	/**
	 * OCR识别异步任务
	 *
	 */
	private class OcrTask extends AsyncTask<byte[], Long, Bitmap[]> {
		/**
		 * The activity's ocrStartTime at launch, returned to showOcrResult to check whether this
		 * task is still the newest.
		 */
		private long startTime;

		public OcrTask(long startTime) {
			this.startTime = startTime;
		}

		@Override
		protected Bitmap[] doInBackground(byte[]... params) {
			Bitmap[] resultBitmaps = null;
			TessBaseAPI tessBaseApi = null;
			String ocrText;
			Bitmap bitmap;
			try {
				// Frame size comes from the live camera parameters, which must match the
				// dimensions of the data passed in.
				Camera.Size previewSize = camera.getParameters().getPreviewSize();
				// YuvImage exists only from API level 8, so older systems use the manual NV21
				// conversion.
				if(Integer.valueOf(android.os.Build.VERSION.SDK)<8){
					bitmap = nv21ToBitmap(params[0], previewSize.width, previewSize.height);
				}else{
					// Newer systems encode the frame as JPEG at quality 80 and decode it again
					// into a Bitmap.
					YuvImage yuvimage = new YuvImage(params[0], ImageFormat.NV21,
							previewSize.width, previewSize.height, null);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					yuvimage.compressToJpeg(new Rect(0, 0, previewSize.width,
							previewSize.height), 80, baos);
					byte[] rawImage = baos.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
					baos.close();
				}
				bitmap = cropPreviewArea(bitmap, previewSize);
				tessBaseApi = new TessBaseAPI();
				// The engine is created per frame and reads the "eng" language data from the
				// tessdata folder under the root directory, where startCamera placed it.
				tessBaseApi.init(FileStorage.getRootDir(), "eng");	
				tessBaseApi.setImage(bitmap);
				ocrText = tessBaseApi.getUTF8Text();
				ocrText = filterOcrText(ocrText);
				Logger.debug("CameraOCRActivity", "ocr text = "+ocrText);
				// The cropped bitmap is recycled once OCR has read it; the result images are built
				// separately.
				if(bitmap!=null)
					bitmap.recycle();
				// Any exception above leaves the result null, which showOcrResult treats as no
				// word and refocuses.
				resultBitmaps = buildResultBitmaps(ocrText);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The native engine is released whether or not recognition succeeded.
				if(tessBaseApi!=null) {
					tessBaseApi.clear();
					tessBaseApi.end();
				}
			}
			return resultBitmaps;
		}

		protected void onPostExecute(Bitmap[] params) {
			// A task cancelled in onPreviewFrame never reaches here; a late one is still filtered
			// out by the start-time check.
			showOcrResult(params, startTime);
		}
	}
}
