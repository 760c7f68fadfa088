/*
 * Runs as a hidden view in the system UI that builds a toolbox of widgets, injects it into the
 * surrounding view hierarchy and links it with the filter service in both directions. Widget
 * actions arrive through the IToolboxMaster methods and are relayed to the service. The service
 * answers through a Messenger wrapping ToolboxHandler, whose messages update cached state and fan
 * out to every widget. The first hello message carries the full settings and triggers injection,
 * so the view must already have a parent by then. Toolbox visibility depends on the settings and
 * the dim state, and under a FrameLayout it also shifts a neighbor's top margin.
 */
package com.syvoria.screenfilter.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.FilterXposed;
import com.syvoria.screenfilter.IFilterService;
import com.syvoria.screenfilter.ui.ScreenFilterActivity;
import com.syvoria.screenfilter.util.FilterSettings;
import com.syvoria.screenfilter.util.Util;
import com.syvoria.screenfilter.widget.IWidget;
import com.syvoria.screenfilter.widget.Widgets;

import java.lang.ref.WeakReference;

public class FilterSystemUIView extends View implements IToolboxMaster {
	
	private boolean mToolboxEnabled;
	private boolean mHiddenWhenInactive;
	/**
	 * Last states received from the service; comparing against them means widgets are only told
	 * about real changes.
	 */
	private boolean mDimEnabled, mColorEnabled;
	private ToolboxView mContainer;
	private IWidget[] mComponents;

	/**
	 * mType picks where injectToolbox looks for a parent. mHeight and mNeighbor are set only for a
	 * FrameLayout parent, and mMarginEdited records whether the neighbor's margin currently
	 * includes mHeight.
	 */
	private int mType, mHeight;
	private boolean mMarginEdited;
	private View mNeighbor;
	private IFilterService mFilterService;

	/**
	 * Cached transparency range and value, each 0 to 255 after masking in the handler.
	 */
	private char mMax, mMin, mTransparency;
	private int mColor;

	public FilterSystemUIView(Context systemUIContext, FilterView filterView, int type) throws Exception {
		super(systemUIContext);
		// This view itself never shows; what appears on screen is mContainer.
		setVisibility(View.GONE);
		mFilterService = Util.getService();
		// A Handler built without a Looper binds to the constructing thread's looper, so service
		// messages are handled on that thread.
		mFilterService.connectToolbox(new Messenger(new ToolboxHandler(this)));
		mType = type;

		mContainer = new ToolboxView(systemUIContext);
		float density = systemUIContext.getResources().getDisplayMetrics().density;

		// The widgets read resources from the app's own package, while their views are built on
		// the system UI context.
		Context moduleContext = systemUIContext.createPackageContext(Common.PACKAGE_NAME, Context.CONTEXT_RESTRICTED);
		Resources res = moduleContext.getResources();

		Widgets.Description[] descriptions = Widgets.parseSettings(Common.DEFAULT_TOOLBOX_WIDGETS);

		// A failed parse leaves an empty array, so every later loop over the widgets does nothing.
		if (descriptions != null) {
			mComponents = new IWidget[descriptions.length];

			for (int i = 0 ; i < descriptions.length ; i++)
				mComponents[i] = Widgets.instanciate(systemUIContext, density, descriptions[i]);

			for (int i = 0 ; i < descriptions.length ; i++) {
				mComponents[i].init(this, descriptions[i].getArgs(), res);
				mContainer.addView((View)mComponents[i]);
			}
		}
		else
			mComponents = new IWidget[0];
	}

	/**
	 * Like the other relays below, this calls the service directly; a RemoteException is only
	 * printed, so the calling widget gets no sign of failure.
	 */
	@Override
	public void switchDimFilter(boolean enabled) {
		try {
			mFilterService.switchDimFilter(enabled);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void changeTransparency(char transparency, boolean now) {
		try {
			mFilterService.changeTransparency(transparency, now);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resetTransparency(boolean now) {
		try {
			mFilterService.resetTransparency(now);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void switchColorFilter(boolean enabled) {
		try {
			mFilterService.switchColorFilter(enabled);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void changeColor(int color, boolean now) {
		try {
			mFilterService.changeColor(color, now);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resetColor(boolean now) {
		try {
			mFilterService.resetColor(now);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void openActivity() {
		Context ctx = getContext();
		// Closes open system dialogs and panels before launching. NEW_TASK is needed because this
		// context is not an activity.
		ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setClassName(Common.PACKAGE_NAME, ScreenFilterActivity.class.getName());
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		ctx.startActivity(i);
	}
	
	private void updateActivated() {
		// Example: with the toolbox enabled, hide-when-inactive on and dim off, the result is
		// GONE; with hide-when-inactive off instead, it is VISIBLE.
		if (mToolboxEnabled && (mDimEnabled || !mHiddenWhenInactive)) {
			mContainer.setVisibility(View.VISIBLE);
			toolboxInFrameLayoutHack(true);
		}
		else {
			mContainer.setVisibility(View.GONE);
			toolboxInFrameLayoutHack(false);
		}
	}

	@Override
	public IWidget[] getWidgets() {
		return mComponents;
	}

	private void reportInjectFailed() {
		// Unregisters by passing null instead of a Messenger; used after injection fails.
		try {
			mFilterService.connectToolbox(null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void injectToolbox() {
		Context ctx = getContext();
		Resources res = ctx.getResources();
		View sysUI = (View)getParent();
		// idx is both the child index of the neighbor whose margin is shifted and the slot where
		// the toolbox is inserted.
		int idx = mType == FilterXposed.SONY ? 4 : 1;
		ViewGroup parent = null;

		// From Lollipop on, no branch assigns parent, so the null check below throws and
		// initFilter reports the failure.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (mType == FilterXposed.SONY) {
				int otherId = res.getIdentifier("tabs_container", "id", "com.android.systemui");
				parent = (ViewGroup)sysUI.findViewById(otherId);
			}
			else {
				String sub;
				if (mType == FilterXposed.TABLET) {
					sub = "notification_scroller";
				} else {
					sub = "scroll";
				}
				int otherId = res.getIdentifier(sub, "id", "com.android.systemui");
				View other = sysUI.findViewById(otherId);
				// For these types the target layout is the grandparent of the found view; for the
				// others it is the direct parent.
				if (mType == FilterXposed.GEMINI ||
						(mType == FilterXposed.PHONE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
					parent = (ViewGroup)other.getParent().getParent();
				} else {
					parent = (ViewGroup)other.getParent();
				}
			}
		}
		
		// 48 density-independent pixels, for example 96 px at density 2.0.
		int height = (int)(48 * res.getDisplayMetrics().density);
		ViewGroup.LayoutParams lp = null;
		
		if (parent == null)
			throw new NullPointerException("Parent is a null");
		
		// FrameLayout overlaps its children. The toolbox takes the neighbor's top margin and, while
		// the toolbox shows, the neighbor is pushed down by height. mMarginEdited records the shift
		// so it can be undone.
		// LinearLayout stacks children, so no margin change is needed there.
		if (parent instanceof FrameLayout) {
			View neighbor = parent.getChildAt(idx);
			if (neighbor == null)
				throw new NullPointerException("Parent is a FrameLayout but view=null");
			FrameLayout.LayoutParams neighborLp = (FrameLayout.LayoutParams)(neighbor.getLayoutParams());
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			((FrameLayout.LayoutParams)lp).topMargin = neighborLp.topMargin;
			
			mHeight = height;
			mNeighbor = neighbor;
			// updateActivated may already have run while mNeighbor was still null and the shift
			// did nothing, so the current visibility is applied here.
			toolboxInFrameLayoutHack(mContainer.getVisibility() == View.VISIBLE);
		}
		else if (parent instanceof LinearLayout) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		else {
			throw new UnsupportedOperationException("Parent is " + parent.getClass().getName());
		}
		
		// Inserting at idx places the toolbox where the neighbor was and moves the neighbor one
		// slot later.
		parent.addView(mContainer, idx, lp);
	}
	
	/**
	 * mMarginEdited keeps the shift applied at most once, so repeated calls with the same flag
	 * change nothing. Example: a margin of 20 with mHeight 96 becomes 116, and returns to 20 on
	 * disable. Nothing happens until a FrameLayout injection has set mNeighbor.
	 */
	public void toolboxInFrameLayoutHack(boolean enabled) {
		if (mNeighbor == null)
			return;
		
		if (enabled && !mMarginEdited) { // add toolbox
			FrameLayout.LayoutParams neighborLp = (FrameLayout.LayoutParams)(mNeighbor.getLayoutParams());
			neighborLp.topMargin += mHeight;
			mNeighbor.setLayoutParams(neighborLp);
			mMarginEdited = true;
		}
		else if (!enabled && mMarginEdited) { // remove toolbox
			FrameLayout.LayoutParams neighborLp = (FrameLayout.LayoutParams)(mNeighbor.getLayoutParams());
			neighborLp.topMargin -= mHeight;
			mNeighbor.setLayoutParams(neighborLp);
			mMarginEdited = false;
		}
	}
	
	/**
	 * Holds the view weakly so the Messenger given to the service does not keep it alive. Messages
	 * arriving after it is collected are dropped, and unknown codes fall through the switch.
	 */
	private static class ToolboxHandler extends Handler {
		private WeakReference<FilterSystemUIView> mRef;
		
		public ToolboxHandler(FilterSystemUIView reference) {
			mRef = new WeakReference<FilterSystemUIView>(reference);
		}
		
		@Override
		public void handleMessage(Message msg) {
			FilterSystemUIView ref = mRef.get();
			if (ref == null)
				return;
			
			switch (msg.what) {
			case Common.MSG_FILTER_HELLO: // init
				initFilter(ref, msg.getData());
				break;

			case Common.MSG_FILTER_SWITCH: // enabled state changed
				changeEnabledState(ref, msg.arg1);
				break;

			case Common.MSG_FILTER_TRANSPARENCY: // transparency changed
				changeTransparency(ref, msg.arg1);
				break;

			case Common.MSG_FILTER_COLOR: // color changed
				changeColor(ref, msg.arg1);
				break;

			case Common.MSG_FILTER_STATE: // full state update
				updateState(ref, msg.arg1, msg.arg2);
				break;

			case Common.MSG_FILTER_SETTINGS: // settings update
				updateSettings(ref, msg.getData());
				break;
				
			case Common.MSG_DUMP_VIEW: // dump view hierarchy
				dumpViewHierarchy(ref);
				break;
			}
		}
		
		/**
		 * Starts the dump at this view's parent and shows a toast telling the user to check the
		 * logs.
		 */
		private void dumpViewHierarchy(FilterSystemUIView ref) {
			Context ctx = ref.getContext();
			DumpView.dumpHierarchy((View)ref.getParent(), ctx);
			Toast.makeText(ctx, "View hierarchy dumped!\nCheck your logs and report the result on XDA.", Toast.LENGTH_LONG).show();
		}

		/**
		 * Order matters: min and max reach the widgets before the transparency value, and
		 * updateSettings runs before injection so the visibility flags are set when injectToolbox
		 * applies the margin shift. A null bundle is only logged, because the exception is
		 * printed, not thrown.
		 */
		private static void initFilter(FilterSystemUIView ref, Bundle data){
			if (data != null) {
				FilterSettings settings = new FilterSettings();
				settings.readFromBundle(data);

				changeEnabledState(ref, settings.getEnabledState());
				ref.mMax = settings.getMax();
				ref.mMin = settings.getMin();
				for (IWidget comp : ref.mComponents)
					comp.changeMinMax(ref.mMin, ref.mMax);
				changeTransparency(ref, settings.getTransparency());
				changeColor(ref, settings.getColor());
				updateSettings(ref, settings);

				try{
					ref.injectToolbox();
				}
				catch (RuntimeException e) {
					// RuntimeException covers the null-parent, unsupported-parent and cast
					// failures that injection can throw.
					Log.e("ScreenFilter", "An exception occured while injecting toolbox into SystemUI", e);
					ref.reportInjectFailed();
				}
			}
			else
				new NullPointerException("data is null").printStackTrace();
		}

		private static void changeEnabledState(FilterSystemUIView ref, int states) {
			// bit 0: dim filter, bit 1: color filter
			boolean dimEnabled = (states & Common.FLAG_FILTER_DIM_ENABLED) != 0;
			boolean colorEnabled = (states & Common.FLAG_FILTER_COLOR_ENABLED) != 0;

			// Only the dim state feeds toolbox visibility, so only a dim change calls
			// updateActivated.
			if (ref.mDimEnabled != dimEnabled) {
				ref.mDimEnabled = dimEnabled;
				for (IWidget comp : ref.mComponents)
					comp.switchDimFilter(dimEnabled);
				ref.updateActivated();
			}
			if (ref.mColorEnabled != colorEnabled) {
				ref.mColorEnabled = colorEnabled;
				for (IWidget comp : ref.mComponents)
					comp.switchColorFilter(colorEnabled);
			}
		}

		private static void changeTransparency(FilterSystemUIView ref, int transparency) {
			// Keeps only the low 8 bits, so callers may pass a packed int already shifted to put
			// transparency in the lowest byte. Widgets hear only of changes against the cached
			// value, which starts at 0.
			char transp = (char)(transparency & 0xFF);
			if (ref.mTransparency != transp) {
				ref.mTransparency = transp;
				for (IWidget comp : ref.mComponents)
					comp.changeTransparency(transp);
			}
		}

		private static void changeColor(FilterSystemUIView ref, int color) {
			if (ref.mColor != color) {
				ref.mColor = color;
				for (IWidget comp : ref.mComponents)
					comp.changeColor(color);
			}
		}

		/**
		 * stateTransp packs min in bits 24-31, max in 16-23, transparency in 8-15 and the enabled
		 * flags in the low bits. Example: 0x10E08003 gives min 16, max 224, transparency 128 and a
		 * low byte of 0x03 for changeEnabledState.
		 */
		private static void updateState(FilterSystemUIView ref, int stateTransp, int color) {
			ref.mMax = (char)((stateTransp >> 16) & 0xFF);
			ref.mMin = (char)((stateTransp >> 24) & 0xFF);
			for (IWidget comp : ref.mComponents)
				comp.changeMinMax(ref.mMin, ref.mMax);
			changeEnabledState(ref, stateTransp);
			changeTransparency(ref, stateTransp >> 8);
			changeColor(ref, color);
		}

		private static void updateSettings(FilterSystemUIView ref, Bundle data) {
			if (data != null) {
				FilterSettings settings = new FilterSettings();
				settings.readFromBundle(data);
				updateSettings(ref, settings);
			}
			else
				new NullPointerException("data is null").printStackTrace();
		}

		/**
		 * The container and each widget get the same flags and colors, then updateActivated
		 * applies the possibly changed visibility settings.
		 */
		private static void updateSettings(FilterSystemUIView ref, FilterSettings settings) {
			ref.mHiddenWhenInactive = settings.isToolboxHideInactive();
			ref.mToolboxEnabled = settings.isToolboxVisible();

			int flags = settings.generateFlags();
			int bgColor = settings.getToolboxBGColor();
			int tintColor = settings.getToolboxTintColor();

			ref.mContainer.changeSettings(flags, bgColor, tintColor);
			for (IWidget comp : ref.mComponents)
				comp.changeSettings(flags, bgColor, tintColor);

			ref.updateActivated();
		}
	}
}
