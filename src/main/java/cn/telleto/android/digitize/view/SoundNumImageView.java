/*
 * Shows a digit from 0 to 6 as a drawable when the view is built in code with that digit. Other
 * digits and the XML constructors leave the view without an image.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class SoundNumImageView extends ImageView {
	public SoundNumImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundNumImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 
	 * @param context
	 * @param digit from {0,1,2 ... 6}
	 */
	public SoundNumImageView(Context context, int digit) {
		super(context);
		setDigitDrawable(digit);
	}
	
	
	private void setDigitDrawable(int digit) {
		int indexDrawable = -1;
		// Each digit d maps directly to sound_num_d, and any value outside 0 to 6 keeps -1 and
		// changes nothing.
		switch (digit) {
		case 0:
			indexDrawable = R.drawable.sound_num_0;
			break;
		case 1:
			indexDrawable = R.drawable.sound_num_1;
			break;
		case 2:
			indexDrawable = R.drawable.sound_num_2;
			break;
		case 3:
			indexDrawable = R.drawable.sound_num_3;
			break;
		case 4:
			indexDrawable = R.drawable.sound_num_4;
			break;
		case 5:
			indexDrawable = R.drawable.sound_num_5;
			break;
		case 6:
			indexDrawable = R.drawable.sound_num_6;
			break;
		default:
			break;
		}
		if (indexDrawable != -1) {
			this.setImageResource(indexDrawable);
			// Padding is cleared to zero only when an image was set.
			this.setPadding(0, 0, 0, 0);
		}
	}
}
