/*
 * Maps familiarity levels to color and string resource ids. Levels 2 to 5 get their own resource;
 * any other value, including 0, 1, negatives and values above 5, falls back to the level-1
 * resource.
 */
package cn.telleto.android.digitize.tools;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class FamiliarityColors {
	
	/**
	 * Five entries, all the level-0 color, the same length as the array from getFamiliarColors.
	 */
	public static final int[] getDefaultColors(){
		return new int[]{
				R.color.familiar_color_0,
				R.color.familiar_color_0,
				R.color.familiar_color_0,
				R.color.familiar_color_0,
				R.color.familiar_color_0		
		};
	}

	/**
	 * Index i holds the color for level i + 1, so index 0 matches getFamiliarColor(1).
	 */
	public static final int[] getFamiliarColors(){
		return new int[]{
				R.color.familiar_color_1,
				R.color.familiar_color_2,
				R.color.familiar_color_3,
				R.color.familiar_color_4,
				R.color.familiar_color_5		
		};
	}
	
	public static final int getFamiliarColor(int level){
		int color = R.color.familiar_color_1;
		switch(level){
	        case 2:
	        	color = R.color.familiar_color_2;
	            break;
	        case 3:
	        	color = R.color.familiar_color_3;
	            break;
	        case 4:
	        	color = R.color.familiar_color_4;
	            break;
	        case 5:
	        	color = R.color.familiar_color_5;
	            break;
		}
		
		return color;
	}
	
	/**
	 * Uses the same fallback as getFamiliarColor: level 7 returns the level-1 string id.
	 */
	public static final int getFamiliarityText(int level){
		int resId = R.string.home_vocabulary_familiarity1;
		switch(level){
	        case 2:
	        	resId = R.string.home_vocabulary_familiarity2;
	            break;
	        case 3:
	        	resId = R.string.home_vocabulary_familiarity3;
	            break;
	        case 4:
	        	resId = R.string.home_vocabulary_familiarity4;
	            break;
	        case 5:
	        	resId = R.string.home_vocabulary_familiarity5;
	            break;
		}
		
		return resId;
	}
}
