/*
 * Draws a fixed 48dp icon in the toolbox and turns single taps, long presses and double taps into
 * actions chosen per gesture. init clamps the stored arguments into mSettings and sizes the view.
 * Touch events go to a GestureDetector, whose listener passes the gesture index to doAction, which
 * runs the chosen action through the master. changeSettings tints the same drawable that onDraw
 * paints.
 */
package com.syvoria.screenfilter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.syvoria.screenfilter.Common;
import com.syvoria.screenfilter.R;
import com.syvoria.screenfilter.view.IToolboxMaster;

public class IconWidget extends View implements IWidget {

	public final static String NAME = "ICO";
	private static final int[] ACTIONS = {
		R.string.do_nothing,
		R.string.help_open_activity,
	};
	/**
	 * Order matters: each entry's index is the gesture index that GestureListener passes to
	 * doAction.
	 */
	private static final IWidget.WidgetSetting[] SETTINGS_DEFINITION = {
		new IWidget.WidgetSetting(R.string.simple_press, ACTIONS),
		new IWidget.WidgetSetting(R.string.long_press, ACTIONS),
		new IWidget.WidgetSetting(R.string.double_tap, ACTIONS),
	};
	/**
	 * Width 0, then one action per gesture: the long press opens the activity and both taps do
	 * nothing.
	 */
	public final static String DEFAULT_CONF = NAME+",0,0,1,0";

	private IToolboxMaster mMaster;
	private int[] mSettings = new int[SETTINGS_DEFINITION.length];

	private int mX;
	private int mY;
	private Drawable mDrawable;
	private GestureDetector mDetector;

	public IconWidget(Context context) {
		super(context);
		mDetector = new GestureDetector(getContext(), new GestureListener());
	}

	@Override
	public void init(IToolboxMaster master, int[] args, Resources resources) {
		mMaster = master;

		// Each missing or out-of-range argument falls back to 0 (do nothing), so doAction can
		// index ACTIONS without checks; e.g. args [0,5] gives settings [0,0,0].
		for (int i = 0; i < SETTINGS_DEFINITION.length; i++)
			if (args != null && i < args.length) {
				if (args[i] < 0 || args[i] >= SETTINGS_DEFINITION[i].getValueNamesId().length)
					mSettings[i] = 0;
				else
					mSettings[i] = args[i];
			} else
				mSettings[i] = 0;

		final int widthDP = 48;
		final int heightDP = 48;
		// Converts dp to pixels; at density 2.0 the view is 96 by 96 px.
		int widthPX = (int) (widthDP * resources.getDisplayMetrics().density);
		int heightPX = (int) (heightDP * resources.getDisplayMetrics().density);

		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(widthPX, heightPX);
		this.setLayoutParams(layoutParams);

		mDrawable = resources.getDrawable(R.drawable.ic_stat);
		mDrawable.setBounds(new Rect(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight()));
		// Offsets that center the drawable: a 48px icon in a 96px view gives mX = mY = 24, applied
		// by onDraw's translate because the bounds start at the origin.
		mX = (widthPX - mDrawable.getIntrinsicWidth()) / 2;
		mY = (heightPX - mDrawable.getIntrinsicHeight()) / 2;

		invalidate();
	}

	@Override
	public void deinit() {
		mMaster = null;
		for (int i = 0; i < SETTINGS_DEFINITION.length; i++)
			mSettings[i] = 0;
	}

	@Override
	public WidgetSetting[] getSettingsDefinition() {
		return SETTINGS_DEFINITION;
	}

	/**
	 * Returning true for every event keeps the view receiving the rest of the gesture after the
	 * down event, which the detector needs in order to see long presses and double taps.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable != null) {
			canvas.save();
			canvas.translate(mX, mY);
			mDrawable.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void switchDimFilter(boolean filter) {}

	@Override
	public void changeTransparency(char transparency) {}

	@Override
	public void switchColorFilter(boolean filter) {}

	@Override
	public void changeColor(int color) {}

	@Override
	public void changeMinMax(char min, char max) {}

	@Override
	public void changeSettings(int flags, int bgColor, int tintColor) {
		// Bit 0x100 of flags turns tinting with tintColor on. mDrawable is set in init, so init
		// must run first.
		if ((flags & Common.FLAG_FILTER_TOOLBOX_TINT) != 0)
			mDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		else
			mDrawable.setColorFilter(null);

		invalidate();
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * The confirmed variant waits out the double-tap timeout, so a double tap fires only
		 * action 2, not action 0 as well.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			doAction(0);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent ev) {
			doAction(1);
		}

		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			doAction(2);
			return true;
		}
	}

	/**
	 * Ignored after deinit; index 0 and any choice without a case do nothing.
	 */
	private void doAction(int i) {
		if (mMaster == null)
			return;
		switch (ACTIONS[mSettings[i]]) {
		case R.string.help_open_activity:
			mMaster.openActivity();
			break;
		}
	}
}
