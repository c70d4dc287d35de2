package cn.telleto.android.digitize.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.telleto.android.digitize.activity.BottomTabActivity;

import java.util.List;

/**
 * One full-screen image per guide page. A tap on the last page leaves the guide: on the first run
 * (showImage) it goes on to the home tabs, otherwise it only closes the guide.
 */
public class UserGuidanceAdapter extends PagerAdapter {

	private List<Drawable> images;
	private Activity activity;
	private boolean showImage = false;

	public UserGuidanceAdapter(List<Drawable> images, Activity activity) {
		this.images = images;
		this.activity = activity;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	@Override
	public int getCount() {
		return images != null ? images.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page object, so a view belongs to a
		// page only when they are the same object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(images.get(position));
		// Only the last page gets a click listener, so earlier pages can only be swiped. The check
		// uses getCount, so the tap target follows the size of the list.
		if (position == getCount() - 1) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leaveGuide();
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void leaveGuide() {
		if (showImage) {
			Intent intent = new Intent(activity, BottomTabActivity.class);
			// If BottomTabActivity is already in the task, the activities above it are closed
			// rather than a second copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("forHome", true);
			activity.startActivity(intent);
		}
		// Runs in both cases, so the guide never stays in the back stack.
		activity.finish();
	}
}
