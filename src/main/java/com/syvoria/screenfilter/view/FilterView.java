package com.syvoria.screenfilter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.util.ARGB;
import com.syvoria.screenfilter.util.Alpha;
import com.syvoria.screenfilter.util.FilterSettings;
import com.syvoria.screenfilter.util.Util;

import de.robv.android.xposed.XposedBridge;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Full-screen overlay that paints a color layer and then a dim layer over everything. Only one
 * instance exists per process, held statically, and it is driven by messages handled in
 * FilterHandler.
 */
public class FilterView extends View 
{
	/**
	 * The global overlay view object.
	 */
	private static FilterView mFilterView = null;
	
	/**
	 * The WindowManager used to manage the overlay.
	 */
	private static WindowManager mWindowManager = null;
	
	/**
	 * The parameters of the overlay.
	 */
	private static WindowManager.LayoutParams mParams = null;
	
	/**
	 * The alpha value of the dim filter.
	 */
	private Alpha mDim;
	
	/**
	 * The alpha and color value of color filter.
	 */
	private ARGB mColor;
	
	/**
	 * Flag for no hardware button light.
	 */
	private boolean mNoHWButtonLight;
	
	/**
	 * Flag for keeping track of the hardware button lights state.
	 */
	private boolean mLastDisable;
	
	/**
	 * Constructor.<br/>
	 * All the class attributes are initialized here.
	 * @param uiContext
	 */
	private FilterView(Context uiContext) 
	{
		super(uiContext);
		// initialize the alpha and color values
		mDim = new Alpha();
		mColor = new ARGB();
	}

	@Override
	public void draw(Canvas canvas) 
	{
		// Each frame moves an unfinished layer one step toward its target. Layers already at their
		// target are left untouched.
		if(!mDim.isTarget()) {
			mDim.interpolate();
		}
		if(!mColor.isTarget()) {
			mColor.interpolate();
		}
		// The color is drawn first so the dim layer darkens the tinted result rather than being
		// tinted itself.
		canvas.drawColor(mColor.getColor());
		canvas.drawColor(mDim.getColor());
		// Frames keep being requested until both layers reach their targets. After that, nothing
		// redraws until a new message arrives.
		if(!mDim.isTarget() || !mColor.isTarget()) {
			myPostInvalidate();
		}
	}
	
	/**
	 * Add compatibility across API versions.
	 */
	@SuppressLint("NewApi")
	private void myPostInvalidate() 
	{
		// postInvalidateOnAnimation needs API 16, so older releases fall back to a plain
		// postInvalidate.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			postInvalidateOnAnimation();
		} else {
			postInvalidate();
		}
	}
	
	/**
	 * Updates the layout of the filter.
	 */
	private void updateLayout() 
	{
		// Button lights are forced off only while the no-light setting is on and the dim filter is
		// enabled. The window layout is pushed only when this state flips; 0 turns the lights off
		// and -1 hands control back to the system.
		boolean disable = mNoHWButtonLight && mDim.isEnabled();
		if(disable != mLastDisable) {
			if(disable) {
				mParams.buttonBrightness = 0f;
			} else {
				mParams.buttonBrightness = -1f;
			}
			mWindowManager.updateViewLayout(this, mParams);
			mLastDisable = disable;
		}
	}
	
	/**
	 * Prepares the filter for display.<br/>
	 * Creates the overlay and adds it to the WindowManager if not already done.
	 * @param uiContext - the context used by the UI.
	 * @return the instance of {@code FilterView}.
	 * @throws Exception - if the {@code WindowManager} could not be retrieved or the overlay could not be set up.
	 */
	public static FilterView prepareFilter(Context uiContext) throws Exception 
	{
		// Only the first call builds the overlay. Later calls return the same instance and ignore
		// their context.
		if(mFilterView == null) {
			try {
                // The hidden global WindowManagerImpl is tried first through reflection. Any
                // failure there falls back to the context's window service.
                Class<?> clazz = Class.forName("android.view.WindowManagerImpl");
                Method method = clazz.getMethod("getDefault");
                mWindowManager = (WindowManager) method.invoke(null);
			} catch(Exception e) {
				mWindowManager = (WindowManager) uiContext.getSystemService(Context.WINDOW_SERVICE);
			}

			if(mWindowManager == null) throw new NullPointerException("Cannot get WindowManager instance");
			mFilterView = new FilterView(uiContext);
			
			// creates the overlay parameters
			int flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// window type 2015 is the secure system overlay
			mParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT, 
					0, 0,
					2015, 
					flags, PixelFormat.TRANSLUCENT);
			mParams.gravity = Gravity.TOP | Gravity.BOTTOM | Gravity.LEFT | Gravity.RIGHT;
			mParams.setTitle(Common.WINDOW_NAME);
			
			// add the overlay
			mWindowManager.addView(mFilterView, mParams);
			
			// setup the service for incoming requests
			ApplicationInfo app = uiContext.getPackageManager().getApplicationInfo(Common.PACKAGE_NAME, PackageManager.GET_META_DATA);
			// The messenger's handler holds the view weakly, and it is registered together with
			// the app's uid.
			Util.getService().setupService(new Messenger(new FilterHandler(mFilterView)), app.uid);
			XposedBridge.log("Screen Filter: overlay successfully added");
		}
		return mFilterView;
	}
	
	/**
	 * Handler for all messages sent to the overlay.
	 */
	private static class FilterHandler extends Handler 
	{
		/**
		 * Weak reference to the overlay.
		 */
		private WeakReference<FilterView> mRef;
		
		/**
		 * Constructor.
		 * @param reference to the {@code FilterView} instance.
		 */
		public FilterHandler(FilterView reference) 
		{
			super();
			mRef = new WeakReference<>(reference);
		}
		
		/*
		 * Processes each message sent to the overlay.
		 */
		@Override
		public void handleMessage(Message msg) 
		{
			// Once the view has been collected, every incoming message is dropped.
			FilterView ref = mRef.get();
			if(ref != null) {
				switch(msg.what) {
				case Common.MSG_FILTER_HELLO: // initialise
					initFilter(ref, msg.getData());
					break;
				case Common.MSG_FILTER_SWITCH: // change enabled state
					changeEnabledState(ref, msg.arg1);
					break;
				case Common.MSG_FILTER_TRANSPARENCY: // change transparency
					changeTransparency(ref, msg.arg1, msg.arg2 != 0);
					break;
				case Common.MSG_FILTER_COLOR: // change color
					changeColor(ref, msg.arg1, msg.arg2 != 0);
					break;
				case Common.MSG_FILTER_STATE: // update state
					updateState(ref, msg.arg1, msg.arg2);
					break;
				case Common.MSG_FILTER_SETTINGS: // update settings
					updateSettings(ref, msg.arg1);
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Initializes the filter with the received data.
		 * @param data - the received filter settings.
		 */
		private static void initFilter(FilterView ref, Bundle data) 
		{
			if(data != null) {
				FilterSettings settings = new FilterSettings();
				settings.readFromBundle(data);
				ref.mDim.setEnabled(settings.isDimEnabled());
				ref.mColor.setEnabled(settings.isColorEnabled());
				// Transparency is inverted into dim alpha. For example, transparency 55 gives
				// alpha 200, and 255 gives alpha 0 (no dimming).
				ref.mDim.setTarget((char) (255 - settings.getTransparency()), false);
				ref.mColor.setTarget(settings.getColor(), false);
				ref.mNoHWButtonLight = settings.isNoHWButtonLight();
				ref.updateLayout();
				ref.myPostInvalidate();
			} else new NullPointerException("data is null").printStackTrace();
		}
		
		/**
		 * Changes the enabled state of the filters.
		 * @param state - the received enabled state.
		 */
		private static void changeEnabledState(FilterView ref, int state) 
		{
			// Bit 1 enables dim and bit 2 enables color, so a state of 3 enables both.
			ref.mDim.setEnabled((state & Common.FLAG_FILTER_DIM_ENABLED) != 0);
			ref.mColor.setEnabled((state & Common.FLAG_FILTER_COLOR_ENABLED) != 0);
			ref.updateLayout();
			ref.myPostInvalidate();
		}
		
		/**
		 * Changes the transparency of the dim filter.
		 * @param value - the alpha value of the dim filter.
		 */
		private static void changeTransparency(FilterView ref, int value, boolean now) 
		{
			// Only the low byte is used. For example, 0x1C8 keeps 0xC8 (200), which becomes dim
			// alpha 55.
			ref.mDim.setTarget((char)(255 - (value & 0xFF)), now);
			ref.myPostInvalidate();
		}
		
		/**
		 * Changes color and alpha of the color filter.
		 * @param color - the new color and alpha of the color filter.
		 */
		private static void changeColor(FilterView ref, int color, boolean now) 
		{
			ref.mColor.setTarget(color, now);
			ref.myPostInvalidate();
		}
		
		/**
		 * Updates the state of the filter.
		 * @param state - the enabled states and the transparency.
		 * @param color - the new color and alpha.
		 */
		private static void updateState(FilterView ref, int state, int color) 
		{
			ref.mDim.setEnabled((state & Common.FLAG_FILTER_DIM_ENABLED) != 0);
			ref.mColor.setEnabled((state & Common.FLAG_FILTER_COLOR_ENABLED) != 0);
			// State packs the enabled bits in bits 0-1 and the transparency in bits 8-15. For
			// example, 0x6403 enables both with transparency 100, giving dim alpha 155.
			ref.mDim.setTarget((char)(255 - ((state >> 8) & 0xFF)), false);
			ref.mColor.setTarget(color, false);
			ref.updateLayout();
			ref.myPostInvalidate();
		}
		
		/**
		 * Update the filter settings.</br>
		 * Currently the "no hardware button lights" setting received.
		 * @param state - the filter state, including "no hardware button lights".
		 */
		private static void updateSettings(FilterView ref, int state) 
		{
			// Only bit 4 is read here. This changes the window layout only, so no redraw is
			// posted.
			ref.mNoHWButtonLight = (state & Common.FLAG_FILTER_NO_HWB_LIGHT) != 0;
			ref.updateLayout();
		}
	}
}
