/*
 * Downloads one package file in slices, in parallel, using HTTP Range requests, and writes each
 * slice at its own offset in a temp file that is sized up front. start() must run before
 * submitTasks, because start() creates the thread pool that every task runs on. Each DownloadTask
 * fetches its slice, checks it with an XOR checksum and a salted MD5, and records the result
 * through DownloadDao. It then calls checkTasks, which pairs unfinished slices with mirror servers
 * and submits them again. Progress and end states go out as "digital.dict.loadnumber" broadcasts
 * with an id code, and retryCount, stopped and progress are shared by all pool threads.
 */
package cn.telleto.android.digitize.download;

import android.content.Context;
import android.content.Intent;

import app.dao.DownloadDao;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadManager {
	/**
	 * Stays null until start(); submitTasks and isExecutorShutdown call it directly, so using them
	 * before start() throws NullPointerException.
	 */
	public ExecutorService executor;
	/**
	 * Counts rounds in which server usage was reset because no mirror was picked; the third
	 * increment leads to the local-path fallback, which sets it back to 0.
	 */
	public int retryCount=0;
	/**
	 * Read only in start(), so a new value takes effect at the next start.
	 */
	public static int threadCount = 6;
	Context context;
	/**
	 * Completed byte count for the whole pack as returned by DownloadDao; all tasks overwrite it
	 * and use it to compute the broadcast percentage.
	 */
	int progress;
	public int activeCount=0;
	/**
	 * Takes the return value of updateSliceFinished after each slice; true sends run into
	 * whole-file verification, and checkTasks schedules nothing while it is set.
	 */
	public boolean stopped=false;
	
	public DownloadManager(Context context) {
		this.context = context;
	}

	/**
	 * A null or empty list, or a shut-down pool, drops the items without any error; otherwise each
	 * item becomes one task.
	 */
	public synchronized void submitTasks(List<DownloadItem> items) {
		if (items == null || items.size() <= 0) {
			return;
		}
		if (isExecutorShutdown()) {
			return;
		}
		for (int index = 0; index < items.size(); index++) {
			DownloadTask task = new DownloadTask(items.get(index));
			executor.submit(task);
		}
	}

	/**
	 * Downloads one slice; downloadedBytes starts at item.completeSize, so a slice that was saved
	 * part way resumes from that point.
	 */
	class DownloadTask implements Runnable {
		DownloadItem item=null;
		private long downloadedBytes;
		private long fileLength;
		private File tempFile;

		public DownloadTask(DownloadItem item) {
			this.item = item;
			downloadedBytes = item.completeSize;
			tempFile = new File(FileStorage.getTempFilePath(item));
			Logger.debug("item",item.toString());
			try {
				
				if (!tempFile.exists()) {
					tempFile.createNewFile();
				}
				RandomAccessFile randomAccessFile = new RandomAccessFile(
						tempFile, "rwd");
				// Every task sets the length to the full file length, not its slice length, so any
				// slice can seek to its filePos no matter which task runs first.
				randomAccessFile.setLength(item.fileLength);
				randomAccessFile.close();
			} catch (Exception e) {
				Logger.error("DownloadManager",e);
			}
			String durl = item.durl;
			String baseUrl = durl.substring(0,durl.lastIndexOf("/")+1);
			// Adds 1 to this server's usage; run later subtracts 1 when the slice finishes
			// normally, or 5 when it throws.
			DownloadDao.addServerUsage(1, baseUrl, item.packId);
			int active = Thread.currentThread().getThreadGroup().activeCount();
			Logger.debug("thread_count", ""+active);
		}
		/**
		 * The lock is on this task, not on the manager, so checkTasks calls from different tasks
		 * can overlap.
		 */
		private synchronized void checkTasks() {
			List lisServers = DownloadDao.queryServers(item.packId);
			List<DownloadItem2> listMirrorInfos = DownloadListPicker.pickItems(lisServers);
			if(listMirrorInfos.size()>0&&!stopped){
				List<DownloadItem> listItems = new ArrayList<DownloadItem>();
				List<DownloadItem> unfinishedSlices = DownloadDao.getUnfinishedSlices(item.packId,1);
				Logger.debug("urlerro",unfinishedSlices.size()+"=="+listMirrorInfos.size());
				if(unfinishedSlices.size()>0){
					// Pairs unfinished slice i with mirror i, so at most min(slices, mirrors)
					// slices are rescheduled per call.
					for(int i=0;i<unfinishedSlices.size()&&i<listMirrorInfos.size();i++){
						DownloadItem slice= unfinishedSlices.get(i);
						slice.durl= listMirrorInfos.get(i).url+slice.fileName;
						if(listMirrorInfos.get(i).url!=null&&listMirrorInfos.get(i).url.length()>0
								&&slice.fileName!=null&&slice.fileName.length()>0){
							// Writes status 2 for the slice before it is resubmitted; run writes 0
							// for a failed slice and 1 for a verified one.
							DownloadDao.updateSliceFinished(slice.sliceId,slice.fileName,2,slice.packId);
							listItems.add(slice);
						}
					}
				}
				if(listItems.size()>0){
					submitTasks(listItems);
				}
				
			}else{
				if(listMirrorInfos.size()==0&&!stopped&&DownloadDao.hasNoFailedSlices(item.packId)){
					// For the first three calls, resets usage and recurses, so the servers are
					// queried again with fresh counters.
					if(retryCount<3){
						DownloadDao.resetServerUsage();
						retryCount++;
						checkTasks();
						Logger.debug("debug",""+retryCount);
					}else if(retryCount==3){
						DownloadDao.resetServerUsage();
						retryCount=0;
						List<DownloadItem> listItems = new ArrayList<DownloadItem>();
						List<DownloadItem> unfinishedSlices = DownloadDao.getUnfinishedSlices(item.packId,1);
						if(unfinishedSlices!=null&&unfinishedSlices.size()>0){
							for(int i=0;i<unfinishedSlices.size();i++){
								DownloadItem slice= unfinishedSlices.get(i);
								slice.durl= item.localPath;
								slice.hasParam=false;
								listItems.add(slice);
							}
						}
						if(listItems.size()>0){
							submitTasks(listItems);
						}
						Logger.debug("debug",""+retryCount);
					}else{
						retryCount=0;
						stop();
						DigitizeApplication.getInstance().getDownloadTasks().remove(item.packageName);
						DigitizeApplication.getInstance().setAppReady(false);
	                	Intent intent=new Intent();
	                	intent.setAction("digital.dict.loadnumber");
	                	intent.putExtra("id", 3);
	                	intent.putExtra("progress", 0);
	                	intent.putExtra("url", item.localPath);
	                	context.sendBroadcast(intent);
					}
				}
			}
			
		}
		/**
		 * Requests the slice, streams it to disk, checks it again from disk, records the outcome,
		 * and then either schedules more slices or verifies the finished file.
		 */
		public void run() { 
				Logger.debug("tag", "fileId="+item.packId+",fileLength="+fileLength);
				byte[] buffer=new byte[8192];
				byte[] crc=new byte[8192];
				progress = DownloadDao.getCompletedSize(item.packId);
				String crcTemp = item.crc;
				byte[] code = StringTool.hexToBytes(crcTemp);
				int len = code.length;
				int readBytes = 0;
				int position = 0;
				long time; 
				RandomAccessFile randomAccessFile =null;
				InputStream inputStream =null;
				try {
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					HttpGet get = null;
					HttpResponse response=null;
					time = System.currentTimeMillis();
					get = new HttpGet(item.durl);
					if(!item.hasParam){
						// Example: filePos 1048576, sliceLength 524288, downloadedBytes 0 gives
						// "bytes=1048576-1572863"; serverPpos replaces filePos only for the server
						// offset, and the file offset is always filePos.
						get.addHeader("Range", "bytes=" + (downloadedBytes + item.filePos) + "-" + (item.filePos + item.sliceLength - 1));
					}else{
						get.addHeader("Range", "bytes=" + (downloadedBytes + item.serverPpos) + "-" + (item.serverPpos + item.sliceLength - 1));
					}  		 
					randomAccessFile = new RandomAccessFile(tempFile, "rwd");
					randomAccessFile.seek(downloadedBytes + item.filePos);
					// Shared by all tasks; shutdownClient sets it to null, so the next task to run
					// builds a new one.
					if(httpClient==null){
						httpClient = createHttpClient();
					}
					response= httpClient.execute(get);
					inputStream = response.getEntity().getContent();
					Logger.debug("erro", "请求耗时==="+(System.currentTimeMillis()-time));
					time=System.currentTimeMillis();
					// Bytes still to fetch in this run; used only for the speed figure.
					int size = item.sliceLength - (int) downloadedBytes;
					while (downloadedBytes < item.sliceLength && inputStream!= null) {
					    readBytes = inputStream.read(buffer);
					    // Checked after every read, so stop() makes a running task save its
					    // partial size with status 0 and broadcast id 3.
					    if(executor.isShutdown()){
					    	DigitizeApplication.getInstance().setAppReady(false);
					    	progress = DownloadDao.updateCompletedSize((int)Float.parseFloat(Long.toString(downloadedBytes)),item.fileName, item.packId);
					    	stopped=DownloadDao.updateSliceFinished(item.sliceId, item.fileName, 0,item.packId);
					    	// Example: progress 500000 of fileLength 1000000 gives 50 × 0.98 = 49,
					    	// plus 2 = 51, so reported values run from 2 to 100.
					    	int downloadNum = (int) (progress*100.0F/item.fileLength*0.98)+2;
							Intent intent=new Intent();
				        	intent.setAction("digital.dict.loadnumber");
				        	intent.putExtra("id", 3);
				        	intent.putExtra("progress", downloadNum);
				        	intent.putExtra("url", item.localPath);
				        	context.sendBroadcast(intent);
				        	return;
					    }
					    
						// A read that would pass the slice end is not written, but it is still
						// added to downloadedBytes, which ends the loop.
						if (randomAccessFile.getFilePointer() - item.filePos + readBytes <= item.sliceLength) {
							randomAccessFile.write(buffer, 0, readBytes);
						}
					    downloadedBytes += readBytes;
					    Logger.debug("urll", item.durl+"=======down!");
					}
					long endTime = System.currentTimeMillis();
					long slizeTime = endTime-time;
					Logger.debug("erro", "下载碎片耗时==="+slizeTime);
					time=endTime;
					
					// Both divisions are on integers: 524288 bytes in 2500 ms gives 512 / 2 = 256;
					// under one second the divisor is 0, the float quotient is Infinity, and the
					// cast gives Integer.MAX_VALUE.
					int speed= (int) ((float) (size/1024)/(slizeTime/1000L));
					Logger.debug("debug", speed+"kb/s==size==="+(float) (size/1024)+"==time=="+(float) (slizeTime/1000L));
					String newDurl = item.durl;
					String baseUrl = newDurl.substring(0,newDurl.lastIndexOf("/")+1);
					DownloadDao.updateServerSpeed(speed, baseUrl, item.packId);					
					
					// Reads back the bytes actually written to the file, not the network stream,
					// so the checks cover what is on disk.
					randomAccessFile.seek(item.filePos);
					// XOR the slice into the checksum bytes; an all-zero result means the slice is intact
					for(int index=0;index<item.sliceLength;){
			        	readBytes = randomAccessFile.read(crc);
			        	for(int j=0;j<readBytes;j++){
			        		// Because & binds tighter than ^, the last mask applies only to the
			        		// data byte; for example, a code byte of 0x3A and a data byte of 0x3A
			        		// give 0.
			        		int	value=(code[position % len] & 0xff) ^ (crc[j] & 0xff) & 0xff;
			        		code[position % len] =	(byte) value;
			        		position++;
			        	}
			        	md5.update(crc, 0, readBytes);
			        	index=index+readBytes;
					}
					// A fixed string is digested after the slice bytes, so item.md5 must be the
					// digest of the slice followed by that string.
					md5.update("CHECKSUM_SALT_PLACEHOLDER".getBytes("UTF-8"));
					int index=0;
					for(int i=0;i<code.length;i++){
			        	if(code[i]==0){
			        		index++;
			        	}
			        }
					Logger.debug("erro", "碎片校验耗时==="+(System.currentTimeMillis()-time));
					time=System.currentTimeMillis();
					// The slice is accepted only if all len folded bytes are zero and the salted
					// MD5 also matches.
					if(index==len){
						String hexStr=OfflineDictInstaller.bytesToHex(md5.digest());
						
						if(hexStr.equalsIgnoreCase(item.md5)){
							progress = DownloadDao.updateCompletedSize((int)Float.parseFloat(Long.toString(downloadedBytes)),item.fileName, item.packId);
					    	stopped=DownloadDao.updateSliceFinished(item.sliceId, item.fileName, 1,item.packId);
					    	int downloadNum = (int) (progress*100.0F/item.fileLength*0.98)+2;
							Intent intent=new Intent();
				        	intent.setAction("digital.dict.loadnumber");
				        	intent.putExtra("id", 1);
				        	intent.putExtra("progress", downloadNum );
				        	intent.putExtra("url", item.localPath);
				        	context.sendBroadcast(intent);
						}else{
							// Failure sets completed size to 0 and status to 0, so the slice is
							// fetched again from its first byte.
							DownloadDao.updateCompletedSize(0,item.fileName, item.packId);
							stopped=DownloadDao.updateSliceFinished(item.sliceId, item.fileName, 0,item.packId);
							Logger.debug("crc===","erro===="+len+OfflineDictInstaller.bytesToHex(md5.digest()));
						}
					}else{
						DownloadDao.updateCompletedSize(0,item.fileName, item.packId);
						stopped=DownloadDao.updateSliceFinished(item.sliceId, item.fileName, 0,item.packId);
						Logger.debug("crc===","erro===="+len+OfflineDictInstaller.bytesToHex(md5.digest()));
					}
					
					String newDurl1 = item.durl;
					String baseUrl1 = newDurl1.substring(0,newDurl1.lastIndexOf("/")+1);
					// Cancels the +1 added in the constructor.
					DownloadDao.addServerUsage(-1, baseUrl1, item.packId);
					Logger.debug("erro", "碎片数据库操作耗时==="+(System.currentTimeMillis()-time));
					// While more slices remain, the file is closed and more work is pulled; once
					// the DAO reports completion, the whole file is checked.
					if(!stopped){
						randomAccessFile.close();
						checkTasks();
					}else if(stopped){
						Intent intent=new Intent();
			        	intent.setAction("digital.dict.loadnumber");
			        	intent.putExtra("id", 1);
			        	intent.putExtra("progress", 100 );
			        	intent.putExtra("url", item.localPath);
			        	context.sendBroadcast(intent);
			        	time=System.currentTimeMillis();
			        	String targetFileMd5 = StringTool.fileMd5(tempFile.getAbsolutePath());
			        	Logger.debug("erro", "整个文件md5校验耗时==="+(System.currentTimeMillis()-time));
			        	DigitizeApplication.getInstance().getDownloadTasks().remove(item.packageName);
						DigitizeApplication.getInstance().setAppReady(false);
			        	boolean success =false;
			        	if(targetFileMd5.equalsIgnoreCase(item.fileMd5)){
			        		// Drops the last five characters of the temp name, e.g. "x.dat.part"
			        		// becomes "x.dat".
			        		File file = new File(tempFile.getParentFile(),tempFile.getName().substring(0,tempFile.getName().length()-5));
					            tempFile.renameTo(file);
					            // Covers the case where the first rename failed: it retries,
					            // accepts a move that already happened, or deletes an existing
					            // target and renames again.
					            if (tempFile.exists() && !file.exists()) {
									success = tempFile.renameTo(file);
								}else if (!tempFile.exists() && file.exists()) {
									success = true;
								}else if (tempFile.exists() && file.exists()) {
									file.delete();
									success = tempFile.renameTo(file);
								}
					            
								// On success: stop the pool, broadcast id 4 with progress -1, and
								// delete the slice records.
								if (success) {
									DownloadManager.this.stop();
									Intent intentFinished=new Intent();
						        	intentFinished.setAction("digital.dict.loadnumber");
						        	intentFinished.putExtra("id", 4);
						        	intentFinished.putExtra("progress", -1 );
						        	intentFinished.putExtra("url", item.localPath);
						        	context.sendBroadcast(intentFinished);
						        	DownloadDao.deletePackSlices(item.packId);
						        	randomAccessFile.close();
								}
				            
			        	}else{
			        		// A whole-file MD5 mismatch broadcasts id 2 and deletes the temp file
			        		// and the slice records, so the next attempt starts from nothing.
			        		Intent intentFinished=new Intent();
				        	intentFinished.setAction("digital.dict.loadnumber");
				        	intentFinished.putExtra("id", 2);
				        	intentFinished.putExtra("progress", 0 );
				        	intentFinished.putExtra("url", item.localPath);
				        	context.sendBroadcast(intentFinished);
			        		tempFile.delete();
			        		DownloadDao.deletePackSlices(item.packId);
			        		DownloadManager.this.stop();
			        		randomAccessFile.close();
			        	}
			        	// Runs for both outcomes; once stop() has already set httpClient to null,
			        	// this call does nothing.
			        	DownloadManager.this.shutdownClient();
					}
				 
			} catch (Exception e) {
				// Saves the bytes received so far so the slice can resume, marks it status 0,
				// subtracts 5 rather than 1 from server usage, and then asks checkTasks for other
				// work.
				int progress = (int)Float.parseFloat(Long.toString(downloadedBytes));
		    	DownloadDao.updateCompletedSize(progress,item.fileName, item.packId);
		    	stopped=DownloadDao.updateSliceFinished(item.sliceId, item.fileName, 0,item.packId);
		    	String newDurl2 = item.durl;
				String baseUrl2 = newDurl2.substring(0,newDurl2.lastIndexOf("/")+1);
		    	DownloadDao.addServerUsage(-5, baseUrl2, item.packId);
		    	if (randomAccessFile != null) {
		    		try {
		    			randomAccessFile.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
		    	}
		    	checkTasks();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						Logger.error("DownloadManager",e);
					}
				}
			}
		}
	}

	public boolean isExecutorShutdown() {
		return executor.isShutdown();
	}

	HttpClient httpClient=null;
	/**
	 * Makes a new pool and clears the DAO's server usage and failed-slice state, so each start
	 * begins with fresh counters.
	 */
	public void start() {
		executor = Executors.newFixedThreadPool(threadCount);
		DownloadDao.resetServerUsage();
		DownloadDao.resetFailedSlices();
		retryCount=0;
		// the result is not kept; tasks create the shared client when none is set
		createHttpClient();
	}

	/**
	 * shutdown() lets running tasks go on; they see the shutdown in their read loop and store
	 * partial progress.
	 */
	public void stop() {
		DownloadDao.resetServerUsage();
		DownloadDao.resetFailedSlices();
		retryCount=0;
		if (executor != null) {
			executor.shutdown();
		}
		shutdownClient();
		
	}
	private void shutdownClient() {
		if(httpClient!=null&&httpClient.getConnectionManager()!=null){
			httpClient.getConnectionManager().shutdown();
			httpClient=null;
		}
	}
	/**
	 * Sets a 10 s connect timeout and a 20 s read timeout; only the http scheme on port 80 is
	 * registered, and the thread-safe connection manager lets pool threads share one client.
	 */
	private HttpClient createHttpClient() {
		BasicHttpParams param_pool = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(param_pool, 10 * 1000);
		HttpConnectionParams.setSoTimeout(param_pool, 20 * 1000);
		
		HttpProtocolParams.setUserAgent(param_pool
				, "Mozilla/5.0 (Windows NT 6.1; rv:8.0.1) Gecko/20100101 Firefox/8.0.1");
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));   
		 ThreadSafeClientConnManager ccm= new ThreadSafeClientConnManager(param_pool, schemeRegistry);  
		HttpClient	httpClient = new DefaultHttpClient(ccm,param_pool);  
		 
		return httpClient;
	}
}
