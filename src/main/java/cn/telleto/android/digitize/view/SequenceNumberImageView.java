/*
 * Shows a sequence number from 1 to 50 as a prepared image, with one drawable for each number.
 * Only the constructor that takes a number sets an image; the attribute-based constructors leave a
 * plain ImageView. A number outside 1 to 50 gets neither an image nor padding.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class SequenceNumberImageView extends ImageView {
	/**
	 * The attribute constructors set no number, so any image has to come from the XML attributes.
	 */
	public SequenceNumberImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SequenceNumberImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Builds the view in code for a known number. For example, 7 shows word_detail_num_7.
	 */
	public SequenceNumberImageView(Context context, int number) {
		super(context);
		setNumberDrawable(number);
	}
	
	private void setNumberDrawable(int number) {
		// -1 marks the case where no number matched.
		int indexDrawable = -1;
		// Each case maps number n directly to the drawable named word_detail_num_n with no
		// arithmetic, so the accepted range is exactly the listed cases from 1 to 50.
		switch (number) {
		case 1:
			indexDrawable = R.drawable.word_detail_num_1;
			break;
		case 2:
			indexDrawable = R.drawable.word_detail_num_2;
			break;
		case 3:
			indexDrawable = R.drawable.word_detail_num_3;
			break;
		case 4:
			indexDrawable = R.drawable.word_detail_num_4;
			break;
		case 5:
			indexDrawable = R.drawable.word_detail_num_5;
			break;
		case 6:
			indexDrawable = R.drawable.word_detail_num_6;
			break;
		case 7:
			indexDrawable = R.drawable.word_detail_num_7;
			break;
		case 8:
			indexDrawable = R.drawable.word_detail_num_8;
			break;
		case 9:
			indexDrawable = R.drawable.word_detail_num_9;
			break;
		case 10:
			indexDrawable = R.drawable.word_detail_num_10;
			break;
		case 11:
			indexDrawable = R.drawable.word_detail_num_11;
			break;
		case 12:
			indexDrawable = R.drawable.word_detail_num_12;
			break;
		case 13:
			indexDrawable = R.drawable.word_detail_num_13;
			break;
		case 14:
			indexDrawable = R.drawable.word_detail_num_14;
			break;
		case 15:
			indexDrawable = R.drawable.word_detail_num_15;
			break;
		case 16:
			indexDrawable = R.drawable.word_detail_num_16;
			break;
		case 17:
			indexDrawable = R.drawable.word_detail_num_17;
			break;
		case 18:
			indexDrawable = R.drawable.word_detail_num_18;
			break;
		case 19:
			indexDrawable = R.drawable.word_detail_num_19;
			break;
		case 20:
			indexDrawable = R.drawable.word_detail_num_20;
			break;
		case 21:
			indexDrawable = R.drawable.word_detail_num_21;
			break;
		case 22:
			indexDrawable = R.drawable.word_detail_num_22;
			break;
		case 23:
			indexDrawable = R.drawable.word_detail_num_23;
			break;
		case 24:
			indexDrawable = R.drawable.word_detail_num_24;
			break;
		case 25:
			indexDrawable = R.drawable.word_detail_num_25;
			break;
		case 26:
			indexDrawable = R.drawable.word_detail_num_26;
			break;
		case 27:
			indexDrawable = R.drawable.word_detail_num_27;
			break;
		case 28:
			indexDrawable = R.drawable.word_detail_num_28;
			break;
		case 29:
			indexDrawable = R.drawable.word_detail_num_29;
			break;
		case 30:
			indexDrawable = R.drawable.word_detail_num_30;
			break;
		case 31:
			indexDrawable = R.drawable.word_detail_num_31;
			break;
		case 32:
			indexDrawable = R.drawable.word_detail_num_32;
			break;
		case 33:
			indexDrawable = R.drawable.word_detail_num_33;
			break;
		case 34:
			indexDrawable = R.drawable.word_detail_num_34;
			break;
		case 35:
			indexDrawable = R.drawable.word_detail_num_35;
			break;
		case 36:
			indexDrawable = R.drawable.word_detail_num_36;
			break;
		case 37:
			indexDrawable = R.drawable.word_detail_num_37;
			break;
		case 38:
			indexDrawable = R.drawable.word_detail_num_38;
			break;
		case 39:
			indexDrawable = R.drawable.word_detail_num_39;
			break;
		case 40:
			indexDrawable = R.drawable.word_detail_num_40;
			break;
		case 41:
			indexDrawable = R.drawable.word_detail_num_41;
			break;
		case 42:
			indexDrawable = R.drawable.word_detail_num_42;
			break;
		case 43:
			indexDrawable = R.drawable.word_detail_num_43;
			break;
		case 44:
			indexDrawable = R.drawable.word_detail_num_44;
			break;
		case 45:
			indexDrawable = R.drawable.word_detail_num_45;
			break;
		case 46:
			indexDrawable = R.drawable.word_detail_num_46;
			break;
		case 47:
			indexDrawable = R.drawable.word_detail_num_47;
			break;
		case 48:
			indexDrawable = R.drawable.word_detail_num_48;
			break;
		case 49:
			indexDrawable = R.drawable.word_detail_num_49;
			break;
		case 50:
			indexDrawable = R.drawable.word_detail_num_50;
			break;
			
		// Zero, negative numbers and anything above 50 land here. For example, 51 leaves
		// indexDrawable at -1.
		default:
			break;
		}
		// When nothing matched, the view keeps no image and keeps its existing padding.
		if (indexDrawable != -1) {
			this.setImageResource(indexDrawable);
			// Top padding size9 and right padding size6 are applied only together with an image,
			// and setPadding replaces all four sides.
			this.setPadding(0, DictionaryStyle.size9, DictionaryStyle.size6, 0);
		}
	}
}
