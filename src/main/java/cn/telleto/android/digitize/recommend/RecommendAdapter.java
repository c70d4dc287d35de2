package cn.telleto.android.digitize.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.imagecache.ImageCache;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.List;

/**
 * List adapter for recommended items; each row's download button opens that item's downloadUrl
 * with an ACTION_VIEW intent.
 */
public class RecommendAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity = null;
    private List<RecommendItem> items = null;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public RecommendAdapter(Activity activity) {
        this.activity = activity;
        // Images are square, with both sides set to the px64 dimension in pixels.
        imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.px64);
        imageHeight = imageWidth;
    }

    class ViewHolder {
        public AsyncImageView image = null;
        public TextView name = null;
        public TextView summary = null;
        public ImageView downloadButton = null;
    }

    private void openDownloadPage(RecommendItem recommendInfo) {
        Uri uri = Uri.parse(recommendInfo.downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The list is kept by reference, not copied, and the rows are refreshed right away.
     */
    public void setItems(List<RecommendItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return !StringTool.isListEmpty(items) ? items.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        if (index > -1 && index < getCount()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.recommend_item, null);
            holder = new ViewHolder();
            holder.image = (AsyncImageView) convertView.findViewById(R.id.recommend_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.recommend_item_name);
            holder.summary = (TextView) convertView.findViewById(R.id.recommend_item_summary);
            holder.downloadButton = (ImageView) convertView.findViewById(R.id.recommend_item_download);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns null for an out-of-range position; the view is then returned without new
        // data.
        RecommendItem item = (RecommendItem) getItem(position);
        if (item == null) {
            return convertView;
        }
        holder.image.activity = activity;
        holder.image.url = item.pictureUrl;
        holder.image.width = imageWidth;
        holder.image.height = imageHeight;
        holder.image.decodeMode = 1;
        holder.image.keepExtension = false;
        // A bitmap is set only when the cache returns one here.
        Bitmap bitmap = ImageCache.getInstance().getBitmap(holder.image);
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        }
        holder.name.setText(item.name);
        holder.summary.setText(item.summary);
        // The row position is stored as the button's tag so that the shared onClick knows which
        // item was tapped.
        holder.downloadButton.setTag(Integer.valueOf(position));
        holder.downloadButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.recommend_item_download:
            // The tag is used to index the current list directly, so it must still be a valid
            // position in items.
            int position = (Integer) v.getTag();
            RecommendItem recommendInfo = items.get(position);
            openDownloadPage(recommendInfo);
            break;
        }
    }
}
