package com.miviro.androidframework.util.converter;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ConvertUtil
{
	/** Converts from DP to PX. */
	public static float convertDpToPx(float dp, DisplayMetrics displayMetrics)
	{
		// Rounds half up and truncates to a whole pixel value; e.g. 10dp at density 1.5 gives
		// 15.0.
		return (int)((dp * displayMetrics.density) + 0.5f);
	}

	/** Converts from PX to DP. */
	public static float convertPxToDp(float px, DisplayMetrics displayMetrics)
	{
		// Uses densityDpi over the 160 baseline, e.g. 30px at 240dpi is 20dp.
		return (px / (displayMetrics.densityDpi / 160f));
	}

	/** Converts from PX to SP. */
	public static float convertPxToSp(float px, DisplayMetrics displayMetrics)
	{
		return px / displayMetrics.scaledDensity;
	}

	/** Converts from SP to PX. */
	public static float convertSpToPx(float sp, DisplayMetrics displayMetrics)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
	}

	public static String colorToHexString(int color)
	{
		// Drops the alpha byte and pads to six digits, e.g. 0xFF00FF00 gives "#00FF00".
		return String.format("#%06X", 0xFFFFFF & color);
	}
}
