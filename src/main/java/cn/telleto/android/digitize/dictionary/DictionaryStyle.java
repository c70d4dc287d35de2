/*
 * Shared colour and size constants for the dictionary screens. Each colour is parsed from its hex
 * string once, when the class loads. Each size is converted from dp to pixels by DensityUtils at
 * the same moment, using the application instance. So DigitizeApplication.getInstance() must
 * already return a usable context before any code first touches this class. The pixel values stay
 * fixed for the rest of the process.
 */
package cn.telleto.android.digitize.dictionary;

import android.graphics.Color;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.DensityUtils;

public class DictionaryStyle {

    /**
     * Colour ints come from Color.parseColor, so each string must be a valid "#rrggbb" form or
     * class loading fails.
     */
    public static final  int textDark       = Color.parseColor("#323232");
    public static final  int borderGray     = Color.parseColor("#adadad");
    public static final  int primaryBlue    = Color.parseColor("#00b8dc");
    public static final  int green = Color.parseColor("#2e8c00");
    public static final  int white = Color.parseColor("#ffffff");


    public static final int   darkGray   = Color.parseColor("#434343");


    /**
     * Each sizeN holds the pixel count for N dp at the density seen during class initialisation.
     */
    public static final int   size20 = DensityUtils.dipToPx(DigitizeApplication.getInstance(),20.0F);
    public static final int   size16 = DensityUtils.dipToPx(DigitizeApplication.getInstance(),16.0F);
    public static final int   size14 = DensityUtils.dipToPx(DigitizeApplication.getInstance(),14.0F);
    public static final int   size12 = DensityUtils.dipToPx(DigitizeApplication.getInstance(),12.0F);
    public static final int   size9  = DensityUtils.dipToPx(DigitizeApplication.getInstance(),9.0F);
    public static final int   size6  = DensityUtils.dipToPx(DigitizeApplication.getInstance(),6.0F);
    public static final int   size4  = DensityUtils.dipToPx(DigitizeApplication.getInstance(),4.0F);

    public static final int   size58 = DensityUtils.dipToPx(DigitizeApplication.getInstance(),58.0F);
    /**
     * size16b and size14b convert the same dp values as size16 and size14, so each pair holds
     * equal pixel counts.
     */
    public static final int   size16b= DensityUtils.dipToPx(DigitizeApplication.getInstance(),16.0F);
    public static final int   size14b= DensityUtils.dipToPx(DigitizeApplication.getInstance(),14.0F);
    public static final int   size10 = DensityUtils.dipToPx(DigitizeApplication.getInstance(),10.0F);
    public static final int   size7  = DensityUtils.dipToPx(DigitizeApplication.getInstance(),7.0F);
    public static final int   size5  = DensityUtils.dipToPx(DigitizeApplication.getInstance(),5.0F);
    public static final int   size3  = DensityUtils.dipToPx(DigitizeApplication.getInstance(),3.0F);
    public static final int   size2  = DensityUtils.dipToPx(DigitizeApplication.getInstance(),2.0F);
    public static final int   size1  = DensityUtils.dipToPx(DigitizeApplication.getInstance(),1.0F);



}
