/*
 * Test screen with five buttons: one decrypts a dictionary package and four run lookups with fixed
 * inputs. convert writes the decrypted dictionary to destPath. The first lookup creates a
 * LocalDict on destPath, and all later lookups reuse it, so the decrypted file must exist before
 * any search. Every result is written to the log under "TAG".
 */
package cn.telleto.android.dcalc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

public class MainActivity extends Activity {
	
	/**
	 * With these values, srcPath is "/storage/sdcard/oxford_necdict.dict.dgz" and destPath is
	 * "/storage/sdcard/oxford_necdict.dict".
	 */
	private String dictName = "oxford_" + "necdict.dict";//词典名称
	private String srcPath = "/storage/sdcard/"+dictName+".dgz";//词典源路径
	private String destPath = "/storage/sdcard/"+dictName;//词典解密后路径
	
	/**
	 * Holds the outcome of the last convert call; only convert sets it.
	 */
	private boolean status = false;
	
	private LocalDict localDict = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        //解密
        findViewById(R.id.convert).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				convert();
			}
		});
        
        //搜索uwid
        findViewById(R.id.search_uwid).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search_uwid();
			}
		});
        
        //搜索key
        findViewById(R.id.search_key).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search_key();
			}
		});
        
        //按key获取index
        findViewById(R.id.search_by_key_for_index).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search_by_key_for_index();
			}
		});
        
      //按index获取word
        findViewById(R.id.search_by_index).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search_by_index();
			}
		});
    }
    
    
    /**
     * 解密
     * 将srcPath指定的dgz包解密到destPath指定的路径下
     */
    public void convert() {
    	long start = System.currentTimeMillis();//耗时统计开始
    	// Runs on the UI thread from the click handler; the elapsed milliseconds are logged next.
    	status = LocalDict.cryptDict2CDB(srcPath,destPath);//解密词典
    	Log.e("TAG","convert = " + (System.currentTimeMillis()-start));//耗时统计结束
    	if(status) {
    		Log.e("TAG","success");
    	}else {
    		Log.e("TAG","fail");
    	}
	}
    
    
    /**
     * 通过uwid查word
     */
    public void search_uwid() {
    	Log.e("TAG","search_uwid success");
    	
    	byte[] result;
    	
    	// Lazy setup shared by all four searches: the first search to run creates the dictionary,
    	// and the result of initDict is not checked.
    	if(localDict==null) {
    		localDict = new LocalDict(0);
    		localDict.initDict(destPath,true);//初始化词典
    	}
    	if(localDict!=null) {
    		String uwid = "67111132";
    		result = localDict.searchByUwid(uwid);
    		if(result!=null) {
        		// The result bytes are turned into text with the platform default charset, which
        		// is UTF-8 on Android.
        		Log.e("TAG",uwid +":" + new String(result));
        	}
    	}
	}
    
    /**
     * 通过key查uwid
     */
    public void search_key() {
    	Log.e("TAG","search_key success");
    	
    	byte[] result;
    	
    	if(localDict==null) {
    		localDict = new LocalDict(0);
    		localDict.initDict(destPath,true);//初始化词典
    	}
    	if(localDict!=null) {
    		String key = "a";
    		result = localDict.searchByKey(key);
    		if(result!=null) {
        		Log.e("TAG",key + ":" + new String(result));
        	}
    	}
	}
    
    /**
	 * 通过key获取index
	 */
    public void search_by_key_for_index() {
		
		 Log.e("TAG","search_by_key_for_index success");
		 
		 if(localDict==null) {
		    localDict = new LocalDict(0);
		    localDict.initDict(destPath,true);//初始化词典
		 }
		 
		 if(localDict!=null) {
			 String key = "-ways";
			// The index comes back as a plain int and is logged without any range check.
			int result = localDict.searchByKeyForIndex(key);
			Log.e("TAG","result:" + result);
		 }
	}
    
   /**
    * 根据索引查词典获取word
    */
    public void search_by_index() {
		
    	Log.e("TAG","search_by_index success");
    	
    	if(localDict==null) {
		    localDict = new LocalDict(0);
		    localDict.initDict(destPath,true);//初始化词典
		 }
    	if(localDict!=null) {
    		int index = 0;
    		// Looks up the fixed index 0; a null result logs nothing.
    		byte[] key = localDict.searchByIndex(index);
    		if(key!=null)
    		 Log.e("TAG",index + ":" + new String(key));
    	}
	}
}
