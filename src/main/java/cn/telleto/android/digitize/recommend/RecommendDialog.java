package cn.telleto.android.digitize.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.imagecache.ImageCache;

/**
 * Confirmation dialog for one recommended item; "yes" opens its download link and "no" only
 * dismisses the dialog.
 */
public class RecommendDialog extends Dialog {

    private Activity activity = null;
    private AsyncImageView imageView = null;
    private TextView nameView = null;
    private TextView developerView = null;
    private TextView sizeView = null;
    private TextView detailView = null;
    private RecommendItem recommendInfo = null;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public RecommendDialog(Context context) {
        super(context, R.style.RecommendDialogTheme);
        // The context must be an Activity; any other context fails this cast with a
        // ClassCastException.
        activity = (Activity) context;
        imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.px64);
        imageHeight = imageWidth;
        setContentView(R.layout.recommend_download_dialog);

        imageView = (AsyncImageView) findViewById(R.id.recommend_download_dialog_img);
        nameView = (TextView) findViewById(R.id.recommend_download_dialog_name);
        developerView = (TextView) findViewById(R.id.recommend_download_dialog_developer);
        sizeView = (TextView) findViewById(R.id.recommend_download_dialog_size);
        detailView = (TextView) findViewById(R.id.recommend_download_dialog_detail);

        findViewById(R.id.recommend_download_dialog_yes).setOnClickListener(clickListener);
        findViewById(R.id.recommend_download_dialog_no).setOnClickListener(clickListener);
    }

    /**
     * bindData must run before "yes" is clicked, because this handler reads recommendInfo.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.recommend_download_dialog_yes:
                Uri uri = Uri.parse(recommendInfo.downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                dismiss();
                break;
            case R.id.recommend_download_dialog_no:
                dismiss();
                break;
            }
        }
    };

    /**
     * Requests the image at the square px64 size; each label is a localized prefix followed by the
     * item's value.
     */
    public void bindData(RecommendItem recommendInfo) {
        this.recommendInfo = recommendInfo;
        imageView.url = recommendInfo.pictureUrl;
        imageView.width = imageWidth;
        imageView.height = imageHeight;
        imageView.decodeMode = 1;
        imageView.keepExtension = false;
        Bitmap bitmap = ImageCache.getInstance().getBitmap(imageView);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        nameView.setText(activity.getString(R.string.recommend_download_dialog_name) + recommendInfo.name);
        developerView.setText(activity.getString(R.string.recommend_download_dialog_developer) + recommendInfo.developer);
        sizeView.setText(activity.getString(R.string.recommend_download_dialog_size) + recommendInfo.size);
        detailView.setText(recommendInfo.detail);
    }
}
