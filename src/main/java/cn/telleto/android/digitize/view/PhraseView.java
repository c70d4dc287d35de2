/*
 * A LinearLayout that carries list-item state (position, chosen flag, note, title and level) and
 * references to child views: a header, an image, an inner container, a progress bar and a label.
 * The class neither inflates nor finds those children. Callers create them, pass them in through
 * the setters and read them back through the getters.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PhraseView extends LinearLayout {
	private int 					position = 0;
	private boolean 				chosen 	 = false;
	private String 					note	 = null;
	private String					title	 = null;
	private int						level    = 0;
	/**
	 * These view references stay null until the matching setter is called, so a getter returns
	 * null if its setter has not run.
	 */
	private View					headerView = null;
	private ImageView				imageView  = null;
	private LinearLayout 			container  = null;
	private ProgressBar 			progressBar=null;
	private TextView 				label = null;
	
	/**
	 * This is the only constructor, and it takes XML attributes, so the view is built from a
	 * layout rather than in code.
	 */
	public PhraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getLevel() {
		return level;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public LinearLayout getContainer() {
		return container;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public View getHeaderView() {
		return headerView;
	}
	
	public TextView getLabel() {
		return label;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isChosen() {
		return chosen;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setChosen(boolean chosen) {
		this.chosen = chosen;
	}
	

	public void setLevel(int level) {
		this.level = level;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setContainer(LinearLayout container) {
		this.container = container;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public void setLabel(TextView label) {
		this.label = label;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
