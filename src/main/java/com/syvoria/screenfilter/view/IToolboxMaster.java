package com.syvoria.screenfilter.view;

import com.syvoria.screenfilter.widget.IWidget;

/**
 * Interface used to communicate with the toolbox.
 */
public interface IToolboxMaster 
{
	/**
	 * Pass the request to switch the dim filter ON/OFF.
	 * @param checked - the new enabled state of the dim filter.
	 */
	public void switchDimFilter(boolean checked);
	
	/**
	 * Pass the request to switch the color filter ON/OFF.
	 * @param checked - the new enabled state of the color filter.
	 */
	public void switchColorFilter(boolean checked);
	
	/**
	 * Asks to reset the transparency of the dim filter.
	 * @param now - {@code true} if the transparency should be immediately applied.
	 */
	public void resetTransparency(boolean now);
	
	/**
	 * Asks to reset the color of the color filter.
	 * @param now - {@code true} if the color should be immediately applied.
	 */
	public void resetColor(boolean now);

	/**
	 * Asks the toolbox to open the activity.
	 */
	public void openActivity();

	/**
	 * Passes a request to change the transparency of the dim filter.
	 * @param value - the new transparency value.
	 * @param now - {@code true} if the transparency should be immediately applied.
	 */
	public void changeTransparency(char value, boolean now);

	/**
	 * Passes a request to change the color of the color filter.
	 * @param color - the color and alpha of the new color.
	 * @param now - {@code true} if the color should be immediately applied.
	 */
	public void changeColor(int color, boolean now);
	
	/**
	 * Retrieves all the widget present in the quick settings panel.
	 * @return an array containing all of the widgets in the panel.
	 */
	public IWidget[] getWidgets();
}
