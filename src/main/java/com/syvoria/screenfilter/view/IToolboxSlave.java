package com.syvoria.screenfilter.view;

/**
 * Interface used to communicate with {@link ToolboxView}.
 */
public interface IToolboxSlave 
{
	/**
	 * Passes a settings update request to a {@code ToolboxView}.
	 * @param state - the settings flags.
	 * @param background - the new background colour of the toolbox.
	 * @param color - the colour of the widgets.
	 */
	public void changeSettings(int state, int background, int color);
}
