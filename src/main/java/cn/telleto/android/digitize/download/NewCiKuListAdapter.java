/*
 * Drives a download list screen for dictionary and audio packages: each row shows one
 * DownloadInfo, and the row's string flag picks its layout. A download button fetches a JSON
 * manifest, stores its slices and mirror servers through DownloadDao and hands the slices to a
 * DownloadManager. Progress then comes back as "digital.dict.loadnumber" broadcasts keyed by the
 * item's md5, and NumberReciver moves the flag through "1" (running), "3" (stopped), "7"
 * (downloaded) and "9" (installed). Click handlers, the receiver and the install threads share the
 * item lookup maps, the per-package downloadTasks map and the application's ready flag, which
 * together allow only one download at a time.
 */
package cn.telleto.android.digitize.download;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.dictionary.LocalSoundParser;
import cn.telleto.android.digitize.dictionary.LocalSoundSearcher;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppModeUtils;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;

import app.dao.DictDao;
import app.dao.DownloadDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as both the list adapter and the single click listener for every row button. The context
 * must be a NewOffLineDownActivity, because it is cast to that type throughout.
 */
public class NewCiKuListAdapter extends BaseAdapter implements OnClickListener{
	
    private String logTag = "downStatus";
    private Context context;
    /**
     * Caller-owned list whose DownloadInfo objects are changed in place (flag, retryCount,
     * savePath), so a notifyDataSetChanged redraws their new state.
     */
    private List<DownloadInfo> items;
    /**
     * Running DownloadManager per packageName, taken from the application singleton and written
     * back with setDownloadTasks after each change; any entry in it makes onDownloadClick refuse a
     * new download.
     */
    private Map<String, DownloadManager> downloadTasks;
    /**
     * Registered in the constructor; the owner must call unregisterNumberReceiver to balance that
     * registration.
     */
    NumberReciver numberReceiver;
    /**
     * Index into an item's sliceIds of the next manifest URL to try after a fetch fails; set to 1
     * on a click and reset to 0 once every entry has failed.
     */
    public int mirrorIndex;
    /**
     * Stored under the package name in SettingsStore when a dictionary file installs successfully.
     */
    String userKey;
    /**
     * Keyed by DownloadInfo.state, filled in getView; click handlers resolve their item through
     * it, so a row must have been bound before it is clicked.
     */
    private HashMap<Integer, DownloadInfo> itemsById = new HashMap<Integer, DownloadInfo>();
    /**
     * Keyed by md5, the value progress broadcasts carry in their "url" extra.
     */
    private HashMap<String, DownloadInfo> itemsByUrl = new HashMap<String, DownloadInfo>();
    /**
     * Progress views are registered only for rows bound with flag "1"; removing a key makes later
     * broadcasts for that key do nothing.
     */
    private Map<String, ProgressBar> progressBarsByUrl = new HashMap<String, ProgressBar>();
    private Map<String, TextView> progressTextsByUrl = new HashMap<String, TextView>();
    /**
     * Maps md5 to the row's download button, refreshed on every bind.
     */
    private Map<String, View> viewsByUrl = new HashMap<String, View>();

    public NewCiKuListAdapter(Context context, List<DownloadInfo> items) {
        this.context = context;
        this.items = items;
        userKey = DictDao.getDatabasePath();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("digital.dict.loadnumber");
        numberReceiver = new NumberReciver();
        // Android 13 and later require an export flag; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from inside this app, such as the one onPostExecute sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(numberReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(numberReceiver, intentFilter);
        }

        // Shares the application's map, so a download started on an earlier screen still counts as
        // running here.
        downloadTasks = DigitizeApplication.getInstance().getDownloadTasks();
    }

    /**
     * Holds one row's views, so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView instrumentView;
        public TextView stateView;
        public TextView progressTextView;
        public TextView downedTipView;
        public TextView dataSizeView;
        public ImageButton pauseButton;
        public ImageButton downloadButton;
        public ImageButton installButton;
        public ProgressBar progressBar;
        public ImageView cancelArrow;
        public LinearLayout expandLayout;
        public TextView tipView;
        public TextView cancelDownButton;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns a bare placeholder Object instead of throwing when the list is empty.
        if (items == null || items.size() <= 0) {
            return new Object();
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        // With no items the recycled view is returned as is, and it may be null.
        if (items ==null || items.size() <= 0) {
            return convertView;
        }
        ViewHolder viewHolder;
        // Inflates and caches the views only for a new row; a recycled row takes its holder back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.ciku_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.ciku_name);
            viewHolder.instrumentView = (TextView) convertView.findViewById(R.id.instrument);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.state);
            viewHolder.progressTextView = (TextView) convertView.findViewById(R.id.num_progress);
            viewHolder.downedTipView = (TextView) convertView.findViewById(R.id.downed_tip);
            viewHolder.dataSizeView = (TextView) convertView.findViewById(R.id.dataSize);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.sb_progress);
            viewHolder.downloadButton = (ImageButton) convertView.findViewById(R.id.downloadBtn);
            viewHolder.pauseButton = (ImageButton) convertView.findViewById(R.id.downPauseBtn);
            viewHolder.installButton = (ImageButton) convertView.findViewById(R.id.install);
            viewHolder.cancelArrow = (ImageView) convertView.findViewById(R.id.cancle_arrow);
            viewHolder.expandLayout = (LinearLayout) convertView.findViewById(R.id.Expand);
            viewHolder.tipView = (TextView) convertView.findViewById(R.id.tip);
            viewHolder.cancelDownButton = (TextView) convertView.findViewById(R.id.cancle_down_btn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each button and the progress bar carry the current item as their tag, because click
        // handlers and the receiver read it back from the view; a recycled row gets the new item's
        // tag here.
        final DownloadInfo item = items.get(position);
        viewsByUrl.put(item.md5, viewHolder.downloadButton);
        viewHolder.downloadButton.setTag(item);
        viewHolder.pauseButton.setTag(item);
        viewHolder.installButton.setTag(item);
        viewHolder.progressBar.setTag(item);
        viewHolder.expandLayout.setTag(item);
        
        // Both branches end the same way: the map now holds the object most recently bound for
        // this state value.
        if (itemsById.containsKey(item.state)) {
            itemsById.remove(item.state);
            itemsById.put(item.state, item);
        } else {
            itemsById.put(item.state, item);
        }
        itemsByUrl.put(item.md5, item);
        // The name view shows fileId and the size view shows extension.
        viewHolder.nameView.setText(item.fileId);
        viewHolder.dataSizeView.setText(item.extension);
        
        // A non-numeric flag throws NumberFormatException here; for example "3" picks the paused
        // layout below.
        final int flagState =  Integer.parseInt(item.flag);
        File pathFile = new File(FileStorage.getDownloadedFilePath(item, false));
        
        // The row expands only when it is the activity's selected position, and an installed row
        // (flag "9") also needs its file on disk. With selectedPosition 2 and row 2 at flag "9"
        // and no file, the row stays collapsed.
        if (((NewOffLineDownActivity)context).selectedPosition == position
        		 && (pathFile.exists() || !item.flag.equals("9"))){
        	
        	viewHolder.expandLayout.setVisibility(View.VISIBLE);
        	viewHolder.cancelArrow.setImageResource(R.drawable.cancle_vertical);
        }
        else{
        	viewHolder.expandLayout.setVisibility(View.GONE);
        	viewHolder.cancelArrow.setImageResource(R.drawable.cancle_horizol);
        }
        
        // Flags "1", "3", "7", "9" and "14" each have their own layout; every other value,
        // including "0" and "5", shows the not-downloaded layout.
        switch(flagState){
        // Running download: shows progress, a pause button and the cancel label.
        case 1:
        	viewHolder.dataSizeView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.installButton.setVisibility(View.GONE);
  			viewHolder.cancelArrow.setVisibility(View.VISIBLE);
            viewHolder.tipView.setVisibility(View.VISIBLE);
            viewHolder.tipView.setText(R.string.ciku_downing);
            
        	showDownloadProgress(viewHolder,item); //显示下载的进度
    		// 移除url
			if (progressBarsByUrl.containsKey(item.md5)) {
				progressBarsByUrl.remove(item.md5);
				progressBarsByUrl.put(item.md5, viewHolder.progressBar);
			} else {
				// 放入url
				progressBarsByUrl.put(item.md5, viewHolder.progressBar);
			}

			// A recycled row may now show a different item, so its views are stored again under
			// this item's key, and the receiver updates them in place without a redraw.
			if (progressTextsByUrl.containsKey(item.md5)) {
				progressTextsByUrl.remove(item.md5);
				progressTextsByUrl.put(item.md5, viewHolder.progressTextView);
			} else {
				progressTextsByUrl.put(item.md5, viewHolder.progressTextView);
			}

            viewHolder.pauseButton.setVisibility(View.VISIBLE);
            viewHolder.downloadButton.setVisibility(View.GONE);
            viewHolder.cancelDownButton.setText(R.string.ciku_download_cancel);
            break;
            
        // Stopped download: the download button resumes it, the progress is kept and no progress
        // views are registered, so broadcasts leave the row untouched.
        case 3:
        	viewHolder.cancelDownButton.setText(R.string.ciku_download_cancel);
        	viewHolder.dataSizeView.setVisibility(View.GONE);
        	viewHolder.cancelArrow.setVisibility(View.VISIBLE);
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.installButton.setVisibility(View.GONE);
            viewHolder.tipView.setVisibility(View.VISIBLE);
            viewHolder.tipView.setText(R.string.ciku_pause);
            viewHolder.pauseButton.setVisibility(View.GONE);
            viewHolder.downloadButton.setImageResource(R.drawable.ciku_pause_press);
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
            showDownloadProgress(viewHolder, item);
            break;
            
        // Downloaded but not installed: shows the install button and the delete label.
        case 7:
        	viewHolder.dataSizeView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText(R.string.ciku_downed);
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.text_font_888888));
            viewHolder.progressTextView.setVisibility(View.GONE);
            viewHolder.downedTipView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.installButton.setVisibility(View.VISIBLE);
			viewHolder.cancelArrow.setVisibility(View.VISIBLE);
            viewHolder.tipView.setVisibility(View.VISIBLE);
            viewHolder.tipView.setText(R.string.ciku_install);
            viewHolder.cancelDownButton.setText(R.string.category_delete);
            viewHolder.pauseButton.setVisibility(View.GONE);
            viewHolder.downloadButton.setVisibility(View.GONE);
            break;
            
        // Installed: no action buttons, only the delete label in the expand area.
        case 9:
        	viewHolder.dataSizeView.setVisibility(View.VISIBLE);
            viewHolder.progressTextView.setVisibility(View.GONE);
            viewHolder.downedTipView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.cancelArrow.setVisibility(View.VISIBLE);
            viewHolder.installButton.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText(R.string.ciku_installed);
            viewHolder.cancelDownButton.setText(R.string.category_delete);
            // With the file gone there is nothing left to delete, so the arrow is hidden.
            if (!pathFile.exists()) {
				viewHolder.cancelArrow.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.cancelArrow.setVisibility(View.VISIBLE);
			}
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.text_font_888888));
            viewHolder.tipView.setVisibility(View.GONE);
            viewHolder.pauseButton.setVisibility(View.GONE);
            viewHolder.downloadButton.setVisibility(View.GONE);
            break;
            
        // Waiting state: the state text is set but left hidden; the tip shows the same text.
        case 14:
        	
			viewHolder.cancelArrow.setVisibility(View.VISIBLE);
        	viewHolder.dataSizeView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.stateView.setText(R.string.ciku_wait_down);
            viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.text_font_ff2424));
            viewHolder.downedTipView.setVisibility(View.GONE);
            viewHolder.installButton.setVisibility(View.GONE);
            viewHolder.tipView.setVisibility(View.VISIBLE);
            viewHolder.tipView.setText(R.string.ciku_wait_down);
            viewHolder.pauseButton.setVisibility(View.GONE);
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
            viewHolder.downloadButton.setImageResource(R.drawable.ciku_pause_press);
            showDownloadProgress(viewHolder,item);
            break;
            
        default:
        	showUndownState(viewHolder);
         }
        // The instrument view shows getDurl for every state.
        viewHolder.instrumentView.setText(item.getDurl());
        viewHolder.instrumentView.setVisibility(View.VISIBLE);
        // Every listener points at this adapter, which dispatches on the view id in onClick.
        viewHolder.downloadButton.setOnClickListener(this);
        viewHolder.pauseButton.setOnClickListener(this);
        viewHolder.installButton.setOnClickListener(this);
        viewHolder.expandLayout.setOnClickListener(this);

        return convertView;
    }
    
    /**
     * 未下载状态的显示
     * @param holder
     */
    private void showUndownState(ViewHolder holder){
    	// Hides the arrow, so there is no expand area to open for an item that was never
    	// downloaded.
    	holder.cancelArrow.setVisibility(View.INVISIBLE);
    	holder.dataSizeView.setVisibility(View.VISIBLE);
        holder.stateView.setVisibility(View.VISIBLE);
        holder.stateView.setText(R.string.ciku_undown);
        holder.stateView.setTextColor(context.getResources().getColor(R.color.text_font_ff2424));
        holder.progressTextView.setVisibility(View.GONE);
        holder.downedTipView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.installButton.setVisibility(View.GONE);
        holder.tipView.setVisibility(View.VISIBLE);
        holder.tipView.setText(R.string.ciku_down);
        holder.pauseButton.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.downloadButton.setImageResource(R.drawable.ciku_down_normal);
    }
    
    /**
     * 显示下载进度条
     * @param holder
     * @param item
     */
    private void showDownloadProgress(ViewHolder holder,DownloadInfo item){
        // The bar runs 0 to 100 and retryCount supplies the percentage: retryCount 45 gives a
        // half-filled bar and "45%".
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressTextView.setVisibility(View.VISIBLE);
		holder.progressBar.setMax(100);
		holder.progressBar.setProgress(item.retryCount);
		holder.progressTextView.setText(item.retryCount+"%");
        holder.downedTipView.setVisibility(View.VISIBLE);
        holder.downedTipView.setText(item.extension);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter; install and audio worker threads report back through it. Any exception in a
     * message is swallowed.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // A successful install: the item's flag was already set to "9" by the worker,
                    // so only the dialog and the list need updating.
                    case 1:
                        ((NewOffLineDownActivity) context).dismissLoadingDialog();
                        notifyDataSetChanged();
                        break;

                    case 2:
                        // arg1 is the installer's result code, or 0 from the audio loader; codes
                        // not listed show no toast but still refresh the list.
                        switch (msg.arg1) {
                            case 0:
                                ToastHelper.getInstance().showToastById(context, R.string.ciku_install_fail, 1000);
                                break;
                            case -1:
                                ToastHelper.getInstance().showToastById(context, R.string.ciku_data_erro, 1000);
                                break;
                            case -4:
                                ToastHelper.getInstance().showToastById(context, R.string.ciku_install_fail, 1000);
                                break;
                            case -2:
                                ToastHelper.getInstance().showToastById(context, R.string.ciku_memory_low, 1000);
                                break;
                            case -3:
                                ToastHelper.getInstance().showToastById(context, R.string.ciku_install_cancle, 1000);
                                break;
                            default:
                                break;
                        }
                        ((NewOffLineDownActivity) context).dismissLoadingDialog();
                        notifyDataSetChanged();
                        break;

                    // Sets the flag to "0", which the default layout shows as not downloaded.
                    case 3:
                        DownloadInfo item3 = (DownloadInfo) msg.obj;
                        item3.flag = "0";
                        notifyDataSetChanged();
                        break;
                }

            } catch (Exception e) {

            }
        }
    };
    
	 /**
	  * Shared between onExpandClick and its confirm button, which deletes whichever file was
	  * picked last.
	  */
	 File pendingFile = null;

    /**
     * Expects JSON with "length", "md5", a "slices" object of entries carrying name, length, pos,
     * ppos, crc and md5, and a "mirrors" object whose entries may carry "url". Returns 1 after the
     * slices are stored and handed out, and 0 on any exception.
     */
    private Integer parseManifest(String manifest, DownloadItem item,
                                  DownloadManager downloadManager) {

        try {
            JSONObject obj = new JSONObject(manifest);
            JSONObject obj2 = obj.getJSONObject("slices");
            long filesize = obj.getLong("length");
            String md5 = obj.getString("md5");
            Iterator<String> inter = obj2.keys();
            ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();

            // One DownloadItem per slice entry, each starting unfinished and copying the package
            // fields and the whole-file length and md5.
            for (; inter.hasNext(); ) {
                String key = inter.next();
                JSONObject obj3 = obj2.getJSONObject(key);
                DownloadItem item2 = new DownloadItem();
                item2.finished = 0;
                item2.packId = item.packId;
                item2.packageName = item.packageName;
                item2.extension = item.extension;
                item2.localPath = item.localPath;
                item2.fileName = obj3.getString("name");
                item2.sliceLength = obj3.getInt("length");
                item2.filePos = obj3.getInt("pos");
                item2.serverPpos = obj3.getInt("ppos");
                item2.crc = obj3.getString("crc");
                item2.md5 = obj3.getString("md5");
                item2.fileLength = filesize;
                item2.fileMd5 = md5;
                Logger.debug("downURL==", "" + item2.localPath);
                downloadItems.add(item2);
            }

            // Slices are stored before the mirrors and before startSliceDownload reads both back.
            DownloadDao.insertSlices(downloadItems);

            obj2 = obj.getJSONObject("mirrors");
            Iterator<String> mirrorIter = obj2.keys();
            ArrayList<DownloadItem2> items = new ArrayList<DownloadItem2>();

            for (; mirrorIter.hasNext(); ) {
                String key = mirrorIter.next();
                JSONObject obj4 = obj2.getJSONObject(key);
                DownloadItem2 item2 = new DownloadItem2();
                // Mirror entries without a "url" key are skipped.
                if (obj4.has("url")) {
                    item2.url = obj4.getString("url");
                    item2.packId = item.packId;
                    item2.inUse = 0;
                    items.add(item2);
                }
            }

            DownloadDao.insertServers(items);
            // Runs on the AsyncTask's background thread, because doInBackground calls this method.
            startSliceDownload(item, downloadManager);
            return 1;
        } catch (Exception e) {
        	e.toString();
            return 0;
        }
    }

    /**
     * Pairs unfinished slices from the database with the mirror servers chosen by
     * DownloadListPicker and submits the pairs to the manager. With no usable mirror it returns
     * and leaves the manager in downloadTasks.
     */
    private void startSliceDownload(DownloadItem item, DownloadManager downloadManager) {
        ArrayList<DownloadItem> downItems = new ArrayList<DownloadItem>();
        List<DownloadItem2> mirrorItems = DownloadListPicker.pickItems(DownloadDao.queryServers(item.packId));

        if (mirrorItems == null || mirrorItems.size() <= 0) {
            Logger.debug(logTag, downItems.size() + "");
            return;
        }

        // The mirror count is passed along with the package id when asking for unfinished slices.
        List<DownloadItem> items = DownloadDao.getUnfinishedSlices(item.packId, mirrorItems.size());

        if (items != null && items.size() > 0) {
        	
            // Slice i is fetched from mirror i. durl is the mirror URL and the slice file name
            // joined with nothing between them, so the mirror URL has to end with its own
            // separator.
            for (int i = 0; i < items.size(); i++) {
                DownloadItem item2 = items.get(i);
                DownloadItem2 item3 = mirrorItems.get(i);
                items.get(i).durl = item3.url + items.get(i).fileName;
                String url = item3.url;

                // Pairs with an empty mirror URL or slice name are skipped and are not marked in
                // the database.
                if (url == null || url.length() <= 0) {
                    continue;
                }

                if (items.get(i).fileName == null || items.get(i).fileName.length() <= 0) {
                    continue;
                }
                // Records status 2 for the slice before it is submitted.
                DownloadDao.updateSliceFinished(item2.sliceId, item2.fileName, 2, item2.packId);
                downItems.add(item2);
            }

            // When no pair was usable the task is dropped, so the busy check in onDownloadClick
            // does not keep refusing new downloads.
            if (downItems.size() > 0) {
                downloadManager.submitTasks(downItems);
            } else {
                downloadTasks.remove(item.packageName);
                DigitizeApplication.getInstance().setDownloadTasks(downloadTasks);
            }
        }

        Logger.debug(logTag, downItems.size() + "");
    }

    /**
     * Starts one package download. The busy flag and a fresh manager are set first; then stored
     * slices are resumed or, if none exist, the manifest at item.savePath is fetched in the
     * background and its result handled on the UI thread.
     */
    private void startDownload(final DigitizeApplication digitizeApplication, final DownloadInfo item) {
        Logger.debug("HasTask", "======" + digitizeApplication.isAppReady());
        // Flag "1" and a redraw right away, so getView registers this row's progress views before
        // any broadcast arrives.
        item.flag = "1";
        notifyDataSetChanged();
        // Works as the busy flag that onDownloadClick checks; every failure path below sets it
        // back to false.
        digitizeApplication.setAppReady(true);
        
        final DownloadManager downloadManager = new DownloadManager(context);
        downloadTasks.put(item.packageName, downloadManager);
        DigitizeApplication.getInstance().setDownloadTasks(downloadTasks);

        final DownloadItem item1 = new DownloadItem();
        // The package name serves as both packageName and packId. Slices and mirror servers are
        // stored and queried by packId. localPath holds the md5 key that progress broadcasts
        // carry as "url".
        item1.packageName = item1.packId = item.packageName;
        item1.extension = item.fileName;
        // dsdUrl is the manifest URL chosen by the caller from sliceIds.
        item1.dsdUrl = item.savePath;         
        item1.localPath = item.md5;

        if (downloadManager.executor == null || downloadManager.isExecutorShutdown()) {
            downloadManager.start();
            // Stored slices for this package mean an earlier run got as far as the manifest, so
            // the download resumes without fetching it again.
            if (!DownloadDao.hasNoSlices(item1.packId)) {
                startSliceDownload(item1, downloadManager);
            } else {
                new AsyncTask<Void, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Void... values) {
                        // A null response gives -2, which onPostExecute answers by trying the next
                        // manifest URL.
                        String content = HttpUtil.request(item1.dsdUrl, true);
                        if (content == null) {
                            return -2;
                        }
                        try {
                            JSONObject obj = new JSONObject(content);
                            long length = obj.getLong("length");
                            // When the file is larger than the free space its length is returned
                            // in place of a status: a 300 MB file with 100 MB free gives
                            // 314572800.
                            if (length > FileStorage.getFreeSpace()) {
                                return (int) length;
                            }

                            return parseManifest(content, item1, downloadManager);
                        } catch (Exception e) {
                        }
                        // Malformed JSON or any other failure gives 0.
                        return 0;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {

                        // A missing entry means the download was stopped or removed while the
                        // manifest was loading, so the result is ignored.
                        DownloadManager task = downloadTasks
                                .get(item.packageName);
                        if (task != null) {
                            // On success the adapter broadcasts to its own receiver as a progress
                            // update, so the row shows 2%.
                            if (result == 1) {
                                Intent intent1 = new Intent();
                                intent1.setAction("digital.dict.loadnumber");
                                intent1.putExtra("id", 1);
                                intent1.putExtra("progress", 2);
                                intent1.putExtra("url", item1.localPath);

                                context.sendBroadcast(intent1);

                            } else {
                                // Walks sliceIds from mirrorIndex. The first non-empty URL, when
                                // no slices are stored under the md5, becomes savePath and
                                // restarts the download. With three URLs, a click uses index 0 and
                                // sets mirrorIndex to 1, and failures then try 1 and 2 before this
                                // loop runs out.
                                if (result == -2) {
                                    ArrayList<String> sliceId;
                                    for (int i = mirrorIndex; i < item.sliceIds
                                            .size(); i++) {
                                        sliceId = item.sliceIds;
                                        String url = null;
                                        if (sliceId != null) {
                                            url = sliceId.get(i);
                                            if (url != null && url.length() > 0) {
                                                if (DownloadDao.hasNoSlices(item.md5)) {
                                                    item.savePath = url;
                                                    mirrorIndex++;
                                                    startDownload(DigitizeApplication.getInstance(), item);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    // Every URL failed: the item stops at flag "3", mirrorIndex
                                    // goes back to 0 and its task and progress views are removed.
                                    item.flag = "3";
                                    mirrorIndex = 0;
                                    DigitizeApplication.getInstance().setAppReady(false);
                                    DownloadManager task2 = downloadTasks.get(item.packageName);
                                    if (task2 != null) {
                                        task2.stop();
                                        downloadTasks.remove(item.packageName);
                                    }
                                    progressBarsByUrl.remove(item.md5);
                                    progressTextsByUrl.remove(item.md5);
                                    ToastHelper.getInstance().showToastById(context, R.string.ciku_down_erro1, 1000);
                                    notifyDataSetChanged();
                                    return;

                                } else {
                                    // Result 0 or a file length: stops the task and frees the busy
                                    // flag before telling the user.
                                    item.flag = "3";
                                	DigitizeApplication application = DigitizeApplication.getInstance();
                                	application.setAppReady(false);
                                    task.stop();
                                    downloadTasks.remove(item.packageName);
                                    progressBarsByUrl.remove(item.md5);
                                    progressTextsByUrl.remove(item.md5);
                                    application.setDownloadTasks(downloadTasks);
                                    // 0 is a generic failure. Any other value is the byte length,
                                    // shown in megabytes with integer division, so 314572800 shows
                                    // as 300M.
                                    if (result == 0) {
                                        ToastHelper.getInstance().showToastById(context, R.string.ciku_down_erro1, 1000);
                                    } else {
                                        ToastHelper.getInstance().showToast(context, context
                                                .getString(R.string.ciku_sd_full)
                                                + (result / 1024 / 1024) + "M",
                                                1000);

                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }
                }.execute();
            }

        } else {
            // Reached only when the new manager already reports a running executor.
            downloadManager.stop();
        }
    }
    
    /**
     * 下载词典
     * @param digitizeApplication
     * @param v
     */
    private void onDownloadClick(final DigitizeApplication digitizeApplication, View v){
    	try{
    	    if(!NewOffLineDownActivity.hasPhoneBinding){  //未绑定
    	    	AppModeUtils.showNoBuyDialog((NewOffLineDownActivity)context,
    	    			NewOffLineDownActivity.isLoggedIn, 1);
    	    	return;
    	    }
    		final DownloadInfo tag = (DownloadInfo) v.getTag(); // 获取立即下载按钮复制的对象
    		int fileId = tag.state; // 获取立即下载对象复制到自定义的对象
    		// Looks up the bound object by the tag's state, so the download acts on the instance
    		// getView stored last.
    		final DownloadInfo item = itemsById.get(fileId);
    		if(!NetworkUtil.isNetworkAvailable()){//没有网络
           	 ToastHelper.getInstance().showToastById(context, R.string.no_network, 1000);
           	 return;
           }
           if (StringTool.isEmptyString(FileStorage.getDownloadDir())) { /** 无SDcard */
                ToastHelper.getInstance().showToastById(context, R.string.ciku_sdcard_none, 1000);
                return;
            }
           // Only one download may run: a set busy flag or any entry in the task map refuses a new
           // one.
           if( digitizeApplication.isAppReady() || digitizeApplication.getDownloadTasks().size()!=0){
        	   ToastHelper.getInstance().showToastById(context, R.string.ciku_list_full, 1000);
        	   return;
           }
           if(!item.fileName.equals(".dict") && !item.fileName.equals(".audio")){
        	   ToastHelper.getInstance().showToastById(context, R.string.ciku_down_erro, 1000);
        	   return;
           }
           // Rows with flag "14" fall through both branches, so clicking them starts nothing.
           if(!NetworkUtil.isWifiConnected() && !item.flag.equals("14") ){//下载按钮
        	   final Dialog dialog = new Dialog(context,R.style.MyDialog);
        	   View view = View.inflate(context, R.layout.dialog_text, null);
        	   TextView tv = (TextView)view.findViewById(R.id.dialog_content_text);
        	   tv.setText(R.string.ciku_wifi_tip);
        	   Button sureBtn  = (Button) view.findViewById(R.id.sureBtn);
        	   sureBtn.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(item.sliceIds!=null&&item.sliceIds.size()>0){
						// Index 0 is used now and mirrorIndex becomes 1, so a failed fetch retries
						// from the second URL.
						String downUrl = item.sliceIds.get(0);
						if(downUrl!=null&&downUrl.length()>0){
							 item.savePath = downUrl;
		    				 mirrorIndex = 1;
					         startDownload(digitizeApplication,item);
						}
		    		}
				}
			});
        	   Button cancelBtn  = (Button) view.findViewById(R.id.cancelBtn);
        	   cancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					return;
				}
			});
        	   dialog.show();
        	   // The content view is set after show, on the already-visible dialog.
        	   dialog.setContentView(view);
           }else if(NetworkUtil.isWifiConnected() && !item.flag.equals("14")){
        	   if(item.sliceIds!=null&&item.sliceIds.size()>0){
					String downUrl = item.sliceIds.get(0);
					if(downUrl!=null&&downUrl.length()>0){
						 item.savePath = downUrl;
	    				 mirrorIndex = 1;
				         startDownload(digitizeApplication,item);
					}
	    		}
           }
    	}catch(Exception e){
    		Logger.error(logTag, e);
    	}
    }

    /**
     * Stops the package's manager, forgets its progress views and marks the item "3", so getView
     * shows the resume button. The busy flag is cleared even when no manager was found.
     */
    private void onPauseClick(final DigitizeApplication digitizeApplication, final View v) {
        ((NewOffLineDownActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final DownloadInfo item = (DownloadInfo) v.getTag();
                    String url = item.md5;
                    DownloadManager downloadManager = downloadTasks
                            .get(item.packageName);
                    if (downloadManager != null) {
                        downloadManager.stop();
                        downloadTasks.remove(item.packageName);
                        // Without registered views, broadcasts still in flight for this key leave
                        // the row untouched.
                        progressBarsByUrl.remove(url);
                        progressTextsByUrl.remove(url);
                        DigitizeApplication.getInstance().setDownloadTasks(downloadTasks);
                    }
                    digitizeApplication.setAppReady(false);
                    item.flag = "3";
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.error(logTag, e);
                }
            }
        });
    }
    
    /**
     * 展开删除文件
     * @param digitizeApplication
     * @param v
     */
    private void onExpandClick(final DigitizeApplication digitizeApplication, final View v){
    	try{
			// Deletes the item's file. A running or stopped download is deleted at once; a
			// downloaded or installed file is deleted only after a confirmation dialog.
			final DownloadInfo dItem = (DownloadInfo) v.getTag();
			final String fileName = dItem.fileName;
			final String packageName = dItem.packageName;
			final String url = dItem.md5;
			final int fileId = dItem.state;
			// The flag is read before the runnable, so the branch below follows the state at click
			// time.
			final String flag = itemsById.get(fileId).flag;
			// Progress is reset and the progress views are dropped before either branch runs, even
			// if the dialog is later cancelled.
			itemsById.get(fileId).retryCount = 0;
			progressBarsByUrl.remove(url);
			progressTextsByUrl.remove(url);
			((NewOffLineDownActivity)context).runOnUiThread(new Runnable() {
				public void run() {
					// Partial download: a running one ("1") is stopped first, then the partial
					// file is removed, the stored slices are cleared and the item drops to "5".
					if (flag.equals("1")
							|| flag.equals("3")) {
						if (flag.equals("1")) {
							DownloadManager downloadManager = downloadTasks
									.get(packageName);
							if (downloadManager != null) {
								downloadManager.stop();
								downloadTasks.remove(packageName);
								DigitizeApplication.getInstance().setDownloadTasks(downloadTasks);
								digitizeApplication.setAppReady(false);
							}
						}
						File pathFile = new File(FileStorage
								.getDownloadedFilePath((DownloadInfo) v.getTag(), true));
						if (pathFile.exists()) {
							pathFile.delete();
						}
						// Clears the same slice rows that startDownload checks with hasNoSlices
						// before resuming.
						DownloadDao.deletePackSlices(packageName);
						itemsById.get(fileId).flag = "5";
						((NewOffLineDownActivity)context).selectedPosition = -1;
						notifyDataSetChanged();
						
					} else {
						// The file's folder depends on its type: ".dict" files live in the
						// download directory and ".audio" files in the offline sound directory.
						if (fileName.equals(".dict")) {
							pendingFile = new File(FileStorage.getDownloadDir()
									+ packageName + fileName);
						} else if (fileName.equals(".audio")) {
							pendingFile = new File(
									FileStorage.getOfflineSoundDir()
											+ packageName + fileName);
						}
						// A missing file gets no dialog and nothing changes.
						if (pendingFile.exists()) {
							final Dialog dialog = new Dialog(context,R.style.MyDialog);
							View view = View.inflate(context, R.layout.dialog_text, null);
							TextView dialog_content_text  = (TextView) view.findViewById(R.id.dialog_content_text);
							dialog_content_text.setText(context.getString(R.string.ciku_delete_tip)+ itemsById.get(fileId).fileId+"?");
							Button sureBtn  = (Button) view.findViewById(R.id.sureBtn);
							Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
							sureBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view1) {
									dialog.dismiss();
									pendingFile.delete();
									// A file that was not installed (any flag but "9") or any
									// audio file goes back to "5"; audio also clears its saved
									// path. An installed ".dict" keeps flag "9" after its file is
									// deleted.
									if (!itemsById.get(fileId).flag.equals("9")
											&& !fileName.equals(".audio")) {
										 itemsById.get(fileId).flag = "5";
									} else {
										if (fileName.equals(".audio")) {
											SettingsStore.getInstance().saveString(
													itemsById.get(fileId).packageName,"");
										    itemsById.get(fileId).flag = "5";
										}
									}
									((NewOffLineDownActivity)context).selectedPosition = -1;
									notifyDataSetChanged();
								}
							});
							cancelBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view1) {
									dialog.dismiss();
									return;
								}
							});
							dialog.show();
						    dialog.setContentView(view);
						}else{
							return;
						}
					}
				}
			});
    	}catch(Exception e){
    		Logger.error(logTag, e);
    	}
    } 
    /**
     * 安装
     * @param v
     */
    private void onInstallClick(final View v){
    	try{  
    		if(!NewOffLineDownActivity.hasPhoneBinding){  //未绑定
    	    	AppModeUtils.showNoBuyDialog((NewOffLineDownActivity)context,
    	    			NewOffLineDownActivity.isLoggedIn, 1);
    	    	return;
    	    }
    		final int flag_id = ((DownloadInfo) v.getTag()).state;
    		final String fileName = ((DownloadInfo) v.getTag()).fileName;
    		final String path =  FileStorage.getDownloadedFilePath(
    				itemsById.get(flag_id), false);
    		// Nothing happens when the downloaded file is missing.
    		if (!FileStorage.fileExists(path)) {
    			return;
    		}
    		// A loading message is shown first; the handler dismisses it when the worker reports
    		// back.
    		if (fileName.equals(".dict")) {
    			((NewOffLineDownActivity)context).showLoadingMessage(context
    					.getString(R.string.ciku_vocabulary_file));
    			new Thread(new Runnable() {
    				public void run() {
    					// Gives the worker thread a Looper so objects that need one can be created
    					// on it; loop() is never called.
    					Looper.prepare();
    					try {		

    						((NewOffLineDownActivity)context).installing = true;
    						OfflineDictInstaller managerInstance = OfflineDictInstaller.createInstance(
    								context, itemsById.get(flag_id).fileId);

    						int intallResult = managerInstance
    								.installFromFile(path);
    						// A result of 0 means success: userKey is saved under the package name
    						// and the item becomes "9". Any other code clears that setting,
    						// returns the item to "7" and reaches the handler as arg1.
    						if (intallResult == 0) {
    							DownloadInfo itemT = itemsById.get(flag_id);
    				               
    							SettingsStore.getInstance().saveString(itemT.packageName,
    									userKey);
    							itemT.flag = "9";
    							Message msg = new Message();
    							msg.what = 1;
    							msg.obj = itemT;
    							handler.sendMessage(msg);
    						} else {
    							((NewOffLineDownActivity)context).installComplete = false;
    							((NewOffLineDownActivity)context).installing = false;
    							DownloadInfo itemT = itemsById.get(flag_id);
    				                
    							SettingsStore.getInstance().saveString(itemT.packageName,
    									"");
    							itemT.flag = "7";
    							Message msg = new Message();
    							msg.what = 2;
    							msg.arg1 = intallResult;
    							msg.obj = itemT;

    							handler.sendMessage(msg);
    						}
    					} catch (Exception e) {
    						Logger.error(logTag, e);
    					}
    				}
    			}).start();
    		} else {
    			// Audio packages are loaded into the sound searcher instead of being installed
    			// from a file.
    			if (fileName.equals(".audio")) {// 解摘多音词典
    				 DownloadInfo itemT = itemsById.get(flag_id);
    				 loadAudioDictionary(itemT);
    			} else {
    				// Any other file type resets the flag to "0" through the handler.
    				Message msg = new Message();
    				msg.what = 3;
    				msg.obj = v.getTag();
    				handler.sendMessage(msg);
    			}
    		}
    	}catch(Exception e){
    		Logger.error(logTag, e);
    	}
    }
    /**
     * 分享
     * @param v
     */
    private void onShareClick(View v){
		try {
			final DownloadInfo item = (DownloadInfo) v.getTag();
			File sharedFile = new File(FileStorage.resolveFilePath(item.fileName,
					item.packageName));
			Logger.debug("sharefile", sharedFile.getAbsolutePath());
			if(sharedFile.exists()) {
				final Intent shareIntent = createShareIntent(sharedFile);

				if (shareIntent == null) {
					ToastHelper.getInstance().showToastById(context, R.string.ciku_bluetooth_null,1000);
					return;
				}
				final Dialog dialog = new Dialog(context,R.style.MyDialog);
				View view = View.inflate(context, R.layout.dialog_text, null);
				TextView dialog_content_text  = (TextView) view.findViewById(R.id.dialog_content_text);
				dialog_content_text.setText(context.getString(R.string.ciku_bluetooth_tip)
						+ item.fileId+"?");
				Button sureBtn  = (Button) view.findViewById(R.id.sureBtn);
				Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
				sureBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view1) {
						dialog.dismiss();
				    
						try {
					
							context.startActivity(shareIntent);
						} catch (ActivityNotFoundException anfe) {
							ToastHelper.getInstance().showToastById(context,R.string.ciku_bluetooth_null, 1000);
						}
					}
				});
				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view1) {
						dialog.dismiss();
						return;
					}
				});
				dialog.show();
				dialog.setContentView(view);
			} else {
			
				ToastHelper.getInstance().showToastById(context, R.string.ciku_sharefile_null, 1000);
			}
		} catch (Exception e) {
			Logger.error(logTag, e);
		}
    }
    
    /**
     * Dispatches every row click by view id; unknown ids are ignored.
     */
    @Override
    public void onClick(View v) {
        DigitizeApplication digitizeApplication = DigitizeApplication.getInstance();
        switch (v.getId()) {
            case R.id.downloadBtn:
                onDownloadClick(digitizeApplication,v);
                break;
            case R.id.downPauseBtn:
                onPauseClick(digitizeApplication,v);
                break;
            case R.id.Expand:
            	onExpandClick(digitizeApplication,v);
            	break;
            case R.id.install:
                onInstallClick(v);
                break;
            case R.id.share_by_bluetooth:
                onShareClick(v);
                break;
            default:
               	break;
        }
    }

    /**
     * Handles progress broadcasts. The "url" extra is the item's md5, "id" selects the event, and
     * "progress" carries a percentage or a status.
     */
    public class NumberReciver extends BroadcastReceiver {

        /** "context" below is the adapter's screen, on which the receiver is registered. */
        @Override
        public void onReceive(Context receiverContext, Intent intent) {

            final int progress = intent.getIntExtra("progress", 0);
            final int id = intent.getIntExtra("id", 0);
            final String url = intent.getStringExtra("url");
            // A progress outside 0 to 100 is an error, except -1, which falls through to the id
            // switch: -5 or 150 land here, and -1 with id 4 is a completion.
            if ((progress > 100 || progress < 0) && progress != -1) { /** 下载出错 */
                ((NewOffLineDownActivity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        DownloadInfo item = itemsByUrl.get(url);
                        ProgressBar progressBar = progressBarsByUrl.get(url);
                        TextView progressText = progressTextsByUrl.get(url);
                        if (progressBar != null && progressText != null
                                && item != null) {
                            DownloadInfo item2 = (DownloadInfo) progressBar
                                    .getTag();
                            // Acts only if the progress bar is still tagged with the same item,
                            // because a recycled row may now show another item.
                            if (item2.state == item.state) {
                                item.retryCount = 0;
                                progressBar.setProgress(item2.retryCount);
                                progressText.setText("0%");
                                item.flag = "3";
                                DownloadManager task = downloadTasks.get(item2.packageName);
                                if (task != null) {
                                    task.stop();
                                    downloadTasks.remove(item2.packageName);
                                    DigitizeApplication.getInstance().setDownloadTasks(downloadTasks);
                                    DigitizeApplication.getInstance().setAppReady(false);
                                }
                                // The stored slices are deleted, so the next attempt starts from a
                                // fresh manifest.
                                DownloadDao.deletePackSlices(item2.packageName);
                                ToastHelper.getInstance().showToastById(context, R.string.ciku_down_erro, 1000);
                            }
                        }

                        notifyDataSetChanged();
                    }
                });

                return;
            }
            // 1 is a progress update, 2 an error stop, 3 a pause and 4 a completion.
            switch (id) {
                // Only the registered views and retryCount change, with no full redraw, so
                // progress updates stay cheap.
                case 1:
                    ((NewOffLineDownActivity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            Logger.debug("ciku.url======", url);
                            ProgressBar progressBar = progressBarsByUrl.get(url);
                            TextView progressText = progressTextsByUrl
                                    .get(url);
                            DownloadInfo item = itemsByUrl.get(url);
                            if (progressBar != null && progressText != null
                                    && item != null) {
                                DownloadInfo item2 = (DownloadInfo) progressBar
                                        .getTag();
                                if (item2.state == item.state) {
                                    item.retryCount = progress;
                                    progressBar.setProgress(progress);
                                    progressText.setText(progress + "%");
                                }
                            }
                        }
                    });
                    break;
                // Marks the item "3" and shows an error toast, but keeps its progress views
                // registered.
                case 2:
                    DownloadInfo item = itemsByUrl.get(url);
                    ProgressBar progressBar = progressBarsByUrl.get(url);
                    TextView progressText = progressTextsByUrl.get(url);
                    if (progressBar != null && progressText != null
                            && item != null) {
                        DownloadInfo item2 = (DownloadInfo) progressBar
                                .getTag();

                        if (item2.state == item.state) {
                            item.retryCount = progress;
                            progressBar.setProgress(item2.retryCount);
                            progressText.setText(progress + "%");
                            item.flag = "3";
                            ToastHelper.getInstance().showToastById(context, R.string.ciku_down_erro,1000);
                        }
                    }
                    notifyDataSetChanged();
                    break;
                // Paused: the last percentage is kept and the progress views are dropped, so later
                // updates for the key are ignored.
                case 3:
                    item = itemsByUrl.get(url);
                    progressBar = progressBarsByUrl.get(url);
                    progressText = progressTextsByUrl.get(url);
                    if (progressBar != null && progressText != null
                            && item != null) {
                        DownloadInfo item2 = (DownloadInfo) progressBar.getTag();
                        if (item2.state == item.state) {
                            Logger.debug("pasue", "enter======");
                            item.retryCount = progress;
                            progressBar.setProgress(item2.retryCount);
                            progressText.setText(item2.retryCount + "%");
                            item.flag = "3";
                            progressBarsByUrl.remove(url);
                            progressTextsByUrl.remove(url);

                        }
                    }
                    notifyDataSetChanged();
                    break;
                // Only progress -1 counts as completion; the item moves to "7" and the row shows
                // the install button.
                case 4:
                    Logger.debug("ciku.url======", url);
                    DownloadInfo item44 = itemsByUrl.get(url);
                    if (progress == -1 && item44 != null) {
                        progressBarsByUrl.remove(url);
                        progressTextsByUrl.remove(url);
                        item44.flag = "7";
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
    

	/**
	 * Maps the package name to a language letter, loads the audio library on a new thread and
	 * reports through the handler, with success giving "9" and failure "7". Package names outside
	 * the eight listed send no message at all.
	 */
	private void loadAudioDictionary(final DownloadInfo item) {
		new Thread() {
			public void run() {
				String lang = null;
				if (item.packageName.equals("hdlg_ryfylm-z_aud")
						|| item.packageName.equals("hdlg_ryfylm-z_all_aud")) {
					lang = "z";
				} else if (item.packageName.equals("hdlg_ryfylm-j_aud")
						|| item.packageName.equals("hdlg_ryfylm-j_all_aud")) {
					lang = "j";
				} else if (item.packageName.equals("hdlg_ryfylm-u_aud")
						|| item.packageName.equals("hdlg_ryfylm-u_all_aud")) {
					lang = "u";
				} else if (item.packageName.equals("hdlg_ryfylm-b_aud")
						|| item.packageName.equals("hdlg_ryfylm-b_all_aud")) {
					lang = "b";
				}
				if (!StringTool.isEmptyString(lang)) {
					LocalSoundSearcher searcher = LocalSoundSearcher
							.getInstance();
					String audPath = FileStorage.getTypedPath(
							item.packageName + ".audio",
							8);
					// A null parser means the library file could not be loaded, so the saved path
					// is cleared.
					LocalSoundParser parser = searcher.loadLibraryFile(audPath);
					if (parser != null) {
						SettingsStore.getInstance().saveString(
								item.packageName, audPath);
						searcher.setLibrary(parser, lang);
						item.flag = "9";
						Message msg = new Message();
						msg.what = 1;
						msg.obj = item;
						handler.sendMessage(msg);
					} else {

						 SettingsStore.getInstance().saveString(item.packageName,
						 "");
						item.flag = "7";
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = 0;
						msg.obj = item;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
    
    /**
     * Finds an app that handles a file ACTION_SEND and wraps it in a chooser, or returns null when
     * no handler matches.
     */
    public Intent createShareIntent(File shareFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");

        // Find the activity that can be used on the device for sharing.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);

        if (!resInfo.isEmpty()) {
            List<Intent> shareIntents = new ArrayList<Intent>();
            for (ResolveInfo resolveInfo : resInfo) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String pkgName = activityInfo.packageName;

                // Matches on "bluetooth" in the package or activity name; the first match ends the
                // search.
                if (pkgName.contains("bluetooth") || activityInfo.name.contains("bluetooth")) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(shareFile));
                    shareIntent.setPackage(activityInfo.packageName);
                    shareIntents.add(shareIntent);
                    break;
                }
            }

            // The chooser holds only the one matching intent.
            if (shareIntents.size() > 0) {
                return Intent.createChooser(shareIntents.get(0),
                        "Select app to share");
            }
        }

        return null;
    }
    
    /**
     * Must be called by the owner before it goes away, to pair with the registration in the
     * constructor.
     */
    public void unregisterNumberReceiver() {
        if (numberReceiver != null && context != null) {
            context.unregisterReceiver(numberReceiver);
        }
    }
}
