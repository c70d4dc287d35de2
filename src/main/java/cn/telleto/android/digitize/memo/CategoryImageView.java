/*
 * An ImageView that also keeps a color index, which has a getter and a setter, and a draw type set
 * through setDrawType. It adds no drawing of its own, so both values are plain state held for
 * callers.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CategoryImageView extends ImageView {
	private int         colorIndex ;
	private boolean     checked = false ;
	private int         drawType ;

	public int getColorIndex() {
		return colorIndex;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	} 

	public CategoryImageView( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
	}

	public CategoryImageView( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	
	public void setDrawType( int drawType ){
		this.drawType = drawType ;
	}

}
