/*
 * Reaches the filter's binder service and converts colors. The service comes from the hidden
 * ServiceManager via reflection. The other helpers format packed ARGB ints as uppercase hex, build
 * a grayscale-then-tint ColorFilter, and map temperatures to and from rows of the black-body
 * table. Row i holds (1000 + 100·i) K, so lookup, reverse search and gradient agree.
 */
package com.syvoria.screenfilter.util;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.IBinder;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.IFilterService;

import java.lang.reflect.Method;
import java.util.Locale;

public class Util {
	/**
	 * Returns null if the lookup or the invocation fails; the exception is only printed, so
	 * callers must check for null.
	 */
	public static IFilterService getService() {
		IFilterService service = null;
		try {
			// ServiceManager is hidden, so it is reached through reflection
			@SuppressWarnings("rawtypes")
			Class sm = Class.forName("android.os.ServiceManager");
			Method method = sm.getDeclaredMethod("getService", String.class);
			service = IFilterService.Stub.asInterface(
						(IBinder) method.invoke(null, Common.SERVICE_NAME));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return service;
	}

	/**
	 * Drops alpha and left-pads to six digits: 0xFF0000FF gives "FF", which is padded to "0000FF".
	 */
	public static String generateRGBStr(int color) {
		int rgb = (color & 0x00FFFFFF);
		String result = Integer.toHexString(rgb).toUpperCase(Locale.US);
		
		int len = result.length();
		if (len < 6)
			result = "000000".substring(len) + result;
		
		return result;
	}
	
	public static String generateARGBString(int color) {
		// The unsigned shift keeps alpha in 0..255 even for negative ints; 0x0A123456 gives "0A"
		// followed by "123456".
		int alpha = color >>> 24;
		String alphaStr = Integer.toHexString(alpha).toUpperCase(Locale.US);
		
		int len = alphaStr.length();
		if (len < 2)
			alphaStr = "00".substring(len) + alphaStr;
		
		return alphaStr + generateRGBStr(color);
	}
	
    public static String generateRGBString(int color) {
		return "#" + generateRGBStr(color);
	}
   
    /**
     * Alpha is written in decimal here, so 0x80FF0000 gives "128 #FF0000".
     */
    public static String generateAlphaRGBString(int color) {
    	return (color >>> 24) + " #" + generateRGBStr(color);
	}
    
	public static ColorFilter getColorFilter(int color) {
		float r = ((color >> 16) & 0xFF) / 255.0f;
		float g = ((color >> 8) & 0xFF) / 255.0f;
		float b = (color & 0xFF) / 255.0f;
		// The last row adds 0.2 times the sum of the gray channels to alpha; the color's own alpha
		// byte is never read.
		float[] tintMult = {
			r, 0, 0, 0, 0,
			0, g, 0, 0, 0,
			0, 0, b, 0, 0,
			0.2f, 0.2f, 0.2f, 1, 0};
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		// postConcat applies the tint after desaturation; the other order would tint first and
		// then discard the hue.
		cm.postConcat(new ColorMatrix(tintMult));
		return new ColorMatrixColorFilter(cm);
	}
	
    // RGB of a black body from 1000K to 6600K, in steps of 100K
    private static final char[][] BLACKBODY_COLOR = {
    	{0xFF,0x33,0x00},{0xFF,0x45,0x00},{0xFF,0x52,0x00},{0xFF,0x5D,0x00},{0xFF,0x66,0x00},
    	{0xFF,0x6F,0x00},{0xFF,0x76,0x00},{0xFF,0x7C,0x00},{0xFF,0x82,0x00},{0xFF,0x87,0x00},
    	{0xFF,0x8D,0x0B},{0xFF,0x92,0x1D},{0xFF,0x98,0x29},{0xFF,0x9D,0x33},{0xFF,0xA2,0x3C},
    	{0xFF,0xA6,0x45},{0xFF,0xAA,0x4D},{0xFF,0xAE,0x54},{0xFF,0xB2,0x5B},{0xFF,0xB6,0x62},
    	{0xFF,0xB9,0x69},{0xFF,0xBD,0x6F},{0xFF,0xC0,0x76},{0xFF,0xC3,0x7C},{0xFF,0xC6,0x82},
    	{0xFF,0xC9,0x87},{0xFF,0xCB,0x8D},{0xFF,0xCE,0x92},{0xFF,0xD0,0x97},{0xFF,0xD3,0x9C},
    	{0xFF,0xD5,0xA1},{0xFF,0xD7,0xA6},{0xFF,0xD9,0xAB},{0xFF,0xDB,0xAF},{0xFF,0xDD,0xB4},
    	{0xFF,0xDF,0xB8},{0xFF,0xE1,0xBC},{0xFF,0xE2,0xC0},{0xFF,0xE4,0xC4},{0xFF,0xE5,0xC8},
    	{0xFF,0xE7,0xCC},{0xFF,0xE8,0xD0},{0xFF,0xEA,0xD3},{0xFF,0xEB,0xD7},{0xFF,0xED,0xDA},
    	{0xFF,0xEE,0xDE},{0xFF,0xEF,0xE1},{0xFF,0xF0,0xE4},{0xFF,0xF1,0xE7},{0xFF,0xF3,0xEA},
    	{0xFF,0xF4,0xED},{0xFF,0xF5,0xF0},{0xFF,0xF6,0xF3},{0xFF,0xF7,0xF5},{0xFF,0xF8,0xF8},
    	{0xFF,0xF9,0xFB},{0xFF,0xF9,0xFD},
    };

    public static int getRGBfromTemperature(int temperature) {
    	if (temperature > Common.TEMPERATURE_MAX)
    		temperature = Common.TEMPERATURE_MAX;
    	else if (temperature < Common.TEMPERATURE_MIN)
    		temperature = Common.TEMPERATURE_MIN;
    	
    	// Integer division drops the last two digits, so 3450 K gives 34 − 10 = row 24, the 3400 K
    	// entry.
    	temperature = (temperature / 100) - 10;
    	
    	return (BLACKBODY_COLOR[temperature][0] << 16) |
    		(BLACKBODY_COLOR[temperature][1] << 8) |
    		BLACKBODY_COLOR[temperature][2];
    }
    
    public static int getTemperatureFromRGB(int colorRGB) {
    	char red = (char) ((colorRGB >> 16) & 0xFF);
    	// A red of zero would divide by zero below, so the maximum temperature is returned
    	// instead.
    	if (red == 0) {
    		return Common.TEMPERATURE_MAX;
        } else {
        	// Green and blue are rescaled as if red were 255, which matches the full red of every
        	// row; 0x804020 gives 127 and 63.
        	int greenMult = Math.min(((((colorRGB >> 8) & 0xFF) * 255) / red), 255);
        	int blueMult = Math.min(((((colorRGB >> 0) & 0xFF) * 255) / red), 255);
       	    int min = 0xFFFFFF;
        	int minIndex = -1;
	        for (int i = 0; i < BLACKBODY_COLOR.length; i++) {
				int errGreen = Math.abs(BLACKBODY_COLOR[i][1] - greenMult);
				int errBlue = Math.abs(BLACKBODY_COLOR[i][2] - blueMult);
				int err = errGreen + errBlue;
				// Strict less-than keeps the first, coolest row on ties; an error never exceeds
				// 510, so some row is always chosen.
				if (err < min) {
					minIndex = i;
					min = err;
				}
        	}
        	return (minIndex + 10) * 100;
        }
    }
    
	/**
	 * Builds one opaque ARGB color per table row, from 1000 K upward.
	 */
	public static int[] generateTemperatureColorGradient() {
		int[] colors = new int[BLACKBODY_COLOR.length];
		for (int i = 0; i < BLACKBODY_COLOR.length; i++) {
			colors[i] = (BLACKBODY_COLOR[i][0] << 16) |
				(BLACKBODY_COLOR[i][1] << 8) |
				BLACKBODY_COLOR[i][2] |
				0xFF000000;
		}
		return colors;
	}
}
